/*
 * Calls CommonRNModule methods one at a time, as a React Native bundle would, through the RnBridge
 * test helper. It checks the Android side effects they leave: window attributes, started intents,
 * notifications, shortcuts, toasts and storage. JsCall records the arguments a callback is called
 * with, and in its promise form what the promise settles with, so assertions read args[0] and
 * args[1]. Values put into GAStorage are removed before the assertions run, so a failing assertion
 * does not leave them for the next test. Work that reaches the window is checked only after
 * bridge.idle().
 */
package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.page.rn.bundleshare.RnModuleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** "CommonRNModule": the app's services a bundle calls, each as the bundle calls it. */
@RunWith(RobolectricTestRunner.class)
public class CommonRNModuleTest {
    /**
     * Built afresh in setUp for each test and closed in tearDown.
     */
    private RnBridge bridge;
    /**
     * Obtained from the bridge by its React module name.
     */
    private CommonRNModule common;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bridge = new RnBridge();
        common = bridge.module("CommonRNModule");
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    @Test
    public void getHeaderCarriesTokenAndSource() {
        GAStorage.getInstance().set("user", "{\"token\":\"tk-81\"}");
        JsCall header = new JsCall();
        // The callback gets the error first and the result second; here the error is null and the
        // result is a map.
        common.getHeader(header);
        GAStorage.getInstance().remove("user");
        assertNull(header.args[0]);
        ReadableMap map = (ReadableMap) header.args[1];
        assertEquals("tk-81", map.getString("token"));
        assertEquals("rn", map.getString("OSRequestFrom"));
        assertEquals("ANDROID", map.getString("platform"));
    }

    @Test
    public void screenBrightness() {
        // A system brightness of 102 out of 255 is answered as the ratio 0.4, as a string.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        JsCall bright = new JsCall();
        common.getScreenBright(bright);
        assertEquals("0.4", bright.args[1]);

        // The window attribute is read only after idling the bridge, so the change has been
        // applied.
        common.changeScreenBright("1");
        bridge.idle();
        assertEquals(1f, bridge.app.get().getWindow().getAttributes().screenBrightness, 0f);
        common.changeScreenBright("0");    // back to the system's brightness
        bridge.idle();
        // -1 equals WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE.
        assertEquals(-1f, bridge.app.get().getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void cameraPermissionAsked() {
        // Camera is granted and microphone denied, so the camera-only check answers "1" and the
        // camera-and-microphone check answers "0".
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        JsCall camera = new JsCall();
        common.getCanUseCamera(0, camera);
        assertArrayEquals(new Object[]{null, "1"}, camera.args);
        JsCall cameraAndMicrophone = new JsCall();
        common.getUseCameraDetermined(0, cameraAndMicrophone);
        assertArrayEquals(new Object[]{null, "0"}, cameraAndMicrophone.args);
    }

    @Test
    public void openUrlInBrowser() {
        common.openURL("https://help.retail.example/faq", 0);
        // The URL goes out as a view intent started from the application.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://help.retail.example/faq", opened.getDataString());
    }

    @Test
    public void sendMessagesToPagesMatchingTheUrls() {
        // The helper page records each message it receives as an event name and a payload.
        RnBridge.MessagePage page = bridge.openMessagePage();
        WritableMap message = Arguments.createMap();
        message.putInt("count", 3);
        WritableArray others = Arguments.createArray();
        others.pushString("rn://messageCenter");
        common.sendMessages(others, message, "taskMsgRefresh");
        assertTrue(page.messages.isEmpty());

        WritableArray mine = Arguments.createArray();
        mine.pushString("app://MessagePage");
        common.sendMessages(mine, message, "taskMsgRefresh");
        assertEquals("taskMsgRefresh", page.messages.get(0)[0]);
        assertEquals(3, ((ReadableMap) page.messages.get(0)[1]).getInt("count"));
    }

    @Test
    public void localFiles() throws Exception {
        // The file sits under the app's custom directory at the same relative path later passed to
        // getDocumentCustomLocalPath.
        File doc = new File(ResourcePath.getCustomDirPath(app), "labels/price.pdf");
        doc.getParentFile().mkdirs();
        new FileWriter(doc).append("%PDF").close();

        JsCall exists = JsCall.promise();
        // The promise resolves with true for the file, and with false for a path that does not
        // exist.
        common.checkFileExists(doc.getAbsolutePath(), exists.asPromise());
        assertEquals(true, exists.args[0]);
        JsCall missing = JsCall.promise();
        common.checkFileExists(doc.getAbsolutePath() + ".bak", missing.asPromise());
        assertEquals(false, missing.args[0]);

        JsCall path = JsCall.promise();
        common.getDocumentCustomLocalPath("labels/price.pdf", path.asPromise());
        ReadableArray answer = (ReadableArray) path.args[0];
        assertTrue(answer.isNull(0));
        assertEquals("file://" + doc.getAbsolutePath(), answer.getString(1));
    }

    @Test
    public void localNotification() {
        JsCall shown = JsCall.promise();
        // The notification is given as JSON with a title and content; the promise resolves with
        // true.
        common.showNotification("{\"title\":\"补货提醒\",\"content\":\"3号货架缺货\"}", false, false, shown.asPromise());
        assertEquals(true, shown.args[0]);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("补货提醒", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushClientId() {
        GAStorage.getInstance().remove("ge_tui_client_id");
        JsCall none = new JsCall();
        // With no stored client id, the callback's first argument carries the failure message.
        common.GeTuiSdkInitPush(none);
        assertEquals("获取个推ClientId失败", none.args[0]);

        GAStorage.getInstance().set("ge_tui_client_id", "cid-5");
        JsCall got = new JsCall();
        common.GeTuiSdkInitPush(got);
        GAStorage.getInstance().remove("ge_tui_client_id");
        assertArrayEquals(new Object[]{null, "cid-5"}, got.args);
    }

    @Test
    public void logoutDropsCachedBundles() {
        String bundle = "personalcenter/personalcenter.jsbundle";
        // A manager is registered for the bundle first, so there is something for logout to drop.
        RnModuleManager.INSTANCE.createNewManager(bridge.app.get(), bundle, builder -> {
            builder.setJSBundleFile(new File(app.getFilesDir(), bundle).getPath());
            builder.setUseDeveloperSupport(false);
            return builder.build();
        });
        common.logout();
        // The manager is checked only after idling, so logout's cleanup has run.
        bridge.idle();
        assertNull(RnModuleManager.INSTANCE.checkManagerLoaded(bundle, false));
    }

    @Test
    public void addToDesktop() {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Pinning is reported as supported so that the shortcut request can go through.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        WritableMap dms = Arguments.createMap();
        dms.putString("type", "1");
        dms.putString("title", "门店管家");
        // Type "1" with a title pins a shortcut labelled with that title and shows a dialog.
        common.addToDesktop(dms);
        assertEquals("门店管家", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A map without a type is refused with a toast.
        common.addToDesktop(Arguments.createMap());
        assertEquals("add false , type is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardPansOrResizesThePage() {
        common.setIQKeyboardManager(true, false);
        bridge.idle();
        int mode = bridge.app.get().getWindow().getAttributes().softInputMode;
        // softInputMode also holds state bits, so only the adjust part is compared: pan for true,
        // resize for false.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        common.setIQKeyboardManager(false, false);
        bridge.idle();
        mode = bridge.app.get().getWindow().getAttributes().softInputMode;
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }
}
