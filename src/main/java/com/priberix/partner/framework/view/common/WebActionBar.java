/*
 * Renders a title-bar configuration into an action bar for a web page. The configuration holds
 * left menu items, a title item, right menu items, a background colour or image and a bottom line.
 * refresh() is the single rendering pass: it reuses or inflates item views and stores each item's
 * ConfigItem as that view's tag. Lookups by type, click dispatch and the show/count methods read
 * these tags back, change the same ConfigItem objects and then render again. The constructor
 * builds a default configuration and binds the child views before the first refresh.
 */
package com.priberix.partner.framework.view.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.partner.framework.BuildInfo;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.page.web.DMPageConfig;
import com.priberix.partner.framework.page.web.DMPageConfig.ConfigItem;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.List;

public class WebActionBar extends FrameLayout {

    private static final String TAG = WebActionBar.class.getSimpleName();
    /**
     * Bound in initViews from the inflated layout; refresh dereferences these views without null
     * checks.
     */
    View viewRoot;
    NetImageView backgroundImg;
    LinearLayout leftMenu;
    ViewGroup title;
    LinearLayout rightMenu;
    View viewBottomLine;
    FloatLayerTips mFloatLayerTips;

    /**
     * Caps how many item views each side panel builds, and how many slots the title margins
     * reserve.
     */
    private static final int MAX_MENU_NUM = 3;

    /**
     * The only configuration refresh reads: setConfig replaces it, and the show and set methods
     * change it in place.
     */
    private DMPageConfig.TitleBarItem config;

    /**
     * Matched against ConfigItem.type; back, close, share and shopcart have built-in icons in
     * getDefaultIcon.
     */
    public static final String MENU_TYPE_BACK = "back";
    public static final String MENU_TYPE_CLOSE = "close";
    public static final String MENU_TYPE_SHARE = "share";
    public static final String MENU_TYPE_SHOPCART = "shopcart";
    public static final String MENU_TYPE_CUSTOM = "custom";
    public static final String MENU_TYPE_TITLE = "title";

    private MenuListener menuListener;
    /**
     * One handler is shared by every item view; it forwards the tag that refreshMenuItem last
     * bound to the clicked view.
     */
    private OnClickListener menuOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DMPageConfig.ConfigItem config = (DMPageConfig.ConfigItem) v.getTag();
            menuListener.onMenuClicked(config);
        }
    };

    public interface MenuListener {
        public void onMenuClicked(DMPageConfig.ConfigItem menu);
    }

    /**
     * A resId of 0 means the type has no built-in icon, and refreshMenuItem then loads no image.
     */
    class DefaultIcon {
        public DefaultIcon(String menuItemType) {
            type = menuItemType;
        }

        public int resId;
        public String type;
        public String action;
    }

    /**
     * An empty or unknown type gets resId 0 and a null action; only shopcart also carries an
     * action string.
     */
    private DefaultIcon getDefaultIcon(String menuItemType) {
        DefaultIcon defaultIcon = new DefaultIcon(menuItemType);
        if (TextUtils.isEmpty(menuItemType)) {
            return defaultIcon;
        }
        if (menuItemType.equals(MENU_TYPE_BACK)) {
            defaultIcon.resId = R.drawable.actionbar_back_v2;
        } else if (menuItemType.equals(MENU_TYPE_CLOSE)) {
            defaultIcon.resId = R.drawable.actionbar_close_v2;
        } else if (menuItemType.equals(MENU_TYPE_SHARE)) {
            defaultIcon.resId = R.drawable.actionbar_share_v2;
        } else if (menuItemType.equals(MENU_TYPE_SHOPCART)) {
            defaultIcon.resId = R.drawable.actionbar_shopcart_v2;
            defaultIcon.action = "app://shopcart";
        }
        return defaultIcon;
    }

    /**
     * Searches the left panel, then the right, and returns the first child whose tag type matches,
     * so a type on both sides resolves to the left one. Hidden items still carry tags and are
     * found; items never given a view are not.
     */
    private ViewGroup getMenuView(String menuItemType) {
        if (TextUtils.isEmpty(menuItemType)) {
            return null;
        }
        if (leftMenu != null) {
            for (int index = 0; index < leftMenu.getChildCount(); index++) {
                View menuItemView = leftMenu.getChildAt(index);
                DMPageConfig.ConfigItem menuConfig = (DMPageConfig.ConfigItem) menuItemView.getTag();
                if (menuConfig != null && menuItemType.equals(menuConfig.type)) {
                    return (ViewGroup) leftMenu.getChildAt(index);
                }
            }
        }

        if (rightMenu != null) {
            for (int index = 0; index < rightMenu.getChildCount(); index++) {
                View menuItemView = rightMenu.getChildAt(index);
                DMPageConfig.ConfigItem menuConfig = (DMPageConfig.ConfigItem) menuItemView.getTag();
                if (menuConfig != null && menuItemType.equals(menuConfig.type)) {
                    return (ViewGroup) rightMenu.getChildAt(index);
                }
            }
        }
        return null;
    }

    /**
     * Counts non-null items whose show flag is set, over the whole list; refresh applies the
     * MAX_MENU_NUM cap afterwards.
     */
    private int getShownMenuSize(List<DMPageConfig.ConfigItem> menuList) {
        int size = 0;
        if (menuList == null || menuList.isEmpty()) {
            return size;
        }
        for (DMPageConfig.ConfigItem config : menuList) {
            if (config != null && config.show) {
                size++;
            }
        }
        return size;
    }

    /**
     * When a view of this type exists, only its show flag changes; that tag is the same ConfigItem
     * held in the config list, so refresh picks it up. Otherwise a new item is inserted only when
     * isShow is true.
     */
    public void showMenu(String menuItemType, boolean isShow, List<ConfigItem> targetList, int defaultIndex, boolean isDefaultInsertFirst) {
        ViewGroup menuItemView = getMenuView(menuItemType);
        if (menuItemView != null) {
            ConfigItem menuItem = (DMPageConfig.ConfigItem) menuItemView.getTag();
            if (menuItem != null) {
                menuItem.show = isShow;
            }
        } else {
            if (isShow) {
                ConfigItem item = new DMPageConfig.ConfigItem(menuItemType);
                if (targetList == null) {
                    targetList = new ArrayList<>();
                }
                // Inserts at defaultIndex when it is at most the list size. Example: showClose
                // with leftMenu [back] adds at index 1, after back. With an empty list, index 1
                // does not fit, so isDefaultInsertFirst picks front or end.
                if (targetList.size() >= defaultIndex) {
                    targetList.add(defaultIndex, item);
                } else {
                    if (isDefaultInsertFirst) {
                        targetList.add(0, item);
                    } else {
                        targetList.add(item);
                    }
                }
            }
        }
        // Renders again so the flag change or the inserted item takes effect.
        refresh();
    }

    /**
     * Sets a white background, a bottom line and a single back item on the left, plus a title item
     * sized 17 with no text.
     */
    private void initDefaultConfig() {
        config = new DMPageConfig.TitleBarItem();
        config.hasBottomLine = true;
        config.overlayContent = false;
        config.style = new DMPageConfig.StyleItem();
        config.style.bgColor="#ffffff";
        config.leftMenu = new ArrayList<>();
        config.rightMenu = new ArrayList<>();
        ConfigItem backMenu = new ConfigItem(MENU_TYPE_BACK);
        config.leftMenu.add(backMenu);
        config.title = new DMPageConfig.ConfigItem(MENU_TYPE_TITLE);
        config.title.style = new DMPageConfig.StyleItem();
        config.title.style.fontSize = 17;
    }

    /**
     * Order matters: refresh reads both the config and the bound views.
     */
    public WebActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultConfig();
        initViews(context);
        refresh();
    }

    private void initViews(Context context) {
        // Inflating with this view as parent attaches the layout, so the lookups below search this
        // bar's children.
        View contentView = View.inflate(context, R.layout.custom_action_bar_v2, this);
        viewRoot = contentView.findViewById(R.id.rootView);
        title = (ViewGroup) contentView.findViewById(R.id.title);
        leftMenu = (LinearLayout) contentView.findViewById(R.id.left_menu);
        backgroundImg = (NetImageView) contentView.findViewById(R.id.background);
        rightMenu = (LinearLayout) contentView.findViewById(R.id.right_menu);
        viewBottomLine = contentView.findViewById(R.id.view_bottom_line);
        mFloatLayerTips= (FloatLayerTips) contentView.findViewById(R.id.float_Layer_Tips);
    }

    /**
     * Inflated without a parent; refreshMenu adds it to the panel.
     */
    private ViewGroup newMenuItemView() {
        return (ViewGroup) View.inflate(getContext(), R.layout.actionbar_menu_item, null);
    }

    /**
     * Reuses children by position and renders at most MAX_MENU_NUM items. Example: three children
     * and a two-item list remove the first child, and the remaining two are rebound to items 0 and
     * 1.
     */
    private void refreshMenu(ViewGroup menuPanelView, List<DMPageConfig.ConfigItem> menuList) {

        // Compared with the full list size, not the capped count, so a five-item list trims
        // nothing from a three-child panel.
        while (menuPanelView.getChildCount() > menuList.size()) {
            menuPanelView.removeViewAt(0);
        }

        for (int index = 0; index < menuList.size(); index++) {
            ViewGroup menuItemView;
            // Items past the third never get a view, so neither getMenuView nor clicks can reach
            // them.
            if (index >= MAX_MENU_NUM) {
                break;
            }
            if (index > menuPanelView.getChildCount() - 1) {
                menuItemView = newMenuItemView();
                menuPanelView.addView(menuItemView);
            } else {
                menuItemView = (ViewGroup) menuPanelView.getChildAt(index);
            }
            refreshMenuItem(menuItemView, menuList.get(index));
        }
    }

    private void refreshMenuItem(ViewGroup menuItemView, DMPageConfig.ConfigItem config) {
        // The tag is set before the visibility check. Hidden views can therefore still be found by
        // type, and showMenu flips their flag instead of inserting a duplicate.
        menuItemView.setTag(config);
        if (config == null || !config.show) {
            menuItemView.setVisibility(View.GONE);
            return;
        }
        menuItemView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) menuItemView.findViewById(R.id.text);
        NetImageView imageView = (NetImageView) menuItemView.findViewById(R.id.img);
        // Non-empty text wins over any image. Style values apply only when given: alpha of 0 or
        // more, non-empty colours parsed by Color.parseColor, and font size above zero in dip.
        if (!TextUtils.isEmpty(config.text)) {
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            textView.setText(config.text);
            if (config.style != null) {
                if (config.style.alpha >= 0) {
                    textView.setAlpha(config.style.alpha);
                }
                if (!TextUtils.isEmpty(config.style.fontColor)) {
                    textView.setTextColor(Color.parseColor(config.style.fontColor));
                }
                if (config.style.fontSize > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.style.fontSize);
                }
                if (!TextUtils.isEmpty(config.style.bgColor)) {
                    textView.setBackgroundColor(Color.parseColor(config.style.bgColor));
                }
            }
        } else {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            if (!TextUtils.isEmpty(config.img)) {
                imageView.setImageUrl(config.img);
            } else {
                DefaultIcon defaultIcon = getDefaultIcon(config.type);
                if (defaultIcon.resId > 0) {
                    String url = "res://" + BuildInfo.APPLICATION_ID + "/" + defaultIcon.resId;
                    imageView.setImageUrl(url);
                }
            }
            if (config.style != null && config.style.alpha >= 0) {
                imageView.setAlpha(config.style.alpha);
            }
        }
        // Runs for every visible item, not only shopcart; a count of 0 hides the badge.
        updateCartNum(menuItemView, config.num);

        menuItemView.setOnClickListener(menuOnClickListener);
    }

    /**
     * Counts from 1 to 99 show as is, counts above 99 show "99+" (150 gives "99+"), and zero or
     * negative counts hide the badge.
     */
    private void updateCartNum(ViewGroup menuItemView, int num) {
        TextView cartNumText = (TextView) menuItemView.findViewById(R.id.num);
        String showNum = "";
        if (num > 0 && num <= 99) {
            showNum = num + "";
        } else if (num > 99) {
            showNum = "99+";
        }
        cartNumText.setText(showNum);
        cartNumText.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        // A missing config or a cleared show flag hides the whole bar and returns early, leaving
        // the child views as they were.
        if (config == null || !config.show) {
            setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);

        viewBottomLine.setVisibility(config.hasBottomLine ? View.VISIBLE : View.GONE);
        // Colour and alpha apply only when set; with no style at all, the background image keeps
        // its previous visibility.
        if (config.style != null) {
            if (!TextUtils.isEmpty(config.style.bgColor)) {
                viewRoot.setBackgroundColor(Color.parseColor(config.style.bgColor));
            }
            if (config.style.alpha >= 0) {
                viewRoot.setAlpha(config.style.alpha);
            }
            if (!TextUtils.isEmpty(config.style.bgImage)) {
                backgroundImg.setVisibility(View.VISIBLE);
                backgroundImg.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                backgroundImg.setImageUrl(config.style.bgImage);
            } else {
                backgroundImg.setVisibility(View.GONE);
            }
        }

        // An empty side list hides the panel and removes its old child views, so no stale item
        // can be found by type.
        if (config.leftMenu == null || config.leftMenu.size() <= 0) {
            leftMenu.removeAllViews();
            leftMenu.setVisibility(View.GONE);
        } else {
            leftMenu.setVisibility(View.VISIBLE);
            refreshMenu(leftMenu, config.leftMenu);
        }

        // The title goes through refreshMenuItem too, so its tag is the title ConfigItem and
        // clicks on it also reach the listener.
        if (config.title == null || !config.title.show) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            refreshMenuItem(title, config.title);
        }

        if (config.rightMenu == null || config.rightMenu.size() <= 0) {
            rightMenu.removeAllViews();
            rightMenu.setVisibility(View.GONE);
        } else {
            rightMenu.setVisibility(View.VISIBLE);
            refreshMenu(rightMenu, config.rightMenu);
        }

        if (config.title != null && config.title.show) {

            // Reserve equal space on both sides of the title for the wider menu side
            int maxMenu = Math.max(getShownMenuSize(config.leftMenu), getShownMenuSize(config.rightMenu));
            // Example: one visible item on the left and two on the right give two
            // action_bar_height slots on both sides, which keeps the title centred.
            int sideWidth = (int) getResources().getDimension(R.dimen.action_bar_height) * Math.min(MAX_MENU_NUM, maxMenu);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            layoutParams.setMargins(sideWidth, 0, sideWidth, 0);
            title.setLayoutParams(layoutParams);

            // Stretches the image container to the title's full width between those margins.
            RelativeLayout imgContainer = (RelativeLayout) title.findViewById(R.id.img_container);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgContainer.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            imgContainer.setLayoutParams(params);
        }
    }

    /**
     * Back and close go into the left list at 0 and 1 and are appended when that index does not
     * fit; share and shopcart go into the right list and are placed first in that case.
     */
    public void showBack(boolean isShow) {
        showMenu(MENU_TYPE_BACK, isShow, config.leftMenu, 0, false);
    }

    public void showClose(boolean isShow) {
        showMenu(MENU_TYPE_CLOSE, isShow, config.leftMenu, 1, false);
    }

    public void showShare(boolean isShow) {
        showMenu(MENU_TYPE_SHARE, isShow, config.rightMenu, 0, true);
    }

    public void showShopCart(boolean isShow) {
        showMenu(MENU_TYPE_SHOPCART, isShow, config.rightMenu, 1, true);
    }


    /**
     * Setting an image does not clear existing title text, and refreshMenuItem shows text ahead of
     * an image.
     */
    public void setImageTitle(String title) {
        config.title.img = title;
        config.title.show = true;
        refresh();
    }

    /**
     * Text overrides any image title on the next render.
     */
    public void setTextTitle(String title) {
        config.title.text = title;
        config.title.show = true;
        refresh();
    }

    /**
     * A null config is logged and ignored, keeping the previous one. Otherwise the caller's object
     * is held by reference, so later show or count changes alter that same object.
     */
    public void setConfig(DMPageConfig.TitleBarItem config) {
        if (config == null) {
            Log.e(TAG, "Can NOT set actionbar config to NULL !!!!");
            return;
        }
        this.config = config;
        refresh();
    }

    /**
     * Only a rendered shopcart view is updated. The count goes into its tag ConfigItem, so later
     * renders keep it, and straight into the badge; it does nothing when no such view exists.
     */
    public void setCartCount(int cartCount) {
        ViewGroup menuItemView = getMenuView(MENU_TYPE_SHOPCART);
        if (menuItemView != null) {
            ConfigItem config = (ConfigItem) menuItemView.getTag();
            if (config != null) {
                config.num = cartCount;
            }
            updateCartNum(menuItemView, cartCount);
        }
    }

    /**
     * Returns the live configuration; changes to it appear after the next refresh.
     */
    public DMPageConfig.TitleBarItem getConfig() {
        return config;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public FloatLayerTips getFloatLayerTips() {
        return mFloatLayerTips;
    }
}
