/*
 * Converts between Android color ints, color resource ids and the text forms used by web pages:
 * #AARRGGBB or #RRGGBB hex strings and rgb() strings. Resource-based methods resolve the id
 * through Resources.getColor and fall back to a default when that throws. Parsing methods check
 * the string with isValid before calling Color.parseColor.
 */
package com.priberix.gacommon.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;

/**
 * 颜色使用转化工具类
 */
public class ColorUtils {
    public static String changeColor(Context context, int color) {
        return changeColor(context, color, "#ffffff");
    }

    /**
     * Keeps the last two characters of the zero-padded hex text: 10 gives 00a and then 0a, while
     * 255 gives 00ff and then ff. Meant for channel values 0 to 255.
     */
    private static String To00Hex(int value) {
        return ("00" + Integer.toHexString(value)).substring(Integer.toHexString(value).length());
    }

    /**
     * 资源文件中的十六进制颜色值转换成H5认识的
     */
    public static String changeColor(Context context, int color, String defaultColor) {
        // Builds lowercase #AARRGGBB with each channel padded to two digits. For example,
        // 0x80FF0A00 gives 80, ff, 0a and 00, so #80ff0a00. Channels are 0 to 255, so their hex
        // text is one or two digits. A missing resource id throws, and defaultColor is returned.
        try {
            int colorAlpha = context.getResources().getColor(color);
            StringBuilder sbb = new StringBuilder();
            sbb.append("#");
            String temp;
            temp = Integer.toHexString(Color.alpha(colorAlpha));//透明度
            if (!TextUtils.isEmpty(temp) && temp.length() <= 2) {
                if (temp.length() == 1) {
                    sbb.append("0").append(temp);
                } else {
                    sbb.append(temp);
                }
            } else {
                sbb.append("ff");
            }
            temp = Integer.toHexString(Color.red(colorAlpha));//红
            if (!TextUtils.isEmpty(temp) && temp.length() <= 2) {
                if (temp.length() == 1) {
                    sbb.append("0").append(temp);
                } else {
                    sbb.append(temp);
                }
            } else {
                sbb.append("ff");
            }
            temp = Integer.toHexString(Color.green(colorAlpha));//绿
            if (!TextUtils.isEmpty(temp) && temp.length() <= 2) {
                if (temp.length() == 1) {
                    sbb.append("0").append(temp);
                } else {
                    sbb.append(temp);
                }
            } else {
                sbb.append("ff");
            }
            temp = Integer.toHexString(Color.blue(colorAlpha));//蓝色
            if (!TextUtils.isEmpty(temp) && temp.length() <= 2) {
                if (temp.length() == 1) {
                    sbb.append("0").append(temp);
                } else {
                    sbb.append(temp);
                }
            } else {
                sbb.append("ff");
            }

            return sbb.toString();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return defaultColor;
    }

    /**
     * @return 颜色取值范围 0-255
     */
    public static String changeColorToH5(Context context, int color) {
        try {
            int colorAlpha = context.getResources().getColor(color);
            // Alpha is dropped, so 0x80FF0A00 gives rgb(255,10,0); a failed resource lookup
            // returns white.
            return "rgb(" + Color.red(colorAlpha)
                    + "," + Color.green(colorAlpha)
                    + "," + Color.blue(colorAlpha)
                    + ")";
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "rgb(255,255,255)";
    }

    /**
     * 将H5中的颜色转换成Android中的十六进制颜色
     */
    public static int checkColor(Context context, String h5Color, int defaultColor) {
        // Falls back to the resource color when the string fails isValid or Color.parseColor
        // throws. defaultColor is a resource id, and a bad id there is resolved outside the try.
        try {
            if (isValid(h5Color)) {
                return Color.parseColor(h5Color);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return context.getResources().getColor(defaultColor);
    }
    /**
     * Same check, but the fallback is parsed from defaultColorStr outside the try, so
     * defaultColorStr must be a color string that parseColor accepts.
     */
    public static int checkColor(String h5Color,String defaultColorStr) {
        try {
            if (isValid(h5Color)) {
                return Color.parseColor(h5Color);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return Color.parseColor(defaultColorStr);
    }

    public static String color2HexStr(int color) {
        return color2HexStr(color, true);
    }

    /**
     * 将颜色值转换成十六进制字符串，可选是否包含透明度
     */
    public static String color2HexStr(int color, boolean hasAlpha) {
        // For example, 0x80FF0A00 gives #80ff0a00 with hasAlpha and #ff0a00 without.
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        String aa = To00Hex(alpha);
        String rr = To00Hex(red);
        String gg = To00Hex(green);
        String bb = To00Hex(blue);

        StringBuilder hexStr = new StringBuilder();
        hexStr.append("#");
        if (hasAlpha)
            hexStr.append(aa);
        hexStr.append(rr);
        hexStr.append(gg);
        hexStr.append(bb);
        return hexStr.toString();
    }

    public static int getColorWithAlpha(float alpha, int baseColor) {
        // Alpha is scaled from 0..1 and clamped: 0.5 gives 127 and 1.2 gives 255. The sum cannot
        // carry, because rgb uses only the low 24 bits, so 0xFF000000 plus rgb stays a valid
        // opaque color even though the int is negative.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    /**
     * 字符串判断是否是颜色值
     */
    public static boolean isValid(String h5Color) {
        // Checks only for a # somewhere and a total length of 7 or 9. So #RRGGBB and #AARRGGBB
        // pass, but so do strings with non-hex characters, which parseColor then rejects.
        if (TextUtils.isEmpty(h5Color) || !h5Color.contains("#") || !(h5Color.length() == 7 || h5Color.length() == 9)) {
            return false;
        }
        return true;
    }


}
