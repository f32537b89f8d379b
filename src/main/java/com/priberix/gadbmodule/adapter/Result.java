/*
 * A mutable result holder with an error code, message, success flag and rows from a query. Each
 * setter returns this, so several fields can be filled in one chained expression. toString prints
 * an empty string in place of queryData when no rows are set, so the output never shows the word
 * null for that field.
 */
package com.priberix.gadbmodule.adapter;

import java.util.List;
import java.util.Map;

public class Result
{
    public int code; //错误码
    public String message; //提示信息
    public boolean dataStatus; //操作状态
    public List<Map<String, Object>> queryData; //查询到的数据

    public Result setCode(int code)
    {
        this.code = code;
        return this;
    }

    public Result setDataStatus(boolean dataStatus)
    {
        this.dataStatus = dataStatus;
        return this;
    }

    public Result setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public Result setQueryData(List<Map<String, Object>> queryData)
    {
        this.queryData = queryData;
        return this;
    }

    @Override
    public String toString()
    {
        return "Result{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", dataStatus=" + dataStatus +
                ", queryData=" + (queryData != null ? queryData.toString() : "") +
                '}';
    }
}
