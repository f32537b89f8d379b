/*
 * Shows short and long toasts with custom layouts. runOnToast and the two-argument
 * showDefinedToast each reuse one lazily built Toast and its text view, and convert newlines to
 * HTML breaks; most other public methods funnel into these two. A long toast is stretched by one
 * Timer that re-shows it every 3 seconds and a second Timer that cancels both after toastTime.
 * Every long path shares showLongTime, so a long toast from any method blocks further long toasts
 * for 6.5 seconds.
 */
package com.priberix.outergopos.util;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.outergopos.OuterGoApp;
import com.priberix.outergopos.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ClassName: 吐司
 * Description: 自定义布局和定义时间吐司
 * 
 */
public class ToastUitls {

	/**
	 * Shared toast for runOnToast. It is built on first use and reused, so a new message replaces
	 * the text of the toast on screen.
	 */
	public static Toast mToast;
	public static Toast mToastShort;

	private static TextView textViewDefine;
	private static int toastShortTime = 3000;
	/**
	 * Length of a stretched long toast in milliseconds; the throttle window adds 1500 to it.
	 */
	private static int toastTime = 5000;
	private static Context mContext;
	/**
	 * Time of the last accepted long toast, with zero meaning none yet.
	 */
	private static long showLongTime = 0;
	private static long showLongTimeDefine = 0;
	private static boolean isLongShow = false;

	private static TextView textView;
	public static final String NET_ERROR = "网络连接失败，请检查网络设置";

	static {
		// The context is captured once at class load from the application object. If it is null,
		// every show method returns early.
		mContext = OuterGoApp.getInstance().getContext();
		showLongTime = 0;
		showLongTimeDefine = 0;
		isLongShow = false;
	}

	/**
	 * 使用自定义布局显示提示
	 */
	private static void runOnToast(final String toastInfo, int duration) {

		// Returns early when there is no context or when CheckUtil.isNull rejects the text.
		if (mContext == null || CheckUtil.isNull(toastInfo)) {
			return;
		}
		if (mToast == null) {
			mToast = new Toast(mContext);
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.toast, null);
			textView = (TextView)view.findViewById(R.id.toast_text);
			ImageView info = (ImageView)view.findViewById(R.id.toast_info);
			ImageView right = (ImageView)view.findViewById(R.id.toast_success);
			info.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.setView(view);
		}
		// The text is set before the throttle check, so a long request dropped below still changes
		// the text of a toast already showing. Newlines become <br /> because Html.fromHtml treats
		// them as spaces, so "a\nb" shows on two lines.
		textView.setText(Html.fromHtml(toastInfo.replaceAll("\\n", "<br />")));
		if (Toast.LENGTH_LONG == duration) {
			// The throttle window is 5000 + 1500 = 6500 ms. After a long toast at t=0, a request
			// at t=4000 is dropped and one at t=7000 is shown.
			if (System.currentTimeMillis() - showLongTime < toastTime + 1500) {

				return;
			}
			showLongTime = System.currentTimeMillis();
			mToast.setDuration(Toast.LENGTH_LONG);
			final Timer timer = new Timer();
			// Shows the toast at once and again every 3000 ms. Within the 5000 ms window that
			// gives shows at 0 and 3000 ms, each lasting until the cancel below.
			timer.schedule(new TimerTask() {
				public void run() {
					isLongShow = true;
					mToast.show();
				}
			}, 0, 3000);
			Timer timerT = new Timer();
			// After toastTime, cancels the visible toast and the repeating timer.
			timerT.schedule(new TimerTask() {
				public void run() {
					mToast.cancel();
					timer.cancel();
					isLongShow = false;
				}
			}, toastTime);
		} else {// Toast.LENGTH_SHORT
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.show();
		}

	}

	public static void show(String content, final int id, final String callUrl, int duration) {
		runOnToast(content, duration);
	}

	/**
	 * 没有带图片的自定义提示
	 * 
	 * @param toastInfo
	 *            - 提示
	 */
	public static void showDefinedToast(final String toastInfo) {
		if (mContext == null) {
			return;
		}
		// Uses the same 6500 ms window and timestamp as the other long paths, so long toasts from
		// either method block each other.
		if (System.currentTimeMillis() - showLongTime < toastTime + 1500) {
			return;
		}
		showLongTime = System.currentTimeMillis();
		// A fresh full-screen toast is built on each call, so it never shares text with the shared
		// toasts.
		Toast mToast = new Toast(mContext);
		mToast.setGravity(Gravity.FILL, 0, 0);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View riview = inflater.inflate(R.layout.toast_text_info, null);
		riview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		((TextView)riview.findViewById(R.id.toast_info)).setText(toastInfo);

		mToast.setView(riview);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}

	public static void showDefinedToast(String toastInfo, int duration) {
		if (mContext == null || CheckUtil.isNull(toastInfo)) {
			return;
		}
		if (mToastShort == null) {
			mToastShort = new Toast(mContext);
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.toast_normal, null);
			textViewDefine = (TextView)view.findViewById(R.id.toast_text);

			mToastShort.setGravity(Gravity.CENTER, 0, 0);
			mToastShort.setView(view);
		}
		// Same newline-to-<br /> conversion as runOnToast, and it also happens before the throttle
		// check.
		textViewDefine.setText(Html.fromHtml(toastInfo.replaceAll("\\n", "<br />")));
		if (Toast.LENGTH_LONG == duration) {
			if (System.currentTimeMillis() - showLongTime < toastTime + 1500) {
				return;
			}
			showLongTime = System.currentTimeMillis();
			mToastShort.setDuration(Toast.LENGTH_LONG);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					isLongShow = true;
					mToastShort.show();
				}
			}, 0, 3000);
			Timer timerT = new Timer();
			timerT.schedule(new TimerTask() {
				public void run() {
					mToastShort.cancel();
					timer.cancel();
					isLongShow = false;
				}
			}, toastTime);
		} else {// Toast.LENGTH_SHORT
			mToastShort.setDuration(Toast.LENGTH_SHORT);
			mToastShort.show();
		}
	}

	/**
	 * 长时间提醒
	 * 
	 * @param tipsStr
	 *            - 提醒内容
	 */
	public static void showLongToast(String tipsStr) {
		show(tipsStr, -1, null, Toast.LENGTH_LONG);
	}

	/**
	 * 长时间提醒 标题和内容
	 * 
	 * @param title
	 *            标题
	 * @param info
	 *            内容
	 */
	public static void showLongToastWithInfo(String title, String info) {
		Log.v("ToastUitls", "toastInfo:" + info);
		// Title and info are joined by a <br />, which fromHtml renders as a line break.
		show(title + "<br />" + info, -1, title, Toast.LENGTH_LONG);
	}

	public static void showShortDefinedToast(String tipsStr) {
		showDefinedToast(tipsStr, Toast.LENGTH_SHORT);
	}

	/**
	 * 短时间提醒
	 * 
	 * @param tipsStr
	 *            - 提醒内容
	 */
	public static void showShortToast(String tipsStr) {
		show(tipsStr, -1, null, Toast.LENGTH_SHORT);
	}

	/**
	 * 联网失败提醒
	 */
	public static void toastNetError() {
		showShortToast(NET_ERROR);
	}

	public static void showDebugShortToast(String toastInfo) {
	}
}
