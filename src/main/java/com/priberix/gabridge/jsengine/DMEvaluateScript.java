/*
 * Contract for running a script string and getting its string result.
 */
package com.priberix.gabridge.jsengine;

public interface DMEvaluateScript {
    String evaluateScript(String scriptString);
}
