/*
 * Sends a ShareInfo to Weibo through the Weibo SDK. share() first checks whether the Weibo client
 * is installed, then picks a text-only, image-only or text-plus-image message; without the client
 * it sends text only, with the URL appended to the description. Remote images go through the
 * shared image loader and fall back to a default photo or a bundled drawable when loading fails.
 * Every share path ends in sendWeiboMultiMessage, which needs shareHandler, so initShareHandler
 * must run before any share call. SSO results arrive through onActivityResult, and share results
 * through doResultIntent or handleWbResponse.
 */
package com.priberix.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.share.GAShare;
import com.priberix.share.R;
import com.priberix.share.base.BaseManager;
import com.priberix.share.bean.ShareInfo;
import com.priberix.share.image.LoadCallback;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

@SuppressWarnings("unused")
public class WBShareManager extends BaseManager<WBShareManager> {

    private static final String TAG = "WBShareManager";

    /**
     * A pixel count (width times height), not a byte size; getThumbImage scales larger bitmaps
     * down to about this many pixels.
     */
    private static final int MAX_SIZE      = 100000;
    private static final String WB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WB_SCOPE        = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog," + "invitation_write";

    Oauth2AccessToken mAccessToken;//获取访问令牌的实例
    /**
     * Stays null until initAuth runs, so onActivityResult forwards nothing before then.
     */
    SsoHandler        mSsoHandler;//SSO 授权的类

    /**
     * 分享   1.客户端  2.悟空平台
     */
    public static final String KEY_SHARE_TYPE = "key_share_type";
    public static final int SHARE_CLIENT = 1;//客户端
    public static final int SHARE_ALL_IN_ONE = 2;//悟空
    /**
     * Replaced from the launching intent in initShareHandler; sendWeiboMultiMessage passes
     * mShareType == SHARE_CLIENT as the second argument of shareMessage.
     */
    private int mShareType = SHARE_ALL_IN_ONE;

    /**
     * Created in initShareHandler; sendWeiboMultiMessage uses it without a null check, unlike the
     * two result-forwarding methods.
     */
    private WbShareHandler shareHandler;

    public WBShareManager(Activity activity) {
        super(activity);
    }

    @Override
    public boolean isAppInstalled() {
        return isWBAppInstalled();
    }

    @Override
    public void share(ShareInfo info) {
        super.share(info);
        if (isWBAppInstalled()) {
            // onlyShareTxt is checked first, so when both flags are set only the text is shared.
            if (info.onlyShareTxt) {
                shareText(info.info);
            } else if (info.onlyShareImage) {
                // Any string containing "http" anywhere is loaded as a remote image; anything else
                // is decoded as a local file path.
                if (info.imgUrl.contains("http")) {
                    shareImage(info.imgUrl);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(info.imgUrl);
                    // If the file can't be decoded, decodeFile returns null and nothing is shared.
                    if (bitmap != null) {
                        shareImage(bitmap);
                    }
                }
            } else {
                // imgUrl is passed as a String, so this path always goes through the image loader,
                // even for a local path.
                shareTextAndImage(info.title, info.info, info.url, info.imgUrl);
            }
        } else {
            // Without the client, any image is dropped and only title and text are sent.
            shareByWebPage(info.title, info.info, info.url);
        }
    }

    /**
     * 获取缩略图，微博的缩略图像素不能超过100k
     */
    private Bitmap getThumbImage(Bitmap bmp) {

        int dstWidth;
        int dstHeight;
        int srcWidth     = bmp.getWidth();
        int srcHeight    = bmp.getHeight();
        int frameBuffers = srcHeight * srcWidth;
        // Small bitmaps are returned as the same object, with no copy.
        if (frameBuffers <= MAX_SIZE) {
            return bmp;
        }
        // Dividing both sides by the square root of the pixel ratio keeps the aspect ratio.
        // Example: 1000x500 is 500000 pixels; sqrt(5) ≈ 2.236 gives 447x223, which is 99681
        // pixels, under the limit.
        double devideRatio = Math.sqrt((double) frameBuffers / MAX_SIZE);

        dstWidth = (int) (srcWidth / devideRatio);
        dstHeight = (int) (srcHeight / devideRatio);
        return Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
    }

    /*************************************************
     * Fuction: 初始化SDK
     ********************************************************/
    public WBShareManager installSdk() {
        // 3: 微博的平台类型
        AuthInfo authInfo = new AuthInfo(applicationContext, GAShare.getInstance().getAppId(3),
                WB_REDIRECT_URL, WB_SCOPE);
        // Returns this so calls can chain, for example installSdk() followed by
        // initShareHandler(...).
        WbSdk.install(applicationContext, authInfo);
        return this;
    }

    public WBShareManager initShareHandler(Intent intent, Activity activity) {
        // If the extra is absent, the type falls back to SHARE_ALL_IN_ONE.
        mShareType = intent.getIntExtra(KEY_SHARE_TYPE, SHARE_ALL_IN_ONE);
        shareHandler = new WbShareHandler(activity);
        // Registers the app with the handler before any shareMessage call goes through it.
        shareHandler.registerApp();
        return this;
    }

    public void initAuth(Activity activity, WbAuthListener listener) {
        mSsoHandler = new SsoHandler(activity);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {

                // The caller's listener is optional and is notified before the token is stored.
                if (listener != null) {
                    listener.onSuccess(oauth2AccessToken);
                }
                Log.d(TAG, "authorize onSuccess");
                mAccessToken = oauth2AccessToken;
                // mAccessToken is assigned even when the session is invalid, but only a valid
                // token is written through AccessTokenKeeper.
                if (mAccessToken.isSessionValid()) { //获取成功
                    AccessTokenKeeper.writeAccessToken(activity, mAccessToken); //保存access_token
                }
            }

            @Override
            public void cancel() {
                if (listener != null) {
                    listener.cancel();
                }
                Log.d(TAG, "authorize cancel");
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                if (listener != null) {
                    listener.onFailure(wbConnectErrorMessage);
                }
                Log.d(TAG, "authorize wbConnectErrorMessage" + wbConnectErrorMessage.getErrorMessage());
            }
        });
    }

    /**
     * Works the same as doResultIntent, with the arguments in the opposite order; does nothing
     * before initShareHandler.
     */
    public void handleWbResponse(WbShareCallback callback, Intent intent) {
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Records the lifecycle event before the SSO result is forwarded.
        CollectionGalleonAction.collectionPageLifecycle(WBShareManager.class.getName(), "onActivityResult");
        if (mSsoHandler != null) {
            // Completes the authorization started in initAuth; the wrapped listener there receives
            // the outcome.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, callback);
        }
    }

    public boolean isWBAppInstalled() {
        return WbSdk.isWbInstall(applicationContext);
    }

    /*************************************************
     * Fuction:调起客户端分享
     ********************************************************/

    public void shareTextAndImage(String title, String desc, String targetUrl, Bitmap bitmap) {
        Log.d(TAG, "shareTextAndImage");
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // TextObject：用于分享文本
        TextObject textObject = new TextObject();
        textObject.title = title;

        if ( targetUrl != null) {
            textObject.text = desc + targetUrl;
        } else {
            textObject.text = desc;
        }
        weiboMessage.textObject = textObject;
        // ImageObject：用于分享图片
        if (bitmap != null) {
            // Only this combined share scales the image; shareImage(Bitmap) sends its bitmap at
            // full size.
            Bitmap thumbBmp = getThumbImage(bitmap);//微博分享限制，图片过大无法分享
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(thumbBmp);
            weiboMessage.imageObject = imageObject;
        }

        sendWeiboMultiMessage(weiboMessage);
    }

    public void shareTextAndImage(String title, String desc, String targetUrl, String imgUrl) {
        // The share is sent from the loader callback, so it happens only after loading succeeds or
        // fails.
        GAShare.getInstance().getLoadImage().onLoadImage(imgUrl, new LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                shareTextAndImage(title, desc, targetUrl, bitmap);
            }

            @Override
            public void onFail() {
                Bitmap defaultPhoto = GAShare.getInstance().getDefaultPhoto(shareInfo,applicationContext);
                // Fallback order: the photo from getDefaultPhoto for the current shareInfo, and if
                // that is null, the bundled ic_share_default drawable.
                Bitmap ShareBitmap = defaultPhoto != null ? defaultPhoto : BitmapFactory.decodeResource(applicationContext.getResources(), R
                        .drawable.ic_share_default);
                shareTextAndImage(title, desc, targetUrl, ShareBitmap);
            }
        });
    }

    /***********************************************************
     * Fuction:默认分享,文字的迁就模式
     ********************************************************/
    public void shareByWebPage(String title, String desc, String targetUrl) {
        // Called from share() when the client is not installed, yet it still sends through
        // shareHandler like the other paths.
        Log.d(TAG, "shareByWebPage");
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // TextObject：用于分享文本
        TextObject textObject = new TextObject();
        textObject.title = title;
        if (targetUrl != null) {
            textObject.text = desc + targetUrl;
        } else {
            textObject.text = desc;
        }
        weiboMessage.textObject = textObject;
        sendWeiboMultiMessage(weiboMessage);
    }


    /***********************************************************
     * Fuction:只分享图片
     ********************************************************/
    public void shareImage(String imgUrl) {
        GAShare.getInstance().getLoadImage().onLoadImage(imgUrl, new LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                shareImage(bitmap);
            }

            @Override
            public void onFail() {
                Bitmap defaultPhoto = GAShare.getInstance().getDefaultPhoto(shareInfo,applicationContext);
                // Same fallback chain as the text-and-image loader callback.
                Bitmap ShareBitmap = defaultPhoto != null ? defaultPhoto : BitmapFactory.decodeResource(applicationContext.getResources(), R
                        .drawable.ic_share_default);
                shareImage(ShareBitmap);
            }
        });

    }

    /**
     * No thumbnail scaling here; the bitmap goes to the ImageObject as is.
     */
    public void shareImage(Bitmap bitmap) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;
        sendWeiboMultiMessage(weiboMessage);
    }

    /**
     * 只分享文字
     */
    public void shareText(String text) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // TextObject：用于简单文字介绍
        TextObject textObject = new TextObject();
        // Unlike the other text paths, no title is set and no URL is appended.
        textObject.text = text;
        weiboMessage.textObject = textObject;
        sendWeiboMultiMessage(weiboMessage);
    }


    /**
     * Every share method ends here; the boolean is true only when mShareType is SHARE_CLIENT.
     */
    private void sendWeiboMultiMessage(WeiboMultiMessage weiboMultiMessage) {
        // 2. 发送分享消息到微博
        shareHandler.shareMessage(weiboMultiMessage, mShareType == 1);
    }

    /**
     * Logs under the same TAG as the rest of the class, so these messages sit alongside the SDK
     * callback logs.
     */
    public void showLog(String msg) {
        Log.d(TAG, msg);
    }
}
