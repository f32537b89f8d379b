package com.priberix.outergopos.util;

import java.math.BigDecimal;

/**
 * Amounts: the server counts in fen (cents), the screen shows yuan with two decimals.
 */
public class AmountUtils {

    public static String changeF2Y(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }
}
