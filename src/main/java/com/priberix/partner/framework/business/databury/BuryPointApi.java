/*
 * Records analytics events: each public method builds a BuryPointData for one event name from
 * BuryPointField, fills it through put calls or its attrs map, and ends by calling submit. Element
 * clicks and impressions share onElementEvent, which copies the caller's element map before
 * attaching it. Page enter and page view events share the same page parameter assembly and both
 * read a URL-decoded superModule cookie. Store and vender ids come from the page when both are
 * set, otherwise both come from BizUtils. Legacy event names pass through trandferToBuryPoint,
 * which forwards only names found in WhiteList.
 */
package com.priberix.partner.framework.business.databury;

import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.page.web.WebCookieUtil;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.biz.BizUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_APPLICATION_END;
import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_APPLICATION_START;
import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_BLUETOOTH;
import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_ElEMENT_CLICK;
import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_ElEMENT_IMPRESSION;
import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_NEW_TDC;
import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_PAGE_ENTER_PV;
import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_PAGE_PV;
import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_PUSH_CLICK;
import static com.priberix.partner.framework.business.databury.BuryPointField.EVENT_PUSH_REACH;

public class BuryPointApi {
    static GALog log = new GALog(BuryPointApi.class);
    /**
     * Maps legacy event names to new event names; trandferToBuryPoint forwards only names present
     * as keys here and submits them under the mapped value.
     */
    private static final HashMap<String, String> WhiteList = new HashMap<>();
    /**
     * Extra data keyed by event name; the element_click entry is built once, in the static block
     * below, when the class is initialized.
     */
    public static final Map<String, Object> EventCodeData = new HashMap<>();

    static {

        // onElementEventExtra runs only at class initialization, so the page fields it captures
        // come from whatever page is on top of the navigator at that moment and are not refreshed
        // on later clicks.
        EventCodeData.put("element_click", onElementEventExtra());
    }

    /**
     * 埋点
     *
     * @param target_url
     */
    public static void onActivityElementClick(String target_url, String type, String title, String pageUrl, String pageTitle) {
        // Unlike the other element events, page_url and page_title are written straight into attrs
        // rather than through put.
        BuryPointData buryPointData = new BuryPointData(EVENT_ElEMENT_CLICK).put("target_url", target_url).put("element_id", type).put("element_name", title);
        buryPointData.attrs.put("page_url",pageUrl);
        buryPointData.attrs.put("page_title",pageTitle);
        buryPointData.submit();
    }

    /**
     * 页面埋点
     *
     * @param pageId     存放在页面上的ID
     * @param pageParams 传入的参数
     */
    public static void onActivityPV(String pageId, String pageParams,String pageUrl,String pageTitle) {
        // Uses the two-argument constructor with a null page, and is_return is always "0" for this
        // method.
        BuryPointData buryPointData = new BuryPointData(null, EVENT_PAGE_PV).put("start_time", pageId).put("during", pageParams).put("is_return", "0");
        buryPointData.attrs.put("page_url",pageUrl);
        buryPointData.attrs.put("page_title",pageTitle);
        buryPointData.submit();
    }


    public static void onApplicationEnd() {
        BuryPointData buryPointData = new BuryPointData(EVENT_APPLICATION_END);
        buryPointData.submit();
    }

    /**
     * 启动app
     *
     * @param startType 0冷启动， 1是热启动
     */
    public static void onApplicationStart(String startType) {
        BuryPointData buryPointData = new BuryPointData(EVENT_APPLICATION_START).put("start_type", startType);
        buryPointData.submit();
    }

    /**
     * @param scene    业务场景, push:App接收到推送弹窗消息；overlay:Web跳转蓝牙设备代理页面；jsapi:App调用WebJSAPI，弹出开启蓝牙对话框。
     * @param action   操作：openbt：拉起蓝牙开启；connect:链接蓝牙设备
     * @param status   蓝牙开启状态，1：开启成功,2:开启失败,3:已经处于开启状态
     * @param duration 总耗时
     */
    public static void onBluetoothEvent(String scene, String action, String status, long duration) {
        // duration is passed as its decimal string, so 1500 becomes "1500".
        BuryPointData buryPointData = new BuryPointData(EVENT_BLUETOOTH).put("scene", scene).put("action", action).put("status", status).put("duration", String.valueOf(duration));
        buryPointData.submit();
    }

    /**
     * 元素点击
     *
     * @param target_url
     * @param element_id
     * @param element_name
     */
    public static void onElementClick(String target_url, String element_id, String element_name) {
        // Passes null for both maps, which onElementEvent treats as empty.
        onElementClick(target_url, element_id, element_name, null, null);
    }

    /**
     * @param target_url     目标页面
     * @param element_id     元素id
     * @param element_name   元素 名称
     * @param page_params    页面扩展自定义参数
     * @param element_params 元素扩展自定义参数
     */
    public static void onElementClick(String target_url, String element_id, String element_name, HashMap<String, String> page_params, HashMap<String, String> element_params) {
        onElementEvent(EVENT_ElEMENT_CLICK, target_url, element_id, element_name, page_params, element_params);
    }


    /**
     * Shared by clicks and impressions: page_params entries become top-level fields, while
     * element_params is copied into a fresh map and attached under the element_params key.
     */
    private static void onElementEvent(String eventName, String target_url, String element_id, String element_name, HashMap<String, String> page_params, HashMap<String, String> element_params) {


        // Because of the copy, later changes to the caller's element_params map do not reach the
        // attached map; with null input an empty map is attached.
        HashMap<String, String> extraParams = new HashMap<>();
        if (element_params != null) {
            for (Map.Entry<String, String> e : element_params.entrySet()) {
                extraParams.put(e.getKey(), e.getValue());
            }
        }

        BuryPointData buryPointData = new BuryPointData(eventName);
        if (page_params != null) {
            for (Map.Entry<String, String> e : page_params.entrySet()) {
                buryPointData.put(e.getKey(), e.getValue());
            }
        }
        // The fixed keys are put after the page_params entries, and submit is chained as the last
        // call.
        buryPointData.put("target_url", target_url).put("element_id", element_id).put("element_name", element_name).put("element_params", extraParams).submit();
    }

    /**
     * Builds {element_params: {...}} from the navigator's top page; when there is no navigator or
     * the top page is not a BasePage, the inner map stays empty.
     */
    private static Map<String, Object> onElementEventExtra() {
        HashMap<String, String> extraParams = new HashMap<>();
        GANavigator gaNavigator = GANavigator.getInstance();
        if (gaNavigator != null) {
            if (gaNavigator.getTopPage() instanceof BasePage) {
                BasePage basePage = (BasePage) gaNavigator.getTopPage();
                if (basePage != null) {
                    extraParams.put("page_tab_tilte", basePage.pageTabTitle);
                    extraParams.put("page_tab_id", basePage.pageTabId);
                    // Both page ids must be non-empty to be used. For example, pageStoreId "12"
                    // with an empty pageVenderId takes both values from BizUtils, so a store id
                    // and a vender id from different sources are never mixed.
                    if (!TextUtils.isEmpty(basePage.pageStoreId) && !TextUtils.isEmpty(basePage.pageVenderId)) {
                        extraParams.put("page_store_id", basePage.pageStoreId);
                        extraParams.put("page_vender_id", basePage.pageVenderId);
                    } else {
                        extraParams.put("page_store_id", BizUtils.INSTANCE.getStoreId());
                        extraParams.put("page_vender_id", BizUtils.INSTANCE.getVenderId());
                    }
                }
            }

        }
        Map<String, Object> pageParams = new HashMap<>();
        pageParams.put("element_params", extraParams);
        return pageParams;
    }

    /**
     * 元素可见,这个范围存疑，spm埋码
     *
     * @param target_url
     * @param element_id
     * @param element_name
     */
    public static void onElementImpression(String target_url, String element_id, String element_name) {
        onElementImpression(target_url, element_id, element_name, null);
    }

    /**
     * @param target_url     目标页面
     * @param element_id     元素id
     * @param element_name   元素 名称
     * @param element_params 元素扩展自定义参数
     */
    public static void onElementImpression(String target_url, String element_id, String element_name, HashMap<String, String> element_params) {
        onElementEvent(EVENT_ElEMENT_IMPRESSION, target_url, element_id, element_name, null, element_params);
    }


    /**
     * 页面Enter埋点
     *
     * @param start_time    当前生命周期操作的ID
     * @param is_return     是否返回的1是0否
     * @param page          当前页面
     */
    public static void onPageEnter(String start_time, boolean is_return, BasePage page) {
        // Stays empty when page is null, so the event is still submitted with an empty page_params
        // map.
        HashMap<String, String> pageParams = new HashMap<>();
        if (page != null) {
            pageParams.put("ref_tab_title", page.refTabTitle);
            pageParams.put("ref_tab_id", page.refTabId);
            pageParams.put("page_tab_title", page.pageTabTitle);
            pageParams.put("page_tab_id", page.pageTabId);
            if (!TextUtils.isEmpty(page.pageStoreId) && !TextUtils.isEmpty(page.pageVenderId)) {
                pageParams.put("page_store_id", page.pageStoreId);
                pageParams.put("page_vender_id", page.pageVenderId);
            } else {
                pageParams.put("page_store_id", BizUtils.INSTANCE.getStoreId());
                pageParams.put("page_vender_id", BizUtils.INSTANCE.getVenderId());
            }
            // Runs after the fixed keys, so a page extra named, say, page_tab_id replaces the
            // value put above, since HashMap.put overwrites. page.extraParams must be non-null
            // whenever page is.
            for (Map.Entry<String, String> e : page.extraParams.entrySet()) {
                pageParams.put(e.getKey(), e.getValue());
            }
        }
        // Cookie values may be percent-encoded, and decode turns "a%20b" into "a b". On a
        // malformed escape such as "%zz" the exception is reported and the raw cookie value is
        // kept.
        String module = WebCookieUtil.getCookie("superModule");
        try {
            module = URLDecoder.decode(module, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        log.debug("onPageEnter " + module);
        // during is sent empty for enter events; onPagePV is the variant that carries a stay time.
        BuryPointData buryPointData = new BuryPointData(page,EVENT_PAGE_ENTER_PV).put("start_time", start_time).put("during", "").put("is_return", is_return ? "1" : "0").put("page_params", pageParams).put("module",module);
        buryPointData.submit();
    }


    /**
     * @param start_time 当前生命周期操作的ID
     * @param during     页面停留时间
     * @param is_return  是否返回的1是0否
     * @param page       当前页面
     */
    public static void onPagePV(String start_time, String during, boolean is_return, BasePage page) {
        // Uses the same parameter assembly as onPageEnter, so fields added to one method must also
        // be added to the other.
        HashMap<String, String> pageParams = new HashMap<>();
        if (page != null) {
            pageParams.put("ref_tab_title", page.refTabTitle);
            pageParams.put("ref_tab_id", page.refTabId);
            pageParams.put("page_tab_title", page.pageTabTitle);
            pageParams.put("page_tab_id", page.pageTabId);
            if (!TextUtils.isEmpty(page.pageStoreId) && !TextUtils.isEmpty(page.pageVenderId)) {
                pageParams.put("page_store_id", page.pageStoreId);
                pageParams.put("page_vender_id", page.pageVenderId);
            } else {
                pageParams.put("page_store_id", BizUtils.INSTANCE.getStoreId());
                pageParams.put("page_vender_id", BizUtils.INSTANCE.getVenderId());
            }
            for (Map.Entry<String, String> e : page.extraParams.entrySet()) {
                pageParams.put(e.getKey(), e.getValue());
            }
        }

        // Decoded the same way as in onPageEnter, keeping the raw value when decoding fails.
        String module = WebCookieUtil.getCookie("superModule");
        try {
            module = URLDecoder.decode(module, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        log.debug("onPagePV " + module);
        BuryPointData buryPointData = new BuryPointData(page, EVENT_PAGE_PV).put("start_time", start_time).put("during", during).put("is_return", is_return ? "1" : "0").put("page_params", pageParams).put("module",module);
        buryPointData.submit();
    }

    /**
     * app点击推送
     *
     * @param pushMsgAppId
     * @param pushMsgTaskId
     * @param pushMsgId
     * @param pushMsgInternalType
     */
    public static void onPushClick(String pushMsgAppId, String pushMsgTaskId, String pushMsgId, String pushMsgInternalType) {
        // cid is read from storage under ge_tui_client_id, and push_msg_type is fixed at "1".
        BuryPointData buryPointData = new BuryPointData(EVENT_PUSH_CLICK).put("cid", GAStorage.getInstance().get("ge_tui_client_id")).put("push_msg_type", "1").put("push_msg_app_id", pushMsgAppId).put("push_msg_task_id", pushMsgTaskId).put("push_msg_id", pushMsgId).put("push_msg_internal_type", pushMsgInternalType);
        buryPointData.submit();
    }

    /**
     * app接收到推送
     *
     * @param pushMsgAppId
     * @param pushMsgTaskId
     * @param pushMsgId
     * @param pushMsgInternalType
     */
    public static void onPushReach(String tdc, String pushMsgAppId, String pushMsgTaskId, String pushMsgId, String pushMsgInternalType) {
        BuryPointData buryPointData = new BuryPointData(EVENT_PUSH_REACH).put("cid", GAStorage.getInstance().get("ge_tui_client_id")).put("push_msg_type", "1").put("push_msg_app_id", pushMsgAppId).put("push_msg_task_id", pushMsgTaskId).put("push_msg_id", pushMsgId).put("push_msg_internal_type", pushMsgInternalType);
        // A null or empty tdc is sent as an empty string.
        buryPointData.put("tdc", TextUtils.isEmpty(tdc) ? "" : tdc);
        buryPointData.submit();

    }

    /**
     * Called by BuryPointUtil.parseTdc after a tdc delivered by push has been stored.
     */
    public static void onReceiveNewTdc() {
        BuryPointData buryPointData = new BuryPointData(EVENT_NEW_TDC);
        buryPointData.submit();
    }

    /**
     * 老的埋点转发到新的埋点脚本
     *
     * @param eventName
     * @param extraParams
     */
    public static void trandferToBuryPoint(String eventName, HashMap<String, String> extraParams) {
        // Does nothing for an empty name or for a name that is not in WhiteList.
        if (!StringUtil.isEmpty(eventName) && WhiteList.containsKey(eventName)) {
            BuryPointData buryPointData = new BuryPointData(WhiteList.get(eventName));
            if (extraParams != null) {
                for (Map.Entry<String, String> e : extraParams.entrySet()) {
                    String key, value;
                    // Two legacy keys are renamed, page_type to ref_source and page_name to
                    // ref_subsource, and other keys pass through unchanged. For example,
                    // {page_type: home, x: 1} gives ref_source=home and x=1.
                    if ("page_type".equals(e.getKey())) {
                        key = "ref_source";
                        value = e.getValue();
                    } else if ("page_name".equals(e.getKey())) {
                        key = "ref_subsource";
                        value = e.getValue();
                    } else {
                        key = e.getKey();
                        value = e.getValue();
                    }
                    buryPointData.put(key, value);
                }
            }
            buryPointData.submit();
        }
    }

}
