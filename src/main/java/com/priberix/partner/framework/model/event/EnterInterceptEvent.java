/*
 * Event extending BaseEvent with one public boolean, isInterceptEnter, set by the constructor.
 */
package com.priberix.partner.framework.model.event;

public class EnterInterceptEvent extends BaseEvent {

    public EnterInterceptEvent(boolean isInterceptEnter) {
        this.isInterceptEnter = isInterceptEnter;
    }

    public boolean isInterceptEnter;

}
