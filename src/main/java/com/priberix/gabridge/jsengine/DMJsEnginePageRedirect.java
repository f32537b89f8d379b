/*
 * Redirects a page by passing its url and query map through the pixie script in JSEngineHelper,
 * then turning the result into a target url or null.
 */
package com.priberix.gabridge.jsengine;

import android.content.Context;
import android.text.TextUtils;

import com.priberix.garouter.protocol.GAPageRedirect;

import java.util.Map;

/**
 * Description: PixieJs连接跳转
 */
public class DMJsEnginePageRedirect implements GAPageRedirect {

    private Context mContext;
    public DMJsEnginePageRedirect (Context context) {
        this.mContext = context;
    }

    @Override
    public String pageRedirectForUrl(String url, Map<String, Object> queryMap) {
        String jsurl = JSEngineHelper.getPixeJsUrl(mContext,url,queryMap);
        // The stop sentinel gives null, so no page is opened. An empty result falls back to the
        // original url.
        if(JSEngineHelper.PIXIE_STOP.equals(jsurl)){
           return null;
        }else if(!TextUtils.isEmpty(jsurl)){
            /*已经转换为URL scheme格式*/
            return jsurl;
        }else{
            return url;
        }
    }

}
