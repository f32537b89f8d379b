/*
 * Screen-size helpers: dp to pixels, and the status bar's height.
 */
package com.priberix.outergopos.util;

import android.content.Context;
import android.content.res.Resources;

public class Utils {

    public static int dip2px(int dip) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, cast
        // to 5.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the system has no such dimen.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
