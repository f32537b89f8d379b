/*
 * Runs JavaScript in an interpreted Rhino context and returns results wrapped as JSRhinoObject.
 * The constructor builds the global scope and creates the window, window.__engine__ and galleon
 * objects by evaluating assignments. It then stores this engine as window.__engine__.engine, and
 * only after that defines global log, decodeURI and encodeURI functions that call back into the
 * Java methods of the same names. Every script, including those setup steps, runs through
 * evaluate.
 */
package com.priberix.gabridge.jsengine.rhino;

import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gabridge.jsengine.JSEngine;
import com.priberix.gabridge.jsengine.JSObject;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.log.GALog;

import org.mozilla.javascript.Scriptable;

/**
 * Rhino js engine
 */
public class JSRhinoEngine implements JSEngine, DMEvaluateScript {
    private static GALog logger = new GALog(JSRhinoEngine.class);
    public org.mozilla.javascript.Context rhino;

    Scriptable globalScope;

    JSObject windowObject;
    JSObject engineObject;
    JSObject galleonObject;
    /**
     * init rhino engine
     */
    public JSRhinoEngine(){
        // Context.enter ties the Rhino context to the thread running this constructor.
        rhino = org.mozilla.javascript.Context.enter();
        // The safe standard objects omit Rhino's Packages and java top-level objects, so scripts
        // reach Java only through objects put into scope, such as this engine.
        globalScope = rhino.initSafeStandardObjects();
        //以解释模式运行
        rhino.setOptimizationLevel(-1);

        // An assignment evaluates to the assigned value, so each of these calls returns a wrapper
        // around the new object; window must exist before window.__engine__ can be assigned.
        windowObject = evaluate("window={}");
        engineObject = evaluate("window.__engine__ = {};");
        engineObject.setProperty("engine",this);

        galleonObject = evaluate("galleon = {};");

        injectGlobalFunctions();
    }

    /**
     * defined key function;
     */
    private void injectGlobalFunctions(){
        // The decodeURI and encodeURI defined here replace the JavaScript built-ins of those names
        // with UrlEncoder.unescape and escape, so their encoding rules follow that class.
        evaluate("function log(msg){window.__engine__.engine.log(msg);}");
        evaluate("function decodeURI(msg){return window.__engine__.engine.decodeURI(msg);}");
        evaluate("function encodeURI(msg){return window.__engine__.engine.encodeURI(msg);}");
    }

    public String decodeURI(String msg){
        return UrlEncoder.unescape(msg);
    }

    public String encodeURI(String msg){
        return UrlEncoder.escape(msg);
    }

    /**
     * 执行js脚本，结果包装为JSObject，出错或无结果时返回null
     */
    @Override
    public JSObject evaluate(String js)  {
        // Any Throwable, including script syntax and runtime errors, is reported and printed, then
        // null is returned. Callers therefore cannot tell a failed script from a null result.
        try {
            Object result = rhino.evaluateString(globalScope, js, "defaultSourceName", 1, null);
            if (result != null) {
                return new JSRhinoObject(result, this);
            }
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls toString on the raw Rhino value, not on the wrapper, so JSRhinoObject's unwrapping of
     * Java objects does not apply; evaluateScript below behaves identically.
     */
    @Override
    public String evaluateMethodScript(String script) {
        JSObject jsObject = evaluate(script);
        if (jsObject != null) {
            Object object = jsObject.unwrap();
            if (object != null) {
                return object.toString();
            }
        }
        return null;
    }

    @Override
    public String evaluateScript(String script) {
        JSObject jsObject = evaluate(script);
        if (jsObject != null) {
            Object object = jsObject.unwrap();
            if (object != null) {
                return object.toString();
            }
        }
        return null;
    }

    @Override
    public JSObject getGalleonObject() {
        return galleonObject;
    }

    @Override
    public JSObject getWindowObject() {
        return windowObject;
    }

    /**
     * print log to logcat
     * @param log log info
     */
    public void log(String log) {
        Log.e("UPAPPENGINE", log);
    }
}
