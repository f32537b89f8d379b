/*
 * Flat data record for one store, with no validation and toString as its only behaviour. Numeric
 * ids and area levels are longs, coordinates are doubles, and the flags and status fields are ints
 * or longs. Descriptive values are strings, and every field is public.
 */
package com.priberix.partner.framework.model;

public class Stores {
    public long largeArea;
    /**
     * Latitude is a double here, while its longitude pair is declared further down; no range is
     * enforced on either.
     */
    public double latitude;
    public long venderId;
    public String remark;
    public long districtLevelId;
    public long yn;
    public long modified;
    public String storeName;
    public String tel;
    public long id;
    public String sapId;
    public double longitude;
    public long stationId;
    public String owner;
    public int storeType;
    public long created;
    public int flagOpen;
    public long municipalLevelId;
    public String storeAddress;
    public long provincialLevelId;
    public long managementAreaId;
    public long flagOnline;
    public String storeImg;
    public int status;
    public String venderName;
    public String venderLogo;

    /**
     * Prints all 26 fields; string fields are wrapped in single quotes except venderName and
     * venderLogo, which print bare, so a null there reads as null rather than 'null'.
     */
    @Override
    public String toString() {
        return "Stores{" +
                "largeArea=" + largeArea +
                ", latitude=" + latitude +
                ", venderId=" + venderId +
                ", remark='" + remark + '\'' +
                ", districtLevelId=" + districtLevelId +
                ", yn=" + yn +
                ", modified=" + modified +
                ", storeName='" + storeName + '\'' +
                ", tel='" + tel + '\'' +
                ", id=" + id +
                ", sapId='" + sapId + '\'' +
                ", longitude=" + longitude +
                ", stationId=" + stationId +
                ", owner='" + owner + '\'' +
                ", storeType=" + storeType +
                ", created=" + created +
                ", flagOpen=" + flagOpen +
                ", municipalLevelId=" + municipalLevelId +
                ", storeAddress='" + storeAddress + '\'' +
                ", provincialLevelId=" + provincialLevelId +
                ", managementAreaId=" + managementAreaId +
                ", flagOnline=" + flagOnline +
                ", storeImg='" + storeImg + '\'' +
                ", status=" + status +
                ", venderName=" + venderName +
                ", venderLogo=" + venderLogo +
                '}';
    }
}
