package com.priberix.module;

/**
 * A module registered with GAServices: init runs when it is registered, onDestroy when it is
 * removed.
 */
public interface ModuleLifeCycle {

    void init();

    void onDestroy();
}
