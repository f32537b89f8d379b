package com.priberix.burycode.timing.kit;

/**
 * How long the application's attachBaseContext and onCreate took, in ms.
 */
public class CounterInfo {
    public long attachCost;
    public long createCost;
    public long totalCost;

    @Override
    public String toString() {
        // Prints, for example, CounterInfo{attach=30ms, create=120ms, total=150ms}.
        return "CounterInfo{attach=" + attachCost + "ms, create=" + createCost + "ms, total=" + totalCost + "ms}";
    }
}
