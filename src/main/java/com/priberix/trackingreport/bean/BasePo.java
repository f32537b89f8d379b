/*
 * Response bean that RequestListenerHolder fills with Gson from response JSON.
 */
package com.priberix.trackingreport.bean;

public class BasePo {
    
    public String code;
    public String result;

}
