package com.priberix.partner.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program in its host. Robolectric creates the manifest's application and
 * launcher activity; this starts the backend stand-in first and points the app's host setting at
 * it, runs the main looper, prints the page that shows with the view tree's texts, and writes a
 * PNG of the window to target/launch.png. Not a test (surefire skips the name):
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("[launch] application: " + app.getClass().getName() + ", backend: " + backend.baseUrl());
            pointAppAt(backend.baseUrl());

            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
            String activityName = launchers.get(0).activityInfo.name;
            main.setClassName(app, activityName);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activityName);
            Activity activity = Robolectric.buildActivity(cls, main).setup().get();
            // Runs what the app has posted, including the launch page's delayed start.
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }

            System.out.println("[launch] activity: " + activity.getClass().getName());
            System.out.println("[launch] page: " + topPage());
            View decor = activity.getWindow().getDecorView();
            print(decor, "  ");
            File png = new File("target/launch.png");
            write(decor, png);
            System.out.println("[launch] window: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /** The app's own host setting: NetMethod.serverHost. */
    private static void pointAppAt(String baseUrl) throws Exception {
        Class.forName("com.priberix.partner.framework.network.NetMethod").getMethod("setServerHost", String.class).invoke(null, baseUrl);
    }

    private static String topPage() {
        GANavigator navigator = GANavigator.getInstance();
        if (navigator == null || navigator.getTopPage() == null) {
            return "(none)";
        }
        PageHolder holder = navigator.getTopPageHolder();
        return navigator.getTopPage().getClass().getName() + (holder == null ? "" : " " + holder.pageUrl);
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void write(View v, File file) throws Exception {
        int w = v.getWidth() > 0 ? v.getWidth() : 1080;
        int h = v.getHeight() > 0 ? v.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
