/*
 * Holds the parsed parts of one routed page address: its query and framework parameters, a
 * callback, a map for passing objects between pages, and the positions of this page and the
 * previous one. The static addParameter appends an already formatted parameter string to a URL. It
 * puts the parameter either in the query before any fragment or inside the fragment after a colon
 * separator. toString dumps the scalar fields and then both string maps, in insertion order, for
 * logging.
 */
package com.priberix.gacommon.base;

import android.text.TextUtils;

import com.priberix.gacommon.common.PageCallback;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class UrlInfo {
    /**
     * 完整的url
     **/
    public String url;
    /**
     * 原始url
     **/
    public String urlOrigin;
    /**
     * 协议名
     **/
    public String protocol;
    /**
     * 动画
     **/
    public String animation;
    /**
     * 参数列表
     **/
    public Map<String, String> params;
    /**
     * 框架拼接的参数列表
     **/
    public Map<String, String> frameworkParams;
    /**
     * 路由的路径
     **/
    public String urlPath;
    /**
     * 当前页面的urlpath
     **/
    public String pageName;
    /**
     * 上一个页面的urlpath
     **/
    public String prePageUrl;
    /**
     * 页面回调
     **/
    public PageCallback callback;
    /**
     * 用于页面之间传递数据
     **/
    public Map<String, Object> pageContextParams;
    /**
     * 上一个页面的位置
     **/
    public int prePos;
    /**
     * 当前页面的位置
     **/
    public int pagePos;
    /**
     * 替换后的url
     **/
    public String replaceStateUrl;

    /**
     * All three maps are created here, so they are never null after construction. LinkedHashMap
     * keeps insertion order, which toString follows when it lists parameters.
     */
    public UrlInfo() {
        params = new LinkedHashMap<String, String>();
        frameworkParams = new LinkedHashMap<String, String>();
        pageContextParams = new LinkedHashMap<String, Object>();
    }

    /**
     * The parameter is appended verbatim, with no encoding and no key/value splitting, so callers
     * pass a finished piece such as y=2. An empty parameter or URL returns originUrl untouched,
     * null included. Otherwise the result is built from the trimmed URL.
     */
    public static String addParameter(String parameter, String originUrl,
                                      boolean isHash) {
        if (TextUtils.isEmpty(parameter) || TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }
        originUrl = originUrl.trim();
        String url;
        // Only the first # splits base from fragment. With isHash false the parameter joins the
        // query: a.com/p?x=1#f plus y=2 gives a.com/p?x=1&y=2#f, and a.com/p#f gives
        // a.com/p?y=2#f.
        int fragmentIndex = originUrl.indexOf("#");
        if (fragmentIndex > -1) {
            String fragment = originUrl.substring(fragmentIndex + 1);
            url = originUrl.substring(0, fragmentIndex);

            // 暂时替换 "://"，避免其中的冒号被当作分隔符
            fragment = fragment.replace("://", "^//");
            int subdivisionIndex = fragment.indexOf(":");
            int parameterIndex = url.indexOf("?");

            if (!isHash) {
                if (parameterIndex > -1) {
                    // parameterIndex was found in the base part, which is a prefix of originUrl,
                    // so this slice is exactly the existing query text. An empty query such as
                    // a.com/p?#f therefore gets no &.
                    if (originUrl.substring(parameterIndex + 1, fragmentIndex)
                            .length() > 0) {
                        url = url + "&";
                    }
                } else {
                    url = url + "?";
                }
                url = url + parameter;
                url = url + originUrl.substring(fragmentIndex);
            } else {
                // Hash mode always appends to the whole original URL. a.com/#/page plus y=2 gives
                // a.com/#/page:y=2, a.com/#/page:x=1 gives a.com/#/page:x=1&y=2, and a fragment
                // ending in a colon gets no &.
                if (subdivisionIndex > -1) {
                    if (fragment.substring(subdivisionIndex + 1)
                            .replace("^//", ";//").length() > 0) {
                        url = originUrl + "&";
                    } else {
                        url = originUrl;
                    }
                } else {
                    url = originUrl + ":";
                }
                url = url + parameter;
            }
        } else {
            // Without a fragment the parameter goes into the query. a.com/p and a.com/p? both give
            // a.com/p?y=2, while a.com/p?x=1 gives a.com/p?x=1&y=2.
            url = originUrl;
            int parameterIndex = url.indexOf("?");
            if (parameterIndex > -1) {
                if (url.substring(parameterIndex + 1).length() > 0) {
                    url = originUrl + "&";
                } else {
                    url = originUrl;
                }
            } else {
                url = originUrl + "?";
            }
            url = url + parameter;
        }

        return url;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("url:").append(url).append("\n");
        builder.append("urlOrigin:").append(urlOrigin).append("\n");
        builder.append("protocol:").append(protocol).append("\n");
        builder.append("animation:").append(animation).append("\n");
        builder.append("pageName:").append(pageName).append("\n");
        builder.append("prePageUrl:").append(prePageUrl).append("\n");
        builder.append("proPos:").append(prePos).append("\n");
        builder.append("pagePos:").append(pagePos).append("\n");
        builder.append("replaceStateUrl:").append(replaceStateUrl).append("\n");

        builder.append("FrameworkParams:\n");
        Iterator<Entry<String, String>> frameworkParamsEntry = frameworkParams.entrySet().iterator();
        while (frameworkParamsEntry.hasNext()) {
            Entry<String, String> entry = frameworkParamsEntry.next();
            builder.append("fp key:").append(entry.getKey())
                    .append(" value:").append(entry.getValue()).append("\n");
        }

        builder.append("Params:\n");
        Iterator<Entry<String, String>> paramsEntry = params.entrySet().iterator();
        while (paramsEntry.hasNext()) {
            Entry<String, String> entry = paramsEntry.next();
            builder.append("p key:").append(entry.getKey())
                    .append(" value:").append(entry.getValue()).append("\n");
        }

        return builder.toString();
    }
}
