/*
 * Event carrying a message of any type and a flag saying whether the blocking dialog should be
 * shown.
 */
package com.priberix.gawatchtower.event;

/**
 * 展示弹框事件
 *
 */
public class BlockDialogEvent extends GAWatchTowerBaseEvent {

    public Object message;
    public boolean isShowDialog;

    public BlockDialogEvent(Object message, boolean isShowDialog) {
        this.message = message;
        this.isShowDialog = isShowDialog;
    }
}
