/*
 * Empty subclass of the push SDK's PushService; all its behavior is inherited.
 */
package com.priberix.partner.framework.push;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService{
}
