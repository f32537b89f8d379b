/*
 * Base for platforms that map a type key to an Option, which turns one request map into a list of
 * models. Subclasses override registerOptions. getOptions copies that map into a HashMap on its
 * first call and reuses it afterwards. The shared Gson serialises nulls, pretty-prints and leaves
 * HTML characters unescaped.
 */
package com.priberix.audio.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Platform<T> {
    /**
     * json解析对象，使用统一的一套规则
     */
    protected Gson gson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private Map<String, Option<? extends T>> options;

    protected Map<String, Option<? extends T>> getOptions() {
        if (options == null) {
            options = new HashMap<>();
            options.putAll(registerOptions());
        }
        return options;
    }

    protected Map<String, Option<? extends T>> registerOptions() {
        return Collections.emptyMap();
    }

    public interface Option<T> {
        List<T> get(Map<String, String> voice);
    }

    public enum PType {
        PLAY,
        RECORD
    }
}
