/*
 * Checks that OSNotify.pushBziNotify attaches a business notice view to the current activity's
 * decor view. A second push detaches the first view before it attaches its own, and hideBizNotify
 * then detaches the view that is showing. OSNotify is reached through INSTANCE, so the notice it
 * last showed is process-wide state.
 */
package com.priberix.partner.framework.push;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OSNotifyTest {

    @Test
    public void bizNoticeShowsOnItsPageReplacesTheLastAndHides() {
        // OSNotify is never handed this activity, yet the notice lands on its decor view, so the
        // activity is fully set up before any push.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView first = new TextView(activity);
        TextView second = new TextView(activity);

        OSNotify.INSTANCE.pushBziNotify(first);
        assertSame(activity.getWindow().getDecorView(), first.getParent());
        OSNotify.INSTANCE.pushBziNotify(second);
        assertNull(first.getParent());
        assertSame(activity.getWindow().getDecorView(), second.getParent());
        OSNotify.INSTANCE.hideBizNotify();
        assertNull(second.getParent());
    }
}
