/*
 * A serializable pair of display strings for a promotion, a tag and a slogan; each is nullable and
 * stored unchanged, with no formatting or checks here.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;

/**
 * 促销展示配置
 *
 */
public class PriberixPromotionDisplayInfoVo implements Serializable {

    private static final long serialVersionUID = 8345445008612645854L;

    // 标签
    private String proTag;

    // 优惠描述
    private String proSlogan;

    public String getProSlogan() {
        return proSlogan;
    }

    public String getProTag() {
        return proTag;
    }

    public void setProSlogan(String proSlogan) {
        this.proSlogan = proSlogan;
    }

    public void setProTag(String proTag) {
        this.proTag = proTag;
    }
}
