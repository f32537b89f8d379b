/*
 * Runs the face check under Robolectric against a local HttpServer, which records each request's
 * path, interfaceCode header and decoded param field and answers every one with the same FP404
 * JSON. The main test drives startFaceCheck into the liveness activity and feeds it a finished
 * check. It then inspects the request, decrypts the photo it carried and checks the failure the
 * answer becomes. The other tests cover the crypto round trip, a refused empty personId and a
 * liveness timeout.
 */
package com.baidu.idl.face.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.idl.face.platform.network.CheckType;
import com.baidu.idl.face.platform.network.Evn;
import com.baidu.idl.face.platform.network.FaceCheckNetwork;
import com.baidu.idl.face.platform.ui.utils.CryptoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priberix.gastorage.GAStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceCheckTest {

    /**
     * Base64 text given as the best image; the test only needs it back unchanged after encryption
     * and decryption.
     */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk";

    private HttpServer server;
    private final List<String> paths = new ArrayList<>();
    private final List<String> interfaceCodes = new ArrayList<>();
    private final List<String> params = new ArrayList<>();
    private final List<Object> outcome = new ArrayList<>();
    /**
     * One count, because success or fail releases it and each flow ends in one answer.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private Activity page;

    /**
     * Answers go to outcome, with failures prefixed "fail: "; cancel records nothing.
     */
    private final FaceCheckSDK.FaceCheckCallback callback = new FaceCheckSDK.FaceCheckCallback() {
        @Override
        public void success(Object result) {
            outcome.add(result);
            answered.countDown();
        }

        @Override
        public void fail(String errorInfo) {
            outcome.add("fail: " + errorInfo);
            answered.countDown();
        }

        @Override
        public void cancel() {
        }
    };

    @Before
    public void setUp() throws Exception {
        // The face platform: this person's face is not on file.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system choose a free port; serverUrl reads it back.
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            interfaceCodes.add(exchange.getRequestHeaders().getFirst("interfaceCode"));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body is form-encoded; only the param field is kept, with substring(6) dropping
            // "param=" before decoding.
            for (String pair : body.split("&")) {
                if (pair.startsWith("param=")) {
                    params.add(URLDecoder.decode(pair.substring(6), "UTF-8"));
                }
            }
            // Every request gets this answer, whatever it asks.
            byte[] answer = "{\"code\":\"FP404\",\"msg\":\"no face on file\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // Storage needs the application before set is called; the token is in place before any
        // check starts.
        GAStorage.getInstance().init(page.getApplication());
        GAStorage.getInstance().set("user.token", "token-1");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Cleared so a callback left over from one test cannot answer in another.
        FaceCheckSDK.INSTANCE.setFaceCheckCallback(null);
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static String decrypt(String hex, String key) throws Exception {
        // Two hex digits per byte: "0a1f" gives {0x0a, 0x1f}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key string's UTF-8 bytes are the AES key, so its length sets the key size.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    @Test
    public void livenessPhotoIsPostedEncryptedAndPlatformAnswerComesBack() throws Exception {
        // The last argument is the server the check posts to; personId and vendorId come back in
        // the param.
        FaceCheckSDK.INSTANCE.startFaceCheck(page, Evn.TEST, CheckType.CHECK, "app-key", "scene-1", "vendor-9",
                "store-3", "biz-7", "STAFF", "person-5", null, true, callback, serverUrl());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FaceLivenessExpActivity.class.getName(), intent.getComponent().getClassName());

        // The camera engine reports a finished liveness check with its best photo.
        FaceLivenessExpActivity liveness = Robolectric.buildActivity(FaceLivenessExpActivity.class, intent).create().get();
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", PHOTO);
        // OK with a best image ends liveness and starts the upload.
        liveness.onLivenessCompletion(FaceStatusEnum.OK, "ok", images);
        // The answer arrives on another thread, so the test waits for it, for at most 10 s.
        assertTrue(answered.await(10, TimeUnit.SECONDS));

        assertEquals("/" + FaceCheckNetwork.MethodCheck, paths.get(0));
        assertEquals(FaceCheckNetwork.MethodCheck, interfaceCodes.get(0));
        JsonObject param = JsonParser.parseString(params.get(0)).getAsJsonObject();
        assertEquals("person-5", param.get("personId").getAsString());
        assertEquals("vendor-9", param.get("vendorId").getAsString());
        String sent = param.get("photoBase64Str").getAsString();
        // The photo is sent as lowercase hex of the ciphertext.
        assertTrue(sent.matches("[0-9a-f]+"));
        assertEquals(PHOTO, decrypt(sent, "YOUR_AES_KEY_16B"));

        // FP404 becomes fail with the server's msg.
        assertEquals("fail: no face on file", outcome.get(0));
        // The answer comes on the network's thread, which lets go of the callback right after it.
        for (int i = 0; i < 100 && FaceCheckSDK.INSTANCE.getFaceCheckCallback() != null; i++) {
            // Polls at most 100 × 10 ms, about 1 s.
            Thread.sleep(10);
        }
        assertNull(FaceCheckSDK.INSTANCE.getFaceCheckCallback());
    }

    @Test
    public void encryptedPhotoDecryptsBackWithTheSameKey() {
        // Checks that CryptoUtil's decrypt undoes its encrypt with the same key.
        String sent = CryptoUtil.INSTANCE.encrypt(PHOTO, "YOUR_AES_KEY_16B");
        assertEquals(PHOTO, CryptoUtil.INSTANCE.decrypt(sent, "YOUR_AES_KEY_16B"));
    }

    @Test
    public void missingPersonIdIsRefusedBeforeTheCamera() {
        FaceCheckSDK.INSTANCE.startFaceCheck(page, Evn.TEST, CheckType.CHECK, "app-key", "scene-1", "vendor-9",
                "store-3", "biz-7", "STAFF", "", null, true, callback, serverUrl());

        // An empty personId stops the check before any activity starts or any request is sent.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(paths.isEmpty());
    }

    @Test
    public void livenessTimeoutFailsTheCheck() {
        FaceCheckSDK.INSTANCE.startFaceCheck(page, Evn.TEST, CheckType.CHECK, "app-key", "scene-1", "vendor-9",
                "store-3", "biz-7", "STAFF", "person-5", null, true, callback, serverUrl());
        Intent intent = shadowOf(page).getNextStartedActivity();
        FaceLivenessExpActivity liveness = Robolectric.buildActivity(FaceLivenessExpActivity.class, intent).create().get();
        // A timeout comes with no images.
        liveness.onLivenessCompletion(FaceStatusEnum.Error_LivenessTimeout, "timeout", null);

        // Read without the latch, so the fail must be reported before onLivenessCompletion
        // returns.
        assertEquals("fail: 采集超时", outcome.get(0));
        assertTrue(liveness.isFinishing());
        // No request is sent on timeout.
        assertTrue(paths.isEmpty());
    }
}
