/*
 * Contract the dialog manager relies on: priority level, uniqueness, showing state, show and
 * dismiss.
 */
package com.priberix.partner.framework.view.dialog.manager;

public interface DMDialogInterface {
    int getLevel();

    boolean isUnique();

    boolean isShowing();

    void dismiss();

    void show();

    void setLevel(int level);

    void setUnique(boolean unique);
}
