/*
 * Provides static helpers for an Android app: reading app and device identity (version, package
 * label, device id, SIM serial, MAC and IP address, several UUID variants), screen metrics and
 * unit conversion, network, location and foreground checks, keyboard and window brightness
 * control, launching browser, dialer, map and store screens, price and color text styling, and
 * bitmap scaling. Several results are kept for reuse, either in static fields (display metrics,
 * status bar height, Android ID, legacy UUID, last click time) or through GAStorage and
 * SharedUtils (device id, SIM serial, random and legacy UUID). getUUID ties the identity helpers
 * together, trying a derived UUID first and then the OAID, the Android ID and a random UUID in
 * turn. Most caught failures are reported through CollectionTryCatchInfo and turned into empty
 * strings, zero or false.
 */
package com.priberix.partner.framework.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.BuildInfo;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.storage.GAStorageHelper;
import com.priberix.proxy.utils.SharedUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AndroidUtil {

    /**
     * Shared by getProcessName, getValueEncoded and isFastDoubleClick for debug output.
     */
    static GALog logger = new GALog(AndroidUtil.class);
    private static final String TAG = "AndroidUtil";

    /**
     * Returns false for a null context or for an Activity that is finishing or destroyed; any
     * context that is not an Activity passes, since only an Activity carries that lifecycle state.
     */
    public static boolean canShowDialog(Context context) {
        if (context == null) {
            return false;
        }

        // isDestroyed exists only from API 17, so on older devices just isFinishing is checked.
        if (context instanceof Activity
                && (((Activity) context).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()))) {
            return false;
        }
        return true;
    }

    /**
     * <p>
     * 判断项目中已安装的所有包名</p>
     *
     * @param context 当前环境
     * @param appName 包名
     * @return
     */
    public static boolean checkApkExist(Context context, String appName) {
        // Null or empty names return false before the package manager is queried at all.
        if (appName == null || "".equals(appName)) {
            return false;
        }
        try {
            // An unknown package makes this lookup throw NameNotFoundException, which is the false
            // path; the flag widens the lookup to packages the system still keeps a record of
            // after uninstall.
            context.getPackageManager().getApplicationInfo(appName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return false;
        }
    }

    /**
     * <p>
     * dip转pix</p>
     *
     * @param context
     * @param dip
     * @return
     */
    public static int dip2px(Context context, int dip) {
        // Truncates the converted float, so at density 2.625 one dip gives 2 px, whereas dp2px
        // rounds the same input to 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel: dp 1 at density 2.625 gives
     * 3.125, which becomes 3; dp 10 at 1.33 gives 13.8, which also becomes 13.
     */
    public static final int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获取打包日期
     *
     * @param context
     * @return
     */
    public static String getAPKBuildDate(Context context) {
        // Uses the timestamp of the manifest entry inside the installed APK as the build time and
        // returns it prefixed with "Build date: ", or an empty string when any step fails.
        ApplicationInfo appInfo;
        String bdStr = "";
        ZipFile zf = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
            zf = new ZipFile(appInfo.sourceDir);
            // A missing entry returns null here, so ze.getTime throws a NullPointerException that
            // the Exception branch turns into an empty result.
            ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
            long time = ze.getTime();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            bdStr = "Build date: " + fmt.format(new java.util.Date(time));
        } catch (Exception e) {
            // 获取失败时返回空字符串
        } catch (Throwable t) {
            CollectionTryCatchInfo.collectCatchException(t);
            throw t;
        } finally {
            // The zip is closed on every path, including the rethrow of a non-Exception Throwable.
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bdStr;
    }

    /**
     * Caches the Android ID for the process; an empty or null read leaves it empty, so the next
     * call queries settings again.
     */
    private static String STATIC_ANDROID_ID_STR;

    /**
     * 获取安卓ID
     *
     * @param context
     * @return
     */
    public static String getAndroidID(Context context) {
        if (StringUtil.isEmpty(STATIC_ANDROID_ID_STR)) {
            STATIC_ANDROID_ID_STR = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return STATIC_ANDROID_ID_STR;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getAppVersionCode() {
        // Works without a caller context by going through SuperApplication; returns 0 when this
        // app's own package lookup fails.
        Context context = SuperApplication.getContext();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getAppVersionName() {
        Context context = SuperApplication.getContext();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resolves the label the package manager shows for this app and casts it to String.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }


    /**
     * 获取字符像素宽度
     *
     * @param context 上下文对象
     * @param text    要计算宽度的文本
     * @param fontSp  字体大小
     * @return
     */
    public static int getCharacterWidth(Context context, String text, int fontSp) {
        // Null or empty text short-circuits to 0 without building a Paint.
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            // SP conversion applies the font scale setting, so 14 sp with a scaled density of 3
            // gives a 42 px text size; measureText then returns a float width that is truncated.
            float fontPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSp, context.getResources().getDisplayMetrics());
            Paint paint = new Paint();
            paint.setTextSize(fontPixels);
            return (int) paint.measureText(text);
        }
    }

    /**
     * <p>
     * 返回当前时间</p>
     *
     * @return
     */
    public static String getCurrentTime() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(new Date());
    }

    /**
     * 返回屏幕密度
     *
     * @param context
     * @return
     */
    public static int getDensityDPI(Context context) {
        // Reads from the cached metrics of getDisplayMetrics, not from the passed context's
        // current display.
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm.densityDpi;
    }


    /**
     * 获取设备id
     *
     * @return 设备id
     */
    public static String getDeviceId(Context context) {
        // A stored non-empty id is returned at once; an empty stored value falls through so the
        // telephony query is tried again.
        final String storeKey = "com.priberix.sss.imei";
        String imei = GAStorage.getInstance().get(storeKey);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = "";
        try {
            if (tm != null) {
                // Without READ_PHONE_STATE this returns an empty string before anything is stored,
                // so a later call after the grant still queries the device.
                if (ActivityCompat.checkSelfPermission(SuperApplication.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                imei = tm.getDeviceId();
                if (TextUtils.isEmpty(imei)) {
                    // The slot-index overload exists only from API 23, so older devices keep
                    // whatever the plain call returned.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        imei = tm.getDeviceId(0);
                    }
                }
            }
        } catch (Throwable t) {
            CollectionTryCatchInfo.collectCatchException(t);
            t.printStackTrace();
        }

        // Any Throwable from the telephony calls leaves imei empty, and that empty value is stored
        // too; since empty values are not treated as cached, the query repeats next time.
        GAStorage.getInstance().set(storeKey, imei);
        return imei;
    }


    /**
     * 获取设备信息，厂商-类型-build版本号
     */
    public static String getDeviceInfo() {
        // Joins brand, model and build display with spaces and passes them through
        // getValueEncoded, so an all-ASCII value stays readable while anything else is
        // URL-encoded.
        return getValueEncoded(Build.BRAND + " " + Build.MODEL + " " + Build.DISPLAY);
    }

    /**
     * 获取精简设备信息
     */
    public static String getDeviceInfoSimple() {
        // Unlike getDeviceInfo, the result is neither encoded nor cleaned of newlines.
        return Build.BRAND + "_" + Build.MODEL;
    }


    /**
     * Filled on the first getDisplayMetrics call and not reset anywhere here, so every later
     * caller sees the size and orientation measured at that first moment.
     */
    private static DisplayMetrics DISPLAY_METRICES = null;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (DISPLAY_METRICES == null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
                    dm);
            DISPLAY_METRICES = dm;
        }
        return DISPLAY_METRICES;
    }

    /**
     * <p>
     * 过滤每个SSID过多的wifi</p>
     *
     * @param lstScanResults 要过滤的scanresults
     * @param maxCount       每个SSID最多保留的个数
     * @return 过滤后的scanresults
     */
    public static List<ScanResult> getFilteredWifiList(
            List<ScanResult> lstScanResults, final int maxCount) {
        // Groups results by SSID, keeps every result of a group with at most maxCount entries in
        // scan order, and for larger groups keeps the maxCount strongest; group order in the
        // output follows HashMap iteration, not the input.
        List<ScanResult> lstRet = new ArrayList<ScanResult>();
        if (lstScanResults == null || lstScanResults.isEmpty()) {
            return lstRet;
        }
        // Results with identical SSID strings share one list, so duplicates of a network name are
        // counted together.
        Map<String, List<ScanResult>> ssidMap = new HashMap<String, List<ScanResult>>();
        for (ScanResult sc : lstScanResults) {
            List<ScanResult> lst = null;
            if (ssidMap.containsKey(sc.SSID)) {
                lst = ssidMap.get(sc.SSID);
                if (lst == null) {
                    lst = new ArrayList<ScanResult>();
                }
            } else {
                lst = new ArrayList<ScanResult>();
            }
            lst.add(sc);
            ssidMap.put(sc.SSID, lst);
        }
        Iterator<List<ScanResult>> itr = ssidMap.values().iterator();
        while (itr.hasNext()) {
            List<ScanResult> lst = itr.next();
            // maxCount must not be negative, because subList rejects a negative end; with 0 every
            // non-empty group is dropped.
            if (lst.size() > maxCount) {
                // 按信号强度从强到弱排序
                Collections.sort(lst, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult s1, ScanResult s2) {

                        // Sorts by level in descending order, so a level closer to zero comes
                        // first: levels -70, -40, -60, -80, -50 with maxCount 2 keep -40 and -50.
                        if (s1.level > s2.level) {
                            return -1;
                        } else if (s1.level == s2.level) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });

                // subList is a view of the sorted list; addAll below copies its elements into the
                // result.
                lst = lst.subList(0, maxCount);
            }
            lstRet.addAll(lst);
        }

        return lstRet;
    }


    public static String getHostIPaddress() {
        String hostIp = "";
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;// skip ipv6
                    }
                    String ip = ia.getHostAddress();
                    // 过滤掉127.0.0.1
                    if (!"127.0.0.1".equals(ip)) {
                        hostIp = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return hostIp;
    }

    /**
     * Formats the moment one calendar month before now as "yyyy-MM-dd HH:mm".
     */
    public static String getLasMouthTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Calendar handles the roll-back across a year, so January minus one month gives December
        // of the previous year. The day is clamped to the end of that month, so Mar 31 gives the
        // last day of February.
        calendar.add(Calendar.MONTH, -1);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * 获取元素在屏幕的位置
     *
     * @param view
     * @return
     */
    public static int[] getLocation(View view) {
        // Fills a two-element array with the view's x and y on the screen.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }


    /**
     * 获取eth1或wlan0网卡的mac地址，一般是wifi mac地址
     *
     * @return
     */
    public static String getMacAddress() {

        // Tries interface eth1 first and wlan0 second, and returns an empty string if neither
        // exists or any step throws.
        StringBuffer macBuf = new StringBuffer();
        try {

            NetworkInterface en = NetworkInterface.getByName("eth1");
            if (en == null) {
                en = NetworkInterface.getByName("wlan0");
            }
            if (en == null) {
                return "";
            }
            // A null hardware address makes the loop below throw a NullPointerException, which the
            // catch turns into an empty string.
            byte[] mac = en.getHardwareAddress();

            for (byte b : mac) {
                // %02X on a byte prints its unsigned value as two uppercase hex digits, so bytes
                // 0x0A and 0xFF become "0A:FF:" before the trailing colon is cut.
                String data = String.format("%02X:", b);
                macBuf.append(data);
            }
            // Removes the separator left after the last byte; the guard covers an empty address.
            if (macBuf.length() > 0) {
                macBuf.deleteCharAt(macBuf.length() - 1);
            }

        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return "";
        }
        return macBuf.toString();
    }

    /**
     * 获取手机厂商信息
     *
     * @return 手机厂商信息
     */
    public static String getManufacturer() {

        try {

            // URL-encoding turns spaces into plus signs, so manufacturer "Acme", brand "Acme" and
            // model "X 1" give "Acme-Acme-X+1".
            return URLEncoder.encode(
                    android.os.Build.MANUFACTURER + "-" + android.os.Build.BRAND
                            + "-" + android.os.Build.MODEL, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 获取当前内存情况
     *
     * @return
     */
    public static String getMemoryDetail() {

        // Reports this VM's heap limit and current heap size, not device RAM; integer division
        // truncates, so 268435456 bytes shows as 256MB.
        StringBuilder sbMem = new StringBuilder();

        long maxMemory = Runtime.getRuntime().maxMemory();

        sbMem.append("最大可分配内存: " + (int) (maxMemory / (1024 * 1024)) + "MB");
        long totolMem = Runtime.getRuntime().totalMemory();

        sbMem.append("\n当前已分配内存：" + (int) (totolMem / (1024 * 1024)) + "MB");
        return sbMem.toString();

    }

    /**
     * 获取手机型号
     *
     * @return 手机型号的信息
     */
    public static String getModel() {

        // Brand and model separated by a space, without the encoding getDeviceInfo applies.
        return android.os.Build.BRAND + " " + android.os.Build.MODEL;

    }

    /**
     * 获得底部菜单高度
     *
     * @param context
     * @return
     */
    public static int getNaveGationHeight(Context context) {
        // Reads the framework dimension by name; it gives the bar's size whether or not the bar is
        // shown, which isShowNavegationHeight reports separately. If the name is not found the id
        // is 0 and the pixel lookup throws.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        // 获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }


    /**
     * Estimates the diagonal in inches as pixel diagonal divided by density times 160, and treats
     * anything above 7 inches as a tablet.
     */
    public static String getOSType(Context context) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int w = metric.widthPixels; // 宽度（PX）
        int h = metric.heightPixels; // 高度（PX）
        float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）

        double screenWidth = Math.pow(w, 2) + Math.pow(h, 2);
        // Example: 1080 by 1920 at density 3 gives a pixel diagonal of about 2202.9, divided by
        // 480 that is about 4.59, so "aphone"; 1600 by 2560 at density 2 gives about 3018.9
        // divided by 320, about 9.43, so "apad".
        double screenSize = Math.sqrt(screenWidth) / (density * 160);

        // Exactly 7.0 is not greater than 7.0 and still counts as a phone.
        if (screenSize > 7.0) {
            return "apad";
        } else {
            return "aphone";
        }
    }

    /**
     * 获得系统版本号
     *
     * @return 系统版本号
     */
    public static String getOSVersion() {
        try {

            // UTF-8 is a charset every Java platform must support, so the catch below only keeps
            // the compiler satisfied.
            return URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return "";
        }
    }

    /**
     * <p>
     * 获得进程名称</p>
     *
     * @param context
     * @param pid
     * @return
     */
    public static String getProcessName(Context context, int pid) {
        // Returns the name of the running process with the given pid, or null when the process
        // list is null or no entry matches.
        logger.debug("getProcessName");
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 随机生成UUID
     *
     * @param context
     * @return
     */
    public static String getRandomUUID(Context context) {
        // Generated once and persisted through SharedUtils, so later calls get the same value
        // until that stored value is cleared.
        String uuid = SharedUtils.Companion.getPriberixRandomUUID();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedUtils.Companion.setPriberixRandomUUID(uuid);
        }
        return uuid;
    }

    /**
     * 获得屏幕亮度
     *
     * @param activity
     * @return
     */
    public static int getScreenBright(Activity activity) {
        // Returns 0 when the brightness setting is absent; otherwise the stored system value,
        // which starthHightlight compares against 230.
        int value = 0;
        ContentResolver cr = activity.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (SettingNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return value;
    }


    /**
     * 获得屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        // Pixel height from the cached metrics, so it reflects orientation at the first
        // getDisplayMetrics call.
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm.heightPixels;
    }

    /**
     * 获得屏幕分辨率
     *
     * @param context
     * @return
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // Height comes first, for example "1920*1080".
        return dm.heightPixels + "*" + dm.widthPixels;
    }

    /**
     * 获得屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm.widthPixels;
    }

    /**
     * <p>
     * 获得手机卡运营商信息</p>
     *
     * @param context
     * @return
     */
    public static String getSimOperatorName(Context context) {
        // The default label is kept for a null operator string and for every code not listed
        // below.
        String operatorName = "其它";
        String operator = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        operator = tm.getSimOperator();
        if (operator != null) {
            // Three codes share one label and two other codes get one label each; matching is
            // exact string equality.
            if (operator.equals("46000") || operator.equals("46002")
                    || operator.equals("46007")) {
                operatorName = "中国移动";
            } else if (operator.equals("46001")) {
                operatorName = "中国联通";
            } else if (operator.equals("46003")) {
                operatorName = "中国电信";
            }
        }
        return operatorName;
    }

    /**
     * 获取SIM卡的序列号
     *
     * @return 返回Sim卡的序列号
     */
    public static String getSimSerialNumber(Context context) {
        // Follows the getDeviceId pattern: a stored non-empty value wins and the fresh result is
        // stored afterwards.
        final String storeKey = "com.priberix.sss.SimSerialNumber";
        String simSerialNumber = GAStorage.getInstance().get(storeKey);
        if (!TextUtils.isEmpty(simSerialNumber)) {
            return simSerialNumber;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        simSerialNumber = "";
        try {
            if (tm != null) {
                // Without READ_PHONE_STATE the serial stays empty, but unlike getDeviceId that
                // empty value is still written to storage below.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    simSerialNumber += tm.getSimSerialNumber();
                }
            }
        } catch (Throwable t) {
            CollectionTryCatchInfo.collectCatchException(t);
            t.printStackTrace();
        }
        GAStorage.getInstance().set(storeKey, simSerialNumber);
        return simSerialNumber;
    }

    /**
     * Zero means not resolved yet, so a failed lookup that leaves zero is retried on the next
     * call.
     */
    private static int sStatusBarHeight = 0;

    /**
     * 获得状态栏的高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        if (sStatusBarHeight == 0) {
            Class<?> c = null;
            Object obj = null;
            Field field = null;
            int x = 0;
            int statusBarHeight = 0;
            try {
                // Reads the status bar dimension id by reflection from the internal framework
                // resource class and then resolves it to pixels with the caller's resources; any
                // failure leaves the height at zero.
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                // The static int field value is boxed on get, so it goes through toString and
                // parseInt to get back to a resource id.
                x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
            sStatusBarHeight = statusBarHeight;
        }
        return sStatusBarHeight;
    }

    /**
     * 获取系统总内存
     *
     * @param context 可传入应用程序上下文。
     * @return 系统总内存单位是字节。
     */
    public static long getTotalMemory(Context context) {
        // Total device RAM in bytes as reported by ActivityManager, unlike getMemoryDetail which
        // reports this VM's heap.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }

    /**
     * Process-wide cache for the UUID built in getUUID; empty means it has not been built yet.
     */
    private static String STATIC_LEGACY_UUID_STR;

    /**
     * 生成UUID
     *
     * @param context 上下文
     * @return 唯一标识
     */
    public static String getUUID(Context context) {
        // Builds the legacy UUID once per process from the device id, SIM serial and Android ID,
        // and mirrors it into SharedUtils so a later failure can fall back to that stored copy.
        if (StringUtil.isEmpty(STATIC_LEGACY_UUID_STR)) {
            try {
                String tmDevice = getDeviceId(context);
                if (StringUtil.isEmpty(tmDevice)) {
                    tmDevice = "";
                }
                String tmSerial = "";
                try {
                    // The SIM serial is only read with READ_PHONE_STATE granted; without it
                    // getSimSerialNumber is not called, so nothing is stored for it here.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        tmSerial = getSimSerialNumber(context);
                        if (StringUtil.isEmpty(tmSerial)) {
                            tmSerial = "";
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    tmSerial = "";
                }

                String androidId = "";
                androidId = "" + android.provider.Settings.System.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // The high 64 bits come from the Android ID hash, the low 64 bits from the device
                // id hash shifted into the upper 32 bits combined by OR with the SIM serial hash;
                // the same three inputs always give the same UUID.
                UUID deviceUuid = new UUID(androidId.hashCode(),
                        ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                STATIC_LEGACY_UUID_STR = deviceUuid.toString();
                SharedUtils.Companion.setLegacyUUID(STATIC_LEGACY_UUID_STR);
            } catch (Throwable t) {
                CollectionTryCatchInfo.collectCatchException(t);
                t.printStackTrace();
                // Reached only when building threw; the stored copy may be empty, which sends the
                // code down the fallback chain below.
                STATIC_LEGACY_UUID_STR = SharedUtils.Companion.getLegacyUUID();
            }
        }
        // A built UUID string is never empty, so the OAID, Android ID and random UUID fallbacks
        // are used only when building failed and no legacy copy was stored.
        String resultUuid = "";
        if (!StringUtil.isEmpty(STATIC_LEGACY_UUID_STR)) {
            resultUuid = STATIC_LEGACY_UUID_STR;
        } else {
            resultUuid = GAStorageHelper.INSTANCE.getOAID();
        }
        if (StringUtil.isEmpty(resultUuid)) {
            resultUuid = getAndroidID(context);
        }
        if (StringUtil.isEmpty(resultUuid)) {
            resultUuid = getRandomUUID(context);
        }

        // Whichever value won is written to GAStorage under this key on every call.
        GAStorage.getInstance().set("lighthouse_uuid_key", resultUuid);
        return resultUuid;
    }

    /**
     * 获取User-Agent数据
     */
    public static String getUserAgent() {
        // Prefixes the platform's http.agent value with "Super/" and the build's version name, or
        // uses a fixed Android suffix when the property is empty.
        String Agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(Agent)) {
            return "Super/" + BuildInfo.VERSION_NAME + " Android";
        } else {
            StringBuilder b = new StringBuilder();
            int length = Agent.length();
            for (int i = 0; i < length; i++) {
                char c = Agent.charAt(i);
                if (c > 31 && c < 127) {
                    b.append(c);
                } else {
                    b.append(String.format("\\u%04x", (int) c)); // Unicode
                    // escape
                }
            }
            return "Super/" + BuildInfo.VERSION_NAME + " "
                    + b.toString();
        }
    }


    /**
     * Returns the text "null" for null input and null only if encoding throws; otherwise newlines
     * are removed and the value is returned as is or fully URL-encoded.
     */
    private static String getValueEncoded(String strValue) {

        try {

            if (strValue == null) {
                return "null";
            } else {
                strValue = strValue.replace("\n", "");

            }
            int length = strValue.length();
            // A single char outside printable ASCII makes the whole string encoded, so "A B" stays
            // "A B" while "A é" becomes "A+%C3%A9".
            for (int i = 0; i < length; i++) {
                char c = strValue.charAt(i);
                if (c > 31 && c < 127) {

                } else {
                    return URLEncoder.encode(strValue, "UTF-8");
                }
            }
            return strValue;

        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            logger.debug(e.getMessage());

        }
        return null;
    }

    /**
     * 获取系统版本号，形如：Android-4.2.2
     *
     * @return
     */
    public static String getVersion() {
        // Unlike getOSVersion the release string is not URL-encoded.
        return "Android-" + android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取当前 WiFi 信息
     *
     * @return
     */
    public static Map<String, String> getWifiInfo() {
        // Returns an empty map when Wi-Fi is off; otherwise the keys ssid, ssidMac and localMac,
        // the last from getMacAddress.
        WifiManager wifiManager = (WifiManager) SuperApplication.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        Map<String, String> wifiMap = new HashMap<String, String>();
        if (wifiManager.isWifiEnabled()) {

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();// id
            String ssidMac = wifiInfo.getBSSID();// ssidMac

            String localMac = getMacAddress();

            wifiMap.put("ssid", ssid);
            wifiMap.put("ssidMac", ssidMac);
            wifiMap.put("localMac", localMac);

        }

        return wifiMap;

    }

    /**
     * 判断是否安装应用
     *
     * @param packageName 包名
     */
    public static boolean hasInstallPackage(Context context, String packageName) {
        // Scans every installed package and compares names ignoring case; a null packageName never
        // matches, so it returns false.
        List<PackageInfo> packageInfoList = context.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            String name = packageInfoList.get(i).packageName;
            if (name.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断系统版本是否是4。4系以上
     */
    public static boolean hasKitkat() {
        // API level 19 is KitKat, so this is true on 4.4 and later.
        return Build.VERSION.SDK_INT >= 19;
    }


    /**
     * Shared by every caller in the process, so a click on any screen opens the window for all
     * others.
     */
    private static long lastClickTime;

    /**
     * Returns true when called less than 3000 ms after the last accepted click; rejected calls do
     * not move the timestamp.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: accepted at t=0, calls at 1000 and 2500 return true, and a call at 3000 is
        // accepted and becomes the new start; a difference of zero or a clock that went backwards
        // is also accepted.
        if (0 < timeD && timeD < 3000) {
            logger.debug("重复点击!");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 检测Gps是否打开
     *
     * @param context
     * @return
     */
    public static boolean isGPSEnable(Context context) {
        // Asks LocationManager whether the GPS provider is on, while isGpsProviderAvailable reads
        // the settings string instead.
        LocationManager locationManager = ((LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

    }

    /**
     * 判断Google地图是否安装
     *
     * @return
     */
    public static final boolean isGoogleMapAvailable() {
        // True only if the maps add-on class named here can be loaded from the app's class path;
        // any Exception means false.
        try {
            Class.forName("com.google.android.maps.MapActivity");
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return false;
        }
        return true;

    }

    public static boolean isGpsProviderAvailable(Context context) {
        // The setting holds a list of provider names, and a plain substring test for "gps" decides
        // the result; a null value means false.
        String providers = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
        if (providers != null && providers.contains("gps")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>
     * 判断设备是否是华为</p>
     *
     * @return
     */
    public static boolean isHuaweiDevice() {
        // An empty manufacturer string returns false before lowercasing; otherwise any
        // manufacturer containing the keyword matches.
        if (TextUtils.isEmpty(android.os.Build.MANUFACTURER)) {
            return false;
        }

        if (android.os.Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>
     * 判断网络定位是否打开</p>
     *
     * @param context
     * @return
     */
    public static boolean isLocationProviderAvailable(Context context) {
        // True when either the gps or the network provider name appears in the allowed providers
        // setting.
        String providers = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
        if (providers != null && (providers.contains("gps") || providers.contains("network"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断屏幕是否低清晰度
     *
     * @param context
     * @return
     */
    public static boolean isLowResolution(Context context) {
        // Uses the cached metrics, so orientation at the first call matters: a 1920 by 1080
        // landscape reading has a height below 1280 and counts as low resolution.
        DisplayMetrics dm = getDisplayMetrics(context);
        if ((dm.widthPixels < 720) || (dm.heightPixels < 1280)) {
            return true;
        }
        return false;
    }

    /**
     * 判断网络是否可用
     *
     * @return true或false
     */
    public static boolean isNetworkAvailable(Context context) {
        // True as soon as any network the ConnectivityManager lists is connected; a missing
        // manager or a null list means false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] netWorkInfos = connectivityManager
                    .getAllNetworkInfo();
            if (netWorkInfos == null) {
                return false;
            }
            for (int i = 0; i < netWorkInfos.length; i++) {
                if (netWorkInfos[i].isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断当前程序是否运行在前台
     *
     * @param context
     * @return
     */
    public static boolean isRunningForeground(Context context) {
        // Compares the package of the top activity in the first running task with this app's
        // package.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // get(0) throws if the task list comes back empty.
        ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();

        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName()))
            return true;

        return false;
    }

    public static boolean isSDCardAvailable() {
        // Only the fully mounted state counts, so read-only media returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 是否显示键盘
     *
     * @param context
     * @param editText
     * @param isShow
     */
    public static void isShowKeyboard(Context context, EditText editText, boolean isShow) {
        // A null context makes this a no-op; showing asks the input method for the given view,
        // hiding uses the view's window token.
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (isShow) {
            inputMethodManager.showSoftInput(editText, 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

    }

    /**
     * <p>
     * 判断是否显示底部菜单</p>
     *
     * @param context
     * @return
     */
    public static boolean isShowNavegationHeight(Context context) {
        // Reads the framework's default flag for showing the navigation bar; a missing resource
        // gives id 0, and getBoolean then throws.
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return resources.getBoolean(id);
    }


    public static final void openBrowser(Context context, String url) {
        // Null or empty urls do nothing; a url no app can handle lets the exception from
        // startActivity reach the caller, unlike showDial.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);

    }

    /**
     * 像素转换成dip
     *
     * @param context
     * @param px
     * @return
     */
    public static int px2dip(Context context, float px) {
        // Rounds to the nearest dip: at density 3, 45 px gives 15.5 and becomes 15, while 46 px
        // gives 15.83 and becomes 16.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static void setScreenBrightness(final Activity act, final float value) {
        // Window attributes must be changed on the UI thread, so the update is posted there; it
        // changes only this window, not the system setting.
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Window window = act.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Values from 0 to 1 override brightness for this window, while -1 (used by
                // stopHighlight) returns it to the user's preference.
                layoutParams.screenBrightness = value;
                window.setAttributes(layoutParams);
            }
        });
    }

    public static Spanned setTextColorValue1(String textSize,
                                             String textColor) {
        // The textColor argument is the colored part before the slash and textSize follows
        // uncolored, so ("10", "3") renders "3/10" with "3" colored.
        String value = "<font color=#E96113>" + textColor + "</font>/"
                + textSize;
        return Html.fromHtml(value);

    }

    /***
     * 设置SpannableString字体大小
     *
     * @param str
     * @param activity
     * @param textSize
     * @return
     */
    public static SpannableString setTextPriceStyle1(String str, Context activity,
                                                     int... textSize) {
        // Prefixes the amount with a currency sign and a space, then applies the style resources
        // from textSize: index 1 to the sign and decimals, index 0 to the whole-number part.
        str = "\u00A5 " + str;
        SpannableString spannableString = new SpannableString(str);
        // The prefix takes two chars, so any dot lands at index 2 or later and this check is true
        // whenever the amount has a dot.
        int index = str.indexOf(".");
        if (index > 0) {
            // With fewer than two style ids no span is set and the prefixed text comes back plain.
            // Example: "12.50" becomes "¥ 12.50" with the dot at 4, so [0,1) and [4,7) get
            // textSize[1] and [1,4) gets textSize[0].
            if (textSize.length > 1) {
                spannableString.setSpan(new TextAppearanceSpan(activity, textSize[1]), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(activity, textSize[0]), 1, index,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(activity, textSize[1]), index, str
                        .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else {
            if (textSize.length > 1) {
                spannableString.setSpan(new TextAppearanceSpan(activity, textSize[1]), 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(activity, textSize[0]), 1, str
                        .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return spannableString;
    }

    /**
     * 打开电话拨号The OpenPhoneDial
     *
     * @param activity 当前的Activity
     * @param num      电话号码
     */
    public static final void showDial(Activity activity, String num) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; a device without a
            // dialer is caught and reported.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + num));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
    }

    public static void showMap(Context context, float lat, float lon,
                               String name) {
        // Builds a geo query URI of the form "geo:0,0?q=lat,lon(label)" to open a map app at the
        // point with the given label.
        StringBuffer sb = new StringBuffer();
        sb.append("geo:0,0?q=");
        sb.append(lat);
        sb.append(",");
        sb.append(lon);
        sb.append("(");
        // Parentheses inside the name become angle brackets so they cannot close the label early:
        // "Cafe (North)" becomes "Cafe <North>".
        sb.append(name.replace("(", "<").replace(")", ">"));
        sb.append(")");
        Intent intent = new Intent(
                android.content.Intent.ACTION_VIEW,
                Uri.parse(sb.toString()));
        context.startActivity(intent);
    }

    /**
     * 直接跳转到应用的Market页面
     */
    public static final void showMarket(Activity activity) {
        try {

            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            // Opens the store page for this app's own package; if no app handles the market URI,
            // the exception is caught and reported.
            myIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(myIntent);

        } catch (ActivityNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            // 跳转到market失败

        }
    }

    public static void starthHightlight(Activity activity) {
        try {
            // Raises this window's brightness to 0.9 only when the system setting is below 230; at
            // 230 or above, or when the setting is absent, nothing changes.
            if (Settings.System.getInt(activity.getContentResolver(), "screen_brightness") < 230) {
                setScreenBrightness(activity, 0.9f);
            }
        } catch (SettingNotFoundException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    public static void stopHighlight(Activity activity) {
        // -1 hands window brightness back to the system preference, undoing starthHightlight.
        setScreenBrightness(activity, -1.0f);
    }

    /**
     * 调整图片大小
     *
     * @param bm        源
     * @param newWidth  输出宽度
     * @param newHeight 输出高度
     * @return
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        // Scales the bitmap to the requested size; the width and height factors are independent,
        // so the aspect ratio is not kept.
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // Example: 200 by 100 to 100 by 100 gives factors 0.5 and 1.0, so the image is squeezed
        // horizontally only.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // createBitmap applies this matrix with filtering on and returns a new bitmap; the source
        // is left as it is.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
}
