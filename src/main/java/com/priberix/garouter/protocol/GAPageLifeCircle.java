/*
 * Declares the callbacks a page receives over its life. These are init, load and destroy; will and
 * did pairs for being shown and hidden; will and did pairs for moving forward away from or onto
 * the page and backward away from or onto it; a reload request; and the activity result and
 * back-press hooks.
 */
package com.priberix.garouter.protocol;

import android.content.Intent;

/**
 * There are no default bodies, so implementations must override every event, even unused ones.
 */
public interface GAPageLifeCircle {

    ///////////////////////////////////////////////////////////////////////////
    // > 页面生命周期
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 页面初始化
     */
    void onPageInit();

    /**
     * 页面加载
     */
    void onPageDidLoad();

    /**
     * 页面将显示
     */
    void onPageWillBeShown();

    /**
     * 页面已显示
     */
    void onPageDidShown();

    /**
     * 页面将隐藏
     */
    void onPageWillBeHidden();

    /**
     * 页面已隐藏
     */
    void onPageDidHidden();

    /**
     * 页面将要转出给下一个页面事件
     */
    void onPageWillForwardFromMe();

    /**
     * 页面转出完成事件
     */
    void onPageDidForwardFromMe();

    /**
     * 页面[前景]将转入自我事件
     */
    void onPageWillForwardToMe();

    /**
     * 页面[前景]转入完成事件
     */
    void onPageDidForwardToMe();

    /**
     * 页面将要转出给上一个页面事件
     */
    void onPageWillBackwardFromMe();

    /**
     * 页面转出给上一个页面完成事件
     */
    void onPageDidBackwardFromMe();

    /**
     * 页面[后景]将转入自我事件
     */
    void onPageWillBackwardToMe();

    /**
     * 页面[后景]转入完成事件
     */
    void onPageDidBackwardToMe();

    /**
     * 页面Destroy的回调事件
     */
    void onPageDestroy();

    /**
     * 外部请求页面刷新
     */
    void pageReload();

    ///////////////////////////////////////////////////////////////////////////
    // > 页面外事件
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 页面结果事件
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        结果数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 页面启动BackPressed事件
     */
    boolean onEnableBackPressed();
}
