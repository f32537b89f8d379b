/*
 * Loads the pixie script, evaluates it in one shared Rhino engine, and calls its parseUri or
 * parseScanUri functions to rewrite urls and scanned data. When the class loads, its static block
 * attaches Navigator, Storage and Sys bridges to the engine's galleon object. Each parse call
 * reloads and re-evaluates the script, builds a call with escaped arguments, and returns the input
 * unchanged if anything throws.
 */
package com.priberix.gabridge.jsengine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.jsengine.jsobject.PriberixGalleonNavigatorJsBridge;
import com.priberix.gabridge.jsengine.jsobject.PriberixGalleonStorageJsBridge;
import com.priberix.gabridge.jsengine.jsobject.PriberixGalleonSysJsBridge;
import com.priberix.gabridge.jsengine.rhino.JSRhinoEngine;
import com.priberix.gacommon.base.AndroidUtils;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.log.GALog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class JSEngineHelper {

  /**
   * One engine serves every caller. The bridges below cast it to JSRhinoEngine, so it must stay
   * that type.
   */
  private static JSEngine jsEngine = new JSRhinoEngine();
  /**
   * If the pixie result equals this value, DMJsEnginePageRedirect returns null instead of a url.
   */
  public final static String PIXIE_STOP = "pixie:stop";

  static {
    PriberixGalleonNavigatorJsBridge nvg = new PriberixGalleonNavigatorJsBridge();
    nvg.priberixJscontext = (JSRhinoEngine) jsEngine;
    getJSEngine().getGalleonObject().setProperty("Navigator", nvg);
    PriberixGalleonStorageJsBridge storage = new PriberixGalleonStorageJsBridge();
    storage.priberixJscontext = (JSRhinoEngine) jsEngine;
    getJSEngine().getGalleonObject().setProperty("Storage", storage);
    PriberixGalleonSysJsBridge sys = new PriberixGalleonSysJsBridge();
    sys.priberixJscontext = (JSRhinoEngine) jsEngine;
    // Sys gets the application's base context, or null if no application is available when this
    // class loads.
    sys.setContext(AndroidUtils.getApplication() == null ? null : AndroidUtils.getApplication().getBaseContext());
    getJSEngine().getGalleonObject().setProperty("Sys", sys);
  }

  public static JSEngine getJSEngine() {
    return jsEngine;
  }

  /**
   * Escapes a value for use inside a single-quoted JavaScript string literal.
   */
  private static String escapeJsString(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\':
          sb.append("\\\\");
          break;
        case '\'':
          sb.append("\\'");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        // U+2028 and U+2029 end lines inside older JavaScript string literals, so they are escaped
        // like \n.
        case '\u2028':
          sb.append("\\u2028");
          break;
        case '\u2029':
          sb.append("\\u2029");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Passes scanned data through pixie.parseScanUri.
   *
   * @return null for empty input, the input itself if the script fails
   */
  public static String getPixeJsScanUrl(Context context, String msg) {
    GALog.d("pixie parseScanUri data = " + msg);
    if (TextUtils.isEmpty(msg)) {
      return null;
    } else {
      String jsStr = getPixieJs(context);

      // The second argument is a JavaScript null. For example, the message a'b is written into the
      // call as 'a\'b'.
      String jsMethodStr = "window.pixie.parseScanUri(" + "'" + escapeJsString(msg) + "',null);";
      try {

        // Re-evaluating on every call picks up a pixie.js that has changed on storage and defines
        // window.pixie before the call runs.
        getJSEngine().evaluate(jsStr);
        String ret = getJSEngine().evaluateMethodScript(jsMethodStr);
        GALog.d("pixie parseScanUri result data = " + ret);
        return ret;

      } catch (Exception e) {
        CollectionTryCatchInfo.collectCatchException(e);
        GALog.d("加载Js url 出错：" + e.getMessage());
      }
      GALog.d("pixie parseScanUri fail result data = " + msg);
      // Reached only when the script threw, so the caller still gets the raw scan data.
      return msg;
    }
  }

  /**
   * Passes a url and its query map through pixie.parseUri.
   *
   * @return null for empty url, the url itself if the script fails
   */
  public static String getPixeJsUrl(Context context, String url, Map<String, Object> queryMap) {
    GALog.d("pixie parseUri url = " + url);
    if (TextUtils.isEmpty(url)) {
      return null;
    } else {
      String jsStr = getPixieJs(context);

      // whole-number doubles are written as longs
      Gson mGson = new GsonBuilder().registerTypeAdapter(Double.class,
              new JsonSerializer<Double>() {
                @Override
                public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                  // For example, 3.0 is written as 3 and 2.5 stays 2.5.
                  if (src == src.longValue())
                    return new JsonPrimitive(src.longValue());
                  return new JsonPrimitive(src);
                }
              }).create();
      // A null queryMap serializes to the text null.
      String jsonMap = mGson.toJson(queryMap);
      GALog.d(jsonMap);
      // Both arguments are single-quoted, so the script gets the query map as JSON text, not as an
      // object.
      String jsMethodStr = "window.pixie.parseUri(" + "'" + escapeJsString(url) + "','" + escapeJsString(jsonMap) + "');";
      try {
        getJSEngine().evaluate(jsStr);
        String ret = getJSEngine().evaluateMethodScript(jsMethodStr);
        GALog.d("pixie parseUri result = " + ret);
        return ret;
      } catch (Exception e) {
        CollectionTryCatchInfo.collectCatchException(e);
        GALog.d("加载Js url 出错：" + e.getMessage());
      }
      GALog.d("pixie parseUri fail result = " + url);
      return url;
    }
  }

  public static String getPixieJs(Context context) {
    // A copy on storage wins. The bundled asset is read only when that copy is empty.
    String jsStr = SdUtil.getFileFromSd(ResourcePath.getPixieJsPath(context));
    if (TextUtils.isEmpty(jsStr)) {
      jsStr = SdUtil.getFromAssets2(context, "pixie.js");
    }
    return jsStr;
  }

  public static void refreshPixieJs(Context context) {
    String jsStr = getPixieJs(context);
    Log.d("jsStr", jsStr);

    try {

      // Evaluates the script once without calling any pixie function, which defines it in the
      // shared engine. Failures are recorded and then dropped.
      getJSEngine().evaluate(jsStr);
    } catch (Exception e) {
      CollectionTryCatchInfo.collectCatchException(e);
      GALog.d(e.getMessage());
    }
  }
}
