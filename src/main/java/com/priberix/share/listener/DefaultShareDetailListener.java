/*
 * Lets listeners implement only onShare by giving onReq an empty body.
 */
package com.priberix.share.listener;

import com.priberix.share.bean.ShareDetailResult;

/**
 * Desc: 默认的
 * -----------------------------------
 */
public abstract class DefaultShareDetailListener implements OnShareDetailListener {
    @Override
    public void onReq(ShareDetailResult result) {
        //默认空实现
    }
}
