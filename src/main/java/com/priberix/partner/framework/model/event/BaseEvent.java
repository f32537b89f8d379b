/*
 * Empty supertype for events; it adds no fields or behaviour.
 */
package com.priberix.partner.framework.model.event;

public class BaseEvent {
}
