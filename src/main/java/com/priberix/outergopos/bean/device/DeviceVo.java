/*
 * Serializable record of one device's settings: identity, linked store and vendor, timing limits,
 * fetch windows, version data and optional feature switches. Only the constructor has logic. It
 * fills defaults that stay in place whenever a deserializer that calls it, such as Gson, finds no
 * value for a field. AppInfo.refresh copies storeId, vendorId, id, storeName, vendorName and
 * deskNum out of it; the other fields pass through untouched.
 */
package com.priberix.outergopos.bean.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 店铺Vo
 */
public class DeviceVo  implements Serializable {
    /**
     * Boxed and nullable; AppInfo turns it into text by string concatenation.
     */
    private Long id;// 设备id
    private String name;// 设备名称
    private String storeId;// 关联门店id
    private String storeName; // 关联门店名称
    private String vendorId;// 关联供应商id
    private String vendorName;// 关联供应商名称
    private Integer autoBackSeconds;// 无操作返回首页时间(秒)
    private Integer status;
    private String externalCode;
    private String specification;
    /**
     * Primitive, so never null; unless set it holds the construction time in milliseconds since
     * the epoch.
     */
    private long serverTime;
    /**
     * 桌位号
     */
    private int deskNum;

    /**
     * 设备类型
     */
    private Integer type;
    /**
     * 门店类型
     */
    private Integer storeType;
    /**
     * 设备型号
     */
    private Integer boardType;
    /**
     * 是否开启socket
     */
    private Integer isOpenSocket;
    /**
     * 可领用时间段，基于24小时内
     */
    private List<FetchInfoVo> fetchTimes = new ArrayList<>();
    /**
     * 领用间隔
     */
    private Integer fetchInterval = 60;
    /**
     * 门店位置
     */
    private String location;
    /**
     * productKey
     */
    private String productKey;
    /**
     * 门店logo
     */
    private String storeLogo;
    /**
     * 壳版本code
     */
    private String shellVersionCode;
    /**
     * 壳版本name
     */
    private String shellVersionName;
    /**
     * appId
     */
    private String appId;
    /**
     * 默认版本
     */
    private String defaultVersion;
    /**
     * 是否开启防损
     */
    private Integer isOpenLossPrevention;

    /**
     * 防损ip
     */
    private String lossPreventionIp;

    /**
     * 自定义字段
     */
    private String customFieldJson;

    /**
     * Sets these defaults: interval 60, one window from "00:00" to "23:59", autoBackSeconds 60 and
     * serverTime now. Gson replaces a field only when the JSON contains it. A payload without
     * fetchTimes therefore keeps this single full-day window, while one with fetchTimes replaces
     * the list outright instead of adding to it.
     */
    public DeviceVo( ) {
        //默认是60秒
        this.fetchInterval = 60;
        // Field initializers run before this body, so the list already exists and a new instance
        // starts with exactly one window.
        this.fetchTimes.add(new FetchInfoVo("00:00", "23:59"));
        autoBackSeconds = 60;//默认值
        // Reads the local device clock; a serverTime in the payload replaces it.
        serverTime = System.currentTimeMillis();
    }

    public String getAppId() {
        return appId;
    }

    public String getDefaultVersion() {
        return defaultVersion;
    }

    public void setDefaultVersion(String defaultVersion) {
        this.defaultVersion = defaultVersion;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }



    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Boxed value, 60 after construction unless replaced.
     */
    public Integer getAutoBackSeconds() {
        return autoBackSeconds;
    }

    public void setAutoBackSeconds(Integer autoBackSeconds) {
        this.autoBackSeconds = autoBackSeconds;
    }

    /**
     * Returns the raw custom-field JSON text; nothing here parses it.
     */
    public String getCustomFieldJson() {
        return customFieldJson;
    }

    public void setCustomFieldJson(String customFieldJson) {
        this.customFieldJson = customFieldJson;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public String getShellVersionCode() {
        return shellVersionCode;
    }

    public void setShellVersionCode(String shellVersionCode) {
        this.shellVersionCode = shellVersionCode;
    }

    public String getShellVersionName() {
        return shellVersionName;
    }

    public void setShellVersionName(String shellVersionName) {
        this.shellVersionName = shellVersionName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public void setExternalCode(String externalCode) {
        this.externalCode = externalCode;
    }

    /**
     * 获取名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取关联门店id
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * 设置关联门店id
     */
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * 获取关联门店名称
     */
    public String getStoreName() {
        return storeName;
    }

    /**
     * 设置关联门店名称
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * 获取关联供应商id
     */
    public String getVendorId() {
        return vendorId;
    }

    /**
     * 设置关联供应商id
     */
    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * 获取关联供应商名称
     */
    public String getVendorName() {
        return vendorName;
    }

    /**
     * 设置关联供应商名称
     */
    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * 获取设备类型
     */
    public Integer getType() {
        return type;
    }

    /**
     * 设置设备类型
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * 门店类型
     */
    public Integer getStoreType() {
        return storeType;
    }

    public void setStoreType(Integer storeType) {
        this.storeType = storeType;
    }

    /**
     * Boxed device-model code, null when unset.
     */
    public Integer getBoardType() {
        return boardType;
    }

    public void setBoardType(Integer boardType) {
        this.boardType = boardType;
    }

    public List<FetchInfoVo> getFetchTimes() {
        // Returns the live list, so a caller's changes alter this object's windows.
        return fetchTimes;
    }

    public void setFetchTimes(List<FetchInfoVo> fetchTimes) {
        // Replaces the list reference as given, null included, which drops the default window.
        this.fetchTimes = fetchTimes;
    }

    public Integer getFetchInterval() {
        // Holds 60 from both the field initializer and the constructor unless set, but the setter
        // accepts null.
        return fetchInterval;
    }

    public void setFetchInterval(Integer fetchInterval) {
        this.fetchInterval = fetchInterval;
    }

    /**
     * Boxed flag, null when the payload omits it, so unboxing needs a null check.
     */
    public Integer getIsOpenSocket() {
        return isOpenSocket;
    }

    public void setIsOpenSocket(Integer isOpenSocket) {
        this.isOpenSocket = isOpenSocket;
    }

    /**
     * Primitive int, so an absent desk number reads as 0, and AppInfo copies that 0 as is.
     */
    public int getDeskNum() {
        return deskNum;
    }

    public void setDeskNum(int deskNum) {
        this.deskNum = deskNum;
    }

    //getters and setters
    public Integer getIsOpenLossPrevention() {
        // Boxed like isOpenSocket; check for null before unboxing.
        return isOpenLossPrevention;
    }

    public void setIsOpenLossPrevention(Integer isOpenLossPrevention) {
        this.isOpenLossPrevention = isOpenLossPrevention;
    }

    public String getLossPreventionIp() {
        return lossPreventionIp;
    }

    public void setLossPreventionIp(String lossPreventionIp) {
        this.lossPreventionIp = lossPreventionIp;
    }
}
