/*
 * Plain data classes describing a web page's title bar: its style, its title item, and its left
 * and right menu items, each a ConfigItem with its own optional style.
 */
package com.priberix.partner.framework.page.web;

import com.priberix.partner.framework.model.INoConfuse;

import java.util.List;

/**
 * H5中的页面配置项
 */
public class DMPageConfig implements INoConfuse {
    public TitleBarItem titleBar;

    /**
     * 导航栏
     */
    public static class TitleBarItem implements INoConfuse {
        /**
         * By default the bar has a bottom line, is hidden and does not overlay page content.
         */
        public boolean hasBottomLine = true;
        public StyleItem style;
        public ConfigItem title;
        public List<ConfigItem> rightMenu;
        public List<ConfigItem> leftMenu;
        public boolean overlayContent = false;
        public boolean show = false;
    }


    /**
     * 样式属性
     */
    public static class StyleItem implements INoConfuse {
        public String bgColor;
        public String bgImage;
        /**
         * Style defaults: a dark font color, font size 14 and full opacity.
         */
        public String fontColor = "#36383f";
        public int fontSize = 14;
        public float alpha = 1f;
    }

    /**
     * 功能小项
     */
    public static class ConfigItem implements INoConfuse {
        public String type;
        public StyleItem style;
        public String img;
        public String text;
        public String onClick;
        public String action;

        /**
         * Items are shown by default with a count of zero. There is no no-argument constructor, so
         * code that creates one must pass its type.
         */
        public boolean show = true;
        public int num = 0;

        public ConfigItem(String type) {
            this.type = type;
        }
    }
}
