package com.priberix.partner.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.priberix.gacommon.baseapplication.BaseApplication;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.util.biz.BizUtils;
import com.priberix.PriberixHolmesKit;
import com.priberix.apmlog.utils.ApmLogInit;
import com.priberix.gadns.DSCache;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.page.web.X5WebviewManager;
import com.priberix.proxy.ModuleManager;
import com.priberix.webview.ext.Bridge2JsManager;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.ThrdStatisticsAPI;
import com.priberix.v8.HttpEngine;
import com.priberix.v8.logic.LogicEngine;
import com.priberix.web.blanquilla.BlanConfigurator;
import com.priberix.web.blanquilla.module.ModuleManagerExtKt;
import com.priberix.trackingreport.BuryPointManager;
import com.priberix.sdk.holmes.biz.APMBizConfig;

import java.util.List;

/**
 * Application base of the app: holds the instance the framework reads, the environment, and
 * starts the parts that nothing else starts. Parts that need the user's privacy consent start in
 * onCreate when it was given before, else when the launch page calls
 * {@link #jumpInitIfFirstEnter()} after the user agreed.
 */
public class SuperApplication extends BaseApplication {

    /**
     * 运行环境: "1002" 测试, "1003" 开发, "1004" 正式 (see {@link Config}).
     */
    public static String ENV = Config.ENV_RELEASE;

    /**
     * Set in attachBaseContext rather than onCreate, so getInstance and getContext already answer
     * before onCreate runs.
     */
    private static SuperApplication instance;

    /**
     * Stops initAfterAgree from running twice when consent was stored earlier and the launch page
     * also calls jumpInitIfFirstEnter.
     */
    private boolean agreeInitDone = false;

    public static SuperApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Storage starts first because isAgree and the user lookups read from it.
        GAStorage.getInstance().init(this);
        Fresco.initialize(this);
        // Storage and Fresco start in every process; everything below starts only in the main one.
        if (!isDefaultMainProcess()) {
            return;
        }
        DSCache.INSTANCE.init(this, getPackageName(), AndroidUtil.getAppVersionName(), Config.isRelease());
        BlanConfigurator.INSTANCE.register();
        ModuleManagerExtKt.addAllHNModule(ModuleManager.INSTANCE);
        Bridge2JsManager.INSTANCE.initAndStartParse(this);
        LogicEngine.INSTANCE.initV8(this, new HttpEngine());
        // The listeners are injected into the same engine that initV8 has just set up, so this
        // step stays after it.
        ModuleManagerExtKt.injectAllBaseCallbackListener(LogicEngine.INSTANCE, this);
        // Consent stored by an earlier run starts the rest now; on a first run it waits for
        // jumpInitIfFirstEnter.
        if (isAgree()) {
            initAfterAgree();
        }
    }

    /**
     * 首次进入时，用户同意隐私协议后初始化需要同意后才能启动的部分
     */
    public void jumpInitIfFirstEnter() {
        if (!agreeInitDone) {
            initAfterAgree();
        }
    }

    private void initAfterAgree() {
        // The flag is set before any init step, so a second call made during the init does not
        // start it again.
        agreeInitDone = true;
        // Sensitive APIs are turned off before the X5 init.
        X5WebviewManager.disableSensitiveApi();
        X5WebviewManager.init(this);
        ThrdStatisticsAPI.initialization(this);
        PriberixHolmesKit.INSTANCE.initSDK(this, Config.isRelease(), getPackageName(), getString(R.string.app_name),
                NetMethod.INSTANCE.getApmLogUrl(), NetMethod.INSTANCE.getBuryConfigUrl(), BizUtils.INSTANCE.getHeader());
        // The log page (OSApmLogPage) uploads to the kit's host with the kit's params.
        ApmLogInit.INSTANCE.setUPLOAD_HOST(APMBizConfig.Companion.getAPIHost());
        ApmLogInit.INSTANCE.setHeaderParams(APMBizConfig.Companion.buildApmLogParams(this));
    }

    /**
     * 上报采集点 apm: hands the logged-in user (id, phone, name) to the APM log kit, whose reports
     * carry them; nothing changes while no user is stored.
     */
    public static void buildApmBizData() {
        // Fields are read as stored under "user"; userId is turned into text.
        UserInfo userInfo = GAStorage.getInstance().get("user", UserInfo.class);
        if (userInfo == null || userInfo.userInfo == null) {
            return;
        }
        APMBizConfig.Companion.setMUserId(String.valueOf(userInfo.userInfo.userId));
        APMBizConfig.Companion.setMUserPhone(userInfo.userInfo.phoneNo);
        APMBizConfig.Companion.setMUserName(userInfo.userInfo.userName);
        // The header params are rebuilt so they carry the new user fields.
        ApmLogInit.INSTANCE.setHeaderParams(APMBizConfig.Companion.buildApmLogParams(instance));
    }

    /**
     * Hands the current business header (token, store, vender...) to the bury point reporter.
     */
    public static void setBuryHeader() {
        BuryPointManager.getInstance().configCustomReqHeader(BizUtils.INSTANCE.getHeader());
    }

    /**
     * Closes the app: finishes the main screen and ends the process.
     */
    public void exit() {
        // finishAffinity runs only when MainActivity.mContext is an Activity; the process is
        // killed either way.
        if (MainActivity.mContext instanceof Activity) {
            ((Activity) MainActivity.mContext).finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static boolean isAgree() {
        // Consent counts only when the stored status is exactly "agree"; a missing or any other
        // value means not yet.
        return "agree".equals(GAStorage.getInstance().get("app.privacy.agree.status"));
    }

    /**
     * Whether the app's process is in the foreground (one of its screens shows).
     */
    public boolean isAppForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // With no process list, the app counts as background.
        if (processes == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Whether this process is the app's main process (its name is the package name).
     */
    public boolean isDefaultMainProcess() {
        String processName = null;
        // Application.getProcessName exists from API 28; older versions, or an empty answer, fall
        // back to the running process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (TextUtils.isEmpty(processName)) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        // When no name can be found, the process is taken for the main one, so its init still
        // runs.
        return TextUtils.isEmpty(processName) || getPackageName().equals(processName);
    }
}
