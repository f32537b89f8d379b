/*
 * Maps a page URL to the URL the router should open by asking JSEngineHelper for a replacement
 * built from the context, the URL and its params.
 */
package com.priberix.partner.framework.util.js;

import android.content.Context;
import android.text.TextUtils;

import com.priberix.gabridge.jsengine.JSEngineHelper;
import com.priberix.garouter.protocol.GAPageRedirect;

import java.util.Map;

/**
 * Description 本工程的pixie协议跳转
 */

public class DMJsEnginePageRedirect implements GAPageRedirect {

    private Context mContext;
    public DMJsEnginePageRedirect(Context context){
        this.mContext = context;
    }
    @Override
    public String pageRedirectForUrl(String url, Map<String, Object> params) {
        // js打包相关处理
        String pixeUrl = JSEngineHelper.getPixeJsUrl(mContext, url, params);
        // The "pixie:stop" result cancels navigation by returning null. An empty result keeps the
        // original URL, and any other result replaces it.
        if ("pixie:stop".equals(pixeUrl)) {
            return null;
        }
        if (!TextUtils.isEmpty(pixeUrl)) {
            return pixeUrl;
        }
        return url;
    }
}
