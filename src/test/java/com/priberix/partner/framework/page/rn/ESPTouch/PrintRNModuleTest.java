package com.priberix.partner.framework.page.rn.ESPTouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.priberix.partner.framework.page.rn.JsCall;
import com.priberix.partner.framework.page.rn.RnBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;

/**
 * "PrintRNModule": a bundle prints to a LAN printer (raw port 9100 here played by a local socket),
 * and hands the connected Wi-Fi to ESP-Touch devices.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintRNModuleTest {
    /**
     * The exact bytes every print test expects on the socket: the zipped test deflates them, and
     * the comma test spells them out as text.
     */
    private static final byte[] INIT_AND_CUT = {27, 64, 29, 86, 0};
    private ServerSocket printer;
    private RnBridge bridge;
    private PrintRNModule print;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so printer(...) reads it back with
        // getLocalPort(); the backlog of 1 is enough because each test connects once at most per
        // read.
        printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // A 10 s accept timeout makes received() throw instead of hanging when the module never
        // connects.
        printer.setSoTimeout(10000);
        bridge = new RnBridge();
        print = bridge.module("PrintRNModule");
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
        bridge.close();
    }

    /**
     * Reads until the stream ends, which happens only when the module closes its socket, so the
     * result is the whole print job and not a partial write.
     */
    private byte[] received() throws Exception {
        try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Polls every 50 ms up to 100 times, about 5 s; it returns null if no answer came, so the
     * following assertArrayEquals fails.
     */
    private static Object[] await(JsCall call) throws InterruptedException {
        for (int i = 0; i < 100 && call.args == null; i++) {
            Thread.sleep(50);
        }
        return call.args;
    }

    /**
     * Any cmd that is not a String is cast to WritableArray, so callers must pass one of those two
     * types.
     */
    private WritableMap printer(String key, Object cmd) {
        WritableMap params = Arguments.createMap();
        params.putString("ip", "127.0.0.1");
        params.putInt("port", printer.getLocalPort());
        if (cmd instanceof String) {
            params.putString(key, (String) cmd);
        } else {
            params.putArray(key, (WritableArray) cmd);
        }
        return params;
    }

    @Test
    public void decompressesZippedCommandsAndPrints() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(INIT_AND_CUT);
        }
        WritableArray cmdList = Arguments.createArray();
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the command
        // string.
        cmdList.pushString(Base64.encodeToString(zipped.toByteArray(), Base64.NO_WRAP));
        WritableMap params = printer("cmdList", cmdList);
        // decompressionType 1 is sent together with deflate-compressed data, and the socket must
        // then receive the original uncompressed bytes.
        params.putInt("decompressionType", 1);
        JsCall done = new JsCall();
        print.socketDecompressPrint(params, done);
        // The bytes are read before waiting on the callback, because the module answers only after
        // it has sent them.
        assertArrayEquals(INIT_AND_CUT, received());
        assertArrayEquals(new Object[]{null, "success"}, await(done));

        JsCall noIp = new JsCall();
        // An empty map has no ip, so the module answers at once with an error first and null
        // second, and opens no connection.
        print.socketDecompressPrint(Arguments.createMap(), noIp);
        assertArrayEquals(new Object[]{"IP不能为空", null}, noIp.args);
        JsCall noCmd = new JsCall();
        // The command sits under "other" instead of "cmdList", so the ip check passes and the
        // command check fails.
        print.socketDecompressPrint(printer("other", "x"), noCmd);
        assertArrayEquals(new Object[]{"指令不能为空", null}, noCmd.args);
    }

    @Test
    public void printsCommaSeparatedBytes() throws Exception {
        JsCall done = new JsCall();
        // The command goes in as comma-separated decimal text and must arrive as the same five raw
        // bytes.
        print.socketPrint(printer("data", "27,64,29,86,0"), done);
        assertArrayEquals(INIT_AND_CUT, received());
        assertArrayEquals(new Object[]{null, "success"}, await(done));
    }

    @Test
    public void espTouchNeedsTheConnectedWifi() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the call fails before any SSID check.
        wifi.setWifiEnabled(false);
        JsCall off = new JsCall();
        print.espNetTouch("store-5G", "pw123456", "aa:bb:cc:dd:ee:ff", 1, true, off);
        assertArrayEquals(new Object[]{"Wifi未连接", null}, off.args);

        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID carries quotes, as Android reports it; the later call with store-5G still gets
        // past the name check, so the comparison accepts the quoted form.
        shadowOf(info).setSSID("\"store-5G\"");
        shadowOf(wifi).setConnectionInfo(info);
        JsCall other = new JsCall();
        print.espNetTouch("store-2G", "pw123456", "aa:bb:cc:dd:ee:ff", 1, true, other);
        assertArrayEquals(new Object[]{"当前连接的Wifi名字错误，请返回重试", null}, other.args);

        JsCall sent = new JsCall();   // no device answers the stand-in: one result, not successful
        print.espNetTouch("store-5G", "pw123456", "aa:bb:cc:dd:ee:ff", 1, true, sent);
        // With no device answering, the answer is a null error and a one-item array whose map has
        // isSuc false.
        Object[] answer = await(sent);
        assertNull(answer[0]);
        assertEquals(1, ((ReadableArray) answer[1]).size());
        assertEquals(false, ((ReadableArray) answer[1]).getMap(0).getBoolean("isSuc"));
    }
}
