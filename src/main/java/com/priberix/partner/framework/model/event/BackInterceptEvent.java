/*
 * Event extending BaseEvent with one public boolean, isInterceptBack, set by the constructor.
 */
package com.priberix.partner.framework.model.event;

public class BackInterceptEvent extends BaseEvent {

    public BackInterceptEvent(boolean isInterceptBack) {
        this.isInterceptBack = isInterceptBack;
    }

    public boolean isInterceptBack;

}
