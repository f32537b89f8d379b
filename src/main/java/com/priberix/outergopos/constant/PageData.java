/*
 * Serializable wrapper around a string-keyed HashMap. put replaces any value under the same key,
 * and get returns null for absent keys.
 */
package com.priberix.outergopos.constant;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * description: 可用于跨界面的数据传递
 */
public class PageData implements Serializable{
    Map<String, Object> map = new HashMap<>();

    public Object get(String key){
        return map.get(key);
    }

    /**
     * Returns the live map, raw-typed, so changes made through it alter this object.
     */
    public Map getPageData(){
        return map;
    }

    public void put(String key, Object object){
        map.put(key, object);
    }
}
