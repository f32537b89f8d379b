/*
 * Carries one store operation configuration: activity links and images, mini-program images, app
 * type, display location, a time window, the owning store and vendor, and the users who created
 * and updated it. Every accessor stores or returns its field as is, with no validation or
 * conversion, so the meaning of codes such as location or appType rests entirely on whoever
 * produces and reads them. The two image lists start as empty ArrayLists, so they stay non-null
 * until a setter replaces them.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 运营配置.
 *
 */
public class OperationConfigVo implements Serializable {

	/**
	 * Fixed serialization id; keep it unchanged while the field layout stays compatible, or
	 * instances serialized earlier will fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -1508782787771627720L;
	/**
     * 活动图跳转链接
     */
    private String actImgLink;
    /**
     * 活动页地址
     */
    private String actLink;
    /**
     * 活动页图片地址
     */
    private String activityImageUrl;
    /**
     * 活动页图片地址列表
     */
    private List<String> activityImageUrlList = new ArrayList<>();
    /**
     * 应用类型：O2O/TO(2O端门店营运配置/Topos端门店营运配置) 对应2O/Topos
     */
    private Integer appType;
    /**
     * Start and end of the configuration's window are held as raw strings; no format is parsed or
     * checked here.
     */
    private String beginTime;
    private String createUser;
    private String endTime;
    /**
     * 主键id
     */
    private Long id;
    /**
     * 广告位置：1首页、2支付页
     */
    private Integer location;
    /**
     * 小程序图片地址
     */
    private String minigoImageUrl;
    /**
     * 小程序图片地址列表
     */
    private List<String> minigoImageUrlList = new ArrayList<>();
    /**
     * name, state and status have no documented codes here and are copied through unchanged; state
     * and status are separate fields with separate accessors.
     */
    private String name;
    private Integer state;
    private Integer status;
    /**
     * 门店ID
     */
    private String storeId;
    /**
     * 门店名称
     */
    private String storeName;
    /**
     * type is separate from appType and location; this class gives its values no meaning.
     */
    private Integer type;
    private String updateUser;
    /**
     * 商户ID，如果配置为空代表全拜访商户
     */
    private String vendorId;
    /**
     * 商户名称，如果配置为空代表全拜访商户
     */
    private String vendorName;

    public String getActImgLink() {
        return actImgLink;
    }

    public String getActLink() {
        return actLink;
    }

    public String getActivityImageUrl() {
        return activityImageUrl;
    }

    /**
     * Returns the held list itself, so changes the caller makes to it are visible in this object.
     */
    public List<String> getActivityImageUrlList() {
        return activityImageUrlList;
    }

    public Integer getAppType() {
        return appType;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getEndTime() {
        return endTime;
    }

    public Long getId() {
        return id;
    }

    public Integer getLocation() {
        return location;
    }

    public String getMinigoImageUrl() {
        return minigoImageUrl;
    }

    /**
     * Like getActivityImageUrlList, hands out the internal list rather than a copy.
     */
    public List<String> getMinigoImageUrlList() {
        return minigoImageUrlList;
    }

    public String getName() {
        return name;
    }

    public Integer getState() {
        return state;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public Integer getType() {
        return type;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    /**
     * Per the field note, null means the configuration applies to all vendors; the getter itself
     * substitutes nothing.
     */
    public String getVendorId() {
        return vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setActImgLink(String actImgLink) {
        this.actImgLink = actImgLink;
    }

    public void setActLink(String actLink) {
        this.actLink = actLink;
    }

    public void setActivityImageUrl(String activityImageUrl) {
        this.activityImageUrl = activityImageUrl;
    }

    /**
     * Replaces the default empty list; passing null makes the getter return null from then on.
     */
    public void setActivityImageUrlList(List<String> activityImageUrlList) {
        this.activityImageUrlList = activityImageUrlList;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocation(Integer location) {
        this.location = location;
    }

    public void setMinigoImageUrl(String minigoImageUrl) {
        this.minigoImageUrl = minigoImageUrl;
    }

    public void setMinigoImageUrlList(List<String> minigoImageUrlList) {
        this.minigoImageUrlList = minigoImageUrlList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
}
