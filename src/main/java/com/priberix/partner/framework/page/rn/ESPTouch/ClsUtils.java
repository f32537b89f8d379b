package com.priberix.partner.framework.page.rn.ESPTouch;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing calls that BluetoothDevice does not offer to apps on every API level, made by
 * reflection on the device's class (DMBluetoothPrinter bonds, MainActivity answers that printer's pairing).
 */
public class ClsUtils {

    /** The device createBond was last asked to bond: the only one whose pairing request MainActivity answers. */
    public static String bondingAddress;

    /** Starts bonding with the device; true when the request was sent. */
    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        bondingAddress = device.getAddress();
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(device);
    }

    /** Answers the pairing request with the given PIN. */
    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        return (Boolean) setPinMethod.invoke(device, new Object[]{pin.getBytes()});
    }

    /** Confirms (or refuses) the pairing. */
    public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice device, boolean confirm) throws Exception {
        Method setPairingConfirmationMethod = btClass.getMethod("setPairingConfirmation", boolean.class);
        return (Boolean) setPairingConfirmationMethod.invoke(device, confirm);
    }
}
