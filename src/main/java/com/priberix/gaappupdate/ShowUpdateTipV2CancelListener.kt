/*
 * Cancel-click listener for the V2 update tip; its callback is empty, so cancelling triggers
 * nothing here.
 */
package com.priberix.gaappupdate

import com.priberix.gaappupdate.view.AppUpdateDialog

class ShowUpdateTipV2CancelListener: AppUpdateDialog.OnCancelClickLisenter{
    override fun cancle() {

    }
}
