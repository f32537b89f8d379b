/*
 * Holds the keys of a configuration query as string fields with getters and setters and nothing
 * else. It extends nothing, so BaseRequest's parameter map is never built for it.
 */
package com.priberix.outergopos.net.request;

public class QueryConfigBaseReq  {
    String elementKey;
    String localeId;
    String namespaceKey;
    /**
     * storeIds and venderSkuCodes are single strings. Nothing here splits or joins them, so any
     * list format is up to the caller.
     */
    String storeIds;
    String storeType;
    String venderId;
    String venderSkuCodes;

    public String getElementKey() {
        return elementKey;
    }

    public String getLocaleId() {
        return localeId;
    }

    public String getNamespaceKey() {
        return namespaceKey;
    }

    public String getStoreIds() {
        return storeIds;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getVenderId() {
        return venderId;
    }

    public String getVenderSkuCodes() {
        return venderSkuCodes;
    }

    public void setElementKey(String elementKey) {
        this.elementKey = elementKey;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public void setNamespaceKey(String namespaceKey) {
        this.namespaceKey = namespaceKey;
    }

    public void setStoreIds(String storeIds) {
        this.storeIds = storeIds;
    }


    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public void setVenderId(String venderId) {
        this.venderId = venderId;
    }

    public void setVenderSkuCodes(String venderSkuCodes) {
        this.venderSkuCodes = venderSkuCodes;
    }
}
