/*
 * Collects barcode results that scanner devices broadcast as intents and hands each decoded string
 * to one registered listener. The constructor builds an intent filter for five broadcast actions.
 * onResume registers the receiver with that filter and onPause unregisters it, so the two calls
 * must be paired on the same Context. For each broadcast, handleIntent chooses which extras to
 * read by action and passes the result, which may be null, to the listener.
 */
package com.priberix.outergopos.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;

public final class PDAScanHelper {
    private final String TAG = PDAScanHelper.class.getSimpleName();
    private final String ACTION_SCAN_CONTEXT = "com.android.scanservice.scancontext";
    private final String ACTION_SCANNER_BROADCAST = "com.android.server.scannerservice.broadcast";
    private final String ACTION_SCAN_RESULT = "android.intent.action.SCANRESULT";
    private final String ACTION_SCANNER_RESULT = "nlscan.action.SCANNER_RESULT"; //新大陆
    private final String ACTION_SCAN_REV_MESSAGE = "scan.rcv.message";

    /**
     * Shared instance, though the public constructor also allows separate ones, each with its own
     * receiver and listener.
     */
    private static PDAScanHelper instance = new PDAScanHelper();
    private IntentFilter scanDataIntentFilter;
    private OnScanListener mOnScanListener;

    public PDAScanHelper() {
        scanDataIntentFilter = new IntentFilter();
        scanDataIntentFilter.addAction(ACTION_SCAN_CONTEXT);
        scanDataIntentFilter.addAction(ACTION_SCANNER_BROADCAST);
        scanDataIntentFilter.addAction(ACTION_SCAN_RESULT);
        scanDataIntentFilter.addAction(ACTION_SCANNER_RESULT);//新大陆
        scanDataIntentFilter.addAction(ACTION_SCAN_REV_MESSAGE);
    }

    public static PDAScanHelper getInstance() {
        return instance;
    }

    /**
     * Catches Throwable so a malformed broadcast is logged and reported instead of crashing the
     * receiving process.
     */
    private final BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                handleIntent(intent);
            } catch (Throwable e) {
                CollectionTryCatchInfo.collectCatchException(e);
                Log.e(TAG, "onReceive", e);
            }

        }
    };

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String data = null;
        Log.d(TAG, "handleIntent-action:" + action);
        if (TextUtils.equals(action, ACTION_SCAN_RESULT)) {
            data = intent.getStringExtra("value");
        } else if (TextUtils.equals(action, ACTION_SCANNER_RESULT)) {
            String state = intent.getStringExtra("SCAN_STATE");
            // A failed scan still reaches the listener, with data null.
            if (TextUtils.equals("ok", state)) {
                data = intent.getStringExtra("SCAN_BARCODE1");
                if (TextUtils.isEmpty(data)) {
                    data = intent.getStringExtra("SCAN_BARCODE2");
                }
            } else {
                Log.d(TAG, "handleIntent-NewLand-scan-failed");
            }
        }else if(TextUtils.equals(action, ACTION_SCAN_REV_MESSAGE)){
            // The bytes are decoded with the platform default charset; a positive length limits
            // decoding to that many bytes, otherwise the whole array is used.
            byte[] buffer = intent.getByteArrayExtra("barocode");
            int bufferLength = intent.getIntExtra("length",0);
            if(bufferLength > 0) {
                data = new String(buffer,0,bufferLength);
            } else {
                data = new String(buffer);
            }
        } else {
            // Both the scan-context and scanner-broadcast actions land here, trying one extra and
            // then the other.
            data = intent.getStringExtra("Scan_context");
            if (TextUtils.isEmpty(data)) {
                data = intent.getStringExtra("scannerdata");
            }
        }

        Log.d(TAG, "handleIntent-data:" + data);

        // Runs on the thread that delivers the broadcast, which for a receiver registered without
        // a handler is the main thread.
        if (mOnScanListener != null) {
            mOnScanListener.onScanResult(data);
        }

    }

    public void onPause(Context context) {
        try {
            // Unregistering a receiver that is not registered throws; that is caught and reported,
            // so an extra onPause call only logs an error.
            context.unregisterReceiver(mScanDataReceiver);
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
            Log.e(TAG, "onPause", e);
        }

    }

    public void onResume(Context context) {
        try {
            context.registerReceiver(mScanDataReceiver, scanDataIntentFilter);
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
            Log.e(TAG, "onResume", e);
        }

    }

    public void setOnScanListener(OnScanListener listener) {
        mOnScanListener = listener;
    }

    public interface OnScanListener {
        void onScanResult(String barcode);
    }
}
