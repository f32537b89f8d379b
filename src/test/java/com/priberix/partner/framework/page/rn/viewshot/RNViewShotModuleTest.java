/*
 * Builds RNViewShotModule on a plain ReactApplicationContext and checks both outcomes of
 * captureScreen. promise() sends resolve arguments to answer[0] and reject arguments to answer[1],
 * so each test asserts that exactly one of them is set. The capture runs through the main looper,
 * so each test idles it before reading answer. With a resumed Activity whose decor view is laid
 * out, capture resolves a file URI that releaseCapture deletes; with no Activity it rejects with
 * E_UNABLE_TO_SNAPSHOT.
 */
package com.priberix.partner.framework.page.rn.viewshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** "RNViewShot": a bundle snapshots the screen into a temporary PNG and releases it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RNViewShotModuleTest {
    /**
     * JUnit makes a new instance for each test, so both slots start null in every test.
     */
    private final Object[][] answer = new Object[2][];

    private PromiseImpl promise() {
        return new PromiseImpl(new Callback() {
            @Override
            public void invoke(Object... args) {
                answer[0] = args;
            }
        }, new Callback() {
            @Override
            public void invoke(Object... args) {
                answer[1] = args;
            }
        });
    }

    @Test
    public void captureScreenWritesTmpFileAndReleasesIt() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout gives the decor view a 120 by 80 size for the capture to draw.
        activity.getWindow().getDecorView().layout(0, 0, 120, 80);
        // Resuming the host makes this Activity the context's current one, which captureScreen
        // snapshots.
        context.onHostResume(activity);
        RNViewShotModule module = new RNViewShotModule(context);

        WritableMap options = Arguments.createMap();
        options.putString("format", "png");
        module.captureScreen(options, promise());
        ShadowLooper.idleMainLooper();

        assertNull(answer[1]);
        // The resolved value is a URI string whose path is the temporary PNG.
        String uri = (String) answer[0][0];
        File file = new File(Uri.parse(uri).getPath());
        assertTrue(file.length() > 0);
        // Releasing takes the same URI string that capture resolved and removes the file.
        module.releaseCapture(uri);
        assertTrue(!file.exists());
    }

    @Test
    public void captureScreenWithoutPageRejects() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // No onHostResume here, so the context has no current Activity to snapshot.
        new RNViewShotModule(context).captureScreen(Arguments.createMap(), promise());
        ShadowLooper.idleMainLooper();

        assertNull(answer[0]);
        // The reject's first argument is a map whose code field carries the error code.
        assertEquals("E_UNABLE_TO_SNAPSHOT", ((ReadableMap) answer[1][0]).getString("code"));
    }
}
