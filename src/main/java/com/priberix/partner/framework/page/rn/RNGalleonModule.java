/*
 * Exposes native navigation, key-value storage, page context and a generic logic runner to React
 * Native JavaScript as the module named "galleon". Navigation methods return early when the
 * navigator they rely on is null. They cast the optional ReadableMap context to ReadableNativeMap,
 * convert it with toHashMap, and hand it to either the current navigator (getInstance) or the root
 * navigator. forward and parentForward first let checkShouldOpenContainer open a container
 * instead. Storage calls go to one static GAStorageCallback shared by all instances, and results
 * reach JavaScript through callbacks taking an error first and a value second.
 */
package com.priberix.partner.framework.page.rn;

import android.os.Handler;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.UrlDecoder;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.gareactnative.rn.PriberixGalleonModule;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.Main;
import com.priberix.partner.framework.view.navigation.MultiNvUtilKt;
import com.priberix.run.GARun;
import com.priberix.run.IResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * RN 侧的 galleon 接口
 */

public class RNGalleonModule extends ReactContextBaseJavaModule {

    /**
     * Log output is tagged with PriberixGalleonModule rather than this class.
     */
    private static GALog logger = new GALog(PriberixGalleonModule.class);
    public ReactApplicationContext mReactContext;

    public RNGalleonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // The storage backend is static and is set only by the first instance constructed; later
        // instances reuse it.
        if (mStorageCallback == null) {
            mStorageCallback = GAStorage.getInstance();
        }
    }

    private static GAStorageCallback mStorageCallback;

    /**
     * Returns true only when the URL contains all three of moudleId, moudleCode and
     * dmOSPageConfig, and the page config decoded from the dmOSPageConfig parameter asks for a
     * container. In that case the container is opened on the root navigator under the moudleId
     * value. Any exception is reported and yields false, so callers fall back to ordinary
     * navigation.
     */
    private boolean checkShouldOpenContainer(String url){
        try{
            if(url!=null && url.contains("moudleId") && url.contains("moudleCode") && url.contains("dmOSPageConfig")){
                UrlInfo urlInfo = UrlDecoder.decodeUrl(url);
                if(MultiNvUtilKt.getPageConfig(urlInfo.params.get("dmOSPageConfig")).getOpenContainer()){
                    GANavigator.rootNavigator.openContainer(urlInfo.params.get("moudleId"),url,null,false,null,null, Main.getInstance());
                    return true;
                }
                return false;
            }
        }catch (Exception e){
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return false;
    }


    @ReactMethod
    public void backward(final int count, final String params, final ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie backward() -----参数：params = " + params + ",count = " + count + ", contextParams = " + contextParams);
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        // A positive "delay" entry postpones the back navigation by that many milliseconds, and
        // the delay key itself stays in the map passed on. new Handler() binds to the calling
        // thread's Looper, so the delayed call runs on that thread. For example, count 1 with
        // {"delay": 300} calls backward(1, params, map) after 300 ms.
        if(contextParams!=null && contextParams.hasKey("delay")&& contextParams.getInt("delay")>0){
          new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  ReadableNativeMap contextParams1 = (ReadableNativeMap) contextParams;
                  if(contextParams1==null){
                      GANavigator.getInstance().backward(count, params, null);
                  }else{
                      GANavigator.getInstance().backward(count, params, contextParams1.toHashMap());
                  }
              }
          },contextParams.getInt("delay"));

        }else{
            ReadableNativeMap contextParams1 = (ReadableNativeMap) contextParams;
            if(contextParams1==null){
                GANavigator.getInstance().backward(count, params, null);
            }else{
                GANavigator.getInstance().backward(count, params, contextParams1.toHashMap());
            }
        }

    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @ReactMethod
    public void forward(final String url, final ReadableMap contextParams) {
        Log.e("TAG", "forward: ===================" + url);
        logger.debug("RN 调用 Nativie forward() url = " + url + " ,contextParams = " + contextParams);
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }

        // Login URLs, recognised by containing either configured login path, are pushed by the
        // root navigator when one exists rather than by the current navigator. All other URLs use
        // the current navigator.
        if(!checkShouldOpenContainer(url)){
            ReadableNativeMap contextParams1 = (ReadableNativeMap) contextParams;
            if (url.contains(Config.PC_RN_LOGIN) || url.contains(Config.PC_NATIVE_LOGIN)) {
                if (GANavigator.rootNavigator != null) {
                    if (contextParams1 == null) {
                        Log.e("TAG", "forward: ===========1========" + url);
                        GANavigator.rootNavigator.forward(url, null, null);
                    } else {
                        Log.e("TAG", "forward: ===========2========" + url);
                        GANavigator.rootNavigator.forward(url, null, contextParams1.toHashMap());
                    }
                } else {
                    if (contextParams1 == null) {
                        Log.e("TAG", "forward: ===========3========" + url);
                        GANavigator.getInstance().forward(url, null, null);
                    } else {
                        Log.e("TAG", "forward: ============4=======" + url);
                        GANavigator.getInstance().forward(url, null, contextParams1.toHashMap());
                    }
                }
            } else {
                if (contextParams1 == null) {
                    Log.e("TAG", "forward: ==========5=========" + url);
                    GANavigator.getInstance().forward(url, null, null);
                } else {
                    Log.e("TAG", "forward: ===========6========" + url);
                    GANavigator.getInstance().forward(url, null, contextParams1.toHashMap());
                }
            }
        }

    }

    /**
     * On success the error slot is null. On failure the value slot is null and the error carries
     * the exception message.
     */
    @ReactMethod
    public void get(String key, Callback callback) {
        logger.debug("RN 调用 Native Storage get() " + key);
        try {
            Object value = mStorageCallback.get(key);
            callback.invoke(null, value);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * Context comes from the top page only when it implements GAPageAware; otherwise, or when that
     * page has no context, JavaScript receives (null, null). Conversion uses this class's private
     * converter, so an exception there, such as one from a null value, is caught and returned as
     * the error string.
     */
    @ReactMethod
    public void getContext(Callback callback) {
        logger.debug("RN 调用 Native Storage getContext()");
        try {
            Map<String, Object> map = null;
            if (GANavigator.getInstance().getTopPage() instanceof GAPageAware) {
                map = ((GAPageAware) GANavigator.getInstance().getTopPage()).getPageContextsParams();
            }

            if (map == null) {
                callback.invoke(null, null);
            } else {
                WritableMap writableMap = Arguments.createMap();
                writableMap = switchMapToWriteable(map);
                logger.debug("返回context给RN：" + writableMap.toString());
                callback.invoke(null, writableMap);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            callback.invoke(e.getMessage(), null);
        }

    }

    @Override
    public String getName() {
        return "galleon";
    }

    /**
     * Without context the two-argument navigator overload is used; otherwise the three-argument
     * one receives the converted map.
     */
    @ReactMethod
    public void goWithClearPush(final String url, final String params, final ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie 方法，gowithclearpush()");
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        ReadableNativeMap contextParams1 = (ReadableNativeMap) contextParams;
        if (contextParams1 == null) {
            GANavigator.getInstance().goWithClearPush(url, params);
        } else {
            GANavigator.getInstance().goWithClearPush(url, params, contextParams1.toHashMap());
        }
    }

    /**
     * Always targets the root navigator rather than the current one, after the same container
     * check as forward.
     */
    @ReactMethod
    public void parentForward(String url, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie forward() url = " + url + " ,contextParams = " + contextParams);
        if (null == GANavigator.rootNavigator) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        if(!checkShouldOpenContainer(url)) {
            ReadableNativeMap contextParams1 = (ReadableNativeMap) contextParams;
            if (contextParams1 == null) {
                GANavigator.rootNavigator.forward(url, null, null);
            } else {
                GANavigator.rootNavigator.forward(url, null, contextParams1.toHashMap());
            }
        }
    }

    /**
     * popLogicPoint is passed unchanged to the current navigator's popFlow together with the
     * converted context.
     */
    @ReactMethod
    public void popFlow(String popLogicPoint, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie popFlow() param = " + popLogicPoint + ",contextParams = " + contextParams);
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }

        ReadableNativeMap contextParams1 = (ReadableNativeMap) contextParams;
        if (contextParams1 == null) {
            GANavigator.getInstance().popFlow(popLogicPoint, null);
        } else {
            GANavigator.getInstance().popFlow(popLogicPoint, contextParams1.toHashMap());
        }
    }

    /**
     * Takes no arguments and delegates straight to the current navigator.
     */
    @ReactMethod
    public void pushFlow() {
        logger.debug("RN 调用 Nativie pushFlow() ");
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        GANavigator.getInstance().pushFlow();
    }

    /**
     * No navigator check is needed; this relies only on the storage backend set in the
     * constructor.
     */
    @ReactMethod
    public void remove(String key) {
        logger.debug("RN 调用 Native Storage remove()");
        mStorageCallback.remove(key);
    }

    @ReactMethod
    public void replace(final String url, final ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie replace() url = " + url);
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        ReadableNativeMap contextParams1 = (ReadableNativeMap) contextParams;
        if (contextParams1 == null) {
            GANavigator.getInstance().replace(url, null, null);
        } else {
            GANavigator.getInstance().replace(url, null, contextParams1.toHashMap());
        }
    }

    /**
     * Records the URL on the top page holder only; no navigation happens here.
     */
    @ReactMethod
    public void replaceState(String url) {
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        logger.debug("RN 调用 Nativie 方法，replaceState()  url = " + url);
        GANavigator.getInstance().getTopPageHolder().setReplaceStateUrl(url);
    }


    /**
     * Three paths are possible. With neither arguments nor hasCallBack, GARun.run gets null
     * arguments and its return value goes straight to the callback. With hasCallBack, an IResult
     * is appended as the last argument, the callback fires only when that IResult is called, and
     * the direct return value is dropped. Otherwise the return value is delivered at once. For
     * example, arguments [1, "a"] with hasCallBack true run with [1.0, "a", IResult], because
     * toArrayList turns numbers into Double.
     */
    @ReactMethod
    public void run(String target, String moduleName, String logicName, ReadableArray arguments, final boolean hasCallBack, final Callback callback) {
        logger.debug("rn 调用 run 方法");
        if (arguments != null || hasCallBack) {
            LinkedList<Object> params = new LinkedList<Object>();
            if (null != arguments) {
                for (Object obj : arguments.toArrayList()) {
                    params.add(obj);
                }
            }

            if (!hasCallBack) {
                callback.invoke(null, GARun.run(target, moduleName, logicName, params.toArray()));
            } else if (hasCallBack) {
                // The wrapper lets asynchronous logic report later; every call to result forwards
                // to the same JavaScript callback.
                params.add(new IResult() {
                    @Override
                    public void result(Object result) {
                        callback.invoke(null, result);
                    }
                });
                GARun.run(target, moduleName, logicName, params.toArray());
            }

        } else {
            callback.invoke(null, GARun.run(target, moduleName, logicName, null));
        }

    }

    @ReactMethod
    public void set(String key, String content) {
        logger.debug("RN 调用 Native Storage set() " + key + ":" + content);
        mStorageCallback.set(key, content);
    }

    @ReactMethod
    public void setContext(ReadableMap params) {
        logger.debug("RN 调用 Native Storage setContext()");

        ReadableNativeMap nativeMap = (ReadableNativeMap) params;
        if (nativeMap == null) {
            return;
        }

        if (GANavigator.getInstance() == null) {
            return;
        }
        if (GANavigator.getInstance().getTopPage() instanceof GAPageAware) {
            ((GAPageAware) GANavigator.getInstance().getTopPage()).setPageContextsParams(nativeMap.toHashMap());
        }
    }


    /**
     * Uses the same exact-class dispatch as the list converter in GlobalMessageUtils, but with no
     * Long case and no null check. Long elements are left out, and a null element throws
     * NullPointerException at getClass.
     */
    private WritableArray switchListToWritableArray(ArrayList arrayList) {
        WritableArray writableArray = new WritableNativeArray();
        for (Object o : arrayList) {
            switch (o.getClass().getName()) {
                case "com.facebook.react.bridge.WritableNativeMap":
                    WritableMap map = (WritableMap) o;
                    writableArray.pushMap(map);
                    break;
                case "java.util.ArrayList":
                    ArrayList list = (ArrayList) o;
                    writableArray.pushArray(switchListToWritableArray(list));
                    break;
                case "java.util.HashMap":
                case "java.util.Map":
                    WritableMap map2 = switchMapToWriteable((Map) o);
                    writableArray.pushMap(map2);
                    break;
                case "java.lang.String":
                    String str = (String) o;
                    writableArray.pushString(str);
                    break;
                case "java.lang.Integer":
                    int Int = (Integer) o;
                    writableArray.pushInt(Int);
                    break;
                case "java.lang.Boolean":
                    boolean Boo = (Boolean) o;
                    writableArray.pushBoolean(Boo);
                    break;
                case "java.lang.Double":
                    double dou = (Double) o;
                    writableArray.pushDouble(dou);
                    break;
            }
        }
        return writableArray;
    }

    /**
     * Map version with the same limits: unlisted types such as Long leave their key out, and a
     * null value throws NullPointerException, which getContext turns into an error callback.
     */
    private WritableMap switchMapToWriteable(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();
        for (String s : map.keySet()) {
            switch (map.get(s).getClass().getName()) {
                case "com.facebook.react.bridge.WritableNativeMap":
                    WritableMap map2 = (WritableMap) map.get(s);
                    writableMap.putMap(s, map2);
                    break;
                case "java.util.HashMap":
                case "java.util.Map":
                    WritableMap map1 = switchMapToWriteable((HashMap) map.get(s));
                    writableMap.putMap(s, map1);
                    break;
                case "java.util.ArrayList":
                    ArrayList list = (ArrayList) map.get(s);
                    writableMap.putArray(s, switchListToWritableArray(list));
                    break;
                case "java.lang.String":
                    String str = (String) map.get(s);
                    writableMap.putString(s, str);
                    break;
                case "java.lang.Integer":
                    int Int = (Integer) map.get(s);
                    writableMap.putInt(s, Int);
                    break;
                case "java.lang.Boolean":
                    boolean Boo = (Boolean) (map.get(s));
                    writableMap.putBoolean(s, Boo);
                    break;
                case "java.lang.Double":
                    double dou = (Double) (map.get(s));
                    writableMap.putDouble(s, dou);
                    break;

            }
        }
        return writableMap;
    }

}
