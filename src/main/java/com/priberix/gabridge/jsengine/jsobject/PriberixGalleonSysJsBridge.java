/*
 * Gives script code system data as JSON strings built with Gson. getInfo reports the app's version
 * name and a fixed platform value, and getStacks lists the URLs of the pages in the GANavigator
 * stack. The version lookup goes through mContext, which setContext supplies. Without it the
 * lookup throws inside the try, and the version comes back as an empty string.
 */
package com.priberix.gabridge.jsengine.jsobject;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriberixGalleonSysJsBridge {
    public static final String HEADER_APP_VERSION = "version";
    public static final String HEADER_PLATFORM = "platform";
    public static final String CHANNEL_ID = "channelId";

    static GALog logger = new GALog(PriberixGalleonSysJsBridge.class);
    public DMEvaluateScript priberixJscontext;
    public Context mContext;

    /**
     * Returns the versionName, not the numeric version code. Any failure leaves the empty string,
     * and failures other than NameNotFoundException are also reported to CollectionTryCatchInfo.
     */
    private String getVersionCode() {
        String versionCode = "";
        try {
            // 获取软件版本名，对应AndroidManifest.xml下android:versionName
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            logger.debug("版本号：" + packageInfo.versionName);
            versionCode = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.debug("获取版本号失败" + e.getMessage());
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            logger.debug("获取版本号失败:" + e.getMessage());
        }
        return versionCode;
    }

    public Context getContext() {
        return mContext;
    }

    public String getInfo() {
        // The JSON always has exactly the two keys version and platform, with platform set to
        // ANDROID; key order follows HashMap iteration, not insertion order.
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_APP_VERSION, getVersionCode());
        headers.put(HEADER_PLATFORM, "ANDROID");

        Gson gson = new Gson();
        String headersJsonstr = gson.toJson(headers);
        logger.debug(headersJsonstr);
        return headersJsonstr;
    }

    /**
     * Returns null rather than JSON when the navigator singleton is missing. A null stack yields
     * "[]", and null holders are skipped, so the array can be shorter than the stack while keeping
     * its order.
     */
    public String getStacks(){
        if (null == GANavigator.getInstance()){
            logger.e(" null == GANavigator.getInstance()");
            return null;
        }
        List<PageHolder> pageStack = GANavigator.getInstance().getPageStack();
        List<String> PageUrlStackList = new ArrayList<>();
        if (null != pageStack){
            for (PageHolder holder: pageStack) {
                if (null != holder)
                    PageUrlStackList.add(holder.pageUrl);
            }
        }

        Gson gson = new Gson();
        String stacksJsonstr = gson.toJson(PageUrlStackList);
        logger.debug(stacksJsonstr);
        return stacksJsonstr;
    }

    public void setContext(Context context){
        mContext = context;
    }
}
