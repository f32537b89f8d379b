/*
 * Sends three system Bluetooth broadcasts through the Robolectric application: the adapter
 * switched off, a bond formed and a bond dropped. It checks that each one arrives on the default
 * EventBus as a BluetoothConnectStateEvent with the expected code, in broadcast order. The test
 * object is itself the subscriber and collects the codes into a list. Broadcasts are only queued,
 * so the main looper must be idled before the list is checked.
 */
package com.priberix.gaprinter.receiveer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.priberix.dmallos.util.printer.eventmodel.BluetoothConnectStateEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothReceiverTest {
    /**
     * Codes in the order the bus delivered them; the final assertion depends on that order.
     */
    private final List<Integer> codes = new ArrayList<>();

    /**
     * EventBus of this package finds the subscriber method by its name onEvent, so renaming it
     * would silently stop delivery.
     */
    public void onEvent(BluetoothConnectStateEvent event) {
        codes.add(event.getCode());
    }

    @After
    public void tearDown() {
        // The default bus is shared across tests, so the subscriber is removed here to keep later
        // tests from feeding this list.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void bluetoothStateBroadcastsReachEventBus() {
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // One remote device object is put into both bond broadcasts, so both events concern the
        // same printer address.
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        // Runs the queued broadcast deliveries; without this the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        // 3: local Bluetooth off, 0: bonded to the printer, 2: pairing failed
        assertEquals(List.of(3, 0, 2), codes);
    }
}
