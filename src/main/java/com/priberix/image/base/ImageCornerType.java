/*
 * Corner choices for rounded images, each carrying a 4-bit mask; LEFT2RADIUS 0b1001 sets top-left
 * and bottom-left.
 */
package com.priberix.image.base;

/**
 * 圆角位置：每一位对应一个角，从高位到低位依次为 左上、右上、右下、左下
 */
public enum ImageCornerType {
    /**
     * 四个角
     */
    ALL(0b1111),
    /**
     * 左边两个角
     */
    LEFT2RADIUS(0b1001);

    private final int cornerPos;

    ImageCornerType(int cornerPos) {
        this.cornerPos = cornerPos;
    }

    public int getCornerPos() {
        return cornerPos;
    }
}
