/*
 * Gson adapter for Integer fields. JSON null, "" and "null" read as 0, and a value that cannot be
 * parsed raises a JsonSyntaxException.
 */
package com.priberix.ganetwork.http.Adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Reads a server's empty string or "null" where a number is due as 0; any other non-number is a
 * syntax error.
 */
public class IntegerDefault0Adapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return 0;
        }
        try {
            // getAsString can throw for objects or arrays; ignoring that error lets getAsInt below
            // raise it instead.
            String value = json.getAsString();
            if ("".equals(value) || "null".equals(value)) {
                return 0;
            }
        } catch (Exception ignore) {
        }
        try {
            // A quoted "42" gives 42, while a quoted "12.5" is not an int and becomes a syntax
            // error.
            return json.getAsInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the value back as a plain JSON number.
        return new JsonPrimitive(src);
    }
}
