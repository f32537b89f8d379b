/*
 * A plain holder with public fields url, context, backCount and param, carried as the data of a
 * ForwardModel; toString prints all four fields.
 */
package com.priberix.gabridge.web.model;

import java.util.Map;

public class DataModel{
    public String url;
    public Map<String, Object> context;
    public String backCount;
    public String param;

    @Override
    public String toString() {
        return "DataModel{" +
                "url='" + url + '\'' +
                ", context=" + context +
                ", backCount='" + backCount + '\'' +
                ", param='" + param + '\'' +
                '}';
    }
}
