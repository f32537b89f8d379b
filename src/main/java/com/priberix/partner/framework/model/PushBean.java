/*
 * Plain data holder for a pushed message: an int type, five identifying strings and a map of
 * string parameters, all public and unset by default.
 */
package com.priberix.partner.framework.model;

import java.util.HashMap;

public class PushBean implements INoConfuse {

    public int type;
    public String name;
    public String shopId;
    public String areaCode;
    public String venderId;
    public String storeId;
    public HashMap<String, String> params;


    /**
     * Lists every field; a null string prints as 'null' inside quotes, and params uses the map's
     * own format.
     */
    @Override
    public String toString() {
        return "PushBean{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", shopId='" + shopId + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", venderId='" + venderId + '\'' +
                ", storeId='" + storeId + '\'' +
                ", params=" + params +
                '}';
    }
}
