/*
 * Process-wide singleton that, once init has run, holds the application context and the current
 * activity. It fills the static version and screen-density fields, sets up DSCache and the sound
 * notice service, and registers itself as the PDA scan listener. As a lifecycle observer it
 * forwards pause and resume to PDAScanHelper. Each scan result is handed to the navigator's top
 * page. init must come before the lifecycle callbacks, because they pass the context it stores.
 */
package com.priberix.outergopos;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gadns.DSCache;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.outergopos.page.BasePage;
import com.priberix.outergopos.util.PDAScanHelper;
import com.priberix.outergopos.util.SoundNoticeService;

public class OuterGoApp implements LifecycleObserver, PDAScanHelper.OnScanListener {
    private static OuterGoApp instance = new OuterGoApp();

    public static OuterGoApp getInstance() {
        return instance;
    }

    private Activity activity;//当前上下文

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private Context context;

    public Context getContext() {
        return context;
    }

    private boolean isRelease = true;

    /**
     * These statics are filled by init. Until it runs they hold 0, null and 0f, and the two
     * version fields keep those values if the package lookup fails.
     */
    public static int VERSION_CODE;
    public static String VERSION_NAME;
    public static float screenDensity;


    public void init(Context context) {
        this.context = context;
        DSCache.INSTANCE.init(context, "0", "5.5.0",false);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION_NAME = packageInfo.versionName;
            VERSION_CODE = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenDensity = dm.density;
        SoundNoticeService.init(this.context);
        // Scan results reach onScanResult only after this registration.
        PDAScanHelper.getInstance().setOnScanListener(this);

    }

    public void setRelease(boolean isRelease) {
        this.isRelease = isRelease;
    }



    /**
     * The constructor is private, so the eager static instance is the only one.
     */
    private OuterGoApp() {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Passes the context stored by init to the scan helper.
        PDAScanHelper.getInstance().onPause(this.context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        PDAScanHelper.getInstance().onResume(this.context);
    }

    /**
     * The cast throws ClassCastException if the top page is not a BasePage. Any page that can be
     * on top while scanning must therefore extend it.
     */
    @Override
    public void onScanResult(String scanCode) {
        ((BasePage) GANavigator.getInstance().getTopPage()).onScanCode(scanCode);
    }
}
