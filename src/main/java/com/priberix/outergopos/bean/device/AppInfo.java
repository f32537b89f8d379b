/*
 * Holds the device, store, vendor and staff-session values that the rest of the app reads through
 * one shared instance. The values come from three sources in a fixed order: first the device
 * configuration JSON saved in shared preferences, then the staff record in GAStorage, then the
 * store record in GAStorage. Later sources overwrite earlier ones for the same field. update
 * persists a new DeviceCommonVo and runs that sequence again, while the setters change single
 * fields in memory only.
 */
package com.priberix.outergopos.bean.device;

import android.os.Build;
import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gastorage.GAStorage;
import com.priberix.outergopos.util.L;
import com.priberix.outergopos.util.SharedPrefsHelper;
import com.google.gson.Gson;

import org.json.JSONObject;

public class AppInfo {
    // 单例
    private static AppInfo instance = new AppInfo();
    // 默认门店ID
    private String storeId = "0";
    // 门店名称
    private String storeName;
    // 默认供应商ID
    private String venderId = "0";
    // 供应商名称
    private String venderName;
    // 默认设备ID
    private String deviceId = "0";
    // 设备SN
    private String sn = Build.SERIAL;
    // app配置信息
    private final String APP_INFO_KEY = "app_info_key";
    // 设备配置信息
    private DeviceCommonVo deviceCommonVo;
    // 单设备支持最大外卖单数量，默认999
    private int maxWare = 999;
    // 单设备支持外卖订单sku数量，默认45
    private int maxSku = 45;
    // 是否展示外卖商家入口
    private boolean showOutOrderEnter;
    // 外卖订单ID
    private String takeOutOrderId;
    private final String KEY_STORE_NAME = "storeName";
    /**
     * Filled only from the device configuration in refresh, while venderName is filled only from
     * the store record in initStoreInfo; the two are separate fields with separate getters.
     */
    private String vendorName;
    // 帐号id
    private Long userId;
    // 用户手机号
    private String mobile;
    //设备信息的桌位号
    private int deskNum;
    // 员工token
    private String token = "";
    //userId
    private String osAppUserId = "";

    private AppInfo() {
        // An empty saved value skips parsing and leaves deviceCommonVo null, but the staff and
        // store records are still read.
        refresh(SharedPrefsHelper.getValue(APP_INFO_KEY, ""));
    }

    /**
     * 获取AppInfo单例
     */
    public static AppInfo getInstance() {
        // The instance is built when the class is first loaded, and that build reads shared
        // preferences and GAStorage, so both must be usable by then.
        return instance;
    }

    public int getDeskNum() {
        return deskNum;
    }

    /**
     * 获取设备配置信息
     */
    public DeviceCommonVo getDeviceCommonVo() {
        return deviceCommonVo;
    }

    /**
     * 获取设备Id
     */
    public String getDeviceId() {
        return deviceId;
    }

    public int getMaxSku() {
        // A stored 0 is mapped to the default here, so 0 returns 45; setMaxSku already maps zero
        // and negatives on write.
        return maxSku == 0 ? 45 : maxSku;
    }

    public int getMaxWare() {
        // Same mapping with default 999: a stored 0 returns 999.
        return maxWare == 0 ? 999 : maxWare;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOsAppUserId() {
        return osAppUserId;
    }

    /**
     * 获取设备SN号
     */
    public String getSn() {
        // Starts as the platform's Build.SERIAL value; refresh never changes it, only setSn does.
        return sn;
    }

    /**
     * 获取门店Id
     */
    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * 获取外卖订单ID
     */
    public String getTakeOutOrderId() {
        return takeOutOrderId;
    }

    public String getToken() {
        return token;
    }

    /**
     * 获取userId
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * 获取供应商Id
     */
    public String getVenderId() {
        return venderId;
    }

    public String getVenderName() {
        return venderName;
    }

    public String getVendorName() {
        return vendorName;
    }

    /**
     * 从store中获取门店信息
     */
    public void initStoreInfo() {
        try {
            // 获取新值
            String store = GAStorage.getInstance().get("com.priberix.sss.storeList.outergopos");
            // Falls back to the older key only when the newer one is missing or empty.
            if (TextUtils.isEmpty(store)) {
                // 如果去新值为空，继续获取旧值
                store = GAStorage.getInstance().get("com.priberix.sss.storeInfo");
            }
            if (TextUtils.isEmpty(store)) {
                L.d("门店信息为空",store);
                return;
            }
            L.d("门店信息",store);
            JSONObject jsonObject = new JSONObject(store);
            // optLong gives 0 for a missing or non-numeric id, so storeId becomes "0"; an id of
            // 1024 gives "1024".
            storeId = jsonObject.optLong("id") + "";
            storeName = jsonObject.optString("storeName", "");
            // getLong throws when venderId is missing, unlike the opt calls. The catch then leaves
            // venderId and venderName unchanged while storeId and storeName already hold the new
            // values.
            venderId = jsonObject.getLong("venderId") + "";
            venderName = jsonObject.optString("venderName", "");
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    public void initToken() {
        try {
            // 从store中获取员工信息
            String user = GAStorage.getInstance().get("user");
            if (TextUtils.isEmpty(user)) {
                L.d("员工信息为空");
                return;
            }
            L.d("员工信息",user);
            JSONObject jsonObject = new JSONObject(user);
            // A record without token resets token to empty text instead of keeping the previous
            // value.
            token = jsonObject.optString("token", "");
            JSONObject userInfo = jsonObject.optJSONObject("userInfo");
            if(userInfo != null) {
                // Only updated when userInfo is present; otherwise the earlier value stays.
                osAppUserId = userInfo.optString("userId", "");
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    public boolean isShowOutOrderEnter() {
        return showOutOrderEnter;
    }

    /**
     * 根据本地配置信息刷新AppInfo
     */
    public void refresh(String appInfo) {
        if (!TextUtils.isEmpty(appInfo)) {
            // An empty argument keeps the previously parsed object, so the copy below repeats from
            // it. Gson builds DeviceVo through its no-argument constructor, so fields missing from
            // the JSON keep that constructor's defaults.
            deviceCommonVo = new Gson().fromJson(appInfo, DeviceCommonVo.class);
        }
        if (deviceCommonVo != null && deviceCommonVo.getDeviceVo() != null) {
            storeId = deviceCommonVo.getDeviceVo().getStoreId();
            venderId = deviceCommonVo.getDeviceVo().getVendorId();
            // A null id becomes the text "null" by string concatenation; id 7 gives "7".
            deviceId = deviceCommonVo.getDeviceVo().getId() + "";
            storeName = deviceCommonVo.getDeviceVo().getStoreName();
            vendorName = deviceCommonVo.getDeviceVo().getVendorName();
            deskNum = deviceCommonVo.getDeviceVo().getDeskNum();
        }
        initToken(); // 初始化token
        // Runs after the device fields, so a store record, when present, overwrites storeId,
        // storeName and venderId taken from the device configuration.
        initStoreInfo();
    }


    public void setDeskNum(int deskNum) {
        this.deskNum = deskNum;
    }

    /**
     * 设置单设备支持sku的最大数量，小于等于0时默认45
     */
    public void setMaxSku(int maxSku) {
        this.maxSku = maxSku <= 0 ? 45 : maxSku;
    }

    /**
     * 设置单设备支持外卖单的最大数量，小于等于0时默认999
     */
    public void setMaxWare(int maxWare) {
        this.maxWare = maxWare <= 0 ? 999 : maxWare;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 设置外卖商家入口
     */
    public void setShowOutOrderEnter(boolean showOutOrderEnter) {
        this.showOutOrderEnter = showOutOrderEnter;
    }

    /**
     * 设置设备SN码
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * 设置外卖订单ID
     */
    public void setTakeOutOrderId(String takeOutOrderId) {
        this.takeOutOrderId = takeOutOrderId;
    }

    /**
     * 设置用户Id
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * 存储设备配置信息到本地，并更新AppInfo数据
     */
    public void update(DeviceCommonVo deviceCommonVo) {
        String content = new Gson().toJson(deviceCommonVo);
        // Saved before refresh so a later process start reads the same JSON. refresh then parses
        // this text back instead of using the passed object directly.
        SharedPrefsHelper.setKeyValue(APP_INFO_KEY, content);
        refresh(content);
    }
}
