/*
 * AlertDialog base that reports to the shared DMDialogManager. show asks the manager for
 * permission and registers the dialog as shown, while dismiss reports it gone so the manager can
 * reveal or show another dialog. Each instance starts at LEVEL_DEFAULT and not unique.
 */
package com.priberix.partner.framework.view.dialog.manager;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DMAlertDialog extends AlertDialog implements DMDialogInterface {
    private int level = DMDialogManager.LEVEL_DEFAULT;
    private boolean unique = false;

    protected DMAlertDialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DMAlertDialog(Context context) {
        super(context);
    }

    public DMAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DMDialogManager.getInstance().dialogDismiss(this);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public boolean isUnique() {
        return unique;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    @Override
    public void show() {
        // When the manager refuses, nothing is shown, though the manager may have queued the
        // dialog to show on a later dismissal.
        if (!DMDialogManager.getInstance().canShowDialog(this)) {
            return;
        }
        super.show();
        DMDialogManager.getInstance().dialogShown(this);
    }
}
