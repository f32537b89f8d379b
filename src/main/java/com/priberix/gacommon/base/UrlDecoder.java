/*
 * Parses URL strings into UrlInfo. decodeParams splits a query into unescaped pairs, moving keys
 * that start with '@' into frameworkParams without the '@'. decodeUrl separates the path from
 * parameters after '?' or after a ':' in the '#' fragment, decodes both sets together, and
 * rebuilds url without the '@' parameters.
 */
package com.priberix.gacommon.base;

import android.text.TextUtils;

import java.util.Map;

public class UrlDecoder 
{
	
	public static UrlInfo decodeParams(String urlParams){
		
		UrlInfo urlInfo = new UrlInfo();
		if(GAStringUtils.isEmpty(urlParams)){
			return urlInfo;
		}else{
			urlParams = urlParams.trim();
			urlInfo.urlOrigin = urlParams;
			urlInfo.url = urlParams;
		}
		
		String[] params = urlParams.split("&");
		for (String pm : params) {
			int ontheIn = pm.indexOf("=");
			if(ontheIn > -1){
				// Marks only the first '=' as "!=" so the split happens there: a=1=2 gives key a
				// and value 1=2.
				String[] info = pm.replaceFirst("=", "!=").split("!=");
				if(info.length >= 1){
					String key = UrlEncoder.unescape(info[0]);
					String value = "";
					if(info.length > 1)
						value = UrlEncoder.unescape(info[1]);
					if(key.indexOf("@") == 0){
						urlInfo.frameworkParams.put(key.substring(1),value);
					}else{
						urlInfo.params.put(key,value);
					}
				}
			}else{
				// A piece without '=' becomes a key with an empty value; a repeated key replaces
				// the earlier one.
				String key = UrlEncoder.unescape(pm);
				urlInfo.params.put(key, "");
			}
		}
		return urlInfo;
	}
	
	public static UrlInfo decodeUrl(String urlParams){
		
		if(TextUtils.isEmpty(urlParams))
			return null;
		
		UrlInfo urlInfo = new UrlInfo();
		urlParams = urlParams.trim();
		int j = urlParams.indexOf("#");
		String params = null;
		String urlPath = null;
		if(j > -1){
			String p = urlParams.substring(j + 1);
			
			String up = urlParams.substring(0,j);
			String u1 = p.replace("://","^//");
			// parameters after '#' start at the first ':' that is not part of a "://"
			int i = u1.indexOf(":");
			int a = up.indexOf("?");
			if(i > -1 || a > -1){
				String hashParams = null;
				if(i > -1){
					hashParams = u1.substring(i).replace("^//","://");
					int idx = urlParams.indexOf(hashParams);
					
					
					// A fragment ending in a lone ':' gives hashParams ":", so the else branch
					// just drops that last character.
					if (idx > 0 && hashParams.length() > 1) {
						urlPath = urlParams.substring(0, idx);
					} else {
						urlPath = urlParams.substring(0, urlParams.length()-1);
					}
					hashParams = hashParams.substring(1);
				}else{
					urlPath = urlParams;
				}
				if(a > -1){
					
					params = up.substring(a + 1,j);
					String left = removeSystemParams(params);
					String right = urlPath.substring(j);
					urlPath = up.substring(0, a+1) + left + right;
				}
				if(!TextUtils.isEmpty(hashParams)) {
					if( !TextUtils.isEmpty(params)){
						params = params +  "&" +  hashParams;
					}else{
						params = hashParams;
					}
				}
				urlInfo = decodeParams(params);
				params = hashParams;
			}else{
				
				params = null;
				urlPath = urlParams;
			}
		}else{
			int o = urlParams.indexOf("?");
			if(o > -1){
				params = urlParams.substring(o + 1);
				urlPath = urlParams.substring(0,o);
				urlInfo = decodeParams(params);
			}else{
				params = null;
				urlPath = urlParams;
			}
		}
		urlInfo.urlPath = urlPath;
		urlInfo.urlOrigin = urlParams;
		// pageName keeps everything after "://", including any query or fragment still in urlPath.
		int p = urlInfo.urlPath.indexOf("://");
		if(p > -1){
			urlInfo.protocol = urlInfo.urlPath.substring(0, p);
			urlInfo.pageName = urlInfo.urlPath.substring(p + 3);
		}
		StringBuilder newUrlSb = new StringBuilder();
		newUrlSb.append(urlInfo.urlPath);
		UrlInfo info =decodeParams(params);
		if(info != null && info.params != null && info.params.size() > 0){
			boolean first = true;
			if(j > -1){
				newUrlSb.append(":");
			}else{
				newUrlSb.append("?");
			}
			for (Map.Entry<String, String> entry : info.params.entrySet()) {
				if(first){
					first = false;
				}else{
					newUrlSb.append("&");
				}
				String key = entry.getKey();
				String value = entry.getValue();
				newUrlSb.append(UrlEncoder.escape(key));
				if(value != null){
					newUrlSb.append("=");
					newUrlSb.append(UrlEncoder.escape(value));
				}
			}
		}
		urlInfo.url = newUrlSb.toString();
		
		return urlInfo;
	}

	/**
	 * Rejoins the query without '@' keys; keys are written decoded, values re-escaped, and a bare
	 * key becomes key=.
	 */
	private static String removeSystemParams(String urlParams) {
		StringBuffer sb = new StringBuffer();
		String[] params = urlParams.split("&");
		for (String pm : params) {
			int ontheIn = pm.indexOf("=");
			if(ontheIn > -1){
				String[] info = pm.replaceFirst("=", "!=").split("!=");
				if(info.length >= 1){
					String key = UrlEncoder.unescape(info[0]);
					String value = "";
					if(info.length > 1)
						value = UrlEncoder.unescape(info[1]);
					if(key.indexOf("@") == 0){
						continue;
					}else{
						if (!TextUtils.isEmpty(sb.toString())) {
							sb.append("&");
						}
						sb.append(key);
						sb.append("=");
						sb.append(UrlEncoder.escape(value));
					}
				}
			}else{
				String key = UrlEncoder.unescape(pm);
				if(! TextUtils.isEmpty(key)){
					if (!TextUtils.isEmpty(sb.toString())) {
						sb.append("&");
					}
					sb.append(key);
					sb.append("=");
					sb.append("");
				}
			}
		}
		return sb.toString();
	}

}
