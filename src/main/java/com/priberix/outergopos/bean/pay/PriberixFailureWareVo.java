/*
 * A serializable record of one ware that failed a main promotion: identifiers, name, quantity, a
 * failure type code and two message strings. Every field is nullable, reached through a plain
 * getter and setter, and set without checks.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;

/**
 * 主促销失败商品
 *
 */
public class PriberixFailureWareVo implements Serializable {

    /**
     * A fixed id keeps older serialized instances readable after compatible changes.
     */
    private static final long serialVersionUID = 1654169852737283226L;

    // 商品id
    private String wareCode;

    // 商品款号
    private String matnr;

    // 商品名称
    private String name;

    // 商品数量
    private Integer count;

    // 失败原因描述
    private String failureMsg;

    /**
     * A separate message kept alongside failureMsg; neither is derived from the other here.
     */
    private String shortDisplayMsg;

    // 失败类型
    private Integer failureType;

    /**
     * Stored beside wareCode, with no link between them enforced.
     */
    private String uuid;

    public Integer getCount() {
        return count;
    }

    public String getFailureMsg() {
        return failureMsg;
    }

    public Integer getFailureType() {
        return failureType;
    }

    public String getMatnr() {
        return matnr;
    }

    public String getName() {
        return name;
    }

    public String getShortDisplayMsg() {
        return shortDisplayMsg;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWareCode() {
        return wareCode;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setFailureMsg(String failureMsg) {
        this.failureMsg = failureMsg;
    }

    public void setFailureType(Integer failureType) {
        this.failureType = failureType;
    }

    public void setMatnr(String matnr) {
        this.matnr = matnr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortDisplayMsg(String shortDisplayMsg) {
        this.shortDisplayMsg = shortDisplayMsg;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWareCode(String wareCode) {
        this.wareCode = wareCode;
    }
}
