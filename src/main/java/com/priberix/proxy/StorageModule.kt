/*
 * Bridges string key-value storage in GAStorage to JavaScript through get, set and remove calls.
 * Each has an async form that reports through the bridge result and a sync form that returns
 * directly. The async forms check, in order, for an empty argument (6001), invalid JSON (6002) and
 * a missing or JSON-null field (6003), answering with failed and stopping at the first problem.
 * The sync forms differ: getSync swallows every exception and returns null, removeSync throws with
 * the same messages, and setSync skips the empty and JSON checks, leaving parse errors to
 * propagate.
 */
package com.priberix.proxy

import android.text.TextUtils
import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gastorage.GAStorage
import com.priberix.proxy.utils.JsonUtils
import com.priberix.webview.injector.JsMethod
import com.google.gson.JsonElement
import com.google.gson.JsonParser

@BridgeClass(name = "")
class StorageModule : AuthInjectModel() {
    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    operator fun get(data: String?, bridgeResult: IBridgeCallback.IResult) {
        if (TextUtils.isEmpty(data)) {
            failed(bridgeResult, "6001", "参数不能为空")
            return
        }
        if (!JsonUtils.isValidateJson(data)) {
            failed(bridgeResult, "6002", "参数是无效json")
            return
        }
        // A key given as a number or boolean is still read through asString below, so {"key": 5}
        // reads the entry "5".
        val key: JsonElement? = JsonParser.parseString(data).asJsonObject.get("key")
        if (key == null || key.isJsonNull) {
            // The format call only inserts the field name into the message; set reuses the same
            // text with value inserted instead of key.
            failed(
                bridgeResult,
                "6003",
                String.format("方法参数key:%1\$s不存在", "key")
            )
            return
        }
        val keyString = key.asString
        val value: String = GAStorage.getInstance().get(keyString)
        success(bridgeResult, value)
    }

    @BridgeMethod
    @JsMethod(injectJs = false)
    fun getSync(data: String?): String? {
        // Any failure, including null or non-object input, lands in the catch and yields null, the
        // same result as a missing key.
        try {
            val key: JsonElement? = JsonParser.parseString(data).asJsonObject.get("key")
            if (key != null && !key.isJsonNull) {
                val keyString = key.asString
                return GAStorage.getInstance().get(keyString)
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return null
    }

    override fun isModel(className: String?, method: String?): Boolean {
        val bridgeClass = javaClass.getAnnotation(
            BridgeClass::class.java
        )
        // Matches the JS class name "storage" first. Otherwise the BridgeClass name is compared
        // case-insensitively, but only when it is non-empty and not "empty_name" in any case. If
        // neither applies, the check is left to the parent class.
        return if (className.equals("storage")) true else if (bridgeClass != null && !bridgeClass.name.equals(
                "empty_name",
                ignoreCase = true
            ) && !TextUtils.isEmpty(bridgeClass.name)
        ) className.equals(bridgeClass.name, ignoreCase = true) else super.isModel(
            className,
            method
        )
    }

    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun remove(data: String?, bridgeResult: IBridgeCallback.IResult) {
        if (TextUtils.isEmpty(data)) {
            failed(bridgeResult, "6001", "参数不能为空")
            return
        }
        if (!JsonUtils.isValidateJson(data)) {
            failed(bridgeResult, "6002", "参数是无效json")
            return
        }
        val key: JsonElement? = JsonParser.parseString(data).asJsonObject.get("key")
        if (key == null || key.isJsonNull) {
            failed(
                bridgeResult,
                "6003",
                String.format("方法参数key:%1\$s不存在", "key")
            )
            return
        }
        val keyString = key.asString
        // Success is reported without a value whether or not the key existed, since no existence
        // check is made here.
        GAStorage.getInstance().remove(keyString)
        success(bridgeResult)
    }

    @BridgeMethod
    @JsMethod(injectJs = false)
    fun removeSync(data: String?): Any? {
        if (TextUtils.isEmpty(data)) {
            // Problems surface as thrown exceptions for the bridge caller, unlike remove, which
            // reports them through failed with a code.
            throw Exception("参数不能为空")
        }
        if (!JsonUtils.isValidateJson(data)) {
            throw Exception("参数是无效json")
        }
        val key: JsonElement? = JsonParser.parseString(data).asJsonObject.get("key")
        if (key == null || key.isJsonNull) {
            throw Exception(
                String.format("方法参数key:%1\$s不存在", "key")
            )
        }
        val keyString = key.asString
        GAStorage.getInstance().remove(keyString)
        return null
    }

    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    operator fun set(data: String?, bridgeResult: IBridgeCallback.IResult) {
        if (TextUtils.isEmpty(data)) {
            failed(bridgeResult, "6001", "参数不能为空")
            return
        }
        if (!JsonUtils.isValidateJson(data)) {
            failed(bridgeResult, "6002", "参数是无效json")
            return
        }
        val jsonObject = JsonParser.parseString(data).asJsonObject
        val key: JsonElement? = jsonObject.get("key")
        if (key == null || key.isJsonNull) {
            failed(
                bridgeResult,
                "6003",
                String.format("方法参数key:%1\$s不存在", "key")
            )
            return
        }
        val value: JsonElement? = jsonObject.get("value")
        // Both key and value must be present and non-null; a missing value gives the same 6003
        // code with value named in the message.
        if (value == null || value.isJsonNull) {
            failed(
                bridgeResult,
                "6003",
                String.format("方法参数key:%1\$s不存在", "value")
            )
            return
        }
        val keyString = key.asString
        // asString flattens primitives, so {"key":"a","value":1} stores the string "1" under a.
        val valueString = value.asString
        GAStorage.getInstance().set(keyString, valueString)
        success(bridgeResult)
    }

    @BridgeMethod
    @JsMethod(injectJs = false)
    fun setSync(data: String?): Any? {
        // With no empty or validity check here, null or malformed input fails inside the parsing
        // calls and that exception propagates to the caller.
        val jsonObject = JsonParser.parseString(data).asJsonObject
        val key: JsonElement? = jsonObject.get("key")
        if (key == null || key.isJsonNull) {
            throw Exception(
                String.format("方法参数key:%1\$s不存在", "key")
            )
        }
        val value: JsonElement? = jsonObject.get("value")
        if (value == null || value.isJsonNull) {
            throw Exception(
                String.format("方法参数key:%1\$s不存在", "value")
            )
        }
        val keyString = key.asString
        val valueString = value.asString
        GAStorage.getInstance().set(keyString, valueString)
        return null
    }
}
