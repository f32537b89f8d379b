/*
 * A Gson TypeAdapter that parses any JSON value into plain Java values. Arrays become ArrayList
 * and objects become LinkedTreeMap; strings, booleans and null keep their kind. Numbers become
 * Long when whole and Double otherwise. read recurses for each nested element, and write hands
 * non-null values to a default Gson by their runtime class.
 */
package com.priberix.bridge.utils.gsonadapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonAdpaterUtil {

    /**
     * Reads JSON into maps and lists keeping whole numbers whole (Long) instead of Gson's Double,
     * so an id or count a page sends reaches a module as it was written.
     */
    public static class GsonNumberAdapter extends TypeAdapter<Object> {
        private static final Gson PLAIN = new Gson();

        @Override
        public Object read(JsonReader in) throws IOException {
            // peek does not consume the token, so each branch reads it itself.
            JsonToken token = in.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(read(in));
                    }
                    in.endArray();
                    return list;
                case BEGIN_OBJECT:
                    // LinkedTreeMap keeps insertion order, so keys stay in JSON order; a repeated
                    // key keeps its last value.
                    Map<String, Object> map = new LinkedTreeMap<>();
                    in.beginObject();
                    while (in.hasNext()) {
                        map.put(in.nextName(), read(in));
                    }
                    in.endObject();
                    return map;
                case STRING:
                    return in.nextString();
                case NUMBER:
                    // nextString returns a number token's literal text, so its form can be checked
                    // before a type is chosen.
                    String number = in.nextString();
                    // A decimal point or exponent forces Double: "3" becomes Long 3, but "3.0" and
                    // "1e2" become Double 3.0 and 100.0.
                    if (number.contains(".") || number.contains("e") || number.contains("E")) {
                        return Double.parseDouble(number);
                    }
                    // A whole number beyond the long range, e.g. 9223372036854775808, fails
                    // parseLong and falls back to a Double, losing exact digits.
                    try {
                        return whole(Long.parseLong(number));
                    } catch (NumberFormatException e) {
                        return Double.parseDouble(number);
                    }
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    // Other tokens, such as END_DOCUMENT, mean read was called where no value
                    // starts.
                    throw new IllegalStateException("unexpected token " + token);
            }
        }

        /** The kind a whole number is read as. */
        protected Object whole(long value) {
            // Subclasses can override this to box whole numbers as another type; the default
            // returns the long boxed as Long.
            return value;
        }

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // Passing the runtime class makes the default Gson write the value's actual type
                // rather than treating it as a bare Object.
                PLAIN.toJson(value, value.getClass(), out);
            }
        }
    }
}
