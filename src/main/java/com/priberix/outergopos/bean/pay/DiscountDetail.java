/*
 * Pairs a promotion name with an amount; both are boxed and stay null until set through the
 * two-argument constructor or the setters.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;

/**
 * 支付中促销详情显示
 */
public class DiscountDetail implements Serializable {

    private String name;

    private Long amount;

    public DiscountDetail() {

    }

    public DiscountDetail(String name, Long amount) {
        this.name = name;
        this.amount = amount;
    }

    public Long getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

}
