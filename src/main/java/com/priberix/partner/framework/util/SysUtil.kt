/*
 * Gathers top-level helpers that reach the app through the SuperApplication, MainActivity and Main
 * singletons instead of taking a context. Location helpers query LocationManager and the
 * permission checker, flag helpers read values from GAStorage, UI helpers show OSDialog dialogs
 * and toasts, and navigation helpers start settings screens from the application context. Helpers
 * that need Main or the main activity do nothing when it is absent. None keeps state of its own;
 * toastMain posts its work to the UI thread, while the others run on the caller's thread.
 */
package com.priberix.partner.framework.util

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.format.DateUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.PermissionChecker
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.push.OSNotify
import com.priberix.partner.framework.util.extensionkit.isNetworkAvailable
import com.priberix.partner.framework.util.extensionkit.toastBottom
import com.priberix.partner.framework.util.extensionkit.toastCenter
import com.priberix.partner.framework.util.extensionkit.toastTop
import com.priberix.partner.framework.view.DMToast
import com.priberix.partner.framework.view.dialog.OSDialog

/**
 * Shows a dialog with only a title; nothing happens when Main.getInstance() returns null.
 */
fun alert(notice:String){
    Main.getInstance()?.let {
        OSDialog.OSDBuilder().let {b->
            b.setTitle(notice)
            b.dialogBuild().show(it.context)
        }

    }
}

/**
 * 各定位服务是否开启
 */
fun getLocServiceEnable(): HashMap<String, Any> =
    hashMapOf<String, Any>(
        "gps" to isLocGPSServiceEnable(),
        "network" to isLocNetworkServiceEnable()
    )

/**
 * True when either the GPS or the network provider is on, so a device with only one enabled still
 * counts.
 */
fun isLocServiceEnable(): Boolean =
    isLocGPSServiceEnable() || isLocNetworkServiceEnable()

fun isLocNetworkServiceEnable(): Boolean {
    // The contains check runs first and short-circuits, so a provider the device does not list
    // counts as disabled.
    var lm = SuperApplication.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return lm.allProviders.contains(LocationManager.NETWORK_PROVIDER)  && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}

fun isLocGPSServiceEnable(): Boolean {
    var lm = SuperApplication.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return lm.allProviders.contains(LocationManager.GPS_PROVIDER)  && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
}

/**
 * Only ACCESS_FINE_LOCATION is checked, for this process's pid and uid; any result but
 * PERMISSION_GRANTED, including a coarse-only grant, gives false.
 */
fun isLocPermissionsEnable(): Boolean =
   PermissionChecker.checkPermission(
       SuperApplication.getInstance(),
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.os.Process.myPid() ,
        android.os.Process.myUid()  ,
        SuperApplication.getInstance().applicationInfo.packageName ) == PermissionChecker.PERMISSION_GRANTED

/**
 * 是否在24小时拒绝
 */
fun less24hours(): Boolean =
    GAStorage.getInstance().get("com.priberix.sss.reject_permission_time").toLongOrNull()?.let {
        // A stored value that does not parse as a Long gives false. Example: a time stored
        // 3,600,000 ms ago gives that difference, inside 86,400,000, so true.
        System.currentTimeMillis()-it
    }?.let {
        // DAY_IN_MILLIS is 24 hours. A non-positive difference, such as a stored time ahead of the
        // device clock, counts as not within the window.
        it>0 && it <= DateUtils.DAY_IN_MILLIS
    }?:false

fun isNetworkAvailable(): Boolean = isNetworkAvailable(SuperApplication.getInstance())



/**
 * Only the exact stored value "agree" counts; any other value gives false.
 */
fun isAgree(): Boolean =
    GAStorage.getInstance().get("app.privacy.agree.status") == "agree"

fun isLocationOpen(context: Context): Boolean {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // From API 28 the system-wide location switch decides; older versions fall back to the same
    // provider check as isLocServiceEnable, using the given context.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        locationManager.isLocationEnabled()
    else {
        val providers = locationManager.allProviders
        var gps = false
        var network = false
        if (providers.contains(LocationManager.GPS_PROVIDER)){
            gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)){
            network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
        gps || network
    }
}

/**
 * When getMainActivity() returns null the message is dropped without notice; toastCenter below
 * behaves the same way.
 */
fun toast(message: String) {
    val mainActivity = MainActivity.getMainActivity()
    if (mainActivity != null) {
        mainActivity.toastCenter(message)
    }
}

fun toastFailed(message: String) {
    val mainActivity = MainActivity.getMainActivity()
    if (mainActivity != null) {
        mainActivity.toastCenter(message, DMToast.TState.FAILED)
    }
}

fun toastSuccess(message: String) {
    val mainActivity = MainActivity.getMainActivity()
    if (mainActivity != null) {
        mainActivity.toastCenter(message, DMToast.TState.SUCCESS)
    }
}

fun toastTop(message: String) {
    val mainActivity = MainActivity.getMainActivity()
    if (mainActivity != null) {
        mainActivity.toastTop(message)
    }
}


fun toastCenter(message: String) {
    val mainActivity = MainActivity.getMainActivity()
    if (mainActivity != null) {
        mainActivity.toastCenter(message)
    }
}

fun toastBottom(message: String) {
    val mainActivity = MainActivity.getMainActivity()
    if (mainActivity != null) {
        mainActivity.toastBottom(message)
    }
}

/**
 * Receiver forms of the toasts above.
 */
@JvmName("toastText")
fun String.toast() = toast(this)

@JvmName("toastBottomText")
fun String.toastBottom() = toastBottom(this)

@JvmName("toastMainText")
fun String.toastMain() = toastMain(this)

/**
 * The main activity is looked up when the posted block runs, not at call time, so callers on any
 * thread can use it.
 */
fun toastMain(message: String) {
    ThreadUtils.postOnUIThread {
        toast(message)
    }
}

/**
 * 隐藏系统键盘
 *
 * @param view 控件
 */
fun hideKeyBoard(ctx: Context, view: View) {
    val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}


/**
 * 显示系统键盘
 *
 * @param et 输入框
 */
fun showKeyBoard(ctx: Context, et: EditText) {
    // The nullable cast lets a missing input service skip the call instead of throwing.
    val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    if (imm != null) {
        imm.showSoftInput(et, 1)
    }
}

/**
 * Two-button form of alert: the left button is shown, and either callback may be null.
 */
fun lrShow(title:String,leftCall:(()->Unit)? = null,rightCall:(()->Unit)? = null){
    Main.getInstance()?.let {
        OSDialog.OSDBuilder().let {b->
            b.setTitle(title)
            b.setLeftCall(leftCall)
            b.setRightCall(rightCall)
            b.setShowLeft(true)
            b.dialogBuild().show(it.context)
        }
    }
}

/**
 * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context rather
 * than an activity.
 */
fun goAppSystemInfo() {
    try {
        val packageName = SuperApplication.getInstance().getApplicationInfo().packageName
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = Uri.parse("package:$packageName")
        }
        SuperApplication.getInstance().startActivity(intent)
    } catch (e1: Exception) {
        // After recording the exception, general settings open instead; this second start sits
        // outside the try, so its exceptions reach the caller.
        CollectionTryCatchInfo.collectCatchException(e1)
        val intent = Intent("android.settings.SETTINGS").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        SuperApplication.getInstance().startActivity(intent)
    }

}

/**
 * No try here, so an exception from startActivity reaches the caller.
 */
fun goSystemLocation() {
    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    SuperApplication.getInstance().startActivity(intent)
}

/**
 * 1-system location 2 app permission
 */
fun openSystemService(type:Int,resMap:HashMap<String,Any?>) :Any? {
    // Any type other than 1 or 2 opens nothing, and the result is null in every case.
    when(type){
        1->{
            goSystemLocation()
        }
        2->{
            goAppSystemInfo()
        }
    }
    return null
}

/**
 * Both notification helpers only forward to OSNotify.
 */
fun pushNotify(bizView: View){
    OSNotify.pushBziNotify(bizView)
}

fun hidNotify(){
    OSNotify.hideBizNotify()
}
