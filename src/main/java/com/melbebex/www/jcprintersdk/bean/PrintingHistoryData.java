/*
 * Plain holder for one record: a uuid string plus two counters, the remaining print limit and the
 * number already used. Values are only stored and returned through get/set pairs, with no checks,
 * and toString prints all three. Until set, uuid is null and both counters are 0.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrintingHistoryData {
    private  String uuid;
    private  int limitNumber;  //剩余打印限制数量
    private  int  alreadyUsedNumberl;       // 已经使用数量
    public String getUuId() {
        return uuid;
    }

    public void setUuId(String uuId) {
        this.uuid = uuId;
    }

    public int getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(int limitNumber) {
        this.limitNumber = limitNumber;
    }

    public int getAlreadyUsedNumberl() {
        return alreadyUsedNumberl;
    }

    public void setAlreadyUsedNumberl(int alreadyUsedNumberl) {
        this.alreadyUsedNumberl = alreadyUsedNumberl;
    }

    @Override
    public String toString() {
        return "PrintingHistoryData{" +
                "uuid='" + uuid + '\'' +
                ", limitNumber=" + limitNumber +
                ", alreadyUsedNumberl=" + alreadyUsedNumberl +
                '}';
    }
}
