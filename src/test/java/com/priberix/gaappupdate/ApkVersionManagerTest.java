/*
 * Drives the app's login tap through AppTestCase and checks the update check it triggers. When no
 * newer release exists, a toast is expected. The same toast must appear after the screen has been
 * recreated, and the tracked current activity must be the new one. When a newer release is
 * published, the update dialog appears; confirming it downloads the file under its version name
 * and starts a VIEW intent with the APK MIME type.
 */
package com.priberix.gaappupdate;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.priberix.gaappupdate.view.AppUpdateDialog;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.platform.page.login.OSLoginPage;
import com.priberix.wm.os.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The update check the login tap runs, against the stand-in's releases of the app (2.0.8 here). */
public class ApkVersionManagerTest extends AppTestCase {

    /** The login tap runs the check (the picture captcha it also brings is left open). */
    private void tapLogin() throws Exception {
        // Runs the check without recreating the screen.
        tapLogin(false);
    }

    /** As tapLogin, the screen first recreated when asked (a rotation: the only activity destroyed and made again in the same process). */
    private void tapLogin(boolean recreated) throws Exception {
        // Privacy consent is given before the activity starts, and the idle lets start-up work run
        // before the page is read.
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        if (recreated) {
            // recreate destroys the activity and builds a new one, and the second idle lets the
            // new instance finish starting.
            controller.recreate();
            idle(1600);
        }
        // The page is looked up after any recreation, so the fields below belong to the current
        // instance.
        OSLoginPage page = loginPage();
        ((EditText) page.findViewById(R.id.et_account)).setText("zhangsan");
        ((EditText) page.findViewById(R.id.et_password)).setText("Abc@1234");
        // Settling after each input lets the screen react before the next step.
        settle();
        ((AppCompatCheckBox) page.findViewById(R.id.iv_selector)).setChecked(true);
        settle();
        page.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void theCurrentVersionIsTheLatest() throws Exception {
        tapLogin();
        // waitFor polls until the toast text matches the expected string.
        waitFor("the update check", () -> "当前已是最新版本".equals(toastText()));
    }

    @Test
    public void theCheckStillRunsAfterTheScreenIsRecreated() throws Exception {
        tapLogin(true);
        waitFor("the update check", () -> "当前已是最新版本".equals(toastText()));
        // The activity tracker must point at the recreated instance, not the destroyed one.
        assertEquals(controller.get(), ActivityCompat.INSTANCE.getCurrentActivity());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "2.0.9 apk".getBytes(StandardCharsets.UTF_8);
        // The published version name 2.0.9 and code 2009 sit above the installed 2.0.8, so the
        // check offers this release.
        backend.publishApp("2.0.9", 2009, 0, "修复已知问题", apk);
        tapLogin();
        Dialog[] offer = new Dialog[1];
        // The lambda stores its match in the array so that the dialog can be used after waitFor
        // returns.
        waitFor("the update dialog", () -> (offer[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AppUpdateDialog && d.isShowing()).findFirst().orElse(null)) != null);
        // Tapping the confirm button starts the download.
        offer[0].findViewById(R.id.sure).performClick();
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so earlier non-VIEW intents are
        // passed over until the installer's intent arrives.
        waitFor("the installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download is saved under the version name plus .apk in the manager's download
        // directory.
        File saved = new File(ApkVersionManager.getInstance().getDownloadApkDir(), "2.0.9.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
