/*
 * Integer route-mode codes from 0 to 3, which the Baidu and Gaode route helpers switch on to
 * choose each app's own mode parameter.
 */
package com.priberix.gamap.utils;

public interface IMap {

    class DIRECT_MODE {
        /**
         * 公共交通
         */
        public static final int transit = 0;
        /**
         * 驾车
         */
        public static final int driving = 1;
        /**
         * 步行
         */
        public static final int walking = 2;
        /**
         * 骑行
         */
        public static final int riding = 3;
    }
}
