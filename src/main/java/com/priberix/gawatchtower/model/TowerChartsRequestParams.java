/*
 * Holds the request fields that identify the client, app, user, vendor and store, together with
 * the app version, a page URL, an extension object and an integer connection environment. platform
 * starts as "0" from its initializer, and the constructor sets it to "0" again.
 */
package com.priberix.gawatchtower.model;

/**
 * 请求参数
 *
 */

public class TowerChartsRequestParams {

    public String clientId;//项目名
    public String app_id;//应用id
    public Object extend;//扩展信息
    public String app_version;//版本号
    public String platform = "0";//平台
    public String user_id;//userId
    public String venderId;//venderId
    public String storeId;//storeId
    public String url;//url
    public int appEnv;//长连接环境

    public TowerChartsRequestParams(String clientId, String app_id, Object extend, String user_id, String venderId, String storeId, String app_version, String url, int appEnv) {
        this.clientId = clientId;
        this.app_id = app_id;
        this.extend = extend;
        this.app_version = app_version;
        this.platform = "0";
        this.user_id = user_id;
        this.venderId = venderId;
        this.storeId = storeId;
        this.url = url;
        this.appEnv = appEnv;
    }
}
