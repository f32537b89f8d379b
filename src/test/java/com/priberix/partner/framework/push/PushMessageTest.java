/*
 * Sends a pass-through message through GeTuiIntentService.onReceiveMessageData and checks the
 * system notification that results, read from Robolectric's NotificationManager shadow. Each test
 * calls DMPushManager.initPush before it delivers a message. The payload's title and content
 * become the notification text. Its extras object comes back inside the JSON string that the tap
 * intent to MainActivity carries under PushMsg.TAG_EXTRAS. An empty payload must post nothing.
 */
package com.priberix.partner.framework.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.SuperApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = SuperApplication.class)
public class PushMessageTest {

    /**
     * The extras object is expected back nested under an "extras" key in the intent's JSON, with
     * actionUrl unchanged.
     */
    private static final String PAYLOAD = "{\"title\":\"New task\",\"content\":\"Check shelf 3\","
            + "\"extras\":{\"actionUrl\":\"app://OSTaskPage\",\"osModuleType\":3}}";

    /**
     * Every notification posted to the application's NotificationManager so far, listed by
     * Robolectric's shadow.
     */
    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private void receive(String payload) {
        // setupService runs the service's create lifecycle first. The same service is then passed
        // as the context argument, and the payload goes in as UTF-8 bytes tagged with the
        // service's own package name.
        GeTuiIntentService service = Robolectric.setupService(GeTuiIntentService.class);
        service.onReceiveMessageData(service, new GTTransmitMessage("app-id", "task-1", "msg-1",
                payload.getBytes(StandardCharsets.UTF_8), service.getPackageName(), "client-1"));
    }

    @Test
    public void passThroughMessageBecomesNotificationThatOpensItsPage() throws Exception {
        DMPushManager.initPush();
        receive(PAYLOAD);

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("New task", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Check shelf 3", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the PendingIntent, so its target component and extras can be
        // checked.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        JSONObject sent = new JSONObject(open.getStringExtra(PushMsg.TAG_EXTRAS));
        assertEquals("app://OSTaskPage", sent.getJSONObject("extras").getString("actionUrl"));
    }

    @Test
    public void emptyPayloadShowsNothing() {
        DMPushManager.initPush();
        // An empty string gives zero payload bytes; the service must not crash and must post no
        // notification.
        receive("");

        assertTrue(notifications().isEmpty());
    }
}
