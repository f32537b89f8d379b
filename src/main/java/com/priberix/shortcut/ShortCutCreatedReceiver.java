/*
 * Empty broadcast receiver that is the callback target of the shortcut pin request.
 */
package com.priberix.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortCutCreatedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
