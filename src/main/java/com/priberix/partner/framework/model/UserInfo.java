/*
 * Login result model. An outer UserInfo holds the token, two MFA-related strings, cookie entries
 * and a userInfoIner profile, with nested classes for station roles, ware families, cookies and
 * MFA data. Every nested class is non-static, so each instance is bound to an enclosing UserInfo.
 * Nothing here validates or links the fields.
 */
package com.priberix.partner.framework.model;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    public userInfoIner userInfo;
    public String token;

    /**
     * These two strings repeat the field names of MFAInfo, but nothing here copies between them,
     * so each copy is read and written on its own.
     */
    public String confirmKey;
    public String mfaUserSecretInfo;

    public List<PartnerCookieInfo> cookieInfos;
    public MFAInfo mfaInfo;

    /**
     * As a non-static inner class, an instance can only be made through an existing UserInfo, as
     * outer.new userInfoIner(), and it keeps a reference to that outer object.
     */
    public class userInfoIner {

        public long userId;
        public String userName;
        public int userType;
        public int userStatus;
        public String phoneNo;
        public String userImg;
        public String badgeNo;
        public String email;
        public String yn;
        public String gender;
        public String depId;
        public String jobsId;
        public long orgId;
        public long venderId;
        public String venderName;
        public String venderLogo;
        /**
         * stores is held as one String, not as a list of Stores records.
         */
        public String stores;
        /**
         * Raw ArrayList, so element types are not checked at compile time and reads need casts.
         */
        public ArrayList roleList;
        public List<WareFamily> wareFamilys;
        public String hrsUserId;
        public String userAvatar;
        public String companyId;
        public String idCard;
        public String orgNamePath;

        /**
         * Explicitly starts at 0, the same as the int default, and is the one field toString
         * leaves out.
         */
        public int cmdVenderStore = 0;

        public List<StationRole> userStationRoleList;

        /**
         * StationRole and WareFamily define no toString, so their lists print each element as
         * class name and hash code.
         */
        @Override
        public String toString() {
            return "userInfoIner{" +
                    "userId=" + userId +
                    ", userName='" + userName + '\'' +
                    ", userType=" + userType +
                    ", userStatus=" + userStatus +
                    ", phoneNo='" + phoneNo + '\'' +
                    ", userImg='" + userImg + '\'' +
                    ", badgeNo='" + badgeNo + '\'' +
                    ", email='" + email + '\'' +
                    ", yn='" + yn + '\'' +
                    ", gender='" + gender + '\'' +
                    ", depId='" + depId + '\'' +
                    ", jobsId='" + jobsId + '\'' +
                    ", orgId=" + orgId +
                    ", venderId=" + venderId +
                    ", venderName='" + venderName + '\'' +
                    ", venderLogo='" + venderLogo + '\'' +
                    ", stores='" + stores + '\'' +
                    ", roleList=" + roleList +
                    ", userStationRoleList=" + userStationRoleList +
                    ", wareFamilys=" + wareFamilys +
                    ", hrsUserId=" + hrsUserId +
                    ", userAvatar='" + userAvatar + '\'' +
                    ", companyId=" + companyId +
                    ", idCard='" + idCard + '\'' +
                    ", orgNamePath='" + orgNamePath + '\'' +
                    '}';
        }
    }

    public class StationRole{
        public int accountDictId;    //职位id
        public int userId;  //用户id
        public int venderId; //商家
        public int storeId; //仓库
        public int stationId;
        public int pos;
        public String stationName;
        public String scores; //绩效分
        public String siteName;
        public String storeName;  //仓库名称
        public int fullTimesStatus;
    }

    public class WareFamily {

        public int userId;
        public int venderId;
        public int wareFamily;
        public int storeType;
        public String familyName;
    }

    public class PartnerCookieInfo {
        public String cookieName;
        public String cookieValue;
        public String cookieDomain;
        public String cookiePath;
        public boolean httpOnly;
        public boolean secure;
        public int maxAge;
    }

    public class MFAInfo {
        public String confirmKey;
        public String mfaUserSecretInfo;
    }

    /**
     * Prints only userInfo and token; confirmKey, mfaUserSecretInfo, cookieInfos and mfaInfo never
     * appear in the output.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userInfo=" + userInfo +
                ", token='" + token + '\'' +
                '}';
    }
}
