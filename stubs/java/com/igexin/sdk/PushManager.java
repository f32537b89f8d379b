/* Stand-in for the GeTui push SDK (com.igexin.sdk), which is not served: no push connection; messages reach the app only through the service callbacks. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    /**
     * Receipts go to the push server; there is none here, so a receipt is only accepted once
     * the SDK has been initialized.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return initialized && taskId != null && messageId != null;
    }
}
