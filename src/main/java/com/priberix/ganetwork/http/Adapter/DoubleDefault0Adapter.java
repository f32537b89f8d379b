/*
 * Gson adapter for Double fields. JSON null, "" and "null" become 0, numbers and numeric strings
 * are parsed, and anything that fails to parse raises a JsonSyntaxException.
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
public class DoubleDefault0Adapter implements JsonSerializer<Double>, JsonDeserializer<Double> {

    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return 0d;
        }
        try {
            // getAsString can throw for objects or arrays; the error is ignored so that
            // getAsDouble below decides.
            String value = json.getAsString();
            if ("".equals(value) || "null".equals(value)) {
                return 0d;
            }
        } catch (Exception ignore) {
        }
        try {
            // A quoted "12.5" parses to 12.5, while "abc" throws NumberFormatException.
            return json.getAsDouble();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the value back as a plain JSON number.
        return new JsonPrimitive(src);
    }
}
