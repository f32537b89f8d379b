package com.priberix.gacommon.base;

import android.app.Application;
import android.content.Context;

import com.priberix.gacommon.baseapplication.BaseApplication;

/**
 * Android helpers shared by the galleon libraries.
 */
public class AndroidUtils {

    /**
     * The running application, or null before it was created (or when it is no BaseApplication).
     */
    public static Application getApplication() {
        return BaseApplication.getInstance();
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating. For example, 1.5dp at
        // density 3 gives 4.5 + 0.5 = 5, where truncation would give 4.
        return (int) (dp * density + 0.5f);
    }
}
