/*
 * Records OkHttp calls for APM logging once it is switched on. Calls to the reporting hosts and
 * binary or multipart uploads pass through untouched. For other calls it captures the request,
 * times the call and logs a duration record, checks a JSON or text response for a business error
 * code, and writes a NetGet or NetPost record. OkHttpHook sets the flag and the ignore list
 * through the chained setters.
 */
package com.priberix.burycode.okhttp;

import android.text.TextUtils;
import android.util.Log;

import com.priberix.burycode.okhttp.io.GunzippingOutputStream;
import com.priberix.burycode.okhttp.util.ResourceType;
import com.priberix.burycode.okhttp.util.ResourceTypeHelper;
import com.priberix.collect.LogType;
import com.priberix.gacommon.util.GsonUtils;
import com.priberix.gacommon.util.StringUtils;
import com.priberix.sdk.holmes.Logan;
import com.priberix.sdk.holmes.biz.APMBizConfig;
import com.priberix.sdk.holmes.biz.Ignore;
import com.priberix.sdk.holmes.biz.LogBizManagerKt;
import com.priberix.sdk.holmes.biz.TrackerInterceptor;
import com.priberix.sdk.holmes.protocol.UseType;
import com.priberix.trackingreport.BuryPointApmManager;
import com.priberix.trackingreport.BuryPointManager;
import com.priberix.util.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.InflaterOutputStream;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class PriberixInterceptor implements Interceptor {

	private static final String GZIP_ENCODING = "gzip";

	private static final String DEFLATE_ENCODING = "deflate";

	/**
	 * Until setInterceptor(true) is called, every call goes straight to chain.proceed.
	 */
	private boolean isInterceptor = false;

	/**
	 * Empty by default, so isIgnore matches nothing until setIgnoreList supplies entries.
	 */
	private List<Ignore> mIgnoreList = Collections.emptyList();

	/**
	 * Looked up lazily; it stays null and is looked up again on the next call if the manager has
	 * none.
	 */
	BuryPointApmManager apmReporter;

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		if (!isInterceptor || TrackerInterceptor.Companion.intercept()) {
			LogBizManagerKt.printApmLog("\u7f51\u7edc\u8bf7\u6c42\u4e0d\u9700\u8981\u57cb\u70b9 \u662f\u5426\u91c7\u96c6\uff1f" + isInterceptor + " " + !TrackerInterceptor.Companion.intercept());
			return chain.proceed(request);
		}
		if (apmReporter == null) {
			apmReporter = BuryPointManager.getInstance().getApmReporter();
		}
		boolean isHttpApi = false;
		// Matching is by substring: a host found anywhere in the reporter URL or in the API host
		// string is not recorded, so the SDK's own uploads create no records.
		if ((apmReporter != null && !StringUtils.isEmpty(apmReporter.getUrl()) && apmReporter.getUrl().contains(request.url().url().getHost())) || APMBizConfig.Companion.getAPIHost().contains(request.url().url().getHost())) {
			isHttpApi = true;
		}
		if (isHttpApi) {
			return chain.proceed(request);
		}
		String contentType = request.header("Content-Type");
		if (!TextUtils.isEmpty(contentType)) {
			// Only exactly binary/octet-stream and values starting with multipart are skipped;
			// application/octet-stream is still recorded.
			if (contentType.equals("binary/octet-stream") || contentType.startsWith("multipart")) {
				return chain.proceed(request);
			}
		}
		// Becomes the NetGet/NetPost record; fetchRequestInfo adds the request map under param,
		// and fetchResponseInfo adds the response fields.
		HashMap<String, Object> params = new HashMap<>();
		params.put("className", "network");
		params.put("method", "intercept");

		fetchRequestInfo(params, request);

		// Wall-clock milliseconds around proceed; e.g. start 1000 and end 1250 give apm_duration
		// 250.
		long start = System.currentTimeMillis();

		Response response = chain.proceed(request);

		long end = System.currentTimeMillis();
		HashMap<String, Object> perInfo = new HashMap<>();
		perInfo.put("apm_start_time", start);
		perInfo.put("apm_end_time", end);
		perInfo.put("apm_duration", end - start);
		perInfo.put("apm_env","android");
		String ur = "null";
		if (request.url() != null) {
			ur = request.url().toString();
		}
		perInfo.put("apm_url", ur);
		Logan.w(perInfo, LogType.AppNetLoadDuration.getInt(), null, UseType.appPerformance.getValue());
		ResponseBody _body = response.body();
		long len = _body.contentLength();
		MediaType responseBodyContentType = _body.contentType();
		if (_body != null) {
			// Obtain the body source.
			BufferedSource source = _body.source();
			LogBizManagerKt.printApmLog("\u7c7b\u578b\u8bf7\u6c42\uff1a" + responseBodyContentType);
			String bodyContent = "unknown";

			try {
				if (responseBodyContentType != null && responseBodyContentType.toString() != null) {
					if (responseBodyContentType.toString().contains("json") || responseBodyContentType.toString().contains("text/")) {
						LogBizManagerKt.printApmLog("json\u7c7b\u578b\u8bf7\u6c42\uff0c\u62e6\u622a\uff1a" + responseBodyContentType);
						// Buffering the whole body and reading a clone leaves the source's buffer
						// unread, so the response returned at the end still carries the full body.
						// UTF-8 is assumed whatever the declared charset.
						source.request(Long.MAX_VALUE); // Buffer the entire body.
						Buffer cloneBuffer = source.buffer().clone();
						Charset responseContentCharset = Charset.forName("UTF-8");
						bodyContent = cloneBuffer.readString(responseContentCharset);

						// Report responses carrying a non-success business code that is not ignored
						if (bodyContent.contains("\"code\":") && !bodyContent.contains("\"code\":\"0000\"") && !isIgnore(ur, bodyContent)) {
							// Reached for a body like {"code":"1001"}, but not for "code":"0000"
							// or a body with no "code": key; a numeric 0 or a space before the
							// quoted value still counts as an error.
							HashMap<String, String> bizPerInfo = new HashMap<>();
							HashMap<String, Object> exceptionInfo = new HashMap<>();
							exceptionInfo.put("content", bodyContent);
							// The header comes from the request map when present, otherwise from
							// the raw header text.
							HashMap<String, Object> requestInfo = (HashMap<String, Object>) params.get("param");
							if (requestInfo != null && requestInfo.get("header") != null) {
								exceptionInfo.put("header", GsonUtils.toJson(requestInfo.get("header")));
							} else {
								exceptionInfo.put("header", request.headers().toString());
							}
							exceptionInfo.put("params", requestInfo == null ? "" : GsonUtils.toJson(requestInfo.get("params")));
							// Dropping the query before shaEncrypt gives /a?x=1 and /a?x=2 one
							// exception_type, while exception_brief keeps the full URL.
							int pathEnd = ur.length();
							if (ur.contains("?")) {
								pathEnd = ur.indexOf("?");
							}
							String url = ur.substring(0, pathEnd);
							bizPerInfo.put("exception_type", HashUtil.Companion.shaEncrypt(url));
							bizPerInfo.put("exception_brief", ur);
							bizPerInfo.put("exception_msg", GsonUtils.toJson(exceptionInfo));
							Logan.w(bizPerInfo, LogType.AppNetBizExcetion.getInt(), null, UseType.appException.getValue());
						}
					}
				}
			} catch (Exception ignored) {
			}
			fetchResponseInfo(params, response);
			// This stays "unknown" unless a JSON or text body was read above; failures while
			// reading are dropped.
			params.put("content", bodyContent);
			// Other methods, such as PUT or DELETE, are logged as NetPost.
			int type = LogType.NetPost.getInt();
			switch (request.method()) {
				case "GET":
					type = LogType.NetGet.getInt();
					break;
				case "POST":
					type = LogType.NetPost.getInt();
					break;
			}
			Logan.w(params, type);
		}

		return response.newBuilder().body(_body).build();

	}

	/**
	 * Decodes the whole body with its Content-Type charset, falling back to UTF-8 when none is
	 * given or it is unsupported. It reads a clone so the body stays readable.
	 */
	public static String getResponseBody(ResponseBody body) {
		Charset responseContentCharset = Charset.forName("UTF-8");
		BufferedSource source = body.source();
		try {
			source.request(Long.MAX_VALUE); // Buffer the entire body.
		} catch (IOException e) {
			e.printStackTrace();
		}
		Buffer cloneBuffer = source.buffer();
		MediaType contentType = body.contentType();
		try {
			if (contentType != null) {
				responseContentCharset = contentType.charset(responseContentCharset);
			}
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return cloneBuffer.clone().readString(responseContentCharset);
	}

	/*
     * request
     */

	private void fetchRequestInfo(HashMap<String, Object> params, Request originalReq) throws IOException {
		// Runs before proceed; startTime here and endTime in fetchResponseInfo both come from
		// System.nanoTime, so their difference is the call time in nanoseconds.
		com.priberix.burycode.okhttp.model.Request newSrcReq = new com.priberix.burycode.okhttp.model.Request();
		newSrcReq.url = originalReq.url().toString();
		newSrcReq.method = originalReq.method();
		newSrcReq.headers = originalReq.headers();
		newSrcReq.postData = readBodyAsString(newSrcReq.method, originalReq.body(), newSrcReq.encode);
		HashMap<String, Object> req = new HashMap<>();
		req.put("url", newSrcReq.url);
		req.put("header", newSrcReq.headers);
		req.put("params", newSrcReq.postData);
		req.put("method", newSrcReq.method);
		req.put("startTime", System.nanoTime());
		// Added only when there is a body; OkHttp reports -1 for an unknown length.
		if (originalReq.body() != null)
			req.put("requestLength", originalReq.body().contentLength());
		params.put("param", req);
	}

	/**
	 * Gives a POST form body as name:value lines with every "param:" removed, and an empty string
	 * for other bodies, other methods or an I/O error. E.g. fields param={"a":1} and t=5 give
	 * {"a":1} and t:5 on separate lines.
	 */
	private String readBodyAsString(String method, RequestBody body, String encoding) {
		StringBuffer postBuffer = new StringBuffer();
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			BufferedSink sink = Okio.buffer(Okio.sink(
					GZIP_ENCODING.equals(encoding) ? GunzippingOutputStream.create(byteArrayOutputStream) :
							DEFLATE_ENCODING.equals(encoding) ? new InflaterOutputStream(byteArrayOutputStream) : byteArrayOutputStream));
			try {
				if (body != null) {
					body.writeTo(sink);
				}
			} finally {
				// Closing in finally flushes the sink and finishes any decompressing stream, even
				// if writeTo throws.
				sink.close();
			}
			byte[] requestBody = byteArrayOutputStream.toByteArray();
			if ("POST".equals(method)) {
				if (body instanceof FormBody) {
					FormBody formBody = (FormBody) body;
					for (int i = 0; i < formBody.size(); i++) {
						postBuffer.append(formBody.name(i)).append(":").append(formBody.value(i)).append("\n");
					}
				}
				return postBuffer.toString().replace("param:", "");
			} else {
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

	}

	/*
     * response
     */

	private void fetchResponseInfo(HashMap<String, Object> params, Response response) {
		com.priberix.burycode.okhttp.model.Response httpSrcRes = new com.priberix.burycode.okhttp.model.Response();
		httpSrcRes.status = response.code();
		httpSrcRes.headers = response.headers();
		String contentType = response.header("Content-Type");
		// E.g. application/json; charset=utf-8 is stored as application/json, and a missing header
		// as application/octet-stream.
		httpSrcRes.mimeType = contentType != null ? stripContentExtras(contentType) : "application/octet-stream";
		params.put("status", httpSrcRes.status);
		params.put("endTime", System.nanoTime());
		params.put("content-type", httpSrcRes.mimeType);
	}

	public String stripContentExtras(String in) {
		int charsetStart;
		if ((charsetStart = in.indexOf(';')) >= 0) {
			return in.substring(0, charsetStart);
		}
		return in;
	}

	/**
	 * True only when ResourceTypeHelper classifies the URL as IMAGE; a null URL gives false.
	 */
	public static boolean isImg(String url) {
		ResourceTypeHelper helper = new ResourceTypeHelper();
		ResourceType resourceType = null;
		if (url != null) {
			resourceType = helper.determineResourceType(url);
		}
		if (resourceType == ResourceType.IMAGE) {
			return true;
		} else {
			return false;
		}
	}

	/*\u7f51\u7edc\u8bf7\u6c42\u7684\u767d\u540d\u5355\uff0c \u5982\u679c\u8be5\u767d\u540d\u5355\u5185\u7684\u65b9\u6cd5\u4e0b\u7684code\uff0c \u5219\u4e0d\u5f80\u9519\u8bef\u5806\u6808\u5199\u5165\u6570\u636e
     *  */
	public boolean isIgnore(String url, String content) {
		if (mIgnoreList == null) {
			return false;
		}
		boolean result = false;
		// An entry matches when the URL contains its url and the body contains "code":"c" for one
		// of its codes, e.g. url /user/info with code 2001. The first match ends both loops.
		for (Ignore ignore : mIgnoreList) {
			if (url.contains(ignore.getUrl())) {
				for (String code : ignore.getCode()) {
					if (content.contains("\"code\":\"" + code + "\"")) {
						result = true;
						break;
					}
				}
			}
			if (result) {
				break;
			}
		}
		if (result) {
			Log.e("NetworkInterceptor", "\u8bf7\u6c42\u5728\u767d\u540d\u5355\uff0c\u975e\u5f02\u5e38\u8fd4\u56de\uff1a" + url);
		}
		return result;
	}

	public PriberixInterceptor setInterceptor(boolean isInterceptorable) {
		isInterceptor = isInterceptorable;
		return this;
	}


	/**
	 * A null list keeps the current one. Entries with an empty url are then removed in place,
	 * since contains("") would match every URL, so such a list must allow removal.
	 */
	public PriberixInterceptor setIgnoreList(List<Ignore> ignoreList) {
		if (ignoreList != null) {
			mIgnoreList = ignoreList;
		}
		Iterator<Ignore> iterator = mIgnoreList.iterator();
		while (iterator.hasNext()) {
			Ignore it = iterator.next();
			if (TextUtils.isEmpty(it.getUrl())) {
				iterator.remove();
			}
		}
		return this;
	}

}
