package com.priberix.partner.framework.business.databury;

import android.util.Log;

import com.google.gson.Gson;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.biz.BizUtils;
import com.priberix.trackingreport.BuryPointManager;

import java.util.HashMap;
import java.util.UUID;

/**
 * One tracking event: the common fields of every event (user, device, store, time, as in
 * BuryPointDataV9) plus the event code, the page it happened on and the attributes put on it;
 * submit() hands it as JSON to the tracking kit's report cache.
 */
public class BuryPointData {

    private static final String TAG = BuryPointData.class.getSimpleName();
    private static final String FIELD_PROJECT = "partner_app";
    private static final String FIELD_ENV = "app_android";

    /**
     * Every field lands in one flat JSON object, and put can overwrite the common fields set here.
     */
    public HashMap<String, Object> attrs = new HashMap<>();

    public BuryPointData(String eventCode) {
        this(null, eventCode);
    }

    public BuryPointData(BasePage page, String eventCode) {
        UserInfo userInfo = GAStorage.getInstance().get("user", UserInfo.class);
        attrs.put("event_code", eventCode);
        // Without a stored user, user_id and vender_id are empty strings rather than missing.
        attrs.put("user_id", userInfo != null && userInfo.userInfo != null ? String.valueOf(userInfo.userInfo.userId) : "");
        attrs.put("vender_id", userInfo != null && userInfo.userInfo != null ? String.valueOf(userInfo.userInfo.venderId) : "");
        attrs.put("store_id", BizUtils.INSTANCE.getStoreId());
        attrs.put("device_id", AndroidUtil.getUUID(SuperApplication.getContext()));
        // A fresh id per event: the 32 hex digits of a random UUID without its four dashes.
        attrs.put("unique_id", UUID.randomUUID().toString().replace("-", ""));
        attrs.put("project", FIELD_PROJECT);
        attrs.put("env", FIELD_ENV);
        // Milliseconds since the epoch, as text.
        attrs.put("client_time", String.valueOf(System.currentTimeMillis()));
        // Events built without a page carry no page_url or ref.
        if (page != null) {
            attrs.put("page_url", page.getPageUrl());
            attrs.put("ref", page.pageReferer);
        }
    }

    /**
     * Overwrites a field of the same name; returns this for chaining.
     */
    public BuryPointData put(String key, Object value) {
        attrs.put(key, value);
        return this;
    }

    public void submit() {
        String json = new Gson().toJson(attrs);
        Log.d(TAG, json);
        BuryPointManager.getInstance().saveTrackJSONToCache(json);
    }

    @Override
    public String toString() {
        return new Gson().toJson(attrs);
    }
}
