/*
 * Lets script code get, set and remove string values by key in the GAStorage singleton, with no
 * checks of its own; each call writes the key to the debug log, and for get and set the value as
 * well.
 */
package com.priberix.gabridge.jsengine.jsobject;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;

public class PriberixGalleonStorageJsBridge {
    public DMEvaluateScript priberixJscontext;
    GALog mLogger = new GALog(PriberixGalleonStorageJsBridge.class);

    public String get(String key) {
        String s = GAStorage.getInstance().get(key);
        mLogger.debug("get key = "+key+",value = "+s);
        return s;
    }

    public void remove(String key) {
        mLogger.debug("remove key = "+key);
        GAStorage.getInstance().remove(key);
    }

    public void set(String key,String value) {
        mLogger.debug("set key = "+key+",value = "+value);
        GAStorage.getInstance().set(key, value);
    }

}
