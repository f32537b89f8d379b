package com.priberix.partner.framework.page.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own modules that CommonRNPackage does not add: the "galleon" router, storage and
 * GARun module (RNGalleonModule).
 */
public class RNReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Modules are built anew for each React context, so their state lasts no longer than that
        // context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNGalleonModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views; this package only adds modules.
        return Collections.emptyList();
    }
}
