/*
 * Checks MyTbsReadView.openByOther, which hands a local document to another app with a view
 * intent, and MapTable.getMIMEType, which picks the MIME type from the file's extension. The first
 * test registers a fake spreadsheet reader in Robolectric's package manager and expects a
 * FileProvider content URI with the spreadsheet type. The second registers no reader and expects
 * no activity to start.
 */
package com.priberix.partner.framework.page.docviewer.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * A plain Application keeps the app's own application class from starting in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyTbsReadViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void documentGoesToAnAppThatOpensItsType() throws Exception {
        // A reader that claims ACTION_VIEW for the xlsx type in the default category, so the view
        // intent resolves to it.
        ComponentName reader = new ComponentName("com.example.office", "com.example.office.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(reader, filter);

        // FileProvider keeps an authority's roots for the process; each test has new data directories.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The shared storage, /sdcard on a device.
        new MyTbsReadView(activity).openByOther(Environment.getExternalStorageDirectory() + "/Download/Stock.XLSX");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The upper-case .XLSX still gets the spreadsheet type, and the path under shared storage
        // maps to the provider's external root.
        assertEquals(Uri.parse("content://com.priberix.wm.os.fileprovider/external/Download/Stock.XLSX"), intent.getData());
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", intent.getType());
    }

    @Test
    public void noAppForTheTypeOpensNothing() {
        new MyTbsReadView(activity).openByOther("/sdcard/Download/report.pdf");

        // No app claims PDF here, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("*/*", MapTable.getMIMEType("/sdcard/Download/notes"));
        assertEquals("*/*", MapTable.getMIMEType("/sdcard/v1.2/notes"));
    }
}
