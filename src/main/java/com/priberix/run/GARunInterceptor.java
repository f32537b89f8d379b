/*
 * Per-module hook GARun consults before dispatch; null or isIntercept false lets dispatch proceed.
 */
package com.priberix.run;

public interface GARunInterceptor {
    GARunInterceptResult handleIntercept(final String service, final String method, final Object[] paramsValues);
}
