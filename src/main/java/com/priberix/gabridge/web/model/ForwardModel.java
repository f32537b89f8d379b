/*
 * Pairs a handler name with its DataModel payload; toString prints both, with data formatted by
 * DataModel.toString.
 */
package com.priberix.gabridge.web.model;

public class ForwardModel{
    public String handlerName;
    public DataModel data;

    @Override
    public String toString() {
        return " ForwardModel: "+
                "handlerName = " + handlerName + ' ' +
                ",data :" + data;
    }
}
