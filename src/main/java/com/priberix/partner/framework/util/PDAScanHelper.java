/*
 * Receives barcode scans that handheld scanners and scanner apps broadcast as intents. It reads
 * the barcode text from each intent's device-specific extra and passes the trimmed text to the one
 * registered listener. The constructor builds a single IntentFilter holding all supported actions;
 * onResume registers the receiver with it, and onPause unregisters it. isRegister guards against
 * registering twice. Every path that touches the receiver catches any Throwable, reports it to
 * CollectionTryCatchInfo and logs a warning, so a malformed broadcast or an unbalanced onPause
 * does not propagate to the caller.
 */
package com.priberix.partner.framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;

/**
 *
 * @description PDA扫码广播处理工具类
 *
 */

public final class PDAScanHelper {
    private final String TAG = "PDAScanHelper";
    //鹰眼PDA
    private final String ACTION_SCAN_CONTEXT = "com.android.scanservice.scancontext";
    //通用设备PDA
    private final String ACTION_SCANNER_BROADCAST = "com.android.server.scannerservice.broadcast";
    //杰能PDA
    private final String ACTION_SCAN_RESULT = "android.intent.action.SCANRESULT";
    //新大陆pda
    private final String ACTION_SCANNER_RESULT = "nlscan.action.SCANNER_RESULT";
    //智能通 PDA
    private final String ACTION_SCAN_REV_MESSAGE = "scan.rcv.message";
    //霍尼韦尔（PDA扫码）
    private final String ACTION_HONEYWELL_BROADCAST = "com.honeywell.testbroadcast";
    //霍尼韦尔（PDA扫码）
    private final String ACTION_HONEYWELL_BROADCAST_2 = "com.honeywell.test";
    //霍尼韦尔（PDA扫码）
    private final String ACTION_HONEYWELL_BROADCAST_3 = "com.honeywell.broadcast";
    //Urovo PDA
    public static final String ACTION_UROVO_BROADCAST = "android.intent.ACTION_DECODE_DATA";
    //Symbol(PDA扫码) dmall后台定义
    private final String ACTION_SCAN_DWEDGE_PRIBERIX = "com.symbol.datawedge.priberix";
    //Symbol(PDA扫码) priberix osapp后台定义
    private final String ACTION_SCAN_DWEDGE_PRIBERIX2 = "com.symbol.datawedge.dmallosapp";
    //蓝牙扫描
    public static final String ACTION_BLUETOOTH_SCANNER = "com.priberix.bluetooth.scanner";
    //sunmi
    public static final String ACTION_SUNMI_SCANNER = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private IntentFilter scanDataIntentFilter;
    /**
     * Tracks whether mScanDataReceiver is registered. It is set true only after registerReceiver
     * returns.
     */
    private boolean isRegister = false;

    /**
     * Call this from the host's resume, with the same Context that is later passed to onPause.
     * Repeated calls while the receiver is registered are skipped.
     */
    public void onResume(Context ctx) {
        try {
            if (!isRegister) {
                ctx.registerReceiver(mScanDataReceiver, scanDataIntentFilter);
                isRegister = true;
            }
        } catch (Throwable throwable) {
            CollectionTryCatchInfo.collectCatchException(throwable);
            AppLog.w(TAG, () -> "onResume:" + throwable );
        }
    }

    /**
     * Unregisters without checking isRegister. If the receiver is not registered, the platform
     * throws; the catch logs the error, and isRegister keeps its value because the assignment is
     * never reached.
     */
    public void onPause(Context ctx) {
        try {
            ctx.unregisterReceiver(mScanDataReceiver);
            isRegister = false;
        } catch (Throwable throwable) {
            CollectionTryCatchInfo.collectCatchException(throwable);
            AppLog.w(TAG, () -> "onPause:" + throwable );
        }
    }

    /**
     * Runs handleIntent for each matching broadcast. Any failure during parsing is reported and
     * logged instead of escaping onReceive.
     */
    private final BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                handleIntent(intent);
            } catch (Throwable throwable) {
                CollectionTryCatchInfo.collectCatchException(throwable);
                AppLog.w(TAG, () -> "onReceive:" + throwable );
            }
        }
    };

    /**
     * ACTION_SCAN_CONTEXT and ACTION_SCANNER_BROADCAST have no branch of their own in handleIntent
     * and are read through its final fallback. Any new action added here without a matching branch
     * would be read the same way.
     */
    public PDAScanHelper() {
        scanDataIntentFilter = new IntentFilter();
        scanDataIntentFilter.addAction(ACTION_SCAN_CONTEXT);
        scanDataIntentFilter.addAction(ACTION_SCANNER_BROADCAST);
        scanDataIntentFilter.addAction(ACTION_SCAN_RESULT);
        scanDataIntentFilter.addAction(ACTION_SCANNER_RESULT);
        scanDataIntentFilter.addAction(ACTION_SCAN_REV_MESSAGE);
        scanDataIntentFilter.addAction(ACTION_HONEYWELL_BROADCAST);
        scanDataIntentFilter.addAction(ACTION_HONEYWELL_BROADCAST_2);
        scanDataIntentFilter.addAction(ACTION_HONEYWELL_BROADCAST_3);
        scanDataIntentFilter.addAction(ACTION_SCAN_DWEDGE_PRIBERIX);
        scanDataIntentFilter.addAction(ACTION_SCAN_DWEDGE_PRIBERIX2);
        scanDataIntentFilter.addAction(ACTION_BLUETOOTH_SCANNER);
        scanDataIntentFilter.addAction(ACTION_SUNMI_SCANNER);
        scanDataIntentFilter.addAction(ACTION_UROVO_BROADCAST);
    }

    /**
     * handle intent
     * 设备的扫描值 抛出后台统一处理
     */
    private void handleIntent(Intent intent) {
        // The extra is chosen by action. For example, an ACTION_UROVO_BROADCAST intent is read
        // from "barcode_string", while a Honeywell, Bluetooth or Sunmi intent is read from "data".
        String action = intent.getAction();
        String data = null;

        if (TextUtils.equals(action, ACTION_SCAN_RESULT)) {
            data = intent.getStringExtra("value");
        }
        else if (TextUtils.equals(action, ACTION_SCANNER_RESULT)) {
            //新大陆pda
            String status = intent.getStringExtra("SCAN_STATE");// SCAN_STATE 值为 ok 表示成功，其它值失败
            // Only the "ok" state yields data. The second port's barcode is used when the first is
            // empty. Any other state leaves data null, so no listener call follows.
            if(TextUtils.equals("ok", status)) {
                data = intent.getStringExtra("SCAN_BARCODE1"); //SCAN_BARCODE2 第二个扫描口数据
                if(TextUtils.isEmpty(data)) {
                    data = intent.getStringExtra("SCAN_BARCODE2");
                }
            }
            else {
                AppLog.d( TAG, () -> "handleIntent-NewLand-scan-failed" );
            }
        }
        else if (TextUtils.equals(action, ACTION_SCAN_REV_MESSAGE)) {
            byte[] msg = intent.getByteArrayExtra("barocode");
            // When "length" is positive, only that many bytes are decoded, which drops any bytes
            // past the barcode. Otherwise the whole array is decoded with the platform default
            // charset.
            int len = intent.getIntExtra("length", 0);
            if (len > 0) {
                data = new String(msg, 0, len);
            }
            else {
                data = new String(msg);
            }
        }
        else if (TextUtils.equals(action, ACTION_HONEYWELL_BROADCAST)
            || TextUtils.equals(action, ACTION_HONEYWELL_BROADCAST_2)
            || TextUtils.equals(action, ACTION_HONEYWELL_BROADCAST_3)) {

            data = intent.getStringExtra("data");
        }
        else if (TextUtils.equals(action, ACTION_SCAN_DWEDGE_PRIBERIX) ||
            TextUtils.equals(action, ACTION_SCAN_DWEDGE_PRIBERIX2)) {

            data = intent.getStringExtra("com.symbol.datawedge.data_string");
        }
        else if (TextUtils.equals(action, ACTION_BLUETOOTH_SCANNER) || TextUtils.equals(action, ACTION_SUNMI_SCANNER)){
            data = intent.getStringExtra("data");
        }
        else if (TextUtils.equals(action, ACTION_UROVO_BROADCAST)) {
            data = intent.getStringExtra("barcode_string");
        }
        else {
            // This is the fallback for ACTION_SCAN_CONTEXT, ACTION_SCANNER_BROADCAST and any other
            // action. It reads "Scan_context" first, then "scannerdata" when that is empty.
            data = intent.getStringExtra("Scan_context");
            if (StringUtil.isEmpty(data)) {
                data = intent.getStringExtra("scannerdata");
            }
        }
        // The logging lambda needs an effectively final copy, because data is reassigned by the
        // trim below.
        final String finalData = data;
        AppLog.d( TAG, () -> "handleIntent-action:" + action + ",data:" + finalData );

        if (! TextUtils.isEmpty(data)) {
            // 消息去除两端的空格
            data = data.trim();
            // The check is repeated after trimming, so a scan made only of spaces, such as "   ",
            // is dropped. Scans are also discarded while no listener is set.
            if ((mOnScanListener != null) && (!TextUtils.isEmpty(data))) {
                mOnScanListener.onScanResult(data);
            }
        }
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and passing null stops
     * delivery.
     */
    public void setOnScanListener(OnScanListener onScanListener) {
        this.mOnScanListener = onScanListener;
    }

    private OnScanListener mOnScanListener;

    public interface OnScanListener {
        void onScanResult(String result);
    }
}
