package com.priberix.outergopos.net.request;

import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Subclasses are turned into a parameter map by reflection over their own declared fields, each
 * read through its public getter.
 */
public abstract class BaseRequest {

    private HashMap<String, String> parameter = new HashMap<String, String>();

    /**
     * Builds the getter name from the field name, e.g. "wareInputsStr" gives "getWareInputsStr".
     * Any failure, such as a missing getter, is logged and yields null.
     */
    private Object getFieldValueByName(String fieldName, Object o) {
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter);
            return method.invoke(o);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only fields declared on the concrete subclass are read, transient ones left out. A field whose
     * getter returns a non-String value fails the cast. Null or empty values are left out of the map.
     */
    private void getValues() {
        parameter.clear();
        Field[] fields = getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (Modifier.isTransient(fields[i].getModifiers())) {
                continue;
            }
            String value = (String) getFieldValueByName(fields[i].getName(), this);
            if (!TextUtils.isEmpty(value)) {
                parameter.put(fields[i].getName(), value);
            }
        }
    }

    /**
     * The map is rebuilt on every call, and the same map instance is returned each time.
     */
    public HashMap<String, String> getParameters() {
        getValues();
        return parameter;
    }

}
