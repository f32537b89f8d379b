/*
 * Holds process-wide static handles to the Application and to the main and current Activity, so
 * code without a Context can still reach one. Activities are kept through weak references, so a
 * stored Activity can still be garbage collected, after which its getter yields null or the
 * caller's fallback. setApplication must run before getApplicationContext, which dereferences the
 * stored Application.
 */
package com.priberix.common.constants;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

public class AppBase{
	private static Application mApplication;
	private static WeakReference<Activity> mMainActivity;
	private static WeakReference<Activity> mCurrentActivity;
	
	
	public static Application getApplication() {
		return mApplication;
	}
	
	public static Context getApplicationContext(){
		return mApplication.getApplicationContext();
	}
	
	public static Context getCurrentActivity(Context defaultContext){
		if(mCurrentActivity != null){
			Activity activity = mCurrentActivity.get();
			if(activity != null){
				return activity;
			}
		}
		return defaultContext;
	}
	
	public static Activity getMainActivity() {
		return mMainActivity != null ? mMainActivity.get() : null;
	}
	
	public static void initCurrentActivity(Activity activity){
		mCurrentActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Clears only when the given instance is still the current one, so a late call from an older
	 * Activity leaves a newer registration in place.
	 */
	public static void removeCurrentActivity(Activity activity){
		if(mCurrentActivity != null){
			Activity currentActivity = mCurrentActivity.get();
			if(activity == currentActivity){
				mCurrentActivity.clear();
			}
		}
	}
	
	public static void setApplication(Application application) {
		mApplication = application;
	}
	
	public static void setMainActivity(Activity activity) {
		mMainActivity = new WeakReference<Activity>(activity);
	}
	
}
