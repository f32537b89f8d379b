/*
 * Stand-in for the Zicox zpSDK Bluetooth printer driver (B3 printers), which is not served.
 * No such printer is reachable here: opening fails, the state is "not connected" (0) and nothing
 * prints.
 */
package zpSDK.zpSDK;

import android.content.Context;
import android.graphics.Bitmap;

public class zpBluetoothPrinter {

    public zpBluetoothPrinter(Context context) {
    }

    public boolean openPrinterSync(String address) {
        return false;
    }

    /**
     * 3 means connected; this stand-in never is.
     */
    public int getPrintersState() {
        return 0;
    }

    public void close() {
    }

    public void settingblackness(int blackness) {
    }

    public boolean drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int rotate, int gap) {
        return false;
    }
}
