/*
 * Wires one shared PriberixInterceptor into OkHttp. installInterceptor switches it on with its
 * ignore list and adds it to globalInterceptors and to the GAHttpClient and GAHttpsClient
 * builders. performOkhttpOneParamBuilderInit, given an OkHttpClient.Builder, appends it and every
 * global interceptor to that builder's list. A builder hooked before installInterceptor still
 * holds the same instance, which passes calls through until switched on.
 */
package com.priberix.burycode.okhttp;

import com.priberix.gacommon.log.GALog;
import com.priberix.ganetwork.GAHttpClient;
import com.priberix.ganetwork.GAHttpsClient;
import com.priberix.sdk.holmes.biz.Ignore;
import com.priberix.util.ReflectUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpHook {
	public static List<Interceptor> globalInterceptors = new ArrayList<>();

	private static PriberixInterceptor mInterceptor = new PriberixInterceptor();

	private static boolean IS_INTER = false;

	/**
	 * okhttp 3 builder init proxy
	 */
	public static void performOkhttpOneParamBuilderInit(final Object object, final Object args) {
		try {
			if (object instanceof OkHttpClient.Builder) {
				OkHttpClient.Builder builderTemp = ((OkHttpClient.Builder) object);
				List<Interceptor> interceptors = builderTemp.interceptors();
				interceptors.add(mInterceptor);
				interceptors.addAll(globalInterceptors);
				// After installInterceptor the shared instance is also in globalInterceptors, so
				// it would appear twice; e.g. [A, P, P] becomes [A, P].
				interceptors = removeDuplicate(interceptors);
				ReflectUtils.reflect(builderTemp).field("interceptors", interceptors);
			}
		} catch (Exception e) {
			e.printStackTrace();
			GALog.e(e.getMessage());
		}
	}

	/**
	 * Dedupes in place, keeping first occurrences in order through LinkedHashSet, and returns the
	 * same list object.
	 */
	private static List<Interceptor> removeDuplicate(List<Interceptor> interceptors) {
		Set<Interceptor> set = new LinkedHashSet<>(interceptors);
		interceptors.clear();
		interceptors.addAll(set);
		return interceptors;
	}

	public static void installInterceptor(List<Ignore> list) {
		IS_INTER = true;

		mInterceptor.setInterceptor(true).setIgnoreList(list);

		globalInterceptors.add(mInterceptor);

		GAHttpClient.newBuilder()
				.addInterceptor(mInterceptor);
		GAHttpsClient.newBuilder()
				.addInterceptor(mInterceptor);
	}
}
