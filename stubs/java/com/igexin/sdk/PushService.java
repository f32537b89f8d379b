/* Stand-in for the GeTui push SDK (com.igexin.sdk), which is not served: no push connection; messages reach the app only through the service callbacks. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
