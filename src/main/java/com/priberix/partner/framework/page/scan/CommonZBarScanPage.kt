/*
 * A camera barcode-scan page that hosts a ZBarScannerView and gets each decoded result through
 * handleResult. In one-shot mode the first non-empty content is returned to the previous page
 * through GANavigator.backward under the key "scanMessage". In continuous mode each content goes
 * through pageCallback and the preview is restarted. Every camera and flash call runs inside a
 * PagePermissionInterceptor camera-permission check. onPageInit starts the camera, onPause and
 * onPageDestroy stop it, and onResume restarts it and restores the flash; typed input from
 * CommonInputDialog follows the one-shot return path.
 */
package com.priberix.partner.framework.page.scan

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.R
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.permission.PagePermissionInterceptor
import com.priberix.partner.framework.permission.PermissionGroup
import com.priberix.partner.framework.scan.zbar.Result
import com.priberix.partner.framework.scan.zbar.ZBarScannerView
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.AppLog
import com.priberix.partner.framework.view.dialog.CommonInputDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CommonZBarScanPage(context: Context) : BasePage(context), ZBarScannerView.ResultHandler {
    private var mInputDialog: CommonInputDialog? = null
    /**
     * Copied from the scanner view after each user toggle; stopCamera does not clear it, so
     * onResume can switch the flash back on after a pause.
     */
    var isFlashOn = false
    val Tag = "CommonZBarScanPage"
    internal val mZBarScannerView = ZBarScannerView(context)

    /**
     * handleScanResult --- 只扫描一次
     * restartScan --- 连续扫描
     */
    internal var mScanMode = SCAN_MODE_ONE_SHOT

    private val mPermissions = PermissionGroup.CAMERA
    internal val mIvFlash: ImageView
    internal val mTvFlash: TextView
    private val mLayFlash: View
    private val mLayInput: View

    /**
     * Values for mScanMode: only SCAN_MODE_CONTINUE changes handleResult's path, and any other
     * value returns after the first result.
     */
    companion object {
        const val SCAN_MODE_ONE_SHOT = 1
        const val SCAN_MODE_CONTINUE = 2
    }

    init {
        // Registers this page as the receiver of decoded results before the view is attached to
        // the layout.
        mZBarScannerView.setResultHandler(this)
        findViewById<ViewGroup>(R.id.lay_container).addView(mZBarScannerView)
        val mLayTitleContainer = findViewById<FrameLayout>(R.id.lay_title_container)
        // The top padding equals the status-bar height, so the title row sits below the status
        // bar.
        mLayTitleContainer.setPadding(
            mLayTitleContainer.left,
            AndroidUtil.getStatusBarHeight(context),
            mLayTitleContainer.right,
            mLayTitleContainer.bottom
        )
        mIvFlash = findViewById<View>(R.id.iv_flash) as ImageView
        mTvFlash = findViewById<View>(R.id.tv_flash) as TextView
        findViewById<View>(R.id.btn_back).setOnClickListener {
            GANavigator.getInstance().backward()
        }

        mLayFlash = findViewById(R.id.lay_flash)
        mLayFlash.setOnClickListener {
            // The toggle runs only with camera permission; afterwards the icon and label follow
            // the view's reported flash state, and the label names the next action ("turn off"
            // while lit).
            PagePermissionInterceptor.hasAllPermission(
                mPermissions,
                nextAction = {
                    mZBarScannerView.toggleFlash()
                    isFlashOn = mZBarScannerView.isFlashOn
                    if (isFlashOn) {
                        mIvFlash.setImageResource(R.drawable.ic_scan_light_on)
                        mTvFlash.setText(R.string.turn_off_light)
                    } else {
                        mIvFlash.setImageResource(R.drawable.ic_scan_light_off)
                        mTvFlash.setText(R.string.turn_on_light)
                    }
                }
            )
        }
        mLayInput = findViewById(R.id.lay_input)
        mLayInput.setOnClickListener {
            showInputDialog()
        }
    }

    /**
     * Pops this page and hands the opener a map of "scanMessage" to the content; one-shot scans
     * and typed input both end here.
     */
    internal fun handleScanResult(content: String) {
        GANavigator.getInstance().backward(
            null,
            mutableMapOf<String, Any>().apply {
                put("scanMessage", content)
            })
    }

    /**
     * Resumes preview with this page as handler, so the next decode again reaches handleResult.
     */
    internal fun restartScan() {
        PagePermissionInterceptor.hasAllPermission(mPermissions,
            nextAction = {
                mZBarScannerView.startCameraPreview(this@CommonZBarScanPage)
            }
        )
    }

    private fun showInputDialog() {
        // Kept in a field so onPageDestroy can dismiss it; typed text always ends the page, even
        // in continuous mode.
        mInputDialog = CommonInputDialog(context).apply {
            this.listener = { content ->
                handleScanResult(content)
            }
        }.also {
            it.show()
        }
    }

    /**
     * Toggles the flash first when isFlashOn is set, then stops the camera, all behind the
     * permission check.
     */
    private fun stopCamera() {
        PagePermissionInterceptor.hasAllPermission(mPermissions,
            nextAction = {
                if (isFlashOn) {
                    mZBarScannerView.toggleFlash()
                }
                mZBarScannerView.stopCamera()
            }
        )
    }

    /**
     * A null result is ignored. The rest runs on the main thread through GlobalScope, so it is not
     * tied to this page's lifetime.
     */
    override fun handleResult(rawResult: Result?) {
        rawResult?.run {
            AppLog.d(Tag) {
                "handleResult:content:${contents},format:${barcodeFormat?.name}"
            }
            GlobalScope.launch(Dispatchers.Main) {
                // Empty content is not reported: after 500 ms the preview restarts and scanning
                // continues.
                if (contents.length == 0) {
                    delay(500)
                    restartScan()
                    return@launch
                }
                if (mScanMode == SCAN_MODE_CONTINUE) {
                    // the opener's page callback gets each content under "scanMessage"
                    pageCallback?.callback(mapOf("scanMessage" to contents))
                    // The 1000 ms pause keeps the same code from being reported again straight
                    // away.
                    delay(1000)
                    restartScan()
                } else {
                    handleScanResult(contents)
                }
            }
        }
    }

    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonZBarScanPage","onPageDestroy")
        super.onPageDestroy()
        AppLog.d(Tag) { "onPageDestroy" }
        // Stops the camera and dismisses any open input dialog after the base page teardown.
        stopCamera()
        mInputDialog?.dismiss()
    }

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonZBarScanPage","onPageInit")
        super.onPageInit()
        // Sets the activity's soft-input mode to adjust-pan for this page.
        MainActivity.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        AppLog.d(Tag) { "onPageInit" }
        // Each switch defaults to "1" when the param is absent; any other value hides its button,
        // e.g. pageFlashSwitch "0" hides the flash button.
        PagePermissionInterceptor.checkPermissions(
            mPermissions,
            nextAction = {
                mZBarScannerView.startCamera()
                val mFlashSwitch = pageParams?.get("pageFlashSwitch") as String? ?: "1"  //“1”表示开启，0表示关闭
                val mPageBtnTextSwitch = pageParams?.get("pageBtnTextSwitch") as String? ?: "1" //“1”表示开启，0表示关闭

                mLayInput.visibility = if (mPageBtnTextSwitch == "1") View.VISIBLE else View.GONE
                mLayFlash.visibility = if (mFlashSwitch == "1") View.VISIBLE else View.GONE
            }
        )
    }

    override fun onPause() {
        AppLog.d(Tag) { "onPause" }
        super.onPause()
        // Releases the camera while paused; isFlashOn keeps its value for onResume.
        stopCamera()
    }

    override fun onResume() {
        super.onResume()
        AppLog.d(Tag) { "onResume" }
        PagePermissionInterceptor.hasAllPermission(mPermissions,
            nextAction = {
                mZBarScannerView.startCamera()
                if (isFlashOn) {
                    // re-enable the flash once the camera has restarted
                    GlobalScope.launch(Dispatchers.Main) {
                        // Waits 250 ms after startCamera, then checks isFlashOn again so a flag
                        // cleared in the meantime leaves the flash off.
                        delay(250)
                        if (isFlashOn) {
                            mZBarScannerView.toggleFlash()
                        }
                    }
                }
            }
        )
    }
}
