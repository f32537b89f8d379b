/*
 * Follows a push message from the push intent service to a posted notification, and from that
 * notification's tap intent to the pages MainActivity opens. setUp stores what a login leaves
 * behind, privacy consent and a signed-in user, grants permissions on the shadow application, and
 * points the server at a loopback port. The test receives a payload whose extras.actionUrl names
 * OSPermissionList, takes the Intent saved in the first notification's contentIntent, and starts
 * MainActivity with it. It then checks that OSPermissionList is on top with OSHomePage directly
 * below. tearDown undoes the stored consent, user, Activity and server host.
 */
package com.priberix.partner.framework.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.platform.page.home.OSHomePage;
import com.priberix.partner.platform.page.permission.OSPermissionList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** A tap on a push notification starts MainActivity, which opens the message's actionUrl over home. */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // No server answers: the page the push names opens whatever home's own requests get.
        NetMethod.setServerHost("http://127.0.0.1:1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What the app's own login leaves behind: consent and the signed-in user.
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
        // The stored user is the JSON the app reads as a signed-in user.
        GAStorage.getInstance().set("user", "{\"token\":\"t-1\",\"userInfo\":{\"userId\":10001,\"venderId\":1,"
                + "\"userName\":\"张三\",\"phoneNo\":\"13800138000\"}}");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The user and consent are also held in BizInfoManager's instance, so clearing storage
        // alone would carry them into the next test.
        BizInfoManager.Companion.getInstance().userInfoValue(null);
        BizInfoManager.Companion.getInstance().isAgreeValue(false);
        GAStorage.getInstance().remove("app.privacy.agree.status");
        NetMethod.setServerHost(null);
    }

    @Test
    public void tapOnNotificationOpensItsActionUrlOverHome() {
        // Push handling is set up before the service receives the message.
        DMPushManager.initPush();
        // setupService creates the service and runs onCreate before it handles the message.
        GeTuiIntentService service = Robolectric.setupService(GeTuiIntentService.class);
        String payload = "{\"title\":\"权限\",\"content\":\"请检查权限\",\"extras\":{\"actionUrl\":\"app://OSPermissionList\"}}";
        // The payload goes in as UTF-8 bytes; its extras.actionUrl is the page the tap must open.
        service.onReceiveMessageData(service, new GTTransmitMessage("app-id", "task-1", "msg-1",
                payload.getBytes(StandardCharsets.UTF_8), service.getPackageName(), "client-1"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) assumes the received message posted at least one notification.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The saved Intent is the one the notification's PendingIntent wraps, the same Intent a
        // real tap would deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

        // MainActivity starts with the tap's Intent, as the system would start it.
        controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // 2 s of main-looper time lets home open and then the actionUrl page open over it.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        GANavigator navigator = GANavigator.getInstance();
        assertEquals(OSPermissionList.class, navigator.getTopPage().getClass());
        // getTopPage(1) is the page one below the top, so home must sit directly beneath the
        // opened page.
        assertEquals(OSHomePage.class, navigator.getTopPage(1).getClass());
    }
}
