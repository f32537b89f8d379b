/*
 * Parses a raw push payload as JSON into a message code and a data object. The constructor always
 * leaves data non-null. On any parse failure it reports the exception and falls back to UNKNOWN
 * with an empty object.
 */
package com.priberix.outergopos.bean.pay;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.outergopos.enums.PushMessageCode;

import org.json.JSONObject;

/**
 * 获取纯净版消息
 */
public class PushMessage {
    PushMessageCode code; //消息code
    JSONObject data; //消息内容体

    public PushMessage(String message) {
        try {
            JSONObject messageJson = new JSONObject(message);
            code = PushMessageCode.getCodeByCode(messageJson.optString("code"));
            data = messageJson.optJSONObject("data");
            if (data==null) {
                data=new JSONObject();
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            code = PushMessageCode.UNKNOWN;
            data = new JSONObject();
        }
    }

    public PushMessageCode getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }
}
