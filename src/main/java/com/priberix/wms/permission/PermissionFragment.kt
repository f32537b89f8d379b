/*
 * A view-less fragment that receives activity and permission results for PermissionHelper and
 * hands them back to it. The helper adds it by tag and sets permissionHelper before starting a
 * settings screen or a permission request. Results with CODE_SETTING or CODE_PERMISSION go to the
 * helper, and other request codes are ignored.
 */
package com.priberix.wms.permission

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.priberix.burycode.CollectionGalleonAction

internal class PermissionFragment : Fragment() {

    /**
     * Set by PermissionHelper.ensureFragment; while it is null, results are dropped.
     */
    internal var permissionHelper: PermissionHelper? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.wms.permission.PermissionFragment","onActivityResult")
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CODE_SETTING -> permissionHelper?.onAppSettingResult()
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            CODE_PERMISSION -> {
                // Without a helper the result is dropped, since the rationale check needs the
                // helper's activity.
                val permissionHelper = this.permissionHelper ?: return
                // Builds one PermissionResult per permission by pairing each name with its grant
                // result at the same index; a denied entry whose shouldRationale is false counts
                // as never-ask.
                val result = Array(permissions.size) {
                    PermissionResult(
                        permissions[it],
                        grantResults[it] == PermissionChecker.PERMISSION_GRANTED,
                        ActivityCompat.shouldShowRequestPermissionRationale(
                            permissionHelper.activity,
                            permissions[it]
                        )
                    )
                }
                permissionHelper.onPermissionResult(result)
            }
        }
    }
}
