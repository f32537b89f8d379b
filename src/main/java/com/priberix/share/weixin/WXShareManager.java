/*
 * Sends WeChat share requests and mini-program launch requests through the WeChat open SDK, and
 * turns the SDK's callbacks into share results for GAShare. share picks a route from
 * info.platform: 1 and 10 send text, an image or a web page to a chat or to the timeline, and 11
 * sends a mini-program card. Routes that take an image URL first load a bitmap through GAShare's
 * image loader. If loading fails they use GAShare's default photo, and then a bundled drawable,
 * before building the message. Replies come back through onReq and onResp, which report success,
 * cancel or failure through processShareDetailResult.
 */
package com.priberix.share.weixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.share.GAShare;
import com.priberix.share.R;
import com.priberix.share.base.BaseManager;
import com.priberix.share.bean.ShareInfo;
import com.priberix.share.bean.WXShareDetailResult;
import com.priberix.share.image.LoadCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 */
public class WXShareManager extends BaseManager<WXShareManager> {

    /**
     * Edge length in pixels of the square thumbnails made for image and web-page shares; 80 gives
     * an 80x80 bitmap.
     */
    private static final int THUMB_SIZE = 80;
    /**
     * Lowest value of getWXAppSupportAPI() for which isSupportSceneTimeline can return true.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Lowest value of getWXAppSupportAPI() for which isSupportMiniProgram returns true.
     */
    private static final int MINI_PROGRAM_SUPPORTED_VERSION = 0x25000001;

    /**
     * Byte ceiling for the mini-program cover image: 128 * 1024 = 131072 bytes, used by
     * compressBitmapToByteArray.
     */
    private static final int MINI_PROGRAM_THUMB_SIZE = 128 * 1024;

    /**
     * SDK handle that every check and sendReq in this class goes through; the constructor creates
     * it and registers it.
     */
    public IWXAPI mWXApi;

    public WXShareManager(Activity context) {
        super(context);
        // The API is created and registered with the app id that GAShare returns for key 1, so
        // every request sent later is tied to that id.
        mWXApi = WXAPIFactory.createWXAPI(context, GAShare.getInstance().getAppId(1), true);
        mWXApi.registerApp(GAShare.getInstance().getAppId(1));
    }

    /**
     * Encodes the bitmap as PNG at quality 100 and returns the bytes; it recycles the bitmap it is
     * given, so callers must pass a bitmap they no longer need.
     */
    private byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // The bitmap is recycled after compress has written all its pixels into bos, so only the
        // encoded bytes outlive it.
        bitmap.recycle();
        byte[] result = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            // A failed close is only reported; the bytes were already copied out on the line
            // above, so the result is still returned.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // Builds an id unique to the millisecond: "img" becomes "img" followed by the current
        // millisecond count, and a null type gives just the count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 压缩bitmap到 128k以下.
     *
     * @param bitmap
     * @return
     */
    private byte[] compressBitmapToByteArray(Bitmap bitmap) {
        // Unlike bitmapToByteArray, this neither recycles the bitmap nor closes the stream;
        // shareMiniProgram recycles the bitmap after sending.
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Each pass re-encodes the original bitmap at 10 points lower JPEG quality until the
        // output fits in MINI_PROGRAM_THUMB_SIZE or quality reaches 0. For example, 100, then 90,
        // then 80, stopping at the first quality whose bytes are at most 131072.
        while (baos.size() > MINI_PROGRAM_THUMB_SIZE && options > 0) {
            // 循环判断如果压缩后图片是否大于128kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;  // 每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  // 这里压缩options%，把压缩后的数据存放到baos中
        }
        // If even quality 0 stays above the limit, the loop still stops and the oversized bytes
        // are returned unchanged.
        result = baos.toByteArray();
        return result;
    }

    /**
     * Maps an auth response's errCode to a result for platform 1: ERR_OK gives success,
     * ERR_USER_CANCEL gives cancel, and ERR_AUTH_DENIED and every other code give failure. It
     * returns the raw errCode.
     */
    private int onResponseLogin(BaseResp resp) {
        int result = resp.errCode;

        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
                GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildSuccess(1, null, null).setUpBaseResp(resp));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildCancel(1, null, null).setUpBaseResp(resp));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            default:
                GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildFail(1, null, null).setUpBaseResp(resp));
                break;
        }
        return result;
    }

    /**
     * Same errCode mapping as onResponseLogin, but reported under platform 11 for
     * launch-mini-program responses.
     */
    private int onResponseMiniProgram(BaseResp resp) {
        int result = resp.errCode;
        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
                GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildSuccess(11, null, null).setUpBaseResp(resp));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildCancel(11, null, null).setUpBaseResp(resp));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            default:
                GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildFail(11, null, null).setUpBaseResp(resp));
                break;
        }
        return result;


    }

    /**
     * Maps a send-message response to a result for platform 1. Unlike the other two handlers, the
     * failure result carries resp.errStr, so callers can see why the share failed.
     */
    private int onResponseShare(BaseResp resp) {
        int result = resp.errCode;

        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
                GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildSuccess(1, null, null).setUpBaseResp(resp));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildCancel(1, null, null).setUpBaseResp(resp));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            default:
                GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildFail(1, null, resp.errStr).setUpBaseResp(resp));
                break;
        }

        return result;
    }

    @Override
    public boolean isAppInstalled() {
        return isWXAppInstalled();
    }

    /**
     * Needs WeChat installed and an SDK API level of at least 0x25000008, the same bar
     * launchMiniProgram checks before sending.
     */
    public boolean isSupportLaunchMiniProgram(){
        if (!mWXApi.isWXAppInstalled() || mWXApi.getWXAppSupportAPI() < 0x25000008) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only the API level and not installation, which is why share and shareMiniProgram call
     * isWXAppInstalled first.
     */
    public boolean isSupportMiniProgram() {
        boolean bSupportMiniProgram = false;

        if (mWXApi.getWXAppSupportAPI() >= MINI_PROGRAM_SUPPORTED_VERSION) {
            bSupportMiniProgram = true;
        }
        return bSupportMiniProgram;
    }

    /**
     * Chat sharing has no version bar here, so this is true whenever WeChat is installed.
     */
    public boolean isSupportSceneSession() {
        return isWXAppInstalled();
    }

    public boolean isSupportSceneTimeline() {
        boolean bTimeline = false;

        if (mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
            bTimeline = true;
        }
        return bTimeline;
    }

    public boolean isWXAppInstalled() {
        return mWXApi.isWXAppInstalled();
    }

    /**
     * Shows a toast and sends nothing when WeChat is missing or its API level is below 0x25000008;
     * otherwise it sends a launch request whose reply arrives in onResp as
     * COMMAND_LAUNCH_WX_MINIPROGRAM.
     */
    public void launchMiniProgram(String userName, String path, int miniprogramType){
        if (!mWXApi.isWXAppInstalled()){
            Toast.makeText(activity, "您未安装微信", Toast.LENGTH_SHORT).show();
        } else if (mWXApi.getWXAppSupportAPI() < 0x25000008){
            Toast.makeText(activity, "您的微信版本太低了", Toast.LENGTH_SHORT).show();
        } else {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            // An empty or null path leaves req.path unset instead of sending an empty string.
            if (!TextUtils.isEmpty(path))
                req.path = path;   // 拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
            mWXApi.sendReq(req);
        }
    }

    /**
     * Reports an incoming SDK request as an onReq result. It uses the platform of the inherited
     * shareInfo when one is set, and 11 otherwise.
     */
    public void onReq(BaseReq baseReq) {
        int platform = 11;
        if (shareInfo != null) {
            platform = shareInfo.platform;
        }

        GAShare.getInstance().processShareDetailResult(WXShareDetailResult.buildOnReq(platform, null, null).setUpBaseReq(baseReq));
    }

    /**
     * Sends each response to the handler for its command type; response types not listed here are
     * dropped without a result. The handlers' return values are not used.
     */
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        switch (type) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                onResponseLogin(baseResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                onResponseShare(baseResp);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                onResponseMiniProgram(baseResp);
                break;
        }
    }

    @Override
    public void share(ShareInfo info) {
        // The base class handles info first, before this class chooses a route.
        super.share(info);

        switch (info.platform) {
            case 1: // 微信好友
                // Each branch returns without any feedback when WeChat is missing; only the image
                // and web-page paths further down show toasts.
                if (!isWXAppInstalled()) {
                    return;
                }
                // onlyShareTxt wins over onlyShareImage when both are set; with neither set, a web
                // page is shared.
                if (info.onlyShareTxt) {
                    shareText(info.info, false);
                } else if (info.onlyShareImage) {
                    // Any imgUrl containing "http" is loaded through the image loader; anything
                    // else is treated as a local file path and decoded directly.
                    if (info.imgUrl.contains("http")) {
                        shareImg(info.imgUrl, false);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(info.imgUrl);
                        // A file that cannot be decoded ends the share quietly, with no fallback
                        // image.
                        if (bitmap == null) {
                            return;
                        }
                        shareImg(bitmap, false);
                    }
                } else {
                    shareWebPage(info.title, info.info, info.url, info.imgUrl, false);
                }
                break;
            case 10: // 朋友圈
                // The timeline also needs the API level checked by isSupportSceneTimeline.
                if (!isWXAppInstalled() || !isSupportSceneTimeline()) {
                    return;
                }
                if (info.onlyShareTxt) {
                    shareText(info.info, true);
                } else if (info.onlyShareImage) {
                    if (info.imgUrl.contains("http")) {
                        shareImg(info.imgUrl, true);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(info.imgUrl);
                        if (bitmap == null) {
                            return;
                        }
                        shareImg(bitmap, true);
                    }
                } else {
                    shareWebPage(info.title, info.info, info.url, info.imgUrl, true);
                }
                break;
            case 11: // 小程序
                // Unsupported mini-program shares are skipped here, while shareMiniProgram(info,
                // bitmap) shows toasts for the same cases.
                if (isWXAppInstalled() && isSupportMiniProgram()) {
                    shareMiniProgram(info);
                }
                break;
        }
    }

    /**
     * Sends the full bitmap as the image and an 80x80 PNG thumbnail. It recycles the bitmap passed
     * in, so callers must not use it afterwards.
     */
    public void shareImg(Bitmap bitmap, boolean isTimeLine) {
        // The copy exists so the thumbnail can be scaled from bm while the original feeds the
        // image object.
        Bitmap bm = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        bm.recycle();
        // bitmapToByteArray also recycles scaledBitmap, so none of the three bitmaps stays live
        // after this line.
        msg.thumbData = bitmapToByteArray(scaledBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
    }

    /**
     * Loads the image, then delegates to shareImg(Bitmap). On failure it uses GAShare's default
     * photo for the current shareInfo, or ic_share_default when there is none.
     */
    public void shareImg(String imgUrl, final boolean isTimeLine) {
        GAShare.getInstance().getLoadImage().onLoadImage(imgUrl, new LoadCallback() {
            @Override
            public void onFail() {
                Bitmap bitmap = GAShare.getInstance().getDefaultPhoto(shareInfo, applicationContext);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_share_default);
                }
                shareImg(bitmap, isTimeLine);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                shareImg(bitmap, isTimeLine);
            }
        });
    }

    public void shareMiniProgram(final ShareInfo shareData) {
        // 下载网络图片
        GAShare.getInstance().getLoadImage().onLoadImage(shareData.mpHDImage, new LoadCallback() {
            @Override
            public void onFail() {
                // 下载失败时使用 GAShare 的 DefaultPhoto，没有则使用默认小程序图片
                Bitmap bitmap = GAShare.getInstance().getDefaultPhoto(shareInfo, applicationContext);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_share_mini_program);
                }
                shareMiniProgram(shareData, bitmap);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                shareMiniProgram(shareData, bitmap);
            }
        });
    }

    /**
     * Rechecks installation and support with toasts, because this overload can also be called
     * directly. An empty shareData.url ends the share without any message.
     */
    public void shareMiniProgram(final ShareInfo shareData, final Bitmap bitmap) {

        if (!isWXAppInstalled()) {
            Toast.makeText(activity, "您未安装微信哦~", Toast.LENGTH_SHORT).show();
        } else if (!isSupportMiniProgram()) {
            Toast.makeText(activity, "您的微信版本不支持分享该活动", Toast.LENGTH_SHORT).show();
        } else {

            if (TextUtils.isEmpty(shareData.url)) {

                return;
            }

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = shareData.url; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = shareData.mpType;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = shareData.mpId;     // 小程序原始id
            miniProgramObj.path = shareData.mpPath;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = shareData.title;                    // 小程序消息title
            msg.description = shareData.info;               // 小程序消息desc
            // The cover is JPEG-compressed to fit under MINI_PROGRAM_THUMB_SIZE, not scaled to
            // THUMB_SIZE as in the other shares.
            msg.thumbData = compressBitmapToByteArray(bitmap);                      // 小程序消息封面图片，小于128k

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
            mWXApi.sendReq(req);
            // The bitmap is recycled only after sendReq, since compressBitmapToByteArray leaves it
            // alive.
            bitmap.recycle();
        }

    }

    public void shareText(String text, boolean isTimeLine) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text also goes into description, so the message has a summary as well as its body.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        mWXApi.sendReq(req);
    }

    /**
     * A null bitmap, for example when a load produced nothing, shows a download-failed toast
     * instead of sending.
     */
    public void shareWebPage(String title, String desc, String targetUrl, Bitmap bitmap, boolean isTimeLine) {
        Log.d("shareWebPage", title + "," + desc + "," + targetUrl + "," + bitmap + "," + isTimeLine);
        if (!isWXAppInstalled()) {
            Toast.makeText(activity, "您未安装微信哦~", Toast.LENGTH_SHORT).show();
        } else if (bitmap == null) {
            Toast.makeText(activity, "图片下载失败", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = targetUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            // The 80x80 thumbnail is encoded and recycled by bitmapToByteArray; the bitmap passed
            // in is not recycled here.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bitmapToByteArray(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            mWXApi.sendReq(req);

            // The SDK logger is installed after each send and replaced on the next call. It routes
            // v, d and e messages to Log.d and drops i and w.
            mWXApi.setLogImpl(new ILog() {
                @Override
                public void v(String s, String s1) {
                    Log.d("shareWebPage v", s + "," + s1);
                }

                @Override
                public void d(String s, String s1) {
                    Log.d("shareWebPage d", s + "," + s1);
                }

                @Override
                public void i(String s, String s1) {

                }

                @Override
                public void w(String s, String s1) {

                }

                @Override
                public void e(String s, String s1) {
                    Log.d("shareWebPage e", s + "," + s1);

                }
            });
        }
    }

    /**
     * Loads imgUrl asynchronously, then delegates to the Bitmap overload. On failure it falls back
     * to GAShare's default photo, then to ic_share_default.
     */
    public void shareWebPage(final String title, final String desc, final String targetUrl, String imgUrl, final boolean isTimeLine) {
        GAShare.getInstance().getLoadImage().onLoadImage(imgUrl, new LoadCallback() {
            @Override
            public void onFail() {
                Bitmap bitmap = GAShare.getInstance().getDefaultPhoto(shareInfo, applicationContext);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_share_default);
                }
                shareWebPage(title, desc, targetUrl, bitmap, isTimeLine);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                shareWebPage(title, desc, targetUrl, bitmap, isTimeLine);
            }
        });
    }
}
