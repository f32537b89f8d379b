/*
 * Wraps one shared Gson instance, plus org.json, to convert between JSON strings and objects, and
 * reads JSON text from the app's assets. Parse and serialize failures are caught, handed to
 * CollectionTryCatchInfo.collectCatchException and printed, and the caller gets null instead of an
 * exception. json2Map relies on isValidateJson to accept only JSON objects before it iterates
 * their keys.
 */
package com.priberix.gacommon.util;

import android.content.Context;
import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {
    private static final Gson sGson = new GsonBuilder().create();

    public static <T> T fromJson(String json, Class<T> t) {
        try {
            // Returns null when the JSON is malformed or does not fit the class.
            return sGson.fromJson(json, t);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This overload takes a Type, such as one from a Gson TypeToken, for generic targets like
     * lists.
     */
    public static <T> T fromJson(String json, Type t) {
        try {
            return sGson.fromJson(json, t);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static String getJsonStrigByAssetsFile(Context mContext, String fileName) {
        StringBuilder sb = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader reader;
        try {
            // Lines are appended without their line breaks, so the result is the file joined into
            // one line and then trimmed. A missing asset or a read error yields an empty string.
            inputStreamReader = new InputStreamReader(mContext.getAssets().open(fileName));
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            sb.delete(0, sb.length());
        } catch (Throwable th) {
            CollectionTryCatchInfo.collectCatchException(th);
            throw th;
        } finally {
            // Closing the reader also closes the asset stream it wraps.
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString().trim();
    }

    public static boolean isValidateJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JsonElement je = new JsonParser().parse(jsonStr);
                // True only for a top-level JSON object; arrays, primitives, and null or empty
                // input all give false.
                return je != null && je.isJsonObject();
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * json数据转成map
     *
     * @param data json数据
     * @return map数据
     */
    public static HashMap<String, Object> json2Map(String data) {
        HashMap<String, Object> extensions = new HashMap<>();
        if (GsonUtils.isValidateJson(data)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != jsonObject) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Every value is stored in its string form, so nested objects and arrays
                    // become their JSON text and numbers become strings. A key whose value cannot
                    // be read stays mapped to an empty string, and input that is not a JSON object
                    // yields an empty map.
                    String value = "";
                    try {
                        value = jsonObject.getString(key);
                    } catch (JSONException e) {
                        CollectionTryCatchInfo.collectCatchException(e);
                        e.printStackTrace();
                    }
                    extensions.put(key, value);
                }
            }
        }
        return extensions;
    }

    public static String toJson(Object object) {
        try {
            // Null if serialization throws.
            return sGson.toJson(object);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return null;
    }
}
