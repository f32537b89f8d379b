/*
 * Network side of the main screen's model. queryDevice posts a TestRequest to the
 * device/queryDevice path and downloadApk sends a GET to the given URL, and both hand the reply to
 * the caller's listener.
 */
package com.priberix.outergopos.mvp.model;

import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.priberix.outergopos.mvp.module.MainActivityModule;
import com.priberix.outergopos.net.request.TestRequest;
import com.priberix.outergopos.util.GHttpUtil;

/**
 * 功能描述: 网络请求的实现类
 */
public class MainModel implements MainActivityModule.Model<GAHttpListener> {

    @Override
    public void queryDevice(GAHttpListener listener) {
        TestRequest request = new TestRequest();
        // The relative path becomes a full URL through GHttpUtil.getGFullUrl before the request is
        // posted.
        GHttpUtil.postForUrl(GHttpUtil.getGFullUrl("device/queryDevice"), request, listener);
    }

    @Override
    public void downloadApk(String url, GAHttpListener listener) {
        GHttpUtil.getForUrl(url, listener);
    }


}
