/* Stand-in for the GeTui push SDK (com.igexin.sdk), which is not served: no push connection; messages reach the app only through the service callbacks. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
