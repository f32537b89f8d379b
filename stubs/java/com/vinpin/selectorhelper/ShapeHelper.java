package com.vinpin.selectorhelper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for vinpin's selectorhelper ShapeHelper (not served): a builder for a GradientDrawable
 * with shape, solid colour, corner radius and a two-or-more colour gradient. getInstance() starts a
 * new builder.
 */
public class ShapeHelper {

    private int shape = GradientDrawable.RECTANGLE;
    private Integer solidColor;
    private float cornerRadius;
    private int[] gradientColors;
    private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;

    public static ShapeHelper getInstance() {
        return new ShapeHelper();
    }

    /** GradientDrawable.RECTANGLE, OVAL, LINE or RING. */
    public ShapeHelper shape(int shape) {
        this.shape = shape;
        return this;
    }

    public ShapeHelper solidColor(String color) {
        this.solidColor = Color.parseColor(color);
        return this;
    }

    public ShapeHelper cornerRadius(float radius) {
        this.cornerRadius = radius;
        return this;
    }

    /**
     * @param orientation 1 top to bottom, 2 left to right, otherwise top-left to bottom-right
     */
    public ShapeHelper gradient(int orientation, String[] colors) {
        if (orientation == 1) {
            this.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        } else if (orientation == 2) {
            this.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else {
            this.orientation = GradientDrawable.Orientation.TL_BR;
        }
        int[] parsed = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            parsed[i] = Color.parseColor(colors[i]);
        }
        this.gradientColors = parsed;
        return this;
    }

    public GradientDrawable create() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        if (gradientColors != null && gradientColors.length > 1) {
            drawable.setOrientation(orientation);
            drawable.setColors(gradientColors);
        } else if (gradientColors != null && gradientColors.length == 1) {
            drawable.setColor(gradientColors[0]);
        } else if (solidColor != null) {
            drawable.setColor(solidColor);
        }
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
