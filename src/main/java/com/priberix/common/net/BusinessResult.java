/*
 * Wraps a JSON response, reading its code and message once at construction and handing out the
 * payload on demand; isSuccess treats only the exact code "0000" as success. The factory methods
 * build results without any JSON for local failures, so the data accessors only work on instances
 * built from a JSON object.
 */
package com.priberix.common.net;

import com.priberix.burycode.CollectionTryCatchInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络返回JSON包装类
 * 
 */
public class BusinessResult {
	private JSONObject json;
	private String code;
	private String message;

	public BusinessResult(JSONObject json) {
		// optString yields an empty string for a missing key, so a response without a code reads
		// as failed. A null json throws here and falls into the catch, which leaves json null.
		try {
			this.json = json;
			code = json.optString("code");
			message = json.optString("message");
		} catch (Exception ex) {
			CollectionTryCatchInfo.collectCatchException(ex);
			code = "90001";
			message = "组装对象时出错了";
		}
	}

	public BusinessResult(String code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * 新建一个元素构建出错的对象
	 * 
	 * @return
	 */
	public static BusinessResult getBuildObjectErrorResult() {
		return new BusinessResult("90001", "组装对象时出错了");
	}

	public static BusinessResult getExceptionResult(Exception ex) {
		// ex.getMessage() may be null, in which case getFullMessage gives "90002 null".
		BusinessResult business = new BusinessResult("90002",
				ex.getMessage());
		return business;
	}

	public String getCode() {
		return code;
	}

	/**
	 * 获取JSON数据对象，通常用于result对象是数组的情况
	 * @return
	 */
	public JSONArray getDataAsJsonArray() {
		return json.optJSONArray("result");
	}

	/**
	 * 获取JSON数据对象，通常用于data对象是Object的情况
	 * @return
	 */
	public JSONObject getDataAsJsonObject() {
		return json.optJSONObject("data");
	}

	/**
	 * 获取String数据对象，通常用于data对象是字符串的情况
	 * @return
	 */
	public String getDataAsString() {
		return json.optString("data");
	}

	/**
	 * 获取错误码 消息
	 * @return
	 */
	public String getFullMessage() {
		return String.format("%s %s", code, message);
	}

	/**
	 * 获取错误消息
	 * @return
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 获取原始Json对象
	 * @return
	 */
	public JSONObject getOriginalJson() {
		return json;
	}

	/**
	 * 判断返回是成功了还是失败了
	 * @return
	 */
	public boolean isSuccess() {
		return code.equals("0000");
	}

	@Override
	public String toString() {
		return "BusinessResult [code=" + code + ", message=" + message + "]";
	}
}
