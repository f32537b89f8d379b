/*
 * Base for one playable item chained to the next through nextModel; async() picks asyncInit, which
 * reports via AsyncComplete.end, or syncInit before play() runs it.
 */
package com.priberix.audio.playmodel;

public abstract class IModel<T> {
	IModel nextModel;

	public void next(IModel model) {
		this.nextModel = model;
	}

	public boolean async() {
		return false;
	}

	public void syncInit() {
	}

	public abstract void asyncInit(AsyncComplete complete);

	public abstract TYPE modeType();

	public abstract void play();

	public abstract T getMode();

	public enum TYPE {
		media, tts

	}

	public enum MTYPE {
		system, assets, rawId, rawName, path
	}

	public interface AsyncComplete {
		void end(boolean complete);
	}

}
