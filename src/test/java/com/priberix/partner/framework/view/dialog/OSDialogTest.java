/*
 * Builds OSDialog through OSDBuilder on a plain activity and checks its title, content, button
 * callbacks and default non-cancelable state. It then checks that
 * NotificationCheckHelper.checkNotification shows such a dialog only when the NotificationManager
 * shadow reports notifications off. In that case the right button starts the app notification
 * settings screen.
 */
package com.priberix.partner.framework.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.priberix.partner.framework.R;
import com.priberix.partner.framework.util.NotificationCheckHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shell's confirm dialog, as the login, privacy and permission flows build it, and the
 * notification check that uses it at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OSDialogTest {

    @Test
    public void buttonsRunTheirCallAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One counter per button callback. The callbacks return kotlin.Unit because the builder
        // takes Kotlin function types.
        AtomicInteger left = new AtomicInteger();
        AtomicInteger right = new AtomicInteger();
        OSDialog.OSDBuilder builder = new OSDialog.OSDBuilder();
        builder.setTitle("安全提示");
        builder.setContent("密码即将过期");
        builder.setShowLeft(true);
        builder.setLeftCall(() -> { left.incrementAndGet(); return kotlin.Unit.INSTANCE; });
        builder.setRightCall(() -> { right.incrementAndGet(); return kotlin.Unit.INSTANCE; });
        // dialogBuild returns the OSDialog wrapper, and show(activity) creates the platform Dialog
        // that ShadowDialog then reports as the latest.
        OSDialog dialog = builder.dialogBuild();
        dialog.show(activity);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("安全提示", ((TextView) shown.findViewById(R.id.os_dialog_title)).getText().toString());
        assertEquals("密码即将过期", ((TextView) shown.findViewById(R.id.os_dialog_content)).getText().toString());
        // Not cancelable from outside unless asked for.
        assertFalse(shadowOf(shown).isCancelable());

        // Only the right callback runs, so right becomes 1 and left stays 0, and the wrapper
        // reports that the dialog is no longer showing.
        shown.findViewById(R.id.os_dialog_right).performClick();
        assertEquals(1, right.get());
        assertEquals(0, left.get());
        assertFalse(dialog.isShowing());

        // Without showLeft there is only the right button.
        OSDialog.OSDBuilder single = new OSDialog.OSDBuilder();
        single.setTitle("提示");
        single.dialogBuild().show(activity);
        // findViewById returns null, so without showLeft the left button is absent from the
        // dialog's view tree, not merely hidden.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.os_dialog_left));
    }

    @Test
    public void startAsksToOpenNotificationsOnlyWhenTheyAreOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // With notifications on, nothing is shown; no dialog has appeared in this test yet, so the
        // latest dialog is still null.
        shadowOf(nm).setNotificationsEnabled(true);
        NotificationCheckHelper.INSTANCE.checkNotification(activity);
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(nm).setNotificationsEnabled(false);
        NotificationCheckHelper.INSTANCE.checkNotification(activity);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The right button starts ACTION_APP_NOTIFICATION_SETTINGS, which is read as the next
        // activity this activity started.
        shown.findViewById(R.id.os_dialog_right).performClick();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
