/*
 * Mutable input record for one scanned item: code, uuid, optional name, scanned count, backup
 * count and type, with plain accessors. Nothing checks that the required wareCode and count are
 * set. The primitives count and backUpCount read 0 when unset, while the boxed type reads null.
 */
package com.priberix.outergopos.bean.pay;

//该对象由WareOrderConfirmPageVo返回，至少需要一个wareCode和count决定备份商品的走位
public class WareInput {
    private String wareCode;  //必传：商品code
    private String uuid;
    private String wareName;  //可选：商品名称
    private int count;  //必传：扫码数量
    private int backUpCount;
    private Integer type;  //type类型（备份商品/差价补位商品等）

    public int getBackUpCount() {
        return backUpCount;
    }

    public int getCount() {
        return count;
    }

    public Integer getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWareCode() {
        return wareCode;
    }

    public String getWareName() {
        return wareName;
    }

    public void setBackUpCount(int backUpCount) {
        this.backUpCount = backUpCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWareCode(String wareCode) {
        this.wareCode = wareCode;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }
}
