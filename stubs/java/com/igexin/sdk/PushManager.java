/* Stand-in for the GeTui push SDK (com.igexin.sdk), which is not served: no push connection; messages reach the app only through the service callbacks. initialize registers the install: its client id, made once and kept, goes to the app's GTIntentService (the one its manifest declares) through onReceiveClientId, on the main thread. */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
        Context app = context.getApplicationContext();
        SharedPreferences kept = app.getSharedPreferences("getui", Context.MODE_PRIVATE);
        if (!kept.contains("clientId")) {
            // A random id made on the device; the GeTui SDK gets the client id from its server.
            kept.edit().putString("clientId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        String clientId = kept.getString("clientId", null);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
                for (ServiceInfo s : services == null ? new ServiceInfo[0] : services) {
                    Class<?> c = Class.forName(s.name);
                    if (GTIntentService.class.isAssignableFrom(c)) {
                        ((GTIntentService) c.getDeclaredConstructor().newInstance()).onReceiveClientId(app, clientId);
                    }
                }
            } catch (Exception e) {
                Log.e(GTIntentService.TAG, "no intent service for the client id", e);
            }
        });
    }

    /**
     * Receipts go to the push server; there is none here, so a receipt is only accepted once
     * the SDK has been initialized.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return initialized && taskId != null && messageId != null;
    }
}
