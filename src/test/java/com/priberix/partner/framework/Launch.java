package com.priberix.partner.framework;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;
import com.priberix.partner.framework.network.NetMethod;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program in its host. The backend stand-in starts first and the app's host
 * setting points at it; then Robolectric creates the manifest's application and launcher activity,
 * this runs the main looper, prints the page that shows with the texts of its views and of the
 * dialogs over it, and writes a PNG of the screen to target/launch.png. Robolectric's canvas draws
 * nothing on Linux Arm (no native graphics there), so the PNG is painted here with AWT from the
 * laid-out views: backgrounds, images of plain colour, texts. Not a test (surefire skips the name):
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static BackendServer backend;
    private static Font font;

    /** Runs before Robolectric creates the application, so the app reads its hosts from the start. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
        NetMethod.setServerHost(backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        NetMethod.setServerHost(null);
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[launch] application: " + app.getClass().getName() + ", backend: " + backend.baseUrl());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        String activityName = launchers.get(0).activityInfo.name;
        main.setClassName(app, activityName);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activityName);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Three seconds of the app's time: the launch page's logo delay and what follows it.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("[launch] activity: " + activity.getClass().getName());
        System.out.println("[launch] page: " + topPage());
        View decor = activity.getWindow().getDecorView();
        print(decor, "  ");
        BufferedImage screen = new BufferedImage(decor.getWidth(), decor.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = screen.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        paint(g, decor);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("[launch] dialog over the page:");
                print(dialog.getWindow().getDecorView(), "  ");
                paintWindow(g, dialog, screen.getWidth(), screen.getHeight());
            }
        }
        File png = new File("target/launch.png");
        png.getParentFile().mkdirs();
        ImageIO.write(screen, "png", png);
        System.out.println("[launch] screen: " + png.getAbsolutePath());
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

    /** A dialog's window: the dim behind it, then its views where its gravity puts them. */
    private static void paintWindow(Graphics2D g, Dialog dialog, int width, int height) {
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            g.setColor(new Color(0, 0, 0, Math.round(255 * attrs.dimAmount)));
            g.fillRect(0, 0, width, height);
        }
        View decor = dialog.getWindow().getDecorView();
        int x = (width - decor.getWidth()) / 2;
        int y = (height - decor.getHeight()) / 2;
        int vertical = attrs.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            y = height - decor.getHeight();
        } else if (vertical == Gravity.TOP) {
            y = 0;
        }
        Graphics2D c = (Graphics2D) g.create();
        c.translate(x, y);
        paint(c, decor);
        c.dispose();
    }

    /** Paints v at the origin of g, then its children at their places. */
    private static void paint(Graphics2D g, View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return;
        }
        Graphics2D c = (Graphics2D) g.create();
        c.clipRect(0, 0, v.getWidth(), v.getHeight());
        fill(c, v.getBackground(), v.getWidth(), v.getHeight());
        if (v instanceof ImageView) {
            fill(c, ((ImageView) v).getDrawable(), v.getWidth(), v.getHeight());
        }
        if (v instanceof TextView) {
            paintText(c, (TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                Graphics2D cc = (Graphics2D) c.create();
                cc.translate(child.getLeft() - v.getScrollX() + child.getTranslationX(), child.getTop() - v.getScrollY() + child.getTranslationY());
                paint(cc, child);
                cc.dispose();
            }
        }
        c.dispose();
    }

    /** Drawables of one colour (the app's art is such placeholders): their colour over the box. */
    private static void fill(Graphics2D g, Drawable d, int width, int height) {
        while (d instanceof DrawableContainer && d.getCurrent() != d) {
            d = d.getCurrent();
        }
        Integer argb = null;
        if (d instanceof ColorDrawable) {
            argb = ((ColorDrawable) d).getColor();
        } else if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) {
            argb = ((GradientDrawable) d).getColor().getDefaultColor();
        }
        if (argb != null) {
            int alpha = (argb >>> 24) * d.getAlpha() / 255;
            g.setColor(new Color(argb & 0xFFFFFF | alpha << 24, true));
            g.fillRect(0, 0, width, height);
        }
    }

    /** The text (or an empty field's hint) in the text size and colour, wrapped in the padded box. */
    private static void paintText(Graphics2D g, TextView v) {
        CharSequence text = v.getText();
        int color = v.getCurrentTextColor();
        if (TextUtils.isEmpty(text) && v instanceof EditText && v.getHint() != null) {
            text = v.getHint();
            color = v.getCurrentHintTextColor();
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        g.setFont(font().deriveFont(v.getTextSize()));
        g.setColor(new Color(color, true));
        FontMetrics metrics = g.getFontMetrics();
        int width = v.getWidth() - v.getTotalPaddingLeft() - v.getTotalPaddingRight();
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.toString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < paragraph.length(); i++) {
                if (line.length() > 0 && metrics.stringWidth(line.toString() + paragraph.charAt(i)) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(paragraph.charAt(i));
            }
            lines.add(line.toString());
        }
        int lineHeight = metrics.getHeight();
        int top = v.getTotalPaddingTop();
        int room = v.getHeight() - top - v.getTotalPaddingBottom();
        if ((v.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            top += (room - lines.size() * lineHeight) / 2;
        }
        for (int i = 0; i < lines.size(); i++) {
            int x = v.getTotalPaddingLeft();
            if ((v.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                x += (width - metrics.stringWidth(lines.get(i))) / 2;
            }
            g.drawString(lines.get(i), x, top + i * lineHeight + metrics.getAscent());
        }
    }

    /** Android's own fallback font (it holds the Chinese glyphs), from Robolectric's font set. */
    private static Font font() {
        if (font == null) {
            try (InputStream in = Launch.class.getClassLoader().getResourceAsStream("fonts/DroidSansFallback.ttf")) {
                font = Font.createFont(Font.TRUETYPE_FONT, in);
            } catch (Exception e) {
                font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
            }
        }
        return font;
    }
}
