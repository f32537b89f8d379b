/*
 * Adapts the AMap location and POI-search SDK to the ILocation contract used by GALocation. init
 * must run first. It creates the single AMapLocationClient from the shared option object and
 * registers a callback that turns each fix into a GALocationResult, remembers successful fixes,
 * and sends results or errors to a snapshot of GALocation's listener list. The keyword search and
 * the nearby search both route the SDK's asynchronous result through onPoiSearchedResult, which
 * filters the items and reports either a list or an error to the caller's listener. start, stop,
 * setParams and onDestory use the client from init without a null check.
 */
package com.priberix.location;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.priberix.location.common.bean.GALocationResult;
import com.priberix.location.common.bean.GAPoiItem;
import com.priberix.location.common.bean.GASearchPoiParam;
import com.priberix.location.common.bean.SettingParams;
import com.priberix.location.common.listener.OnLocatedListener;
import com.priberix.location.common.listener.OnPoiSearchedListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * AMap地图定位实现
 *
 */
public class AmapLocation implements ILocation{

    /**
     * Held softly, so get() may return null once the context is no longer strongly reachable
     * elsewhere; client construction and both searches read it through get().
     */
    private SoftReference<Context> mContextRef;
    /**
     * One option object for the life of the singleton: setDefaultOption fills it, and setParams
     * later changes only its interval before reapplying it, so the other defaults persist.
     */
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationClient mLocationClient;
    /**
     * Its mOnLocListener list receives every callback from the location client.
     */
    private GALocation mGaLocation;
    //最近一次成功定位的结果，getCurrentLocation优先返回它
    private AMapLocation mAmapLocation;


    public static AmapLocation getInstance() {
        return AMapLocationServiceHolder.instance;
    }

    /**
     * 单例模式
     */
    private static class AMapLocationServiceHolder {
        /**
         * Created on the first getInstance call, when the holder class is initialized, which gives
         * lazy creation without explicit locking.
         */
        private static AmapLocation instance = new AmapLocation();
    }

    /**
     * 当POI搜索结果返回时的处理
     *
     * @param poiResult   搜索结果
     * @param resultCode  成功或失败
     * @param poiListener 数据监听器
     */
    private void onPoiSearchedResult(PoiResult poiResult, int resultCode, OnPoiSearchedListener poiListener) {
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getPois() != null && !poiResult.getPois().isEmpty()) {
                List<GAPoiItem> data = new ArrayList<>();
                // Items are kept only when latitude and longitude are both above 0 and adCode and
                // poiId are non-empty, so an item at latitude 0.0 or with any negative coordinate
                // is skipped.
                for (PoiItem item : poiResult.getPois()) {
                    // 只保留坐标有效且带有adCode和poiId的POI
                    if (!(item.getLatLonPoint().getLatitude() <= 0.0)
                            && !(item.getLatLonPoint().getLongitude() <= 0.0)
                            && !TextUtils.isEmpty(item.getAdCode())
                            && !TextUtils.isEmpty(item.getPoiId())) {
                        GAPoiItem gaPoiItem = new GAPoiItem();
                        gaPoiItem.poiId = item.getPoiId();
                        gaPoiItem.title = item.getTitle();
                        gaPoiItem.cityCode = item.getCityCode();
                        gaPoiItem.adCode = item.getAdCode();
                        gaPoiItem.longitude = item.getLatLonPoint().getLongitude();
                        gaPoiItem.latitude = item.getLatLonPoint().getLatitude();

                        gaPoiItem.provinceName = item.getProvinceName();
                        gaPoiItem.cityName = item.getCityName();
                        // AMap's ad name is stored as the district name.
                        gaPoiItem.districtName = item.getAdName();
                        gaPoiItem.snippet = item.getSnippet();
                        data.add(gaPoiItem);
                    }
                }
                if (!data.isEmpty()) {
                    poiListener.onPoiSearched(data);
                    // The return keeps a successful search from also reaching the error call
                    // below.
                    return;
                }
            }
            // Reached on a success code when the result is null, has no items, or every item was
            // filtered out; resultCode passed here is still the success code.
            poiListener.onError(resultCode, "未获取到附近推荐地址，请手动输入一个地址");
        } else {
            poiListener.onError(resultCode, "定位失败，请检查网络和GPS是否打开...");
        }
    }

    /**
     * 关键字（可以是地名，地址，公交站，门牌号等）搜索
     *
     * @param title       关键字
     * @param sortType    排序方式（距离中心点、相关度）
     * @param category    省份 城市 地区...
     * @param currentCity 当前城市
     * @param poiListener POI搜索结果后台实现
     */
    private void searchPoiByKeyword(final String title, final int sortType, final String category,
                                    final String currentCity, final OnPoiSearchedListener poiListener) {
        // sortType 0 asks for distance ordering and any other value leaves it off; keyword search
        // sets no bound, page size or city limit, so those stay at the query's defaults.
        PoiSearch.Query query = new PoiSearch.Query(title, category, currentCity);
        //先按关键词检索， 再按距离排序
        query.setDistanceSort(sortType == 0);
        PoiSearch poiSearch = new PoiSearch(mContextRef.get(), query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                // The result arrives through this callback after searchPOIAsyn is issued, so the
                // listener is answered later rather than inside searchPoiByKeyword.
                onPoiSearchedResult(poiResult, resultCode, poiListener);
            }

            // No single-item lookup is issued here, so this callback is left empty.
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * 附近搜索获取POI
     *
     * @param longitude   经度
     * @param latitude    纬度
     * @param sortType    排序类别 距离、权重
     * @param category    省份 城市 地区...
     * @param radius      半径
     * @param currentCity 当前城市
     * @param poiListener 数据回调
     */
    private void searchPoiByLocation(final double longitude, final double latitude,
                                     final int sortType, final String category,
                                     final int radius, final String currentCity,
                                     final OnPoiSearchedListener poiListener) {
        // An empty keyword makes this a pure nearby search inside the bound set below; results are
        // capped at 10 per page and restricted to currentCity only when a city name is given.
        PoiSearch.Query query = new PoiSearch.Query("", category, currentCity);
        query.setDistanceSort(sortType == 0);
        query.setCityLimit(!TextUtils.isEmpty(currentCity));
        query.setPageSize(10);
        PoiSearch poiSearch = new PoiSearch(mContextRef.get(), query);
        // LatLonPoint takes latitude first, the reverse of this method's parameter order; radius
        // is passed through unchanged.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), radius));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                onPoiSearchedResult(poiResult, resultCode, poiListener);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * 默认的定位参数
     *
     * @return 定位参数配置
     */
    private AMapLocationClientOption setDefaultOption() {
        /*设置定位模式为高精度模式*/
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        /*设置不优先使用gps*/
        mOption.setGpsFirst(false);

        /*设置网络请求超时时间为3秒*/
        mOption.setHttpTimeOut(3000);

        /*设置定位间隔为1秒*/
        mOption.setInterval(1000);

        /*设置返回逆地理地址信息*/
        mOption.setNeedAddress(true);

        /*设置为连续定位*/
        mOption.setOnceLocation(false);

        /*设置不等待WiFi刷新*/
        mOption.setOnceLocationLatest(false);

        /*设置网络请求的协议为HTTP*/
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        /*设置不使用传感器*/
        mOption.setSensorEnable(false);

        /*设置开启wifi扫描*/
        mOption.setWifiScan(true);

        /*设置使用缓存定位*/
        mOption.setLocationCacheEnable(true);

        /*设置逆地址编码语言*/
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

        // The shared field itself is returned, not a copy, so later changes made by setParams act
        // on the same object; setLocationProtocol above is a static call, so its setting is not
        // carried by this option object.
        return mOption;
    }


    public void disableBackgroundLocation(boolean isClearNotification) {
        // Before init there is no client, so these background calls do nothing instead of failing.
        if (mLocationClient != null) {
            mLocationClient.disableBackgroundLocation(isClearNotification);
        }
    }

    public void enableBackgroundLocation(int notificationId, Notification notification) {
        if (mLocationClient != null) {
            mLocationClient.enableBackgroundLocation(notificationId, notification);
        }
    }


    /**
     * 获取当前位置
     *
     * @return 返回当前位置
     */
    @Override
    public GALocationResult getCurrentLocation() {
        // 优先返回最近一次成功定位的结果，没有时返回定位客户端最后已知的位置
        AMapLocation location = mAmapLocation;
        if (location == null) {
            // Needs init to have run when no fix has arrived yet, since mLocationClient is used
            // here without a check.
            location = mLocationClient.getLastKnownLocation();
        }
        if (location == null) {
            // Null only when neither a callback fix nor the client's last known location exists,
            // so callers must handle it.
            return null;
        }
        // cityCode and adCode are copied the same way as in the location callback, so both paths
        // yield equally filled results.
        GALocationResult result = new GALocationResult(location);
        result.cityCode = location.getCityCode();
        result.adCode = location.getAdCode();
        return result;
    }

    /**
     * 权限检查，始终返回true
     */
    public boolean hasPermissions(Context context) {
        // GALocation checks permissions through CommonUtils instead, so this result is not
        // consulted there.
        return true;
    }

    /**
     * 初始化AMapLocationClient
     *
     * @param context  Context
     * @param gaLocation 定位服务代理类
     */
    @Override
    public void init(final Context context, final GALocation gaLocation) {
        // The context stored here is the one GALocation.init received from its caller, not the
        // application context that GALocation keeps for itself.
        this.mContextRef = new SoftReference<>(context);
        this.mGaLocation = gaLocation;
        mLocationClient = new AMapLocationClient(mContextRef.get());
        // setDefaultOption both fills mOption and hands it to the new client.
        mLocationClient.setLocationOption(setDefaultOption());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // errorCode 0 is the success case: the fix is remembered for
                    // getCurrentLocation and sent to onLocated. Any other code goes to onError
                    // with the SDK's own code and message.
                    if (aMapLocation.getErrorCode() == 0) {
                        // 定位成功回调信息，设置相关消息
                        mAmapLocation = aMapLocation;
                        GALocationResult result = new GALocationResult(aMapLocation);
                        result.cityCode = aMapLocation.getCityCode();
                        result.adCode = aMapLocation.getAdCode();
                        // Iterating a copy lets a listener add or remove entries during the
                        // callback, for example through GALocation.cancel, without breaking the
                        // loop over the LinkedList.
                        for (OnLocatedListener listener:new ArrayList<OnLocatedListener>(mGaLocation.mOnLocListener)) {
                            listener.onLocated(result);
                        }
                    } else {
                        for (OnLocatedListener listener:new ArrayList<OnLocatedListener>(mGaLocation.mOnLocListener)) {
                            listener.onError(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                        }
                    }
                } else {
                    // A null fix carries no error code of its own, so the module's generic
                    // location exception code is used.
                    for (OnLocatedListener listener:new ArrayList<OnLocatedListener>(mGaLocation.mOnLocListener)) {
                        listener.onError(ILocation.LOCATION_EXCEPTION_CODE, "定位失败...");
                    }
                }
            }
        });
    }

    /**
     * 销毁定位客户端
     */
    @Override
    public void onDestory() {
        // Requires init, as the client is used without a null check.
        mLocationClient.onDestroy();
    }

    /**
     * 获取数据
     *
     * @param searchParam POI搜索的参数
     * @param poiListener POI搜索结果监听
     */
    @Override
    public void searchPoi(GASearchPoiParam searchParam, OnPoiSearchedListener poiListener) {
        // A null parameter is answered synchronously through onError instead of starting a search.
        if (searchParam == null) {
            poiListener.onError(ILocation.SEARCH_EXCEPTION_CODE, "搜索参数不能为空");
            return;
        }
        // searchType 1 runs a keyword search and 2 a nearby search; any other value returns
        // without calling poiListener at all.
        if (searchParam.getSearchType() == 1) {
            searchPoiByKeyword(searchParam.getKeywords(), searchParam.getSortRule(), searchParam.getTypes(),
                    searchParam.getCityName(), poiListener);
        } else if (searchParam.getSearchType() == 2) {
            searchPoiByLocation(searchParam.getLongitude(), searchParam.getLatitude(), searchParam.getSortRule(),
                    searchParam.getTypes(), searchParam.getRadius(), searchParam.getCityName(), poiListener);
        }
    }

    /**
     * 设置定位参数
     * @param settingParams 定位参数，目前只使用定位间隔
     */
    @Override
    public void setParams(SettingParams settingParams) {
            // Reapplying the same mOption object puts the new interval into effect on the existing
            // client while every other default from setDefaultOption stays; settingParams must be
            // non-null and init must have run.
            mOption.setInterval(settingParams.interval);
            mLocationClient.setLocationOption(mOption);
    }

    /**
     * 开始定位
     */
    @Override
    public void start() {
        // start and stop both need init to have created the client.
        mLocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    @Override
    public void stop() {
        mLocationClient.stopLocation();
    }
}
