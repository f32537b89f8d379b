/*
 * Keeps one open database adapter per database name in a static map and hands it out again while
 * the requested version matches. openDB sorts the version list, reads its last entry as the target
 * version, and then either returns the cached adapter or closes it and opens a new one. The new
 * adapter is cached only after openDatabase succeeds. All three methods synchronize on the class,
 * and the map is only reached through them.
 */
package com.priberix.gadbmodule;

import android.content.Context;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gadbmodule.adapter.DBHelperAdapter;
import com.priberix.gadbmodule.rulesmodel.VersionModel;
import com.priberix.gadbmodule.util.DBLog;
import com.priberix.gadbmodule.util.GsonUtil;
import com.priberix.gadbmodule.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * desc   : DB管理类
 * <p>
 * 1、openDB
 * 2、closeDB、closeAllDB
 */

public class GASQLite {

    private static final String TAG = "GASQLite";

    //数据库实例队列
    private volatile static Map<String, DBHelperAdapter> dbInstances = new HashMap<>();

    public static synchronized DBHelperAdapter openDB(Context context,
                                                      final String dbName,
                                                      final List<VersionModel> VersionModels) {
        //防止leak
        context = context.getApplicationContext();

        // Sorting comes first because the last element of the sorted list is read below as the
        // target version.
        Util.sortAscVersions(VersionModels);

        if (VersionModels.size() == 0) {
            DBLog.E(TAG, "version info empty");
            // An empty version list also drops and closes any adapter cached under this name, so
            // the caller gets null and no old instance stays in the map.
            closeDB(dbName);
            return null;
        }

        DBHelperAdapter instance = dbInstances.get(dbName);
        if (instance != null) {
            int cacheVersion = instance.getDbVersion();

            // dbVersion不同的时候关闭老的db
            Object version = VersionModels.get(VersionModels.size() - 1).version;
            // Example: a cached adapter at version 2 with a target of 3 is closed and a new
            // adapter is opened; equal numbers return the cached adapter without reopening.
            int newVersion = Util.getObjVersion(version);
            if (cacheVersion == newVersion) {
                return instance;
            }
            DBLog.D(TAG, "openDB diffVersion,cacheVersion: " + cacheVersion + " newVersion:" + newVersion);
            closeDB(dbName);
        }

        try {
            DBLog.D(TAG, "create db instance: " + dbName);
            instance = new DBHelperAdapter(context);

            // On a failed open the new adapter is neither cached nor returned, and any earlier
            // adapter for this name has already been closed above.
            if (!instance.openDatabase(dbName, VersionModels)) {
                DBLog.E(TAG, "open db failed: " + dbName);
                return null;
            }
            dbInstances.put(dbName, instance);

            return instance;
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized boolean closeDB(String name) {
        // Removing before closing means the name leaves the map even when closing throws; false
        // comes back for an unknown name or a failed close.
        DBHelperAdapter instance = dbInstances.remove(name);

        if (instance != null) {
            try {
                return instance.closeDatabase();
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static synchronized void closeAllDB() {
        if (dbInstances.size() == 0) return;

        try {
            Iterator<Map.Entry<String, DBHelperAdapter>> iterator = dbInstances.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DBHelperAdapter> next = iterator.next();
                DBLog.D(TAG, "release dbName: " + next.getKey());
                DBHelperAdapter adapter = next.getValue();
                adapter.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing in finally leaves the map empty even when one adapter's close throws part
            // way through the loop.
            dbInstances.clear();
            GsonUtil.releaseGson();
        }

    }

}
