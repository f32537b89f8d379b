package com.priberix.bridge;

import com.priberix.bridge.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a failure of a bridge call into the error answer the page receives:
 * {"error":{"code":code,"message":message}}.
 */
public class ExcepExecutor {

    public static class Excep extends RuntimeException {
        /**
         * One shared instance. Its stack trace is the one captured when the class loaded.
         */
        public static final Excep METHOD_NOT_EXIST = new Excep("method not exist");

        public Excep(String message) {
            super(message);
        }
    }

    public static String execute(String code, Throwable e) {
        // A reflective call wraps the module's own exception; the page gets the module's message.
        Throwable cause = e instanceof java.lang.reflect.InvocationTargetException && e.getCause() != null ? e.getCause() : e;
        Map<String, String> error = new HashMap<>();
        error.put("code", code);
        // A null message falls back to toString, so the page still gets the exception class name.
        error.put("message", cause.getMessage() != null ? cause.getMessage() : cause.toString());
        Map<String, Object> result = new HashMap<>();
        result.put("error", error);
        // Code "1000" with message "bad" gives {"error":{"code":"1000","message":"bad"}}. The code
        // is written as a string.
        return GsonUtils.g.toJson(result);
    }

    public static void execute(IBridgeCallback.IResult result, String code, Throwable e) {
        result.onResult(execute(code, e));
    }
}
