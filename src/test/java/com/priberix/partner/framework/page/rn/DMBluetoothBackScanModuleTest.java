/*
 * Drives DMBluetoothBackScanModule through RnBridge. Status checks reach the helper message page
 * as messages, while sendCmd and getAutoReconnect answer through JsCall promises. Each test opens
 * and closes its own bridge, and the first sets the Bluetooth features and adapter state through
 * Robolectric shadows before checking.
 */
package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "DMBluetoothBackScanModule": checkStatus tells the top page the Bluetooth state (4 off, 3 no
 * permission); a command without "cmd" is refused; the auto-reconnect choice is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DMBluetoothBackScanModuleTest {

    @Test
    public void checkStatusAndMissingCommand() throws Exception {
        RnBridge bridge = new RnBridge();
        RnBridge.MessagePage page = bridge.openMessagePage();
        DMBluetoothBackScanModule bt = bridge.module("DMBluetoothBackScanModule");
        // Bluetooth and Bluetooth LE are declared present and the adapter is switched off, so the
        // reported status depends on permissions and the off state.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // With both permissions granted, the off adapter is reported as 4.
        bt.checkStatus();
        // Without BLUETOOTH_ADMIN, the second check reports 3 instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_ADMIN);
        bt.checkStatus();
        // Both checks arrive under the same event name, in call order.
        assertEquals("galleon.anchor.Bluetooth_status", page.messages.get(0)[0]);
        assertEquals(4, ((ReadableMap) page.messages.get(0)[1]).getInt("data"));
        assertEquals(3, ((ReadableMap) page.messages.get(1)[1]).getInt("data"));

        JsCall sent = JsCall.promise();
        // An empty map has no cmd key, so the promise settles with an error map whose message is
        // "no cmd".
        bt.sendCmd(Arguments.createMap(), sent.asPromise());
        assertEquals("no cmd", ((ReadableMap) sent.args[0]).getMap("error").getString("message"));
        bridge.close();
    }

    @Test
    public void autoReconnectIsKept() throws Exception {
        RnBridge bridge = new RnBridge();
        DMBluetoothBackScanModule bt = bridge.module("DMBluetoothBackScanModule");
        // Set to false and then to true; each value is read back from the data field of what the
        // promise settles with.
        bt.setAutoReconnect(false);
        JsCall off = JsCall.promise();
        bt.getAutoReconnect(off.asPromise());
        assertEquals(false, ((ReadableMap) off.args[0]).getBoolean("data"));
        bt.setAutoReconnect(true);
        JsCall on = JsCall.promise();
        bt.getAutoReconnect(on.asPromise());
        assertEquals(true, ((ReadableMap) on.args[0]).getBoolean("data"));
        bridge.close();
    }
}
