/*
 * Callback that receives a single result passed as Object.
 */
package com.priberix.run;

public interface IResult {
    void result(Object obj);
}
