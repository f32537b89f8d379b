/*
 * Registers the shared native modules with React Native. Each createNativeModules call builds new
 * module instances bound to the given ReactApplicationContext, in a fixed order. It also adds an
 * ExceptionsManagerModule that wraps the DevSupportManager given to the constructor. The package
 * supplies no view managers.
 */
package com.priberix.partner.framework.page.rn;

import com.priberix.partner.framework.page.rn.ESPTouch.DMBluetoothPrinter;
import com.priberix.partner.framework.page.rn.ESPTouch.PrintRNModule;
import com.priberix.partner.framework.page.rn.realm.GoodsCollectionRNRealmModule;
import com.priberix.partner.framework.page.rn.viewshot.RNViewShotModule;
import com.priberix.partner.framework.page.scan.ScanCameraRNModule;
import com.priberix.partner.framework.rn.ExceptionsManagerModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.uimanager.ViewManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 这个包中加入的类都是共用的
 */

public class CommonRNPackage implements ReactPackage {

    private static final String TAG = "CommonRNPackage";

    /**
     * Held through a SoftReference, so this package does not keep the manager alive; get() returns
     * null once the manager has been collected.
     */
    private SoftReference<DevSupportManager> devSupportManager;

    public CommonRNPackage(DevSupportManager devSupportManager) {
        this.devSupportManager = new SoftReference<>(devSupportManager);
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> list = new ArrayList<>();
        list.add(new CommonRNModule(reactContext));
        list.add(new RNTaskModule(reactContext));
        list.add(new GoodsCollectionRNRealmModule(reactContext));
        list.add(new ScanCameraRNModule(reactContext));
        list.add(new PrintRNModule(reactContext));
        list.add(new BuryRNModule(reactContext));
        list.add(new RNViewShotModule(reactContext));
        list.add(new DMBluetoothPrinter(reactContext));
        list.add(new GASQLiteModule(reactContext));
        list.add(new DMBluetoothBackScanModule(reactContext));
        if (devSupportManager != null) {
            // The module gets whatever get() returns at this moment, which may be null if the
            // manager has been collected.
            list.add(new ExceptionsManagerModule(devSupportManager.get()));
        }
        return list;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This package contributes native modules only, so it returns an immutable empty list.
        return Collections.emptyList();
    }

}
