package com.priberix.partner.framework.page.rn;

/**
 * React Native's main package (core modules such as networking, storage, images, and the standard
 * view managers), added first to every bundle's ReactInstanceManager by RnModuleManager.
 */
public class MainReactPackage extends com.facebook.react.shell.MainReactPackage {
}
