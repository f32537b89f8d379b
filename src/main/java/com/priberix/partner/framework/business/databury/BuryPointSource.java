/*
 * Carries the tdc, read from local storage at construction, and the tpc.
 */
package com.priberix.partner.framework.business.databury;

public class BuryPointSource {
    public String tdc = BuryPointUtil.getLocalTdc();
    public String tpc;
}
