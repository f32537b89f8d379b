/*
 * Declares the database contract: opening with a version list and closing, running raw SQL
 * statements and queries, and inserting, inserting-or-replacing, deleting, updating and querying
 * records described by model objects. Query methods return rows as maps keyed by column name, and
 * the data methods declare DBException.
 */
package com.priberix.gadbmodule.adapter;

import com.priberix.gadbmodule.rulesmodel.AddModel;
import com.priberix.gadbmodule.rulesmodel.DeleteModel;
import com.priberix.gadbmodule.rulesmodel.QueryModel;
import com.priberix.gadbmodule.rulesmodel.UpdateModel;
import com.priberix.gadbmodule.rulesmodel.VersionModel;
import com.priberix.gadbmodule.util.DBException;

import java.util.List;
import java.util.Map;

/**
 * desc   : DB数据库统一接口
 */
public interface DBAction {

	// 打开数据库
	boolean openDatabase(String dbName, List<VersionModel> VersionModels);

	// 结束数据库操作
	boolean closeDatabase();

	boolean handleSQL(String execSQL) throws DBException;

	List<Map<String, Object>> handleQuerySQL(String querySQL) throws DBException;

	List<Long> addRecord(AddModel addModel) throws DBException;

	List<Long> addRecordOrReplace(AddModel addModel) throws DBException;

	int deleteRecord(DeleteModel deleteModel) throws DBException;

	int updateRecord(UpdateModel updateModel) throws DBException;

	List<Map<String, Object>> queryRecord(QueryModel queryModel) throws DBException;

}
