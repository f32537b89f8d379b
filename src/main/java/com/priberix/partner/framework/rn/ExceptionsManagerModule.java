package com.priberix.partner.framework.rn;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.JavascriptException;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.util.JSStackTrace;

/**
 * Takes the place of React Native's own "ExceptionsManager": with dev support on, a JS error shows
 * in the red box; otherwise it is collected and logged instead of crashing the app. The manager
 * comes from a soft reference (CommonRNPackage) and may be null.
 */
public class ExceptionsManagerModule extends BaseJavaModule {

    private final DevSupportManager devSupportManager;

    public ExceptionsManagerModule(DevSupportManager devSupportManager) {
        this.devSupportManager = devSupportManager;
    }

    @Override
    public String getName() {
        return "ExceptionsManager";
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @ReactMethod
    public void reportFatalException(String title, ReadableArray details, int exceptionId) {
        showOrCollect(title, details, exceptionId);
    }

    @ReactMethod
    public void reportSoftException(String title, ReadableArray details, int exceptionId) {
        showOrCollect(title, details, exceptionId);
    }

    @ReactMethod
    public void updateExceptionMessage(String title, ReadableArray details, int exceptionId) {
        if (devSupportManager != null && devSupportManager.getDevSupportEnabled()) {
            devSupportManager.updateJSError(title, details, exceptionId);
        }
    }

    @ReactMethod
    public void dismissRedbox() {
        if (devSupportManager != null && devSupportManager.getDevSupportEnabled()) {
            devSupportManager.hideRedboxDialog();
        }
    }

    private void showOrCollect(String title, ReadableArray details, int exceptionId) {
        if (devSupportManager != null && devSupportManager.getDevSupportEnabled()) {
            devSupportManager.showNewJSError(title, details, exceptionId);
            return;
        }
        String trace = JSStackTrace.format(title, details);
        GALog.e("RN JS exception: %s", trace);
        CollectionTryCatchInfo.collectCatchException(new JavascriptException(trace));
    }
}
