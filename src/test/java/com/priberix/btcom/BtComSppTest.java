/*
 * Exercises BtCom's SPP mode on Robolectric's Bluetooth shadows: connect, send, receive,
 * disconnect, cancelling a send queue, the saved device list across restarts, a failed connect,
 * and discovery broadcasts reaching scan listeners. SppDevicePeer intercepts insecure RFCOMM
 * socket creation and keeps the resulting shadow socket in a static field. Tests use it to read
 * the bytes written and to feed incoming bytes, and its refuse field makes the next connection
 * fail. Because that state is static, setUp clears it and re-initialises BtCom before each test.
 * Status turns the device callbacks into latches that the tests await.
 */
package com.priberix.btcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.priberix.btcom.mode.ISenderCallback;
import com.priberix.btcom.mode.spp.SppDevice;
import com.priberix.btcom.mode.spp.SppSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = BtComSppTest.SppDevicePeer.class)
public class BtComSppTest {
    private static final String ADDRESS = "AA:BB:CC:00:11:22";

    /**
     * The remote SPP device: its RFCOMM socket is Robolectric's shadow socket, kept for the test.
     */
    @Implements(BluetoothDevice.class)
    public static class SppDevicePeer extends ShadowBluetoothDevice {
        /**
         * Both fields are static so the test can reach them, and volatile because the socket may
         * be created on a different thread from the one that reads it.
         */
        static volatile ShadowBluetoothSocket socket;
        static volatile IOException refuse;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Delegates to the secure variant so that Robolectric builds its own shadowed socket,
            // which the test then extracts.
            BluetoothSocket created = createRfcommSocketToServiceRecord(uuid);
            socket = Shadow.extract(created);
            // When refuse is set, the connect exception is armed and the socket is closed before
            // it is returned, so the connect attempt fails.
            if (refuse != null) {
                // the device is out of reach: the socket is closed before connect
                socket.setConnectException(refuse);
                created.close();
            }
            return created;
        }
    }

    private final Status status = new Status();

    @Before
    public void setUp() {
        SppDevicePeer.socket = null;
        SppDevicePeer.refuse = null;
        // Enables the shadow adapter so BtCom sees Bluetooth switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // initSpp runs again for each test, with the statics already cleared, so no socket or
        // refusal from an earlier test carries over.
        BtCom.INSTANCE.initSpp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void connectsSendsReceivesAndRemembersTheDevice() throws Exception {
        // The number passed here is what getType later reports for the linked device; this test
        // checks it as 2.
        BtDevice device = BtCom.INSTANCE.tranformDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), 2);
        device.setStatusListener(status);
        device.connect();
        assertTrue(status.connected.await(5, TimeUnit.SECONDS));
        // connected as soon as the listener hears of it
        assertTrue(status.connectedWhenReported);
        // A successful connect records the address as the latest device and adds the device, with
        // its type, to the linked list.
        assertEquals(ADDRESS, BtCom.INSTANCE.getStorage().getLatestDeviceAddress());
        assertEquals(ADDRESS, BtCom.INSTANCE.appLinkedDevices().get(0).device().getAddress());
        assertEquals(2, BtCom.INSTANCE.appLinkedDevices().get(0).getType());

        CountDownLatch sent = new CountDownLatch(1);
        // The payload is plain ASCII, so the bytes read from the sink can be compared exactly.
        device.postData("W 1.250kg\r\n".getBytes(StandardCharsets.US_ASCII), new ISenderCallback() {
            @Override
            public void onSendFailed(byte[] data) {
            }

            @Override
            public void onSendSuccess(byte[] data) {
                sent.countDown();
            }
        });
        // The sink is read only after onSendSuccess, so available() already covers every written
        // byte and one read must return them all.
        assertTrue(sent.await(5, TimeUnit.SECONDS));
        InputStream written = SppDevicePeer.socket.getOutputStreamSink();
        byte[] bytes = new byte[written.available()];
        assertEquals(bytes.length, written.read(bytes));
        assertArrayEquals("W 1.250kg\r\n".getBytes(StandardCharsets.US_ASCII), bytes);

        String[] received = new String[1];
        CountDownLatch data = new CountDownLatch(1);
        // The listener receives the incoming bytes as text along with the device.
        device.listen((d, text) -> {
            received[0] = text;
            data.countDown();
        });
        // Bytes written to the feeder appear on the socket's input stream as if the remote device
        // had sent them.
        SppDevicePeer.socket.getInputStreamFeeder().write("ACK".getBytes(StandardCharsets.US_ASCII));
        SppDevicePeer.socket.getInputStreamFeeder().flush();
        assertTrue(data.await(5, TimeUnit.SECONDS));
        assertEquals("ACK", received[0]);

        device.disconnect();
        assertTrue(status.disconnected.await(5, TimeUnit.SECONDS));
        // A disconnect through the device is stored as a manual disconnect, so this read returns
        // true.
        assertTrue(BtCom.INSTANCE.getStorage().getLatestDisconnectManually(false));
    }

    @Test
    public void cancelAnswersThePackagesStillQueuedWithAFailure() throws Exception {
        BtDevice device = BtCom.INSTANCE.tranformDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), 2);
        device.setStatusListener(status);
        device.connect();
        assertTrue(status.connected.await(5, TimeUnit.SECONDS));
        // A separate SppSender on the already-connected device gives the test a queue it controls
        // directly.
        SppSender sender = new SppSender((SppDevice) device);
        CountDownLatch failed = new CountDownLatch(1);
        // the remote end reads nothing, so the large package holds the writer and the next one waits
        sender.send(new byte[64 * 1024], null);
        // This package sits behind the 64 KiB one, which stays blocked because nothing reads the
        // socket.
        sender.send("W 1.250kg\r\n".getBytes(StandardCharsets.US_ASCII), new ISenderCallback() {
            @Override
            public void onSendFailed(byte[] data) {
                failed.countDown();
            }

            @Override
            public void onSendSuccess(byte[] data) {
            }
        });
        // Cancelling while the second package is still queued must answer it through onSendFailed.
        sender.cancel();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aDeviceLinkedAfterARestartKeepsTheDevicesLinkedBefore() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The first device is saved before the restart that initSpp stands for.
        BtCom.INSTANCE.saveDevicesAddress(BtCom.INSTANCE.tranformDevice(adapter.getRemoteDevice(ADDRESS), 2));
        // the app starts again, then links a second device before reading its list
        BtCom.INSTANCE.initSpp(RuntimeEnvironment.getApplication());
        // The second save must add to the list loaded from storage rather than replace it.
        BtCom.INSTANCE.saveDevicesAddress(BtCom.INSTANCE.tranformDevice(adapter.getRemoteDevice("AA:BB:CC:00:11:33"), 2));

        // A further initSpp reloads the list from storage, so the count of 2 shows that both saves
        // persisted.
        BtCom.INSTANCE.initSpp(RuntimeEnvironment.getApplication());
        assertEquals(2, BtCom.INSTANCE.appLinkedDevices().size());
    }

    @Test
    public void reportsAFailedConnect() throws Exception {
        // refuse is set before the device is built, so the socket created during connect is
        // already closed.
        SppDevicePeer.refuse = new IOException("refused");
        BtDevice device = BtCom.INSTANCE.tranformDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), 0);
        device.setStatusListener(status);
        device.connect();
        assertTrue(status.failed.await(5, TimeUnit.SECONDS));
        // A count still at 1 shows that onConnected never fired after the failure.
        assertEquals(false, device.isConnected());
        assertEquals(1, status.connected.getCount());
    }

    @Test
    public void discoveryReachesTheScanListeners() {
        StringBuilder events = new StringBuilder();
        BtCom.INSTANCE.addStatusChangedListener(new com.priberix.btcom.mode.IBtMode.IStatusChanged() {
            @Override
            public void onScanSuccess(BtDevice device) {
                events.append("found ").append(device.device().getAddress()).append(';');
            }

            @Override
            public void onScanFailed() {
            }

            @Override
            public void onStartScan() {
                events.append("start;");
            }

            @Override
            public void onStopScan() {
                events.append("stop;");
            }
        });
        // Scan listeners are registered before the scan starts, so they receive every broadcast
        // below.
        BtCom.INSTANCE.startScan(30);
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Each sendBroadcast only queues delivery on the main looper. Idling it afterwards
        // delivers started, found and finished in that order.
        context.sendBroadcast(new android.content.Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        context.sendBroadcast(new android.content.Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        context.sendBroadcast(new android.content.Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("start;found " + ADDRESS + ";stop;", events.toString());
    }

    /**
     * Each latch has a count of 1, so the first matching callback releases the wait and later ones
     * change nothing.
     */
    private static class Status implements BtDevice.IStatusChangeListener {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);

        /**
         * Set inside onConnected on the callback thread and read by the test thread.
         */
        volatile boolean connectedWhenReported;

        @Override
        public void onConnected(BtDevice device) {
            connectedWhenReported = device.isConnected();
            connected.countDown();
        }

        @Override
        public void onConnectFail(BtDevice device) {
            failed.countDown();
        }

        @Override
        public void onConnectProgressUpdate(BtDevice device, int progress) {
        }

        @Override
        public void onDisconnected(BtDevice device) {
            disconnected.countDown();
        }
    }
}
