/*
 * Singleton that routes share requests to per-platform managers by integer id, building each
 * manager on first use from the Activity passed to init and caching it. It also stores registered
 * app ids and default photos per platform. It wraps the caller's image loader so that a one-shot
 * interceptor can take over a load result. Share outcomes go first to the platform manager, then
 * to an optional detail listener and the older boolean listener. onDestroy drops the activity,
 * loader, legacy listener, managers and photos, so init is needed again before sharing; app ids
 * and the detail listener remain.
 */
package com.priberix.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.priberix.share.activity.QQShareActivity;
import com.priberix.share.activity.WBShareActivity;
import com.priberix.share.base.BaseManager;
import com.priberix.share.bean.ShareDetailResult;
import com.priberix.share.bean.ShareInfo;
import com.priberix.share.image.LoadCallback;
import com.priberix.share.image.LoadCallbackInterceptor;
import com.priberix.share.image.LoadImage;
import com.priberix.share.lark.LarkShareManager;
import com.priberix.share.listener.DefaultShareDetailListener;
import com.priberix.share.listener.OnShareListener;
import com.priberix.share.qzone.QZoneShareManager;
import com.priberix.share.weibo.WBShareManager;
import com.priberix.share.weixin.WXShareManager;

public class GAShare {
    private static final String TAG = "GAShare";

    Activity mActivity;

    private OnShareListener mOnShareListener;

    /**
     * One-shot hook checked on each image result; it is cleared once it returns true, and is reset
     * by each share call.
     */
    private LoadCallbackInterceptor loadImageInterceptorOnce;

    /**
     * App ids keyed by platform id, filled by registerApp.
     */
    private SparseArray<String> mAppIds = new SparseArray<>();

    private SparseArray<BaseManager> mShareManagers = new SparseArray<>();

    private SparseArray<Object> mDefaultPhotos = new SparseArray<>();

    private LoadImage mLoadImage;

    private DefaultShareDetailListener onShareDetailListener;

    private GAShare() {
    }

    public static GAShare getInstance() {
        return GAShareHolder.instance;
    }

    /**
     * Looks up the cache and builds on a miss, so each key gets one manager until onDestroy. Ids
     * 10 and 11 also build a WXShareManager, but each is cached under its own key, so sharing with
     * platform 10 uses a different instance than getWXShareManager, which uses key 1.
     */
    private BaseManager getManager(int platform) {
        BaseManager baseManager = mShareManagers.get(platform);
        if (baseManager == null) {
            baseManager = makeManager(platform);
            mShareManagers.append(platform, baseManager);
        }
        return baseManager;
    }

    // Platform ids: 12 Lark, 2 QQ, 3 Weibo, 1/10/11 WeChat
    private BaseManager makeManager(int platform) {
        BaseManager baseManager;
        // Any id outside the listed ones throws IllegalStateException, so share and isAppInstalled
        // with an unknown platform throw too.
        if (platform == 12) {
            baseManager = new LarkShareManager(mActivity);
        } else if (platform == 2) {
            baseManager = new QZoneShareManager(mActivity);
        } else if (platform == 3) {
            baseManager = new WBShareManager(mActivity);
        } else if (platform == 1
                || platform == 10
                || platform == 11) {
             baseManager = new WXShareManager(mActivity);
        } else {
            throw new IllegalStateException("未找到你所需要分享的sdk");
        }
        return baseManager;
    }

    /**
     * The interceptor sees each result before the caller's callback does; returning true consumes
     * the result and clears the interceptor, while false passes it on and leaves it set. onFail
     * hands the interceptor null.
     */
    private void setupImageLoader(final LoadImage loadImage) {
        mLoadImage = new LoadImage() {
            @Override
            public void onLoadImage(String path, final LoadCallback loadCallback) {
                loadImage.onLoadImage(path, new LoadCallback() {
                    @Override
                    public void onFail() {
                        boolean interrupt = loadImageInterceptorOnce != null && loadImageInterceptorOnce.onFail(null);
                        if (interrupt) {
                            loadImageInterceptorOnce = null;
                            return;
                        }
                        loadCallback.onFail();
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        boolean interrupt = loadImageInterceptorOnce != null && loadImageInterceptorOnce.onSuccess(bitmap);
                        if (interrupt) {
                            loadImageInterceptorOnce = null;
                            return;
                        }
                        loadCallback.onSuccess(bitmap);
                    }
                });
            }
        };
    }

    /**
     * Accepts a file path String or an Integer resource id; SparseArray.append replaces an
     * existing entry for the same platform.
     */
    public GAShare addShareDefaultPhoto(int platform, Object defaultPhoto) {
        mDefaultPhotos.append(platform, defaultPhoto);
        return this;
    }

    public String getAppId(int platform) {
        return mAppIds.get(platform);
    }

    /**
     * A String is decoded as a file path and an Integer as a resource of the given context; no
     * entry or any other type gives null.
     */
    public Bitmap getDefaultPhoto(ShareInfo shareInfo, Context context) {
        Object defaultPhoto = getDefaultPhoto(shareInfo.platform);
        if (defaultPhoto != null) {
            if (defaultPhoto instanceof String) {
                return BitmapFactory.decodeFile(defaultPhoto.toString());
            } else if (defaultPhoto instanceof Integer) {
                return BitmapFactory.decodeResource(context.getResources(), (Integer) defaultPhoto);
            }
        }

        return null;
    }

    public Object getDefaultPhoto(int platform) {
        return mDefaultPhotos.get(platform);
    }

    public LarkShareManager getLarkShareManager() {
        return (LarkShareManager) getManager(12);
    }

    public LoadImage getLoadImage() {
        return mLoadImage;
    }

    public QZoneShareManager getQQShareManager() {
        return (QZoneShareManager) getManager(2);
    }

    public WBShareManager getWBShareManager() {
        return (WBShareManager) getManager(3);
    }

    public WXShareManager getWXShareManager() {
        return (WXShareManager) getManager(1);
    }

    public GAShare init(Activity activity, LoadImage loadImage) {
        mActivity = activity;
        setupImageLoader(loadImage);
        return this;
    }

    @Deprecated
    public GAShare init(Activity activity, OnShareListener onShareListener, LoadImage loadImage) {
        mActivity = activity;
        mOnShareListener = onShareListener;
        setupImageLoader(loadImage);
        return this;
    }

    /**
     * Builds and caches the manager as a side effect if it did not exist yet.
     */
    public boolean isAppInstalled(int platform) {
        return getManager(platform).isAppInstalled();
    }

    /**
     * The registered app ids, detail listener and image interceptor are not cleared here.
     */
    public void onDestroy() {
        mActivity = null;
        mOnShareListener = null;
        mLoadImage = null;
        mShareManagers.clear();
        mDefaultPhotos.clear();
    }

    /**
     * Passes shareInfo as an intent extra, which WBShareActivity reads with getParcelableExtra;
     * only the enter animation is set.
     */
    public void openWBActivity(Activity context, ShareInfo shareInfo) {
        context.startActivity(new Intent(context, WBShareActivity.class).putExtra("shareInfo", shareInfo));
        context.overridePendingTransition(R.anim.take_photo_anim_in, 0);
    }

    /**
     * Runs the manager's shareComplete first, then the detail listener (onReq or onShare, chosen
     * by shareOnReq), then the legacy listener with a plain success flag.
     */
    public void processShareDetailResult(ShareDetailResult detailResult) {
        getManager(detailResult.platform).shareComplete();
        if (onShareDetailListener != null) {
            if (detailResult.shareOnReq()) {
                onShareDetailListener.onReq(detailResult);
            } else {
                onShareDetailListener.onShare(detailResult);
            }
        }
        if (mOnShareListener != null) {
            mOnShareListener.onShare(detailResult.shareSuccess());
        }
    }

    @Deprecated
    public GAShare processShareResult(boolean success) {
        if (mOnShareListener != null) {
            mOnShareListener.onShare(success);
        }
        return this;
    }

    public void registerApp(final String appId, final int platform) {
        mAppIds.append(platform, appId);
    }

    public GAShare setUpLoadImageInterceptorOnce(LoadCallbackInterceptor loadImageInterceptorOnce) {
        this.loadImageInterceptorOnce = loadImageInterceptorOnce;
        return this;
    }

    public GAShare setUpShareDetailListener(DefaultShareDetailListener onShareDetailListener) {
        this.onShareDetailListener = onShareDetailListener;
        return this;
    }

    /**
     * Drops any interceptor left from an earlier share so that it cannot consume this share's
     * image loads.
     */
    public void share(ShareInfo info) {
        loadImageInterceptorOnce = null;
        getManager(info.platform).share(info);
    }

    public void share(ShareInfo info, LoadCallbackInterceptor loadImageInterceptorOnce) {
        this.loadImageInterceptorOnce = loadImageInterceptorOnce;
        getManager(info.platform).share(info);
    }

    /**
     * QQShareActivity calls share itself from onCreate, so this call only opens that screen.
     */
    public GAShare shareToQQ(Activity context, ShareInfo shareInfo) {
        context.startActivity(new Intent(context, QQShareActivity.class).putExtra("shareInfo", shareInfo));
        context.overridePendingTransition(R.anim.take_photo_anim_in, 0);
        return this;
    }

    public GAShare shareToWB(Activity context, ShareInfo shareInfo) {
        openWBActivity(context, shareInfo);
        return this;
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, so the single instance
     * is created lazily and only once.
     */
    private static class GAShareHolder {
        private static GAShare instance = new GAShare();
    }


}
