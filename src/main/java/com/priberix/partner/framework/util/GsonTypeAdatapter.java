package com.priberix.partner.framework.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.priberix.bridge.utils.gsonadapter.GsonAdpaterUtil;

/**
 * Reads values declared as Object keeping their number kind: a whole number becomes Integer (or
 * Long when it does not fit), any other number Double; Gson alone makes every number a Double.
 */
public class GsonTypeAdatapter extends GsonAdpaterUtil.GsonNumberAdapter {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() == Object.class) {
                return (TypeAdapter<T>) new GsonTypeAdatapter();
            }
            return null;
        }
    };

    private GsonTypeAdatapter() {
    }

    @Override
    protected Object whole(long value) {
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return (int) value;
        }
        return value;
    }
}
