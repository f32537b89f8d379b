/*
 * Lets JavaScript in a React Native app store, read and delete collected goods, fresh goods and
 * group records in local Realm databases. Each bridge method opens a Realm for the given database
 * name through RealmHelper and picks a model class from the table name. It then runs one write,
 * query or delete and, in its finally block, cancels any open transaction and closes that Realm.
 * query and deleteItem turn a JSON list of conditions into a RealmQuery by applying the entries in
 * order. write and query are synchronized on the module instance, so neither runs while the other
 * is in progress; delete and deleteItem are not synchronized.
 */
package com.priberix.partner.framework.page.rn.realm;

import com.priberix.gacommon.log.GALog;
import com.priberix.partner.framework.model.realmbean.GoodsCollectionFreshGoods;
import com.priberix.partner.framework.model.realmbean.GoodsCollectionGather;
import com.priberix.partner.framework.model.realmbean.GoodsCollectionGoods;
import com.priberix.partner.framework.util.GsonTypeAdatapter;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodsCollectionRNRealmModule extends ReactContextBaseJavaModule {

    private static final String GoodsTableName = "Goods";//存放普通商品信息表名
    private static final String FreshGoodsTableName = "FreshGoods";//存放生鲜商品信息表名
    private static final String GatherTableName = "Gather";//存放群信息表名
    /**
     * Passed with the database name to RealmHelper on every call, so every database this module
     * opens is requested with this same value.
     */
    public long realmTableVersion = 2;

    GALog log = new GALog(GoodsCollectionRNRealmModule.class);


    public GoodsCollectionRNRealmModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, not under the class name, so renaming it
        // breaks every JavaScript caller.
        return "RealmModule";
    }

    /** The bridge calls this once it starts; Realm needs its context before RealmHelper builds a configuration. */
    @Override
    public void initialize() {
        super.initialize();
        Realm.init(getReactApplicationContext());
    }

    /**
     * 插入数据库
     */
    @ReactMethod
    public synchronized void write(String databaseName, final String tableName, final String data, Promise promise) {

        // Upserts a JSON payload into one of three tables and resolves the promise with true or
        // false instead of rejecting it.
        log.debug("insert 数据：" + data + ",线程：" + Thread.currentThread().getName());
        // Opened outside the try, so a failure here escapes before the promise is settled and
        // there is no Realm to close.
        final Realm realm = RealmHelper.getRealmInstance(databaseName, realmTableVersion);
        log.debug("insert realm实例：" + realm);
        try {
            // The table name is matched exactly; an unknown name writes nothing, yet execution
            // still reaches the resolve(true) below.
            if (tableName.equals(GoodsTableName)) {
                Realm.Transaction writeRealmTransaction = new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        log.debug("realm is in transaction " + realm.isInTransaction());
                        // Realm reads the data as a JSON array of objects and updates objects
                        // whose primary key already exists; the rest are inserted as new records.
                        realm.createOrUpdateAllFromJson(GoodsCollectionGoods.class, data);
                    }
                };
                // executeTransaction commits when execute returns; if execute throws, Realm
                // cancels the transaction and rethrows, so the catch below receives the error.
                realm.executeTransaction(writeRealmTransaction);
            } else if (tableName.equals(FreshGoodsTableName)) {
                Realm.Transaction writeRealmTransaction = new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        log.debug("realm is in transaction " + realm.isInTransaction());
                        realm.createOrUpdateAllFromJson(GoodsCollectionFreshGoods.class, data);
                    }
                };
                realm.executeTransaction(writeRealmTransaction);
            } else if (tableName.equals(GatherTableName)) {
                Realm.Transaction writeRealmTransaction = new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        log.debug("realm is in transaction " + realm.isInTransaction());
                        realm.createOrUpdateAllFromJson(GoodsCollectionGather.class, data);
                    }
                };
                realm.executeTransaction(writeRealmTransaction);
            }
            log.debug("insert 数据成功："+tableName);
            promise.resolve(true);
        } catch (Exception e) {
            log.error("insert 数据失败：" + e.getMessage());
            // Failures are reported as a false result rather than a rejection, so JavaScript
            // callers must check the boolean.
            promise.resolve(false);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            // Like the other methods, this Realm instance is left out of a transaction here and
            // then closed.
            log.debug("insert 关闭数据库：" + databaseName);
            // Running after both success and failure, this leaves the Realm out of any transaction
            // before closing it, so no open write transaction outlives the call.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }


    /**
     * 查询方法
     */
    @ReactMethod
    public synchronized void query(String databaseName, String tableName, String whereJson, final Promise promise) {

        // Returns the matching rows of one table as a JSON string of maps, each map built by the
        // model's toMap.
        log.debug("query :" + tableName + ",whereJson : " + whereJson + ",线程：" + Thread.currentThread().getName());

        Realm realmInstance = null;
        try {
            // Obtained inside the try, unlike in write, so an opening failure becomes a rejection;
            // this is why the finally block checks for null.
            realmInstance = RealmHelper.getRealmInstance(databaseName, realmTableVersion);
            log.debug("query realm实例：" + realmInstance);
            // Gson is built with GsonTypeAdatapter.FACTORY, which decides which Java type each
            // condition value takes, and the "=" branch below dispatches on that type.
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(GsonTypeAdatapter.FACTORY).create();
            Type type = new TypeToken<List<Where>>() {}.getType();
            List<Where> where = gson.fromJson(whereJson, type);
            // A null parse result, as with a null whereJson, is replaced by an empty list, so the
            // query then matches every row of the table.
            if (where == null) {
                where = new ArrayList<Where>();
            }
            Class model = null;
            if (GoodsTableName.equals(tableName)) {
                model = GoodsCollectionGoods.class;
            } else if (FreshGoodsTableName.equals(tableName)) {
                model = GoodsCollectionFreshGoods.class;
            } else if (GatherTableName.equals(tableName)) {
                model = GoodsCollectionGather.class;
            } else {
                // For an unknown table name the method returns without resolving or rejecting, so
                // the JavaScript promise is never settled.
                return;
            }
            RealmQuery realmQuery = realmInstance.where(model);
            // Conditions apply in list order; for example, an "=" entry on key a, then "or", then
            // a ">" entry on key b builds equalTo(a, …).or().greaterThan(b, …).
            for (Where item : where) {
                // A flag that matches no case is skipped, and so is a value whose type matches no
                // branch, so such an entry leaves the query unchanged.
                switch (item.flag) {
                    case "=":
                        // The cast follows the value's runtime type, so the value must have the
                        // type the Realm field expects for the comparison to be accepted.
                        if (item.value instanceof Boolean) {
                            realmQuery.equalTo(item.key, (boolean) item.value);
                        } else if (item.value instanceof Integer) {
                            realmQuery.equalTo(item.key, (int) item.value);
                        } else if (item.value instanceof Long) {
                            realmQuery.equalTo(item.key, (long) item.value);
                        } else if (item.value instanceof Double) {
                            realmQuery.equalTo(item.key, (double) item.value);
                        } else if (item.value instanceof Float) {
                            realmQuery.equalTo(item.key, (float) item.value);
                        } else if (item.value instanceof String) {
                            realmQuery.equalTo(item.key, (String) item.value);
                        }
                        break;
                    case "and":
                        realmQuery.and();
                        break;
                    case "or":
                        realmQuery.or();
                        break;
                    case ">":
                        // Range comparisons are applied only for Integer values; a Long, Double or
                        // String value here adds no condition.
                        if (item.value instanceof Integer) {
                            realmQuery.greaterThan(item.key, (int) item.value);
                        }
                        break;
                    case "<":
                        if (item.value instanceof Integer) {
                            realmQuery.lessThan(item.key, (int) item.value);
                        }
                        break;
                }
            }
            /**查询*/
            if (GoodsTableName.equals(tableName)) {
                // Results are copied into plain maps while the Realm is still open, because the
                // finally block closes it and the managed objects cannot be read afterwards.
                RealmResults<GoodsCollectionGoods> all = realmQuery.findAll();
                int allSize = all.size();
                final List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
                for (int i = 0; i < allSize; i++) {
                    mList.add(all.get(i).toMap());
                }
                // The promise resolves with a JSON string, not a native array, so JavaScript has
                // to parse it; no match gives an empty list.
                String jsonResult = new Gson().toJson(mList);
                log.debug("query Goods result：" + jsonResult);
                promise.resolve(jsonResult);
            } else if (FreshGoodsTableName.equals(tableName)) {
                RealmResults<GoodsCollectionFreshGoods> all = realmQuery.findAll();
                int allSize = all.size();
                final List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
                for (int i = 0; i < allSize; i++) {
                    mList.add(all.get(i).toMap());
                }
                String jsonResult = new Gson().toJson(mList);
                log.debug("query FreshGoods result：" + jsonResult);
                promise.resolve(jsonResult);
            } else if (GatherTableName.equals(tableName)) {
                RealmResults<GoodsCollectionGather> all = realmQuery.findAll();
                int allSize = all.size();
                // Gather rows are copied into Object-valued maps, while the two goods tables use
                // String-valued maps.
                final List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < allSize; i++) {
                    mList.add(all.get(i).toMap());
                }
                String jsonResult = new Gson().toJson(mList);
                log.debug("query Gather result：" + jsonResult);
                promise.resolve(jsonResult);
            }

        } catch (Exception e) {
            log.error("query fail：" + e.getMessage());
            // Rejects with the exception's cause rather than the exception itself.
            promise.reject(e.getCause());
        } finally {
            if (realmInstance != null) {
                if (realmInstance.isInTransaction()) {
                    realmInstance.cancelTransaction();
                }
                if (!realmInstance.isClosed()) {
                    realmInstance.close();
                }
            }
        }
    }

    /**
     * Checks that the string consists only of the digits 0 to 9: "123" gives true, while "12a",
     * "-1" and "1.5" give false because the pattern allows no sign or decimal point.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 删除
     */
    @ReactMethod
    public void delete(String databaseName) {
        // Removes every object of every model class from the named database in one transaction;
        // the caller gets no promise and no result.
        log.debug("delete database：" + databaseName + ",线程：" + Thread.currentThread().getName());
        final Realm realm = RealmHelper.getRealmInstance(databaseName, realmTableVersion);
        log.debug("delete realm实例：" + realm);
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // deleteAll clears all tables in this Realm, not just one table, so this
                    // empties all three tables of the database.
                    realm.deleteAll();
                }
            });
        } catch (Exception e) {
            // Errors are only logged; because this method takes no promise, JavaScript cannot tell
            // success from failure.
            log.error("delete database fail：" + e.getMessage());
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }

    /**
     * 删除单个item
     */
    @ReactMethod
    public void deleteItem(String databaseName,String tableName,String whereJson) {

        // Deletes the rows of one table that match the JSON conditions; like delete, it returns
        // nothing to the caller.
        log.debug("delete item :"+tableName+",whereJson : "+whereJson+",线程："+Thread.currentThread().getName());
        final Realm realm = RealmHelper.getRealmInstance(databaseName, realmTableVersion);
        try {

            Gson gson = new GsonBuilder().registerTypeAdapterFactory(GsonTypeAdatapter.FACTORY).create();
            Type type = new TypeToken<List<Where>>() {}.getType();
            List<Where> where = gson.fromJson(whereJson, type);
            Class model = null;
            // Only the Goods and Gather tables are matched; any other name, FreshGoods included,
            // returns before anything is deleted.
            if (GoodsTableName.equals(tableName)) {
                model  = GoodsCollectionGoods.class;
            } else  if (GatherTableName.equals(tableName)) {
                model  = GoodsCollectionGather.class;
            } else {
                return;
            }
            // Declared final so the anonymous transaction below can use the query built here; the
            // same in-order condition rules as in query apply.
            final RealmQuery finalRealmQuery = realm.where(model);
            for (Where item:
                    where) {
                switch (item.flag) {
                    case "=":
                        if (item.value instanceof Boolean) {
                            finalRealmQuery.equalTo(item.key, (boolean) item.value);
                        } else if (item.value instanceof Integer) {
                            finalRealmQuery.equalTo(item.key, (int) item.value);
                        } else if (item.value instanceof Long) {
                            finalRealmQuery.equalTo(item.key, (long) item.value);
                        } else if (item.value instanceof Double) {
                            finalRealmQuery.equalTo(item.key, (double) item.value);
                        } else if (item.value instanceof Float) {
                            finalRealmQuery.equalTo(item.key, (float) item.value);
                        } else if (item.value instanceof String) {
                            finalRealmQuery.equalTo(item.key, (String) item.value);
                        }

                        break;
                    case "and":
                        finalRealmQuery.and();
                        break;
                    case "or":
                        finalRealmQuery.or();
                        break;
                    case ">":
                        if (item.value instanceof Integer) {
                            finalRealmQuery.greaterThan(item.key, (int) item.value);
                        }
                        break;
                    case "<":
                        if (item.value instanceof Integer) {
                            finalRealmQuery.lessThan(item.key, (int) item.value);
                        }
                        break;
                }
            }

            // Finding and deleting happen inside one transaction, so rows cannot change between
            // finding and removing them, and deleteAllFromRealm is called while a transaction is
            // open.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    log.debug("realm is in transaction "+realm.isInTransaction());
                    RealmResults all = finalRealmQuery.findAll();
                    // deleteAllFromRealm returns false when the results were already empty, so a
                    // false here means no row matched the conditions.
                    boolean flag = all.deleteAllFromRealm();
                    log.debug("delete item in Goods："+flag);

                }
            });

        } catch (Exception e) {
            log.error("delete fail："+e.getMessage());
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }

}
