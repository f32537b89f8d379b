/*
 * Exposes native services to React Native JavaScript under the module name "galleon". It offers a
 * generic call dispatcher that passes an intent, class path, method name and arguments to GARun,
 * key-value storage through one shared GAStorageCallback, reading and writing of the top page's
 * context, and navigation commands forwarded to GANavigator. Results go back through React Native
 * Callbacks as an (error, result) pair, with a null error on success. Navigation methods convert a
 * ReadableMap into a HashMap before handing it over, and return quietly when no navigator exists.
 * Two recursive helpers turn Java lists and maps into bridge-writable values.
 */
package com.priberix.gareactnative.rn;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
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

public class PriberixGalleonModule extends ReactContextBaseJavaModule {

    public ReactApplicationContext mReactContext;
    private static GALog logger = new GALog(PriberixGalleonModule.class);

    /**
     * Static, so every module instance shares one storage handle; the constructor fills it only on
     * first construction, and set, get and remove all go through it.
     */
    private static GAStorageCallback mStorageCallback;

    public PriberixGalleonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        if (mStorageCallback == null) {
            mStorageCallback = GAStorage.getInstance();
        }
    }

    /**
     * Recursively copies a Java list into a bridge array, choosing the push method by the
     * element's exact runtime class name, so subclasses do not match. Nested ArrayList and HashMap
     * values recurse; values of any other class are skipped with nothing pushed, so the output can
     * be shorter than the input. Example: [1, null, "x", 2L] gives [1, null, "x"], because Long is
     * not listed.
     */
    private WritableArray switchListToWritableArray(ArrayList array) {
        WritableArray writable = new WritableNativeArray();

        for (Object object : array) {
            // Null elements are pushed as explicit nulls so they keep their positions; calling
            // getClass on them would throw.
            if (object == null) {
                writable.pushNull();
                continue;
            }
            switch (object.getClass().getName()) {
                case "java.lang.Integer":
                    writable.pushInt((Integer) object);
                    break;
                case "java.lang.Double":
                    writable.pushDouble((Double) object);
                    break;
                case "java.lang.Boolean":
                    writable.pushBoolean((Boolean) object);
                    break;
                case "java.lang.String":
                    writable.pushString((String) object);
                    break;
                case "java.util.ArrayList":
                    writable.pushArray(switchListToWritableArray((ArrayList) object));
                    break;
                case "java.util.HashMap":
                case "java.util.Map":
                    writable.pushMap(switchMapToWriteable((Map<String, Object>) object));
                    break;
                // An already-built native map is pushed directly without conversion.
                case "com.facebook.react.bridge.WritableNativeMap":
                    writable.pushMap(((WritableMap) object));
                    break;
                default:
                    break;

            }
        }
        return writable;
    }

    /**
     * Map counterpart of switchListToWritableArray, with the same class-name dispatch: a null
     * value becomes an explicit null entry, while a key whose value has an unlisted class is left
     * out of the result entirely.
     */
    private WritableMap switchMapToWriteable(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();

        for (String key : map.keySet()) {
            if (map.get(key) == null) {
                writableMap.putNull(key);
                continue;
            }
            switch (map.get(key).getClass().getName()) {
                case "java.lang.Integer":
                    writableMap.putInt(key, (Integer) map.get(key));
                    break;
                case "java.lang.Double":
                    writableMap.putDouble(key, (Double) map.get(key));
                    break;
                case "java.lang.Boolean":
                    writableMap.putBoolean(key, (Boolean) map.get(key));
                    break;
                case "java.lang.String":
                    writableMap.putString(key, (String) map.get(key));
                    break;
                case "java.util.ArrayList":
                    writableMap.putArray(key, switchListToWritableArray((ArrayList) map.get(key)));
                    break;
                case "java.util.HashMap":
                case "java.util.Map":
                    writableMap.putMap(key, switchMapToWriteable((HashMap<String, Object>) map.get(key)));
                    break;
                case "com.facebook.react.bridge.WritableNativeMap":
                    writableMap.putMap(key, (WritableMap) map.get(key));
                    break;
                default:
                    break;
            }
        }

        return writableMap;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.galleon.
        return "galleon";
    }

    /**
     * Bridges a JS call to GARun with the arguments copied from parameters. Without the callback
     * flag, GARun's return value is sent back at once. With it, an IResult is appended as the last
     * argument and the JS callback fires only when native code calls result, so the synchronous
     * return is discarded. Example: parameters ["a"] with hasCallback true calls GARun with ["a",
     * IResult]. A JS callback must be supplied in both modes, and React Native allows each
     * callback to be invoked once.
     */
    @ReactMethod
    public void run(String intent, String classPath, String method, ReadableArray parameters, boolean hasCallback, final Callback callback) {
        logger.debug("rn 调用 run 方法");
        // With no parameters and no callback flag, GARun receives null instead of an empty array.
        if (parameters == null && !hasCallback) {
            callback.invoke(null, GARun.run(intent, classPath, method, null));
        } else {
            // A LinkedList lets the IResult be appended after the copied parameters, which keeps
            // it last.
            LinkedList<Object> array = new LinkedList<>();
            if (parameters != null) {
                ArrayList<Object> params = parameters.toArrayList();
                for (Object param : params) {
                    array.add(param);
                }
            }
            if (!hasCallback) {
                callback.invoke(null, GARun.run(intent, classPath, method, array.toArray()));
                return;
            }

            if (hasCallback) {
                // the result is delivered asynchronously through the trailing IResult argument
                array.add(new IResult() {
                    @Override
                    public void result(Object result) {
                        callback.invoke(null, result);
                    }
                });
                GARun.run(intent, classPath, method, array.toArray());
            }
        }
    }

    /**
     * Writes are fire-and-forget; no callback reports success or failure.
     */
    @ReactMethod
    public void set(String key, String value) {
        logger.debug("RN 调用 Native Storage set() " + key + ":" + value);
        mStorageCallback.set(key, value);
    }

    /**
     * Replies (null, value) on success, or (exception message, null) after recording the
     * exception, so JS gets exactly one callback invocation.
     */
    @ReactMethod
    public void get(String key, Callback callback) {
        logger.debug("RN 调用 Native Storage get() " + key);
        try {
            String value = mStorageCallback.get(key);
            callback.invoke(null, value);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            callback.invoke(e.getMessage(), null);
        }
    }

    @ReactMethod
    public void remove(String key) {
        logger.debug("RN 调用 Native Storage remove()");
        mStorageCallback.remove(key);
    }

    /**
     * Stores the given map as the page context of the navigator's top page, but only when that
     * page implements GAPageAware. A null map, a missing navigator, or any other kind of top page
     * makes this a no-op with no error reported.
     */
    @ReactMethod
    public void setContext(ReadableMap context) {
        logger.debug("RN 调用 Native Storage setContext()");
        if (null == context) return;

        // The cast relies on the bridge supplying its native map implementation, whose toHashMap
        // is used below.
        ReadableNativeMap map = (ReadableNativeMap) context;

        if (null == GANavigator.getInstance()) return;


        if (GANavigator.getInstance().getTopPage() instanceof GAPageAware) {
            ((GAPageAware) GANavigator.getInstance().getTopPage()).setPageContextsParams(map.toHashMap());
        }

    }

    /**
     * Reads the top page's context and converts it with switchMapToWriteable. A top page that is
     * not GAPageAware, or one with no context, yields (null, null). Any exception during lookup or
     * conversion is recorded and returned as the error argument.
     */
    @ReactMethod
    public void getContext(Callback callback) {
        logger.debug("RN 调用 Native Storage getContext()");
        try {
            Map<String, Object> context = null;
            if (GANavigator.getInstance().getTopPage() instanceof GAPageAware) {
                context = ((GAPageAware) GANavigator.getInstance().getTopPage()).getPageContextsParams();
            }
            if (null == context) {
                callback.invoke(null, null);
            } else {
                WritableMap contextMap = Arguments.createMap();
                contextMap = switchMapToWriteable(context);
                logger.debug("返回context给RN：" + contextMap.toString());
                callback.invoke(null, contextMap);
            }

        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * Navigates forward from the current navigator to oapKey, passing the context as a HashMap, or
     * null when JS omitted it; the middle argument is always null here.
     */
    @ReactMethod
    public void forward(String oapKey, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie forward() url = " + oapKey + " ,contextParams = " + contextParams);
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        ReadableNativeMap nativeMap = (ReadableNativeMap) contextParams;
        if (null == nativeMap) {
            GANavigator.getInstance().forward(oapKey, null, null);
        } else {
            GANavigator.getInstance().forward(oapKey, null, nativeMap.toHashMap());
        }
    }

    /**
     * Same shape as forward, but calls the navigator's replace.
     */
    @ReactMethod
    public void replace(String oapKey, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie replace() url = " + oapKey);
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        ReadableNativeMap nativeMap = (ReadableNativeMap) contextParams;
        if (null == nativeMap) {
            GANavigator.getInstance().replace(oapKey, null, null);
        } else {
            GANavigator.getInstance().replace(oapKey, null, nativeMap.toHashMap());
        }
    }

    /**
     * Like forward, but targets the static root navigator instead of the current instance.
     */
    @ReactMethod
    public void parentForward(String oapKey, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie forward() url = " + oapKey + " ,contextParams = " + contextParams);
        if (null == GANavigator.rootNavigator) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        ReadableNativeMap nativeMap = (ReadableNativeMap) contextParams;
        if (null == nativeMap) {
            GANavigator.rootNavigator.forward(oapKey, null, null);
        } else {
            GANavigator.rootNavigator.forward(oapKey, null, nativeMap.toHashMap());
        }
    }

    /**
     * Goes back delta pages with popLogicPoint, converting the optional context the same way as
     * forward.
     */
    @ReactMethod
    public void backward(int delta, String popLogicPoint, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie backward() -----参数：params = " + popLogicPoint + ",count = " + delta +
                ", contextParams = " + contextParams);
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        ReadableNativeMap nativeMap = (ReadableNativeMap) contextParams;
        if (null == nativeMap) {
            GANavigator.getInstance().backward(delta, popLogicPoint, null);
        } else {
            GANavigator.getInstance().backward(delta, popLogicPoint, nativeMap.toHashMap());
        }
    }

    /**
     * Opens a new flow on the current navigator, and returns quietly when none exists, as the
     * other navigation methods do.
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
     * Closes the current flow with popLogicPoint and the optional context.
     */
    @ReactMethod
    public void popFlow(String popLogicPoint, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie popFlow() param = " + popLogicPoint + ",contextParams = " + contextParams);
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        ReadableNativeMap nativeMap = (ReadableNativeMap) contextParams;
        if (null == nativeMap) {
            GANavigator.getInstance().popFlow(popLogicPoint, null);
        } else {
            GANavigator.getInstance().popFlow(popLogicPoint, nativeMap.toHashMap());
        }
    }

    /**
     * Only records oapKey on the top page holder; no navigation happens in this call. The
     * navigator check runs before logging, so a missing navigator leaves no debug line.
     */
    @ReactMethod
    public void replaceState(String oapKey) {
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }

        logger.debug("RN 调用 Nativie 方法，replaceState()  url = " + oapKey);
        GANavigator.getInstance().getTopPageHolder().setReplaceStateUrl(oapKey);
    }

    /**
     * Picks the two-argument overload when no context was given and the three-argument one
     * otherwise, instead of passing null.
     */
    @ReactMethod
    public void goWithClearPush(String intent, String oapkey, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie 方法，gowithclearpush()");
        if (null == GANavigator.getInstance()) {
            GALog.e(" null == GANavigator.getInstance()");
            return;
        }
        ReadableNativeMap nativeMap = (ReadableNativeMap) contextParams;
        if (null == nativeMap) {
            GANavigator.getInstance().goWithClearPush(intent, oapkey);
        } else {
            GANavigator.getInstance().goWithClearPush(intent, oapkey, nativeMap.toHashMap());
        }

    }
}
