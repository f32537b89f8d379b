package com.priberix.partner.framework.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.business.databury.BuryPointApiTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads that H5 pages ask for land in the Downloads folder; names leaving it are refused. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {
    private HttpServer server;
    private final List<String> platforms = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", ex -> {
            platforms.add(String.valueOf(ex.getRequestHeaders().getFirst("platform")));
            byte[] body = "quarterly report".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // H5 pages ask for downloads inside the running app, after privacy consent.
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        controller.pause().stop().destroy();
        GAStorage.getInstance().remove("app.privacy.agree.status");
        BuryPointApiTest.forgetTracking();
    }

    private static String lastToast() {
        View view = ShadowToast.getLatestToast().getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    @Test
    public void downloadSavesTheFileUnderItsUrlName() throws Exception {
        FileDownloadManager.INSTANCE.downloadFile(activity, url("report.pdf"), null);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        for (int i = 0; i < 300 && (ShadowToast.getLatestToast() == null || !lastToast().startsWith("文件下载")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("文件下载成功~", lastToast());
        assertEquals("quarterly report", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // It went out with the app's common headers.
        assertEquals("ANDROID", platforms.get(0));
    }

    @Test
    public void aNameLeavingTheDownloadsFolderIsRefusedWithoutARequest() {
        FileDownloadManager.INSTANCE.downloadFile(activity, url("report.pdf"), "../evil.sh");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件下载失败!", lastToast());
        assertTrue(platforms.isEmpty());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile(), "evil.sh").exists());
    }
}
