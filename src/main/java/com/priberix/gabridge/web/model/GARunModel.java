/*
 * Describes one call by module, service and method name, with its argument array and a callback
 * flag. toString prints all five fields, and params goes through Arrays.toString, so a null array
 * prints as null.
 */
package com.priberix.gabridge.web.model;

import java.util.Arrays;

public class GARunModel {
    public String moduleName;
    public String serviceName;
    public String methodName;
    public Object[] params;
    public boolean isUseCallbackParam;//判断是否使用Callback作为最后一个参数，true 添加callback参数

    @Override
    public String toString() {
        return "GARunModel{" +
                "moduleName='" + moduleName + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", methodName='" + methodName + '\'' +
                ", params=" + Arrays.toString(params) +
                ", isUseCallbackParam=" + isUseCallbackParam +
                '}';
    }
}
