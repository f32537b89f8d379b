/*
 * Interceptor answer; isIntercept true makes GARun return result as JSON instead of dispatching.
 */
package com.priberix.run;

public class GARunInterceptResult {
    public boolean isIntercept;
    public Object result;

    public GARunInterceptResult(boolean isIntercept, Object result) {
        this.isIntercept = isIntercept;
        this.result = result;
    }
}
