/*
 * Drives the bridge's Bluetooth printer module under Robolectric: setUp builds a fresh RnBridge
 * and fetches the module by the name a bundle uses. Each test calls a bundle-facing method with a
 * JsCall that records the callback arguments, then checks those arguments or the shadowed adapter
 * and devices. The saved printer history and the bonded devices of the helper's adapter outlive a
 * single test, so setUp and tearDown clear the history and tearDown also empties the bonded set
 * after closing the bridge.
 */
package com.priberix.partner.framework.page.rn.ESPTouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.priberix.dmallos.util.printer.bluetooth.BluetoothHelper;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.page.rn.JsCall;
import com.priberix.partner.framework.page.rn.RnBridge;
import com.priberix.partner.framework.rn.bluetooth.RNBtCommonDevice;
import com.priberix.partner.framework.util.biz.BizInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** "DMBluetoothModule": the Bluetooth printers a bundle connects and prints to. */
@RunWith(RobolectricTestRunner.class)
public class DMBluetoothPrinterTest {
    /**
     * Rebuilt before each test and closed in tearDown, so no module state carries from one test
     * into the next.
     */
    private RnBridge bridge;
    private DMBluetoothPrinter printers;

    /**
     * Storage key the tests clear before and after each run, so printers saved by one test don't
     * change the counts another test asserts.
     */
    private static final String HISTORY = "CommonBluetoothPrintHistory";

    @Before
    public void setUp() throws Exception {
        // Cleared before the bridge starts, in case an earlier test left entries under this key.
        GAStorage.getInstance().remove(HISTORY);
        bridge = new RnBridge();
        // The return type is inferred from the field, so no cast is written.
        printers = bridge.module("DMBluetoothModule");
    }

    @After
    public void tearDown() {
        bridge.close();
        // The helper holds its adapter across tests, so bonded devices a test put on it are
        // emptied here.
        shadowOf(BluetoothHelper.INSTANCE.getMBluetoothAdapter()).setBondedDevices(Collections.emptySet());
        GAStorage.getInstance().remove(HISTORY);
    }

    @Test
    public void bluetoothOffIsSwitchedOnAndToldToThePages() {
        RnBridge.MessagePage page = bridge.openMessagePage();
        // Bluetooth starts off, so bluetoothDetermined has something to switch on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Expected to enable the adapter and post a notification to the open message page, which
        // records each message as a name and payload pair.
        printers.bluetoothDetermined();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("DMBluetoothModuleAuthorityNotification", page.messages.get(0)[0]);
        // The payload nests the data array under content: index 0 holds the text and index 1 the
        // number this test expects, 5.
        ReadableArray data = ((ReadableMap) page.messages.get(0)[1]).getMap("content").getArray("data");
        assertEquals("蓝牙连接正常", data.getString(0));
        assertEquals(5, data.getInt(1));
    }

    @Test
    public void historyOfConnectedPrinters() {
        // Two printers with different MAC addresses, so the history holds two entries and deleting
        // one by MAC leaves the other.
        BizInfoManager.Companion.getInstance().saveGQBTDevice(new RNBtCommonDevice("GQ-01", "00:11:22:33:44:55", 0, 12));
        BizInfoManager.Companion.getInstance().saveGQBTDevice(new RNBtCommonDevice("GQ-02", "66:77:88:99:AA:BB", 0, 12));
        JsCall history = new JsCall();
        printers.commonHistoryConnectBluetoothList(history);
        // The list arrives as the second callback argument.
        assertEquals(2, ((ReadableArray) history.args[1]).size());

        JsCall left = new JsCall();
        // The delete answers with the list that remains, so one call both removes and reports.
        printers.deleteCommonHistoryConnectBluetooth("00:11:22:33:44:55", left);
        ReadableArray remaining = (ReadableArray) left.args[1];
        assertEquals(1, remaining.size());
        assertEquals("GQ-02", remaining.getMap(0).getString("name"));
    }

    @Test
    public void deletingFromAnEmptyHistoryAnswersAnEmptyList() {
        JsCall left = new JsCall();
        // With nothing stored the delete still calls back, with an empty list rather than no
        // answer.
        printers.deleteCommonHistoryConnectBluetooth("00:11:22:33:44:55", left);
        assertEquals(0, ((ReadableArray) left.args[1]).size());
    }

    @Test
    public void nothingToPrintOrConnect() {
        JsCall empty = new JsCall();
        // An empty string counts as no content: the callback gets null first and the message
        // second.
        printers.printWithContent("", empty);
        assertArrayEquals(new Object[]{null, "打印内容为null"}, empty.args);
        JsCall none = new JsCall();
        // An empty JSON array answers with a JSON string whose state is 6; Gson reads numbers into
        // a raw Map as doubles, hence 6.0.
        printers.connectBluetoothAndroid("[]", none);
        assertEquals(6.0, new com.google.gson.Gson().fromJson((String) none.args[1], java.util.Map.class).get("state"));
    }

    @Test
    public void connectsThePairedPrinterFromTheList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // getRemoteDevice makes a device for the address; the name set next is the description the
        // answer must carry.
        BluetoothDevice device = adapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(device).setName("JLP351-A1");
        // The phone's one adapter: BluetoothHelper keeps the one of the test that first reached it.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(BluetoothHelper.INSTANCE.getMBluetoothAdapter()).setBondedDevices(Collections.singleton(device));
        JsCall connected = new JsCall();
        // The first MAC matches no bonded device and the second does, so the answer is state 0
        // with the name of the second, JLP351-A1.
        printers.connectBluetoothAndroid("[{\"mac\":\"00:11:22:33:44:55\"},{\"mac\":\"66:55:44:33:22:11\"}]", connected);
        assertEquals("{\"state\":0,\"description\":\"JLP351-A1\"}", connected.args[1]);
    }

    /**
     * Broadcasts the system's pairing request for a device, then runs the main looper so the
     * registered receivers handle it before the caller asserts.
     */
    private static void pairingRequest(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyThePrinterBeingConnectedIsPairedWithItsPin() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("66:55:44:33:22:12");
        // Starting a connection marks this printer as the one expected to pair, which the test
        // expects to be answered with the PIN 0000.
        printers.connectGQBluetooth("JLP351-A2", printer.getAddress(), new JsCall());
        pairingRequest(printer);
        // getPin returns the bytes the receiver passed to setPin.
        assertArrayEquals("0000".getBytes(), shadowOf(printer).getPin());

        // A nearby device asks to pair on its own: the system's dialog asks the user.
        BluetoothDevice other = adapter.getRemoteDevice("12:34:56:78:9A:BC");
        pairingRequest(other);
        // Neither a PIN nor a pairing confirmation is set for a device that is not being
        // connected.
        assertNull(shadowOf(other).getPin());
        assertNull(shadowOf(other).getPairingConfirmation());
    }
}
