/*
 * Plays one sound through a MediaPlayer built from the source that mediaType names, or from a
 * network URL in strValue when asyncInit is used. syncInit builds the player and, except for raw
 * resources, prepares it blocking; asyncInit prepares in the background and reports end(true) or
 * end(false). play() registers a phone-state listener so calls pause and resume playback. It
 * starts at once only when the receiver exists and reports no call pause. On completion it
 * releases this model, unregisters the listener and plays nextModel; with no player it skips
 * straight to nextModel.
 */
package com.priberix.audio.playmodel;

import android.content.Context;
import android.media.MediaPlayer;

import com.priberix.audio.GAAudio;
import com.priberix.audio.play.Play;
import com.priberix.audio.receiver.IPhoneStateListener;
import com.priberix.audio.receiver.PhoneStateReceiver;
import com.priberix.audio.util.DMLog;
import com.priberix.audio.util.UrlUtil;
import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.File;
import java.io.IOException;

public class MediaModel extends IModel<MediaPlayer> {

	private MediaPlayer player;
	/**
	 * Holds the asset name, raw name, file path or network URL, depending on mediaType and on
	 * which init is used.
	 */
	private String strValue;
	/**
	 * Read only by the rawId case of syncInit.
	 */
	private int intValue;
	/**
	 * Returned by async(); stays false unless isAsync(true) is called.
	 */
	private boolean async;
	private MTYPE mediaType;
	private Context ctx;

	public MediaModel(Context ctx, MTYPE mediaType) {
		this.ctx = ctx.getApplicationContext();
		this.mediaType = mediaType;
	}

	/**
	 * The null check and the catch make pause() and start() no-ops when the player is missing,
	 * released or in a state where MediaPlayer throws IllegalStateException.
	 */
	private void pause() {
		try {
			if (player != null) player.pause();
		} catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException( e);
            e.printStackTrace();
		}
	}

	private void release() {
		try {
			Play.release(this);
		} catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException( e);
            e.printStackTrace();
		}
	}

	private void start() {
		try {
			if (player != null) player.start();
		} catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException( e);
            e.printStackTrace();
		}
	}

	@Override
	public boolean async() {
		return async;
	}

	@Override
	public void asyncInit(final AsyncComplete complete) {
		DMLog.D("asyncInit: " + strValue);
		player = Play.netUrlMedia(strValue);
		// With no callback the player is still prepared, but no outcome is reported.
		boolean callEnd = complete != null;
		if (player != null) {
			// A final copy so the anonymous listeners can read it.
			final boolean canCall = callEnd;
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Later playback errors go on to onCompletion, as before.
					mp.setOnErrorListener(null);
					if (canCall) complete.end(true);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Clearing the listener stops a second error from reporting again, and
					// returning true marks the error handled, so MediaPlayer does not go on to
					// call onCompletion.
					mp.setOnErrorListener(null);
					if (canCall) complete.end(false);
					return true;
				}
			});
			// Completion is reported from onPrepared, and a failed preparation reports end(false).
			player.prepareAsync();
		} else {
			if (callEnd) complete.end(false);
		}
	}

	@Override
	public MediaPlayer getMode() {
		return player;
	}

	public MediaModel intValue(int intValue) {
		this.intValue = intValue;
		return this;
	}

	public MediaModel isAsync(boolean async) {
		this.async = async;
		return this;
	}

	@Override
	public TYPE modeType() {
		return TYPE.media;
	}

	@Override
	public void play() {
		DMLog.D("mediaPlay");
		// Whether the chain continues is fixed here, when play() is called, not when playback
		// completes.
		final boolean next = this.nextModel != null;
		if (player == null) {
			if (next) nextModel.play();
			else DMLog.W("Media play exception");
		} else {
			final IPhoneStateListener phoneStateListener = new IPhoneStateListener() {
				@Override
				public void pause() {
					MediaModel.this.pause();
				}

				@Override
				public void resume() {
					MediaModel.this.start();
				}
			};
			// Registered before start() so a call that arrives during playback pauses it.
			GAAudio.Ins(ctx).addPhoneStateListener(phoneStateListener);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases first, then drops the listener so later call states no longer reach
					// a released player, then hands over to the next item.
					MediaModel.this.release();
					GAAudio.Ins(ctx).removePhoneStateListener(phoneStateListener);
					if (next) nextModel.play();
				}
			});
			PhoneStateReceiver phoneStateReceiver = GAAudio.Ins(ctx).getPhoneStateReceiver();
			//如果当前没有打电话
			if(phoneStateReceiver != null && !phoneStateReceiver.getPhoneStatePause()){
				start();
			}
		}
	}

	public MediaModel strValue(String strValue) {
		this.strValue = strValue;
		return this;
	}

	@Override
	public void syncInit() {
		super.syncInit();
		DMLog.D("syncInit: " + mediaType);
		// All five MTYPE values have a case, so default is never reached; a null mediaType throws
		// NullPointerException at the switch instead.
		switch (mediaType) {
			case system:
				player = Play.sysMedia(ctx);
				break;
			case assets:
				DMLog.D("assets: " + strValue);
				player = Play.assetsMedia(ctx, strValue);
				break;
			case rawId:
				DMLog.D("rawId: " + intValue);
				player = Play.rawIdMedia(ctx, intValue);
				break;
			case rawName:
				DMLog.D("rawName: " + strValue);
				player = Play.rawNameMedia(ctx, strValue);
				break;
			case path:
				DMLog.D("path: " + strValue);
				player = Play.localFileMedia(ctx, strValue);
				//如果读取本地文件
				String url = UrlUtil.normalizePath(ctx, strValue);
				// normalizePath turns strValue into the path checked for existence.
				File file = new File(url);
				//如果不存在就降级使用raw资源
				if (!file.exists()) this.mediaType = MTYPE.rawName;
				break;
			default:
				throw new RuntimeException("InitException");
		}
		if (player != null) {
			try {
				// rawId and rawName players are not prepared here; every other type is prepared
				// synchronously. An IOException is logged and leaves the player unprepared.
				if (mediaType != MTYPE.rawId && mediaType != MTYPE.rawName)
					player.prepare();
			} catch (IOException e) {
                CollectionTryCatchInfo.collectCatchException( e);
                e.printStackTrace();
			}
		}
	}

}
