/*
 * Coordinates dialogs by priority level through one shared instance. A dialog that passes
 * canShowDialog is shown and recorded by dialogShown, which hides the windows of earlier tracked
 * dialogs. A dialog below the highest showing level waits in a queue sorted by level. When one is
 * dismissed, dialogDismiss drops it from both lists and either shows the top queued dialog or
 * reveals the most recently shown one. Tracked entries no longer showing are pruned during
 * canShowDialog and canShake.
 */
package com.priberix.partner.framework.view.dialog.manager;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.priberix.gacommon.log.GALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DMDialogManager {
    public static final String TAG = "DMDialogManager";

    /**
     * Higher values outrank lower ones; a LEVEL_APP_FORCE_UPDATE dialog at 99 holds back a
     * LEVEL_HOME_STORE dialog at 50 until it is dismissed.
     */
    public static final int LEVEL_DEFAULT = 0;
    public static final int LEVEL_HOME_STORE = 50;
    public static final int LEVEL_RESOURCE_UPDATE = 97;
    public static final int LEVEL_APP_NORMAL_UPDATE = 98;
    public static final int LEVEL_APP_FORCE_UPDATE = 99;

    private static DMDialogManager sDMDialogManager;

    private List<DMDialogInterface> showingDialogs = new ArrayList<>();
    /**
     * Kept sorted by ascending level, so its last entry has the highest level.
     */
    private List<DMDialogInterface> willBeShowDialogs = new ArrayList<>();

    GALog logger = new GALog(DMDialogManager.class);

    public static DMDialogManager getInstance() {
        if (sDMDialogManager == null) {
            sDMDialogManager = new DMDialogManager();
        }
        return sDMDialogManager;
    }

    /**
     * Any tracked dialog still showing gives false; otherwise closed entries are dropped and true
     * is returned, including when none are tracked.
     */
    public synchronized boolean canShake() {
        logger.debug("showingDialogs.size()=" + showingDialogs.size());
        List<DMDialogInterface> remove = new ArrayList<>();
        //有Dialog正在显示则不允许摇动
        for (DMDialogInterface dialog : showingDialogs) {
            if (dialog.isShowing()) {
                return false;
            } else {
                remove.add(dialog);
            }
        }
        if (remove.size() > 0) {
            showingDialogs.removeAll(remove);
        }
        return true;
    }

    public synchronized boolean canShowDialog(DMDialogInterface dialog) {
        if (dialog == null) {
            logger.debug("Dialog is NULL!!!!");
            return false;
        }

        // A dialog already tracked as shown is refused rather than shown twice.
        if (showingDialogs.contains(dialog)) {
            logger.debug("Dialog is already shown!!!!");
            //already shown!!!
            return false;
        }

        List<DMDialogInterface> remove = new ArrayList<>();
        //find max level dialog has been shown
        int maxLvl = 0;
        for (DMDialogInterface d : showingDialogs) {
            if (d.isShowing()) {
                //find same class unique dialog return false
                if (d.getClass() == dialog.getClass() && dialog.isUnique()) {
                    logger.debug("Unique dialog has already shown!!!");
                    return false;
                }
                if (d.getLevel() > maxLvl) {
                    maxLvl = d.getLevel();
                }
            } else {
                remove.add(d);
            }
        }

        if (remove.size() > 0) {
            showingDialogs.removeAll(remove);
        }

        // maxLvl starts at 0 and equal levels pass. With a level-98 dialog showing, a level-99
        // dialog shows, while a level-0 dialog is queued.
        if (dialog.getLevel() >= maxLvl) {
            logger.debug("Dialog can show!!!!");
            willBeShowDialogs.remove(dialog);
            return true;
        } else {
            if (willBeShowDialogs.contains(dialog)) {
                logger.debug("Dialog is already in queue!!!!");
                return false;
            } else {
                logger.debug("Has some higher level dialog showing, offer to queue!!!!");
                willBeShowDialogs.add(dialog);
                // Sorts in ascending order; Collections.sort is stable, so among equal levels the
                // dialog queued last ends up last and is picked first.
                Collections.sort(willBeShowDialogs, new Comparator<DMDialogInterface>() {
                    @Override
                    public int compare(DMDialogInterface dialog1, DMDialogInterface dialog2) {
                        int lvl1 = dialog1.getLevel();
                        int lvl2 = dialog2.getLevel();
                        if (lvl1 < lvl2) {
                            return -1;
                        } else if (lvl1 == lvl2) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            }
        }
        return false;
    }

    public synchronized void dialogDismiss(DMDialogInterface dialog) {
        // Dismissing a queued dialog also drops it from the queue.
        showingDialogs.remove(dialog);
        willBeShowDialogs.remove(dialog);
        showLowLevelDialogIfNeeded(dialog);
    }

    public synchronized void dialogShown(DMDialogInterface dialog) {
        // Hides each earlier dialog's window without dismissing it, so its isShowing stays true
        // and it can be made visible later. Every registered dialog must be an android.app.Dialog
        // for this cast.
        for (DMDialogInterface showDialog : showingDialogs) {
            ((Dialog) showDialog).getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        showingDialogs.add(dialog);
    }

    /**
     * Compares the highest-level queued dialog with the last entry in showingDialogs. The queued
     * dialog is shown when its level is at least that entry's level; otherwise the hidden entry is
     * made visible again. For example, with a level-50 dialog underneath and a level-0 dialog
     * queued, the level-50 dialog is revealed. A queued dialog passes through the same show() gate
     * again.
     */
    private void showLowLevelDialogIfNeeded(DMDialogInterface dialog) {
        DMDialogInterface queueDialog = null;
        DMDialogInterface showingDialog = null;
        if (willBeShowDialogs.size() > 0) {
            queueDialog = willBeShowDialogs.get(willBeShowDialogs.size() - 1);
        }
        if (showingDialogs.size() > 0) {
            showingDialog = showingDialogs.get(showingDialogs.size() - 1);
        }
        if (queueDialog != null && showingDialog != null) {
            if (showingDialog.getLevel() <= queueDialog.getLevel()) {
                logger.debug("Found will be show dialog to show!!!!");
                //show queue dialog
                queueDialog.show();
            } else {
                logger.debug("Found already shown dialog to show!!!!");
                //show previously hidden dialog
                Window dialogWindow = ((Dialog) showingDialog).getWindow();
                View content = dialogWindow.getDecorView();
                content.setVisibility(View.VISIBLE);
            }
        } else if (queueDialog != null) {
            logger.debug("Found will be show dialog to show!!!!");
            //show queue dialog
            queueDialog.show();
        } else if (showingDialog != null) {
            logger.debug("Found already shown dialog to show!!!!");
            //show previously hidden dialog
            Window dialogWindow = ((Dialog) showingDialog).getWindow();
            View content = dialogWindow.getDecorView();
            content.setVisibility(View.VISIBLE);
        }
    }
}
