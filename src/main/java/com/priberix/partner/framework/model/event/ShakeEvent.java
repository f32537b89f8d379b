/*
 * Field-less event extending BaseEvent; only its type carries meaning.
 */
package com.priberix.partner.framework.model.event;

public class ShakeEvent extends BaseEvent {

    public ShakeEvent() {
    }

}
