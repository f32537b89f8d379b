/*
 * Holds the two inputs of an image download request, a path and a callback name, both public; path
 * also has a setter, the callback name only a getter.
 */
package com.priberix.partner.framework.model.BridgeModel;

public class DownLoadImgParams {
    public String path;//下载路径

    public DownLoadImgParams(String path, String callBackName) {
        this.path = path;
        this.callBackName = callBackName;
    }

    public String callBackName;//下载回调

    public String getCallBackName() {
        return callBackName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
