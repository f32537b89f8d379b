/*
 * Event object that carries a single error message string, set by its constructor.
 */
package com.priberix.partner.framework.business.event;

import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;

public class TokenOutEvent extends GAWatchTowerBaseEvent {


    public String errMsg;

    public TokenOutEvent(String errMsg) {

        this.errMsg = errMsg;
    }

}
