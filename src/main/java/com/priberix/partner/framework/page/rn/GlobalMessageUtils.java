/*
 * Delivers a named event with a payload from native code either to pages kept by the
 * multi-navigator or to the root navigator's top page alone. globalSendMessage walks every page
 * from the highest index down and skips anything that is not a BasePage. It can keep only pages
 * whose URL contains one of the given model URLs, and it lets each React Native bundle receive the
 * event once. Payloads are copied into bridge-writable maps and arrays by two recursive
 * converters, which pick a put or push call from each value's runtime class name. Failures inside
 * the broadcast are reported to CollectionTryCatchInfo instead of being thrown.
 */
package com.priberix.partner.framework.page.rn;

import android.text.TextUtils;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.page.Page;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.view.navigation.MultiNvUtilKt;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:在某些场景下，有模块间的事件触发 发消息 可以广播给整个rn 环境的页面
 */

public class GlobalMessageUtils {
    private static final String TAG = GlobalMessageUtils.class.getSimpleName();
    /**
     * Prefixes checked in list order by containsProtocols.
     */
    private static final List<String> PAGE_PROTOCOLS = Arrays.asList("rn://", "app://,");


    /**
     * @param modelUrls 需要过滤的rn modelUrl 列表
     * @param map 发送的消息参数
     * @param eventName 事件名称
     */
    public static void globalSendMessage(ReadableArray modelUrls, ReadableMap map, String eventName) {
        try {
            boolean hasModelUrls = true;
            // A null or empty filter means broadcasting to every BasePage. A non-empty one
            // restricts delivery to pages whose URL contains at least one entry.
            if (modelUrls == null || modelUrls.size() <= 0) {
                hasModelUrls = false;
            }
            ArrayList modelUrlArrayList = null;
            if (hasModelUrls) {
                modelUrlArrayList = modelUrls.toArrayList();
            }

            // An empty page list ends the call before the top page is looked up, so nothing is
            // sent and nothing is thrown.
            List<Page> allPages = MultiNvUtilKt.findAllPages();
            if (allPages.size() == 0) {
                Log.w(TAG, "allPages empty!!");
                return;
            }
            Map<String, String> bundlePathMap = new HashMap();
            // Every recipient gets the current top page URL as the sender context, not its own
            // URL. If there is no top page, calling getPageUrl on null throws, and the exception
            // lands in the catch below.
            String topPageUrl = ((Page) GANavigator.getInstance().getTopPage()).getPageUrl();
            Log.d(TAG, "topPageUrl: " + topPageUrl);
            // Visiting from the last index down means that when two pages share a bundle, the one
            // with the higher index receives the event and the other is skipped.
            for (int i = allPages.size() - 1; i >= 0; i--) {
                if (!(allPages.get(i) instanceof BasePage)) {
                    continue;
                }
                BasePage basePage = (BasePage) allPages.get(i);
                if (basePage != null) {
                    Log.d(TAG, "pageName: " + basePage.getPageName());
                    String pageName = basePage.getPageName();

                    // 判断是否是rn 脚本包
                    String bundlePath = null;
                    if (basePage.getPageUrl().startsWith("rn://")) {
                        // The bundle key is the page name cut just after ".jsbundle". For example,
                        // "main.jsbundle/Home" gives "main.jsbundle", so several screens from one
                        // bundle collapse to one key.
                        bundlePath = pageName.substring(0, pageName.indexOf(".jsbundle") + ".jsbundle".length());
                        Log.d(TAG, "bundlePath: " + bundlePath);

                        // Keys are added only after a message is actually sent, so a bundle page
                        // rejected by the filter does not block a later page of the same bundle.
                        if (bundlePathMap.containsKey(bundlePath)) {
                            Log.d(TAG, "save module, continue");
                            continue;
                        }
                    } else {
                        bundlePath = basePage.getPageUrl();
                    }

                    WritableMap writableMap = null;
                    if (hasModelUrls) {
                        for (Object pageUrl : modelUrlArrayList) {
                            // Matching is by substring, so the filter "order" matches both
                            // ".../order..." and ".../reorder...". A page whose URL contains two
                            // filter entries is sent the event once per entry.
                            if (basePage.getPageUrl().contains((String) pageUrl)) {
                                // Recipients get the whole filter list, not just the matching
                                // entry, converted afresh for each send. The payload map is
                                // likewise rebuilt per page, so no WritableMap instance is shared
                                // between pages.
                                WritableArray writableArray = switchListToWritableArray(modelUrlArrayList);
                                if (map != null) {
                                    writableMap = switchMapToWriteable(map.toHashMap());
                                }
                                bundlePathMap.put(bundlePath, basePage.getPageUrl());
                                Log.d(TAG, "sendUrl: " + basePage.getPageUrl());
                                basePage.sendMessages(writableArray, writableMap,topPageUrl, eventName);
                            }
                        }

                    } else {
                        if (map != null) {
                            writableMap = switchMapToWriteable(map.toHashMap());
                        }
                        bundlePathMap.put(bundlePath, basePage.getPageUrl());
                        Log.d(TAG, "sendUrl: " + basePage.getPageUrl());
                        basePage.sendMessages(null, writableMap,topPageUrl, eventName);
                    }


                }
            }


        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }

    }

    /**
     * 向根导航器的栈顶页面发送消息
     */

    public static void sendTopPageMessage(final ReadableMap map,final String eventName){

        // Only the root navigator's top page is targeted, and it is given its own URL as the
        // sender URL. Nothing happens when the root navigator is unset or its top page is not a
        // BasePage.
        if (GANavigator.rootNavigator == null) {
            return;
        }

        if (!(GANavigator.rootNavigator.getTopPage() instanceof BasePage)) {
            return;
        }
        BasePage basePage = (BasePage) GANavigator.rootNavigator.getTopPage();
        WritableMap writableMap = null;
        if (map != null) {
            // Unlike the broadcast, the payload here goes through Arguments.makeNativeMap rather
            // than switchMapToWriteable.
            writableMap = Arguments.makeNativeMap(map.toHashMap());
        }

        if(basePage !=null){
            basePage.sendMessages(null, writableMap,basePage.getPageUrl(), eventName);
        }


    }





    /**
     * Converts a Java list into a bridge array, recursing into nested lists and maps. Elements are
     * matched on their exact class name, so null elements and any class not listed, such as
     * LinkedList, Float or TreeMap, are left out silently rather than causing a failure.
     */
    public static WritableArray switchListToWritableArray(ArrayList arrayList) {
        WritableArray writableArray = new WritableNativeArray();
        for (Object o : arrayList) {
            if (o == null) {
                continue;
            }
            switch (o.getClass().getName()) {
                case "com.facebook.react.bridge.WritableNativeMap":
                    WritableMap map = (WritableMap) o;
                    writableArray.pushMap(map);
                    break;
                case "java.util.ArrayList":
                    ArrayList list = (ArrayList) o;
                    writableArray.pushArray(switchListToWritableArray(list));
                    break;
                case "java.util.HashMap":
                case "java.util.Map":
                    WritableMap map2 = switchMapToWriteable((Map) o);
                    writableArray.pushMap(map2);
                    break;
                case "java.lang.String":
                    String str = (String) o;
                    writableArray.pushString(str);
                    break;
                case "java.lang.Integer":
                    int Int = (Integer) o;
                    writableArray.pushInt(Int);
                    break;
                case "java.lang.Boolean":
                    boolean Boo = (Boolean) o;
                    writableArray.pushBoolean(Boo);
                    break;
                case "java.lang.Double":
                    double dou = (Double) o;
                    writableArray.pushDouble(dou);
                    break;
                case "java.lang.Long":
                    // Long values are narrowed with intValue, keeping only the low 32 bits: 5L
                    // becomes 5, but 4294967297L becomes 1.
                    int lon = ((Long) o).intValue();
                    writableArray.pushInt(lon);
                    break;
            }
        }
        return writableArray;
    }

    /**
     * Map counterpart of switchListToWritableArray with the same exact-class dispatch. A null or
     * unlisted value leaves its key absent from the result instead of putting a null.
     */
    public static WritableMap switchMapToWriteable(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();
        for (String s : map.keySet()) {
            Object o = map.get(s);
            if (o == null) {
                continue;
            }
            switch (o.getClass().getName()) {
                case "com.facebook.react.bridge.WritableNativeMap":
                    WritableMap map2 = (WritableMap) o;
                    writableMap.putMap(s, map2);
                    break;
                case "java.util.HashMap":
                case "java.util.Map":
                    WritableMap map1 = switchMapToWriteable((HashMap) o);
                    writableMap.putMap(s, map1);
                    break;
                case "java.util.ArrayList":
                    ArrayList list = (ArrayList) o;
                    writableMap.putArray(s, switchListToWritableArray(list));
                    break;
                case "java.lang.String":
                    String str = (String) o;
                    writableMap.putString(s, str);
                    break;
                case "java.lang.Integer":
                    int Int = (Integer) o;
                    writableMap.putInt(s, Int);
                    break;
                case "java.lang.Boolean":
                    boolean Boo = (Boolean) o;
                    writableMap.putBoolean(s, Boo);
                    break;
                case "java.lang.Double":
                    double dou = (Double) o;
                    writableMap.putDouble(s, dou);
                    break;
                case "java.lang.Long":
                    // Same 32-bit narrowing of Long as in the list converter.
                    int lon = ((Long) o).intValue();
                    writableMap.putInt(s, lon);
                    break;
            }
        }
        return writableMap;
    }

    /**
     * 判断给定的url 是否以指定协议开头
     */
    private static boolean containsProtocols(String url) {
        // Null or empty URLs count as having no protocol. Otherwise the loop stops at the first
        // prefix in PAGE_PROTOCOLS that the URL starts with, and the assignment inside the
        // condition carries that result out of the loop.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean isHas = false;
        int size = PAGE_PROTOCOLS.size();
        for (int i = 0; i < size; i++) {
            if (isHas = url.startsWith(PAGE_PROTOCOLS.get(i))) {
                break;
            }
        }
        return isHas;
    }



}
