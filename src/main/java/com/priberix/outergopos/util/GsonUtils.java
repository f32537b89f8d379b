package com.priberix.outergopos.util;

/**
 * The POS package's name for gacommon's GsonUtils.
 */
public class GsonUtils extends com.priberix.gacommon.util.GsonUtils {
}
