/*
 * Serializable holder for one app release record: version identifiers, an update mode, a package
 * type, a download address with an md5 string, and static-resource version data. It has no logic;
 * each field is read and written only through its getter and setter. Every field is an object
 * type, so any value not supplied stays null.
 */
package com.priberix.outergopos.bean.device;

import java.io.Serializable;

/**
 * Description : 版本信息
 */
public class AppVersionInfo implements Serializable {

    /**
     * Kept fixed so serialized instances still match this class after compatible field changes;
     * changing it makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -6723174702813834800L;
    private Long id;
    private String appId;// 应用id
    private String defaultVersion;// 默认版本
    /**
     * Holds a JSON payload as raw text; nothing here parses it.
     */
    private String defaultVersionJson;//默认版本数据包
    private String version;// 版本号
    /**
     * Integer rather than int, so an absent update mode is null and must be checked before
     * unboxing.
     */
    private Integer updateType;// 更新方式
    private String description;// 描述
    /**
     * Like updateType, an absent package type is null, and unboxing it throws
     * NullPointerException.
     */
    private Integer packageType;// 升级包类型
    private String url;// 下载地址
    private String md5;

    private String packageName;
    private String versionPath;
    private String staticVersion;//静态资源版本
    /**
     * Raw JSON text, left unparsed like defaultVersionJson.
     */
    private String staticVersionJson;//静态资源json数据
    private String basicVersionCode;
    private String versionName;
    /**
     * The version code is text, so comparing two codes as strings puts "10" before "9"; a numeric
     * order needs parsing first.
     */
    private String versionCode;


    public String getAppId() {
        return appId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersionPath() {
        return versionPath;
    }

    public void setVersionPath(String versionPath) {
        this.versionPath = versionPath;
    }



    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public String getStaticVersion() {
        return staticVersion;
    }

    public void setStaticVersion(String staticVersion) {
        this.staticVersion = staticVersion;
    }

    public String getStaticVersionJson() {
        return staticVersionJson;
    }

    public void setStaticVersionJson(String staticVersionJson) {
        this.staticVersionJson = staticVersionJson;
    }

    public String getDefaultVersionJson() {
        return defaultVersionJson;
    }

    public void setDefaultVersionJson(String defaultVersionJson) {
        this.defaultVersionJson = defaultVersionJson;
    }

    public String getBasicVersionCode() {
        return basicVersionCode;
    }

    public void setBasicVersionCode(String basicVersionCode) {
        this.basicVersionCode = basicVersionCode;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDefaultVersion() {
        return defaultVersion;
    }

    public void setDefaultVersion(String defaultVersion) {
        this.defaultVersion = defaultVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getUpdateType() {
        return updateType;
    }

    public void setUpdateType(Integer updateType) {
        this.updateType = updateType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPackageType() {
        return packageType;
    }

    public void setPackageType(Integer packageType) {
        this.packageType = packageType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Returns null when no id was supplied.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
