/*
 * Base for the app's dialogs: applies the AppDialog style and turns off cancelling, so the back
 * key and outside taps do not close them.
 */
package com.priberix.outergopos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.priberix.outergopos.R;

public class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context) {
        super(context, R.style.AppDialog);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
