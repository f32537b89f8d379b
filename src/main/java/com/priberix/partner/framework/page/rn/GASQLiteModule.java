/*
 * Exposes one SQLite database per module instance to React Native JavaScript. openDatabase builds
 * the database name from a module name and a database name, parses the version scripts, and stores
 * the adapter, scripts and name. Every later data call first runs recheckDBInstance, which can
 * reopen the database from that stored state after closeDatabase has cleared the adapter. Request
 * maps go through a Gson JSON round trip into add, delete, update or query models, which are
 * passed to DBHelperAdapter. Failures are reported by resolving the promise with an error map, and
 * no path calls reject.
 */
package com.priberix.partner.framework.page.rn;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gadbmodule.GASQLite;
import com.priberix.gadbmodule.adapter.DBHelperAdapter;
import com.priberix.gadbmodule.rulesmodel.AddModel;
import com.priberix.gadbmodule.rulesmodel.DeleteModel;
import com.priberix.gadbmodule.rulesmodel.QueryModel;
import com.priberix.gadbmodule.rulesmodel.UpdateModel;
import com.priberix.gadbmodule.rulesmodel.VersionModel;
import com.priberix.gadbmodule.util.DBException;
import com.priberix.gadbmodule.util.DBLog;
import com.priberix.gadbmodule.util.GsonUtil;
import com.priberix.gadbmodule.util.Util;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 向rn层提供的数据库Module实现
 */
@ReactModule(name = GASQLiteModule.NAME)
public class GASQLiteModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript reaches this module under this name. getName returns it and the ReactModule
     * annotation uses it.
     */
    protected static final String NAME = "DatabaseModule";

    /**
     * The first three keys are read from the openDatabase argument, and the rest build the result
     * maps sent back to JavaScript.
     */
    private static final String DBNAME = "dbName";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    private static final String EXCEPTION = "error";
    private static final String VERSION_SCRIPT = "script";
    private static final String MODULE_NAME = "moduleName";

    /**
     * Null until openDatabase succeeds, and set back to null by closeDatabase. recheckDBInstance
     * rebuilds it from vModes and dbName.
     */
    private DBHelperAdapter sqlAdapter;
    /**
     * Written together with dbName only after a successful open, so a reopen uses the same version
     * scripts and combined name.
     */
    private List<VersionModel> vModes;
    private String dbName;

    public GASQLiteModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 【打开数据库】
     */
    @ReactMethod
    public void openDatabase(ReadableMap data, Promise promise) {
        // Every failure path in openDatabase resolves this 0, and only full success resolves 1.
        // This method never resolves an error map.
        int openResult = 0;   //数据库打开结果 0 失败  1 成功
        // All three keys must be present. A missing key resolves 0 without reading any value.
        if (data == null || !data.hasKey(MODULE_NAME) || !data.hasKey(DBNAME) || !data.hasKey(VERSION_SCRIPT)) {
            DBLog.E("openDatabase key error");
            promise.resolve(openResult);
            return;
        }
        //数据库名
        String dbNameStr = data.getString(DBNAME);
        //调用模块名
        String mName = data.getString(MODULE_NAME);
        //升级信息集合
        ReadableArray versionArray = data.getArray(VERSION_SCRIPT);
        // An empty script array fails just like a missing one, because the database is never
        // opened without at least one version entry.
        if (versionArray == null || versionArray.size() == 0 || Util.isEmpty(dbNameStr) || Util.isEmpty(mName)) {
            DBLog.E("openDatabase version error");
            promise.resolve(openResult);
            return;
        }
        //升级信息
        ArrayList<Object> versionList = versionArray.toArrayList();
        // toArrayList yields plain maps and lists. Serializing them to JSON and parsing back with
        // a TypeToken turns them into typed VersionModel objects.
        String versionListString = GsonUtil.getGson().toJson(versionList);
        List<VersionModel> versionModes;
        try {
            versionModes = GsonUtil.getGson().fromJson(versionListString, new TypeToken<List<VersionModel>>() {
            }.getType());
        } catch (Exception e) {
            // Any exception during parsing is caught, not only syntax errors, so malformed script
            // entries always resolve 0.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            DBLog.E("openDatabase parse error");
            promise.resolve(openResult);
            return;
        }
        // For example, moduleName "order" and dbName "cache" give "order_cache". The same dbName
        // used by two modules therefore opens two different databases.
        String dbNamePath = mName + "_" + dbNameStr;
        // The assignment replaces any adapter from an earlier open before the result is checked.
        sqlAdapter = GASQLite.openDB(getReactApplicationContext(), dbNamePath, versionModes);
        if (sqlAdapter == null) {
            DBLog.E("openDatabase sqlAdapter null");
            promise.resolve(openResult);
            return;
        }
        // These fields are set only after the null check, so a failed open leaves them as they
        // were.
        vModes = versionModes;
        dbName = dbNamePath;
        promise.resolve(1);
    }

    /**
     * 【检查数据库】
     */
    private boolean recheckDBInstance() {
        // If an adapter exists it is reused at once. If not, it can only be rebuilt when an
        // earlier successful open left a name and a non-empty script list.
        if (sqlAdapter == null) {
            if (!Util.isEmpty(dbName) && vModes != null && vModes.size() != 0) {
                DBLog.W("DB Recreate");
                // Returns false when openDB gives back null, so callers never reach sqlAdapter
                // with a null adapter.
                sqlAdapter = GASQLite.openDB(getReactApplicationContext(), dbName, vModes);
                return sqlAdapter != null;
            }
            // Before any successful openDatabase this returns false, so every data method resolves
            // its reopen error.
            return false;
        } else {
            return true;
        }
    }

    /**
     * 【执行透传sql语句】
     */
    @ReactMethod
    public void executeSQL(String sql, Promise promise) {
        // Every data method begins with this check, so calling one after closeDatabase reopens the
        // database transparently.
        if (!recheckDBInstance()) {
            promise.resolve(error("重新打开数据库异常，数据库名或升级信息为空"));
            return;
        }
        try {
            // A false result and a DBException both become an error map, while true resolves
            // {data: true}.
            boolean executeResult = sqlAdapter.handleSQL(sql);
            if (!executeResult) {
                promise.resolve(error("透传sql执行异常，数据库实例或sql语句可能为空"));
                return;
            }
            promise.resolve(voidSuccess());
        } catch (DBException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            DBLog.E("DBException executeSQL: " + e.getMessage());
            promise.resolve(error(e.getMessage()));
        }
    }

    /**
     * 【删除数据】
     */
    @ReactMethod
    public void deleteRecord(ReadableMap data, Promise promise) {
        if (!recheckDBInstance()) {
            promise.resolve(error("重新打开数据库异常，数据库名或升级信息为空"));
            return;
        }
        // This null check runs after the instance check, so a closed and unrecoverable database
        // reports the reopen error first.
        if (data == null) {
            DBLog.E("deleteRecord data empty");
            promise.resolve(error("删除数据出错，删除数据参数为空"));
            return;
        }
        // An empty map is rejected here, before any JSON parsing.
        HashMap<String, Object> map = data.toHashMap();
        if (map == null || map.size() == 0) {
            DBLog.E("deleteRecord switch data empty");
            promise.resolve(error("删除数据出错，删除数据参数为空"));
            return;
        }
        // Same JSON round trip as in openDatabase, turning the loose map into a DeleteModel.
        String argsJson = GsonUtil.getGson().toJson(map);
        DeleteModel deleteArgs;
        try {
            deleteArgs = GsonUtil.getGson().fromJson(argsJson, new TypeToken<DeleteModel>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            DBLog.E("deleteRecord parse error");
            promise.resolve(error("删除数据出错，数据解析异常"));
            return;
        }
        try {
            int deleteRows = sqlAdapter.deleteRecord(deleteArgs);
            // Zero affected rows counts as failure, so a delete whose condition matches nothing
            // resolves an error instead of success.
            if (deleteRows <= 0) {
                promise.resolve(error("删除数据失败，删除的行数据为0"));
                return;
            }
            promise.resolve(voidSuccess());
        } catch (DBException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            DBLog.E("DBException deleteRecord: " + e.getMessage());
            promise.resolve(error(e.getMessage()));
        }

    }

    /**
     * 【关闭数据库】
     */
    @ReactMethod
    public void closeDatabase(Promise promise) {
        // Uses the stored combined name and resolves 1 or 0. The adapter is cleared afterward, but
        // dbName and vModes are kept, so the next data call reopens through recheckDBInstance.
        boolean closeDB = GASQLite.closeDB(dbName);
        promise.resolve(closeDB ? 1 : 0);
        sqlAdapter = null;
    }

    /**
     * 【更新数据】
     */
    @ReactMethod
    public void updateRecord(ReadableMap data, Promise promise) {
        if (!recheckDBInstance()) {
            promise.resolve(error("重新打开数据库异常，数据库名或升级信息为空"));
            return;
        }
        if (data == null) {
            DBLog.E("updateRecord data empty");
            promise.resolve(error("更新数据出错，更新数据参数为空"));
            return;
        }
        // Same validation and parsing sequence as deleteRecord, producing an UpdateModel.
        HashMap<String, Object> map = data.toHashMap();
        if (map == null || map.size() == 0) {
            DBLog.E("updateRecord switch data empty");
            promise.resolve(error("更新数据出错，更新数据参数为空"));
            return;
        }
        String argsJson = GsonUtil.getGson().toJson(map);
        UpdateModel updateArgs;
        try {
            updateArgs = GsonUtil.getGson().fromJson(argsJson, new TypeToken<UpdateModel>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            DBLog.E("DBException updateRecord: " + e.getMessage());
            promise.resolve(error("更新数据出错，数据解析异常"));
            return;
        }
        try {
            int updateRows = sqlAdapter.updateRecord(updateArgs);
            // As with delete, an update that changes no rows resolves an error map.
            if (updateRows <= 0) {
                promise.resolve(error("新增数据失败，更新影响的数据行数为0"));
                return;
            }
            promise.resolve(voidSuccess());
        } catch (DBException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            DBLog.E("DBException updateRecord: " + e.getMessage());
            promise.resolve(error(e.getMessage()));
        }
    }

    /**
     * 【查询】
     */
    @ReactMethod
    public void queryRecord(ReadableMap data, Promise promise) {
        if (!recheckDBInstance()) {
            promise.resolve(error("重新打开数据库异常，数据库名或升级信息为空"));
            return;
        }
        if (data == null) {
            DBLog.E("queryRecord data empty");
            promise.resolve(error("查询数据出错，查询参数为空"));
            return;
        }
        // Same validation and parsing sequence as the other structured calls, producing a
        // QueryModel.
        HashMap<String, Object> map = data.toHashMap();
        if (map == null || map.size() == 0) {
            DBLog.E("queryRecord switch data empty");
            promise.resolve(error("查询数据出错，查询参数为空"));
            return;
        }
        String argsJson = GsonUtil.getGson().toJson(map);
        QueryModel queryArgs;
        try {
            queryArgs = GsonUtil.getGson().fromJson(argsJson, new TypeToken<QueryModel>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            DBLog.E("queryRecord parse error");
            promise.resolve(error("查询数据出错，数据解析异常"));
            return;
        }
        try {
            List<Map<String, Object>> queryRes = sqlAdapter.queryRecord(queryArgs);
            // Only a null list is an error. An empty list resolves {data: []}.
            if (queryRes == null) {
                promise.resolve(error("查询数据失败，查询异常"));
                return;
            }
            WritableArray list = Arguments.createArray();
            // Each row map becomes a native map, so two result rows resolve as {data: [{...},
            // {...}]} with columns as keys.
            for (Map<String, Object> item : queryRes) {
                list.pushMap(Arguments.makeNativeMap(item));
            }
            promise.resolve(voidSuccessWithArray(list));
        } catch (DBException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            DBLog.E("DBException queryRecord: " + e.getMessage());
            promise.resolve(error(e.getMessage()));
        }
    }

    /**
     * 【透传sql查询语句】
     */
    @ReactMethod
    public void executeQuerySQL(String sql, Promise promise) {
        if (!recheckDBInstance()) {
            promise.resolve(error("重新打开数据库异常，数据库名或升级信息为空"));
            return;
        }
        try {
            // The raw SQL string goes to the adapter unchanged. Its rows are converted exactly as
            // in queryRecord.
            List<Map<String, Object>> queryRes = sqlAdapter.handleQuerySQL(sql);
            if (queryRes == null) {
                promise.resolve(error("透传sql执行异常，数据库实例可能为空"));
                return;
            }
            WritableArray list = Arguments.createArray();
            for (Map<String, Object> item : queryRes) {
                list.pushMap(Arguments.makeNativeMap(item));
            }
            promise.resolve(voidSuccessWithArray(list));
        } catch (DBException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            DBLog.E("DBException executeQuerySQL: " + e.getMessage());
            promise.resolve(error(e.getMessage()));
        }
    }

    /**
     * 【新增数据】
     */
    @ReactMethod
    public void addRecord(ReadableMap data, Promise promise) {
        // The helper resolves the promise itself on every failure and returns null. In that case
        // nothing more is done here, so the promise is resolved once.
        AddModel args = addRecordBeforeCheck(data, promise);
        if (args != null) {
            List<Long> addIds;
            try {
                // sqlAdapter is non-null here because addRecordBeforeCheck returned only after
                // recheckDBInstance succeeded.
                addIds = sqlAdapter.addRecord(args);
            } catch (DBException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                DBLog.E("DBException addRecord: " + e.getMessage());
                promise.resolve(error(e.getMessage()));
                return;
            }
            addRecordSend(addIds, promise);
        }
    }

    /**
     * 【新增数据，有冲突时替换】
     */
    @ReactMethod
    public void addRecordOrReplace(ReadableMap data, Promise promise) {
        AddModel args = addRecordBeforeCheck(data, promise);
        if (args != null) {
            List<Long> addIds;
            try {
                // Differs from addRecord only in the adapter call. Parsing, error handling and
                // result shaping are shared.
                addIds = sqlAdapter.addRecordOrReplace(args);
            } catch (DBException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                DBLog.E("DBException addRecord: " + e.getMessage());
                promise.resolve(error(e.getMessage()));
                return;
            }
            addRecordSend(addIds, promise);
        }
    }

    /**
     * 【新增数据前检查】
     */
    private AddModel addRecordBeforeCheck(ReadableMap data, Promise promise) {
        // Runs the same checks as the other data methods in the same order: instance, null data,
        // empty map, then JSON parse. Each failure resolves an error and returns null.
        if (!recheckDBInstance()) {
            promise.resolve(error("重新打开数据库异常，数据库名或升级信息为空"));
            return null;
        }
        if (data == null) {
            DBLog.E("addRecord data empty");
            promise.resolve(error("新增数据出错，新增数据参数为空"));
            return null;
        }
        HashMap<String, Object> map = data.toHashMap();
        if (map == null || map.size() == 0) {
            DBLog.E("addRecord switch data empty");
            promise.resolve(error("新增数据出错，新增数据参数为空"));
            return null;
        }
        String argsJson = GsonUtil.getGson().toJson(map);
        try {
            AddModel args = GsonUtil.getGson().fromJson(argsJson, new TypeToken<AddModel>() {
            }.getType());
            // Guards against Gson yielding null, which callers read as "already answered".
            if (args == null) {
                DBLog.E("addRecord data empty");
                promise.resolve(error("新增数据出错，数据解析异常"));
                return null;
            }
            return args;
        } catch (JsonSyntaxException e) {
            // Only a JsonSyntaxException is caught here, and it is also passed to the crash
            // collector.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            DBLog.E("addRecord parse error");
            promise.resolve(error("新增数据出错，数据解析异常"));
            return null;
        }
    }

    /**
     * 【新增数据结果发送】
     */
    private void addRecordSend(List<Long> addIds, Promise promise) {
        // A null or empty id list means nothing was inserted, which is reported as an error.
        if (addIds == null || addIds.size() == 0) {
            DBLog.E("addRecordOrReplace addIds empty");
            promise.resolve(error("新增数据失败，插入数据影响行数为0"));
            return;
        }
        WritableArray list = Arguments.createArray();
        // Ids keep the adapter's order, one entry per inserted row. For example, ids 7 and 8
        // resolve {data: [7, 8]}.
        for (Long item : addIds) {
            list.pushInt((int) item.longValue());
        }
        promise.resolve(voidSuccessWithArray(list));
    }

    /**
     * Error shape is {error: {code: -1, message: text}}. JavaScript tells success from failure by
     * whether an error or a data key is present.
     */
    private WritableMap error(String errorMessage) {
        WritableMap tempData = Arguments.createMap();
        tempData.putInt(CODE, -1);
        tempData.putString(MESSAGE, errorMessage);
        WritableMap message = Arguments.createMap();
        message.putMap(EXCEPTION, tempData);
        return message;
    }

    /**
     * Success for calls that return no rows is {data: true}.
     */
    private WritableMap voidSuccess() {
        WritableMap message = Arguments.createMap();
        message.putBoolean(DATA, true);
        return message;
    }

    /**
     * Success that carries rows or ids is {data: [...]}, with the array passed in by the caller.
     */
    private WritableMap voidSuccessWithArray(WritableArray data) {
        WritableMap message = Arguments.createMap();
        message.putArray(DATA, data);
        return message;
    }

}
