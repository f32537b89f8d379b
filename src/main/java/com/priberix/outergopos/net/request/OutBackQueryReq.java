/*
 * Holds the filters of an out-back query as plain fields with getters and setters. It does not
 * extend BaseRequest, so CarryOutPage sends it by turning it into JSON with fastjson, which reads
 * the getters, not through a parameter map.
 */
package com.priberix.outergopos.net.request;

import java.util.List;

public class OutBackQueryReq {
    String endDate;
    /**
     * Unlike the other fields, this is a list of integers, so it serializes as a JSON array.
     */
    List<Integer> outBackStatuses;
    String outBackType;
    /**
     * Page number and page size are kept as decimal strings. CarryOutPage fills them with
     * String.valueOf of its ints.
     */
    String pageNo;
    String pageSize;
    String startDate;
    String storeId;
    String userId;
    /**
     * Each field has package access, so code in this package can also set it without going through
     * the setters.
     */
    String venderId;

    public String getEndDate() {
        return endDate;
    }

    public List<Integer> getOutBackStatuses() {
        return outBackStatuses;
    }

    public String getOutBackType() {
        return outBackType;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getUserId() {
        return userId;
    }

    public String getVenderId() {
        return venderId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setOutBackStatuses(List<Integer> outBackStatuses) {
        this.outBackStatuses = outBackStatuses;
    }

    public void setOutBackType(String outBackType) {
        this.outBackType = outBackType;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVenderId(String venderId) {
        this.venderId = venderId;
    }
}
