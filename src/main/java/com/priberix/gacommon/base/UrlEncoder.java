/*
 * Percent-encodes and decodes URL text as UTF-8 and joins maps into key=value pairs separated by
 * '&', the format UrlDecoder.decodeParams reads.
 */
package com.priberix.gacommon.base;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class UrlEncoder {
	
	public static String encodeParams(Map<String, String> param){
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : param.entrySet()) {
			if(first){
				first = false;
			}else{
				sb.append("&");
			}
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(escape(key));
			sb.append("=");
			sb.append(escape(value));
		}
		return sb.toString();
	}
	
	/**
	 * Values are cast to String, so any other value type throws ClassCastException.
	 */
	public static String encodeObjParams(Map<String, Object> param){
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			if(first){
				first = false;
			}else{
				sb.append("&");
			}
			String key = entry.getKey();
			String value = (String)entry.getValue();
			sb.append(escape(key));
			sb.append("=");
			sb.append(escape(value));
		}
		return sb.toString();
	}

	/**
	 * Form encoding writes spaces as '+', rewritten here to %20; a literal '+' is already %2B, so
	 * "a b+c" becomes a%20b%2Bc. Null is returned as null.
	 */
	public static String escape(String origin){
		if (origin == null){
			return origin;
        }
        
        try {
            return URLEncoder.encode(origin, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
        	return URLEncoder.encode(origin);
        }catch (Exception e) {
        	CollectionTryCatchInfo.collectCatchException(e);
            return "";
        }
	}
	
	/**
	 * Decodes %XX sequences and '+' as a space; malformed input such as "100%" makes the decoder
	 * throw, and the text comes back unchanged.
	 */
	public static String unescape(String origin){
		
		if (origin == null){
            return origin;
        }
        
        try {
            return URLDecoder.decode(origin, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	return URLDecoder.decode(origin);
        }catch (Exception e) {
        	CollectionTryCatchInfo.collectCatchException(e);
        	return origin;
        }
	}
}
