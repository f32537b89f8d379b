/*
 * Wraps an MPaasScanService so the scan screen can register recognition engines, switch the scan
 * type, turn recognition on or off and beep on a hit. setBqcScanService must come first, because
 * every service call is skipped while the service is null. setContext should come before
 * registerAllEngine or setScanType, because callbackFor hands the service a null callback while no
 * producer is set. reset and destroy turn scanning off and clear the registration flag, so the
 * next registerAllEngine registers every engine again.
 */
package com.bradato.ui.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.bradato.ui.widget.ScanType;

/**
 * 扫码服务的识别控制：注册识别引擎、切换识别类型、开关识别，识别成功时提示音
 */
public class ScanHandler {

    /**
     * 为某种识别类型提供接收识别结果的回调
     */
    public interface ScanResultCallbackProducer {
        /**
         * Called again on every registration pass and every setScanType, so each call may return a
         * new callback object.
         */
        BQCScanEngine.EngineCallback makeScanResultCallback(ScanType type);
    }

    private MPaasScanService bqcScanService;
    private Context context;
    private ScanResultCallbackProducer producer;
    private ScanType scanType;
    /**
     * Set only after a full registration pass; reset clears it.
     */
    private boolean enginesRegistered;
    private ToneGenerator toneGenerator;

    public void setBqcScanService(MPaasScanService bqcScanService) {
        this.bqcScanService = bqcScanService;
    }

    public void setContext(Context context, ScanResultCallbackProducer producer) {
        this.context = context;
        this.producer = producer;
    }

    public void removeContext() {
        context = null;
        producer = null;
    }

    /**
     * 为每种识别类型注册引擎；已注册过时只有 force 为 true 才重新注册
     */
    public void registerAllEngine(boolean force) {
        // With no service the flag stays false, so a later call made after setBqcScanService still
        // registers.
        if (bqcScanService == null || (enginesRegistered && !force)) {
            return;
        }
        for (ScanType type : ScanType.values()) {
            // The enum constant name is the engine key, for example "SCAN_MA".
            bqcScanService.regScanEngine(type.name(), callbackFor(type));
        }
        enginesRegistered = true;
    }

    public void setScanType(ScanType type) {
        scanType = type;
        if (bqcScanService != null) {
            bqcScanService.setScanType(type.name(), callbackFor(type));
        }
    }

    public void enableScan() {
        if (bqcScanService != null) {
            bqcScanService.setScanEnable(true);
        }
    }

    public void disableScan() {
        if (bqcScanService != null) {
            bqcScanService.setScanEnable(false);
        }
    }

    /**
     * 识别成功提示音
     */
    public void shootSound() {
        // The context is only checked here, not passed on, so nothing plays before setContext or
        // after removeContext.
        if (context == null) {
            return;
        }
        if (toneGenerator == null) {
            // Created on first use and reused; destroy releases it.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    /**
     * 停止识别并忘掉当前识别类型，引擎下次需重新注册
     */
    public void reset() {
        // Recognition is turned off while the service is still set; destroy relies on this order
        // because it clears the service afterwards.
        disableScan();
        scanType = null;
        enginesRegistered = false;
    }

    public void destroy() {
        reset();
        // Every service call becomes a no-op from here until setBqcScanService is called again.
        bqcScanService = null;
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    private BQCScanEngine.EngineCallback callbackFor(ScanType type) {
        // Returns null when no producer is set, and the service receives that null.
        return producer == null ? null : producer.makeScanResultCallback(type);
    }
}
