package com.priberix.partner.framework;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.priberix.gadns.network.LocalDnsHost;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;
import com.priberix.partner.framework.network.NetMethod;

import org.conscrypt.Conscrypt;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program in its host. The backend stand-in starts first and the app's host
 * setting points at it; then Robolectric creates the manifest's application and launcher activity,
 * this runs the main looper, prints the page that shows with the texts of its views and of the
 * dialogs over it, and writes a PNG of the screen to target/launch.png: the windows as Android
 * draws them (Robolectric's native graphics). Not a test (surefire skips the name):
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Shared by the class setup, the test and the teardown; set only in startBackend.
     */
    private static BackendServer backend;

    /** Runs before Robolectric creates the application, so the app reads its hosts from the start. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
        NetMethod.setServerHost(backend.baseUrl());
        // The DNS service's https listener starts here, before Robolectric puts Conscrypt first
        // for the app; on the JDK's provider it then fails the handshake, so it gets Conscrypt now.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        LocalDnsHost.host = backend.dnsHost();
    }

    @AfterClass
    public static void stopBackend() {
        // Static settings are set back so that later classes in the same JVM do not reach a
        // stopped backend.
        NetMethod.setServerHost(null);
        LocalDnsHost.host = "127.0.0.1";
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[launch] application: " + app.getClass().getName() + ", backend: " + backend.baseUrl());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The first launcher the package manager lists; an app without one fails here with an
        // index error.
        String activityName = launchers.get(0).activityInfo.name;
        // Made explicit, so buildActivity starts exactly the class loaded below.
        main.setClassName(app, activityName);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activityName);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Three seconds of the app's time: the launch page's logo delay and what follows it.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Also runs what the tasks just run have posted for the current time, without moving
            // the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("[launch] activity: " + activity.getClass().getName());
        System.out.println("[launch] page: " + topPage());
        View decor = activity.getWindow().getDecorView();
        print(decor, "  ");
        // The decor must have a size by now; a zero width or height makes createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        // The list keeps dismissed dialogs too, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("[launch] dialog over the page:");
                View window = dialog.getWindow().getDecorView();
                print(window, "  ");
                WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
                if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // The dim lies over the page and under the dialog, as on a device; a dimAmount
                    // of 0.6 gives alpha 153.
                    canvas.drawColor(Color.argb(Math.round(255 * attrs.dimAmount), 0, 0, 0));
                }
                // Placed as the window manager places it: by its gravity on the screen.
                Rect frame = new Rect();
                // With CENTER, a 600-pixel-wide window on a 1080-pixel-wide screen gets left =
                // 240.
                Gravity.apply(attrs.gravity, window.getWidth(), window.getHeight(),
                        new Rect(0, 0, screen.getWidth(), screen.getHeight()), frame);
                // Save and restore keep one dialog's offset from moving the next one.
                canvas.save();
                canvas.translate(frame.left, frame.top);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/launch.png");
        // Relative to the working directory; mkdirs makes target when it is absent.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screen: " + png.getAbsolutePath());
    }

    private static String topPage() {
        GANavigator navigator = GANavigator.getInstance();
        if (navigator == null || navigator.getTopPage() == null) {
            return "(none)";
        }
        PageHolder holder = navigator.getTopPageHolder();
        // The holder's URL is added only when the navigator has a holder.
        return navigator.getTopPage().getClass().getName() + (holder == null ? "" : " " + holder.pageUrl);
    }

    /**
     * A view that is not visible is printed with none of its children.
     */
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
}
