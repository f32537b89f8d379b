/*
 * Runs tasks on a new thread per call, or on the main thread through one shared Handler that runs
 * each Message's obj as a Runnable.
 */
package com.priberix.gacommon.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ThreadUtils {
	private static Handler hander = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			((Runnable)msg.obj).run();
		}
	};
	
	public static void postOnBackgroundThread(Runnable runnable) {
		new Thread(runnable).start();
	}
	
	public static void postOnUIThread(Runnable runnable) {
		Message message = hander.obtainMessage();
		message.obj = runnable;
		hander.sendMessage(message);
	}
	
	/**
	 * delay is in milliseconds from the call.
	 */
	public static void postOnUIThread(Runnable runnable, long delay) {
		Message message = hander.obtainMessage();
		message.obj = runnable;
		hander.sendMessageDelayed(message, delay);
	}
}
