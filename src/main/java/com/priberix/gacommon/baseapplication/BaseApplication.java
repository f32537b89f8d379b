package com.priberix.gacommon.baseapplication;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application: keeps the running instance so that libraries can reach the
 * application context without being handed one.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate and before content providers start, so the
        // instance is set from then on in this process.
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // This returns null until attachBaseContext has run.
        return instance == null ? null : instance.getApplicationContext();
    }
}
