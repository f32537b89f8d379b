/*
 * Serializable data holder for share content: share identifiers, link, title, info text, image
 * URL, mpId, mpPath, mpHDImage and the onlyMP flag.
 */
package com.priberix.partner.framework.model;

import java.io.Serializable;

public class ShareInfoBean implements Serializable, INoConfuse {

    public String shareId;
    public String shareType;
    public String url;
    public String title;
    public String info;
    public String imgUrl;
    public String mpId;
    public String mpPath;
    public String mpHDImage;
    public boolean onlyMP;


    /**
     * Prints eight of the ten fields; shareId and shareType are left out, so two beans that differ
     * only there print alike.
     */
    @Override
    public String toString() {
        return "ShareInfoBean{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", info='" + info + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", mpId='" + mpId + '\'' +
                ", mpPath='" + mpPath + '\'' +
                ", mpHDImage='" + mpHDImage + '\'' +
                ", onlyMP=" + onlyMP +
                '}';
    }
}
