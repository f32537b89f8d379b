/*
 * LitePal-mapped row holding one buffered APM entry: aData is the entry's JSON, and aTime, stamped
 * at construction, is the key BuryPointApmManager uses to order, select and delete rows; toString
 * shows only aData.
 */
package com.priberix.trackingreport.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * apm日志记录 用于本地缓存记录
 */
public class ApmHistory extends LitePalSupport {

    private long id;             //主键，自动递增
    @Column(nullable = false)
    private String aData = "";  // 日志json
    /**
     * Millisecond timestamp; rows saved within the same millisecond share it.
     */
    private long aTime = System.currentTimeMillis(); // 日志加入队列的时间

    public ApmHistory(){

    }

    public void setId(long id)
    {
        this.id = id;
    }
    
    public void setaData(String aData)
    {
        this.aData = aData;
    }
    
    public void setaTime(long aTime)
    {
        this.aTime = aTime;
    }

    public long getId() {
        return id;
    }

    public String getaData() {
        return aData;
    }

    public long getaTime() {
        return aTime;
    }

    @Override
    public String toString() {
        return "ApmHistory{" + "aData='" + aData + '\'' + '}';
    }
}
