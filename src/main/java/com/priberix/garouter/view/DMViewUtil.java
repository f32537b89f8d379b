package com.priberix.garouter.view;

import android.content.res.Resources;

/**
 * View sizes in dp turned into px by the screen's density.
 */
public class DMViewUtil {

    public static int dip2px(float dp) {
        // Adding 0.5 rounds to the nearest px: 10dp at density 2.75 is 27.5, which gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
