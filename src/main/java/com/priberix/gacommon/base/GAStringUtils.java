/*
 * Static string helpers for case, emptiness and number checks, plus JSON conversion between
 * strings and maps; each method works on its own, without shared state.
 */
package com.priberix.gacommon.base;

import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GAStringUtils {
    static GALog logger = new GALog(GAStringUtils.class);
    private static final String TAG =  GAStringUtils.class.getSimpleName();
    /**
     * Upper-cases only the first character, so name gives Name. Null and empty input are returned
     * as they are.
     */
    public static String firstToUpper(String str) {
        if (str == null) {
            return null;
        }
        if (str.length() == 0) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

  /**
   * Text that is only whitespace also counts as empty, so a string of spaces gives true.
   */
  public static boolean isEmpty(String str) {
      return (str == null) || (str.length() == 0) || (str.matches("\\s*"));
  }

  public static boolean isNumber(Object str) {
    // The pattern allows zero digits, so an empty string gives true, while -1 and 1.5 give false.
    // The argument's toString is what gets matched, so a null argument throws.
    Pattern pattern = Pattern.compile("[0-9]*");
    if (pattern.matcher(str.toString()).matches()) {
        return true;
    }
    else{
        return false;
    }
}

  public static boolean isNumeric(String str) {
      // An optional minus sign, one or more digits, and an optional decimal part.
      Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
      // Under this pattern 1. and .5 give false, and a null argument throws.
      if (pattern.matcher(str).matches()) {
          return true;
        }
        else{
            return false;
        }
    }

    /**
     * 将JSON字符串转换为Map, 值均以字符串形式保存
     */
    public static HashMap<String, Object> jsonStrToMap(String jsonStr) {
        // Null or empty text gives null. Each top-level value is stored through getString, so
        // numbers and nested objects become their text; for example {"a":1} maps a to the string
        // 1. On a parse error the map built so far, possibly empty, is returned.
        if(TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        HashMap<String, Object> tmp = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String key = "";
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
                key = (String) iterator.next();
                tmp.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            logger.debug( e.getMessage());

        }

        return tmp;
    }

    public static String mapToJsonStr(Map<String, Object> param) {
        // Null input gives null rather than any Gson output.
        if(param == null){
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(param);
    }

    public static String trim(String s) {
        if (s == null) {
            return null;
        }
        return s.trim();
    }
}
