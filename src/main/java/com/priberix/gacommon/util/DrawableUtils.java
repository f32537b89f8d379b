/*
 * Builds rounded button backgrounds that switch to a pressed color while the view is pressed. The
 * int overloads create the two GradientDrawable shapes and register them in a StateListDrawable.
 * The String overloads pass each color to ColorUtils.checkColor with a fixed fallback literal and
 * then delegate to the matching int overload.
 */
package com.priberix.gacommon.util;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {
    public static StateListDrawable addStateDrawable(int normalColor, int pressedColor, int radius) {

        GradientDrawable normalGD = new GradientDrawable();
        normalGD.setColor(normalColor);
        normalGD.setCornerRadius(radius);

        GradientDrawable pressGD = new GradientDrawable();
        pressGD.setColor(pressedColor);
        pressGD.setCornerRadius(radius);

        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so the pressed entries
        // must come before the enabled one, or an enabled pressed view would show the normal
        // color; the empty set matches any state and stays last as the fallback.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressGD);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressGD);
        bg.addState(new int[]{android.R.attr.state_enabled}, normalGD);
        bg.addState(new int[]{}, normalGD);
        return bg;
    }

    public static StateListDrawable addStateDrawable(int startColor, int endColor, int pressedColor, int radius) {

        GradientDrawable normalGD = new GradientDrawable();
        // The normal state is a left-to-right linear gradient from startColor to endColor; the
        // eight radii are x/y pairs for the four corners, all equal, while the pressed shape stays
        // a solid color.
        normalGD.setColors(new int[]{startColor, endColor});
        normalGD.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        normalGD.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        normalGD.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

        GradientDrawable pressGD = new GradientDrawable();
        pressGD.setColor(pressedColor);
        pressGD.setCornerRadius(radius);

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressGD);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressGD);
        bg.addState(new int[]{android.R.attr.state_enabled}, normalGD);
        bg.addState(new int[]{}, normalGD);
        return bg;
    }

    public static StateListDrawable addStateDrawable(String normalColor, String pressedColor, int radius) {
        return addStateDrawable(ColorUtils.checkColor(normalColor, "#ff680a"), ColorUtils.checkColor(pressedColor, "#bf530a"), radius);
    }

    public static StateListDrawable addStateDrawable(String startColor, String endColor, String pressedColor, int radius) {
        return addStateDrawable(ColorUtils.checkColor(startColor, "#ff8a00"), ColorUtils.checkColor(endColor, "#ff680a"), ColorUtils.checkColor(pressedColor, "#bf530a"), radius);
    }
}
