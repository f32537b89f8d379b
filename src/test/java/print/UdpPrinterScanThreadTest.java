/*
 * Robolectric test that UDPConnection.getUdpIP sends a query which reaches a loopback socket on
 * port 3289, and that the answer sent back to the query's source reaches the listener without its
 * trailing CR LF.
 */
package print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UdpPrinterScanThreadTest {

    @Test
    public void theListenerGetsThePrintersReply() throws Exception {
        // the phone sits on the loopback network, so the broadcast goes to 127.0.0.255
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
        // Binding before calling getUdpIP means the query cannot arrive before anything listens.
        try (DatagramSocket printer = new DatagramSocket(3289, InetAddress.getByName("127.0.0.255"))) {
            // Receive fails after five seconds instead of hanging when no query comes.
            printer.setSoTimeout(5000);
            // Replies go into a blocking queue, so the test can wait for them.
            UDPConnection.getUdpIP(context, replies::add);
            DatagramPacket query = new DatagramPacket(new byte[1024], 1024);
            printer.receive(query);
            byte[] reply = "XP-80C\r\n".getBytes(StandardCharsets.US_ASCII);
            // Answering the query's source address sends the reply to the scanner's socket.
            printer.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
            // Poll returns null after five seconds, which fails the assertion.
            assertEquals("XP-80C", replies.poll(5, TimeUnit.SECONDS));
        }
    }
}
