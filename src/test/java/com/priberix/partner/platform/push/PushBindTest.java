package com.priberix.partner.platform.push;

import static org.junit.Assert.assertEquals;

import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.push.DMPushManager;

import org.junit.Test;

/** Home starts GeTui; the client id GeTui hands the app is bound on the push server as the signed-in user's alias. */
public class PushBindTest extends AppTestCase {

    private static String clientId() {
        return GAStorage.getInstance().get(DMPushManager.PUSH_CLIENT_ID);
    }

    @Test
    public void homeBindsTheClientIdGeTuiHandsTheApp() throws Exception {
        loggedIn();
        // Both the client id and its alias arrive asynchronously, so this waits until GeTui has
        // stored an id and the push server holds an alias for it.
        waitFor("the bind", () -> clientId() != null && backend.pushAlias(clientId()) != null);
        assertEquals("10001", backend.pushAlias(clientId()));
    }
}
