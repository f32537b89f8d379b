/*
 * Cancel handler for AppUpdateDialog that does nothing when the tip is cancelled.
 */
package com.priberix.gaappupdate

import com.priberix.gaappupdate.view.AppUpdateDialog

class ShowUpdateTipCancelListener: AppUpdateDialog.OnCancelClickLisenter{
    override fun cancle() {

    }
}
