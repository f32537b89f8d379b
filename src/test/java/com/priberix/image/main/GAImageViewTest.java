/*
 * Serves one generated PNG and one 404 path from a local HTTP server and loads them into
 * GAImageView. The circle loader must fill a 40×40 view with a circular crop. The plain loader
 * must retry a missing image and then report an error. Native graphics mode gives bitmaps real
 * pixels, so colour and alpha can be checked. Load results come through OnImageLoaderListener into
 * an AtomicReference. The await helper polls that reference while pumping the main looper.
 */
package com.priberix.image.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.priberix.image.base.OnImageLoaderListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GAImageViewTest {

    private HttpServer server;
    /**
     * Counted on the server's threads, so it has to be atomic; the test reads it to measure
     * repeated requests.
     */
    private final AtomicInteger missingHits = new AtomicInteger();
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        // An 80×80 image filled red is twice the view size, so the result shows it was scaled down
        // to 40.
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();

        // Port 0 picks a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/red.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The body length is sent up front, so the client reads the whole PNG before the
            // stream closes.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.createContext("/missing.png", exchange -> {
            missingHits.incrementAndGet();
            // A length of -1 tells HttpExchange there is no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private GAImageView newView() {
        GAImageView view = new GAImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    private static String await(AtomicReference<String> state) throws InterruptedException {
        // Waits up to 20 seconds. It returns null on timeout, so the assertion shows that nothing
        // was reported.
        long end = System.currentTimeMillis() + 20000;
        while (state.get() == null && System.currentTimeMillis() < end) {
            // Idling runs callbacks posted to the main thread; the sleep gives the network threads
            // time between idles.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return state.get();
    }

    private static OnImageLoaderListener listener(AtomicReference<String> state) {
        return new OnImageLoaderListener() {
            @Override
            public void onSuccess() {
                state.set("success");
            }

            @Override
            public void onError() {
                state.set("error");
            }
        };
    }

    @Test
    public void networkCircleImageIsCroppedIntoTheView() throws Exception {
        GAImageView view = newView();
        AtomicReference<String> state = new AtomicReference<>();
        // Asks for a 40×40 circle; the remaining arguments are passed as null and zeros.
        view.setCircleImageUrl(url("/red.png"), 40, 40, null, 0, 0, listener(state));

        assertEquals("success", await(state));
        // One more idle lets the drawable be set after the success callback has run.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // The centre at (20, 20) is inside the circle and red, while the corner (0, 0) is outside
        // it and fully transparent.
        assertEquals(Color.RED, shown.getPixel(20, 20));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }

    @Test
    public void missingImageIsRetriedThenReportedAsError() throws Exception {
        AtomicReference<String> state = new AtomicReference<>();
        newView().setNormalImageUrl(url("/missing.png"), 40, 40, listener(state));

        assertEquals("error", await(state));
        // At least four requests means the first attempt was followed by at least three more
        // before the error.
        assertTrue("retried " + missingHits.get(), missingHits.get() >= 4);
    }
}
