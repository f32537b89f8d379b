/*
 * Singleton facade over one ILocation provider that adds permission checks, start and stop
 * bookkeeping, and two kinds of listeners. Permanent listeners added with listen sit in
 * mOnLocListener, which the provider calls on every update. One-shot trackers added with loopOnce
 * sit in mOnMessageTracker and are drained by notifyLocationSuccess or notifyLocationError. init
 * must run first, since it installs the provider, stores the application context used by the
 * permission checks and adds mLoopOnce to the permanent list.
 */
package com.priberix.location;

import android.content.Context;

import com.priberix.location.common.bean.GALocationResult;
import com.priberix.location.common.bean.GASearchPoiParam;
import com.priberix.location.common.bean.SettingParams;
import com.priberix.location.common.listener.OnLocatedListener;
import com.priberix.location.common.listener.OnPoiSearchedListener;
import com.priberix.location.utils.CommonUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GALocation {

    private SoftReference<Context> mContextRef;
    //通过接口引用具体的定位能力实现
    private ILocation mLocationRef;
    private LoopOnce mLoopOnce = new LoopOnce(this);
    /**
     * Set true by a successful start and reset only by forceStop or onDestory, so cancel and stop
     * reset it only when they fall through to forceStop.
     */
    private Boolean isStart = false;
    private List<OnLocatedListener> mOnMessageTracker = new ArrayList<>();
    /**
     * Package-private so the provider can iterate it; listen adds without checking for duplicates,
     * so a listener added twice is called twice per update.
     */
    List<OnLocatedListener> mOnLocListener = new LinkedList<>();

    private boolean anyListener() {
        // False only when the permanent list holds exactly mLoopOnce and no one-shot tracker
        // waits. Example: a list of mLoopOnce and A has size 2, so the result is true; an empty
        // list before init has size 0, also true, so stop does nothing then.
        return mOnLocListener.size() != 1 || !mOnLocListener.contains(mLoopOnce) || mOnMessageTracker.size() != 0;
    }

    public static GALocation getInstance() {
        return GALocationHolder.instance;
    }

    /**
     * 单例模式
     */
    private static class GALocationHolder {
        private static GALocation instance = new GALocation();
    }

    /**
     * 取消指定的回调
     *
     * @param listener 被取消的反馈实例
     */
    public void cancel(OnLocatedListener listener) {
        mOnLocListener.remove(listener);
        // The provider keeps running while other listeners or trackers remain.
        stop();
    }

    /**
     * 强制停止定位
     */
    public void forceStop() {
        mLocationRef.stop();
        isStart = false;
    }

    /**
     * 获得定位服务已保存的最后一次定位数据 ...
     *
     * @return 定位结果数据
     */
    public GALocationResult getCurrentLocation() {
        return mLocationRef.getCurrentLocation();
    }

    /**
     * 初始化组件
     *
     * @param context  context
     * @param location 定位能力实现类
     */
    public void init(Context context, ILocation location) {
        // The application context is kept for permission checks, while the provider receives the
        // context as passed in.
        mContextRef = new SoftReference<>(context.getApplicationContext());
        mLocationRef = location;
        mLocationRef.init(context, this);

        //把loopOnce 加入监听列表
        if (!mOnLocListener.contains(mLoopOnce)) {
            // The contains check keeps repeated init calls from adding mLoopOnce twice.
            mOnLocListener.add(mLoopOnce);
        }
    }

    /**
     * 添加定位监听器
     *
     * @param listener 坐标信息监视器
     * @return 当前Location对象
     */
    public GALocation listen(OnLocatedListener listener) {
        mOnLocListener.add(listener);
        return this;
    }

    /**
     * 请求坐标回调 使用后立刻停止
     *
     * @param callback 回调
     * @return 当前对象
     */
    public GALocation loopOnce(OnLocatedListener callback) {
        // Unlike listen, a tracker already waiting is not added again, so it is answered once.
        if (!mOnMessageTracker.contains(callback)) {
            mOnMessageTracker.add(callback);
        }
        return this;
    }

    void notifyLocationError(int errorCode, String errorMessage) {
        // Copying and then clearing before the callbacks means a tracker that calls loopOnce again
        // from onError waits for the next result instead of being answered in this loop.
        ArrayList<OnLocatedListener> copies = new ArrayList<>(mOnMessageTracker);
        mOnMessageTracker.clear();
        for (OnLocatedListener tracker : copies) {
            tracker.onError(errorCode, errorMessage);
        }
    }

    void notifyLocationSuccess(GALocationResult location) {
        // 安全，使用的是之前的对象，比较新的消息会在新数组中，下次才响应。
        ArrayList<OnLocatedListener> copies = new ArrayList<>(mOnMessageTracker);
        mOnMessageTracker.clear();
        for (OnLocatedListener tracker : copies) {
            tracker.onLocated(location);
        }
    }

    /**
     * 销毁定位组件
     */
    public void onDestory() {
        mLocationRef.onDestory();
        isStart = false;
    }

    /**
     * poi搜索，开始异步查询
     *
     * @param searchParam POI搜索的参数
     * @param poiListener POI搜索结果监听
     */
    public void searchPoi(GASearchPoiParam searchParam, OnPoiSearchedListener poiListener) {
        // Checked against the application context saved in init, so init must have run.
        if (!CommonUtils.hasPermissions(mContextRef.get(), CommonUtils.LOCATION)) {
            // 取消请求定位
            poiListener.onError(ILocation.NO_LOCATION_PERMISSIONS_CODE, "用户未授权定位权限");
            return;
        }
        mLocationRef.searchPoi(searchParam, poiListener);
    }

    /**
     * 设置定位参数
     * @param settingParams 定位参数
     */
    public void setParams(SettingParams settingParams) {
        mLocationRef.setParams(settingParams);
    }

    /**
     * 启动定位
     */
    public synchronized void start() {
        // Repeated start calls while running do nothing; synchronized makes this check and the set
        // below atomic for concurrent start callers.
        if (Boolean.TRUE.equals(isStart)) {
            return;
        }

        // On denial only one-shot trackers are told; listeners added with listen get no callback,
        // and isStart stays false, so a later start checks again.
        if (!CommonUtils.hasPermissions(mContextRef.get(), CommonUtils.LOCATION)) {
            // 取消请求定位
            notifyLocationError(ILocation.NO_LOCATION_PERMISSIONS_CODE, "用户未授权定位权限");
            return;
        }
        isStart = true;
        mLocationRef.start();
    }

    /**
     * 自动开始定位并搜索POI
     *
     * @param poiType      POI类型
     * @param poiRadius    POI搜索半径
     * @param poiListener POI搜索结果回调
     */
    public void startLocationAndSearchPoi(final String poiType, final int poiRadius,
                                          final OnPoiSearchedListener poiListener) {
        //检查权限
        if (!CommonUtils.hasPermissions(mContextRef.get(), CommonUtils.LOCATION)) {
            // 取消请求定位
            notifyLocationError(ILocation.NO_LOCATION_PERMISSIONS_CODE, "用户未授权定位权限");
            // On denial the new poiListener is not registered yet, so it receives no callback;
            // only trackers already queued get the error.
            return;
        }

        // The tracker turns the first fix into a nearby search around it. The chained start makes
        // a stopped provider begin locating, while a running one simply answers on its next
        // update.
        loopOnce(new OnLocatedListener() {
            @Override
            public void onLocated(GALocationResult result) {
                GASearchPoiParam searchParam = new GASearchPoiParam(result.getLatitude(),
                        result.getLongitude(), 0,
                        poiType, poiRadius, result.cityCode);
                mLocationRef.searchPoi(searchParam, poiListener);
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                // Location errors are forwarded unchanged, so the POI listener can receive
                // location error codes as well as search codes.
                poiListener.onError(errorCode, errorMessage);
            }
        }).start();
    }

    /**
     * 停止定位
     */
    public void stop() {
        // 只有在没有其他监听者时才停止定位
        if (!anyListener()) {
            forceStop();
        }
    }
}
