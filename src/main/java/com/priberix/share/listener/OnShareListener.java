/*
 * Deprecated single callback that reports only whether a third-party share succeeded.
 */
package com.priberix.share.listener;

/**
 * Desc: 第三方分享结果回调监听
 * 已经废弃，使用 OnShareDetailListener
 * -----------------------------------
 */
@Deprecated
public interface OnShareListener {
    void onShare(boolean shareResult);
}
