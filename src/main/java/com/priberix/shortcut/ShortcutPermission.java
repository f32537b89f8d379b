package com.priberix.shortcut;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.lang.reflect.Method;

/**
 * Whether the launcher lets this app create shortcuts. Only MIUI keeps this as an app op
 * (10017) that can be read; elsewhere the state is unknown and the request is simply tried.
 */
public class ShortcutPermission {
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = -1;
    public static final int PERMISSION_ASK = 1;
    /**
     * These values are this class's own, not AppOpsManager modes.
     */
    public static final int PERMISSION_UNKNOWN = 2;

    private static final int OP_INSTALL_SHORTCUT = 10017;

    public static int check(Context context) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return PERMISSION_UNKNOWN;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Reflection because the int-op form of checkOpNoThrow is not public API. Where hidden
            // APIs are blocked, this throws and the state is unknown.
            Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            // Outside a binder call this is this app's own uid.
            int mode = (Integer) checkOp.invoke(manager, OP_INSTALL_SHORTCUT, Binder.getCallingUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return PERMISSION_GRANTED;
            } else if (mode == AppOpsManager.MODE_IGNORED) {
                return PERMISSION_DENIED;
            } else if (mode == AppOpsManager.MODE_DEFAULT) {
                return PERMISSION_ASK;
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        // Other modes, such as MODE_ERRORED, and any failure count as unknown.
        return PERMISSION_UNKNOWN;
    }
}
