/*
 * Request fields that identify the client, app and app version, with an extension object and the
 * list of modules whose versions are reported. platform is set to "0" by its initializer and again
 * by the constructor.
 */
package com.priberix.gawatchtower.model;

import java.util.ArrayList;

/**
 * 请求参数
 *
 */

public class TowerPostRequestParams {

    public String clientId;//项目名
    public String app_id;//应用id
    public Object extend;//扩展信息
    public String app_version;//版本号
    public String platform = "0";//平台
    public ArrayList<Module> modules;//每个模块的 version

    public TowerPostRequestParams(String clientId, String app_id, Object extend, String app_version, ArrayList<Module> modules) {
        this.clientId = clientId;
        this.app_id = app_id;
        this.extend = extend;
        this.app_version = app_version;
        this.platform = "0";
        this.modules = modules;
    }
}
