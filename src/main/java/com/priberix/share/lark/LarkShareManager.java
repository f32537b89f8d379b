/*
 * Sends text, images and link pages to Lark through the ILarkShareApi made in the constructor, and
 * turns Lark's request and response callbacks into share results for GAShare. share first checks
 * that Lark is installed and supports the API, then chooses text, image or link page from the
 * ShareInfo flags. Network images and link icons come through GAShare's image loader, which falls
 * back to a default photo and then a bundled drawable on failure, and they are JPEG-compressed
 * under a size cap. Each payload is wrapped in a media message inside a SendMessageToLark request
 * and passed to sendReq, and outcomes come back through onReq and onResp.
 */
package com.priberix.share.lark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.share.GAShare;
import com.priberix.share.R;
import com.priberix.share.base.BaseManager;
import com.priberix.share.bean.LarkShareDetailResult;
import com.priberix.share.bean.ShareInfo;
import com.priberix.share.image.LoadCallback;
import com.ss.android.lark.share.ILarkShareApi;
import com.ss.android.lark.share.LarkShareApiFactory;
import com.ss.android.lark.share.message.BaseReq;
import com.ss.android.lark.share.message.BaseResp;
import com.ss.android.lark.share.message.LarkImageMessage;
import com.ss.android.lark.share.message.LarkMediaMessage;
import com.ss.android.lark.share.message.LarkTextMessage;
import com.ss.android.lark.share.message.LarkWebpageMessage;
import com.ss.android.lark.share.message.SendMessageToLark;

import java.io.ByteArrayOutputStream;

/**
 * Desc:  lark分享管理类
 * -----------------------------------
 */
public class LarkShareManager extends BaseManager<LarkShareManager> {
    private static final String TAG = "LarkShareManager";
    /**
     * Created once in the constructor; every send and both capability checks go through this
     * object.
     */
    public ILarkShareApi shareApi;

    /**
     * 分享图片要求顺序压缩在 10M以内
     */
    private static final int SHARE_IMAGE_MAX_SIZE = 10 * 1024 * 1024;
    /**
     * 分享的缩略图每次限制在32k以内
     */
    private static final int SHARE_IMAGE_THUMB_SIZE = 32 * 1024;

    public LarkShareManager(Activity activity) {
        super(activity);
        shareApi = LarkShareApiFactory.createLarkShareApi(activity);
    }

    /**
     * Encodes as PNG and recycles the bitmap before returning, so the caller must not draw or
     * reuse it afterwards; a failure while closing the stream is reported and the bytes are still
     * returned.
     */
    private byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bitmap.recycle();
        byte[] byteArray = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Appends the current time in milliseconds to type, or uses the time alone when type is null;
     * with type "img" and a clock reading of 12345 the result is "img12345".
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 根据大小压缩，每次质量降低10，直到不超过 maxSize
     */
    private byte[] compressBitmapToByteArray(Bitmap bitmap, int maxSize) {
        // Starts at JPEG quality 100 and steps down by 10, so at most 11 encodings run (100 down
        // to 0); if quality 0 still exceeds maxSize, that last array is returned as it is.
        int compress = 100;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, compress, stream);
        // 质量降到0后停止，避免传入负数质量
        while (stream.size() > maxSize && compress >= 10) {
            // reset empties the previous attempt so that size measures only the new encoding.
            stream.reset();
            compress = compress - 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress, stream);
        }
        return stream.toByteArray();
    }

    /**
     * 分享本地图片或者网络图片转的图片
     *
     * @param bitmap
     */
    private void shareImg(Bitmap bitmap) {
        //转byte[]
        byte[] data = compressBitmapToByteArray(bitmap, SHARE_IMAGE_MAX_SIZE);
        // The image bytes go into an image message, which is wrapped in a media message and then a
        // send request; text and web pages use the same three layers.
        LarkImageMessage imageObject = new LarkImageMessage();
        imageObject.mImageData = data;
        LarkMediaMessage msg = new LarkMediaMessage();
        msg.mMediaObject = imageObject;
        SendMessageToLark.Req req = new SendMessageToLark.Req();
        req.mMediaMessage = msg;
        //发送
        shareApi.sendReq(req);
    }

    /**
     * 分享连接网页
     *
     * @param title       分享标题
     * @param description 描述
     * @param url         url
     * @param bitmap      图片
     */
    private void shareLinkPage(String title, String description, String url, Bitmap bitmap) {
        Log.d("shareWebPage", "" + title + "," + description + "," + url + "," + bitmap);
        LarkTextMessage textObject = new LarkTextMessage();
        // 1.转图片
        LarkWebpageMessage webpageObject = new LarkWebpageMessage();
        webpageObject.mUrl = url;
        webpageObject.mTitle = title;
        webpageObject.mContent = description;
        // The icon is held to 32 KB: a 600 KB encoding at quality 100 is retried at 90, 80 and
        // lower until it fits or quality reaches 0.
        webpageObject.mIconData = compressBitmapToByteArray(bitmap, SHARE_IMAGE_THUMB_SIZE);

        //2.使用多媒体消息包装
        LarkMediaMessage msg = new LarkMediaMessage();

        msg.mMediaObject = webpageObject;

        SendMessageToLark.Req req = new SendMessageToLark.Req();

        req.mMediaMessage = msg;
//3.发送
        shareApi.sendReq(req);
    }

    /**
     * Loads the icon asynchronously, and the page is sent only from the loader callback, so share
     * returns before anything is sent. On failure it uses the default photo for the current
     * shareInfo, and the bundled ic_share_default drawable if that is null.
     */
    private void shareLinkPage(String title, String description, String url, String iconUrl) {

        GAShare.getInstance().getLoadImage().onLoadImage(iconUrl, new LoadCallback() {
            @Override
            public void onSuccess(Bitmap loadedImage) {
                shareLinkPage(title, description, url, loadedImage);
            }

            @Override
            public void onFail() {
                Bitmap defaultPhoto = GAShare.getInstance().getDefaultPhoto(shareInfo, applicationContext);
                if (defaultPhoto == null) {
                    defaultPhoto = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_share_default);
                }
                shareLinkPage(title, description, url, defaultPhoto);
            }
        });
    }

    /**
     * 分享txt
     *
     * @param content
     */
    private void shareTxt(String content) {

        LarkTextMessage textObject = new LarkTextMessage();
        textObject.mText = content;

        //用 LarkMediaMessage 包装

        LarkMediaMessage msg = new LarkMediaMessage();

        msg.mMediaObject = textObject;

        //接下来是一个发送实例
        SendMessageToLark.Req req = new SendMessageToLark.Req();

        req.mMediaMessage = msg;

        shareApi.sendReq(req);
    }

    @Override
    public boolean isAppInstalled() {
        return shareApi.isLarkAppInstalled();
    }

    @Override
    public boolean isSupportAPI() {
        return shareApi.isLarkSupportAPI();
    }

    /**
     * 发送请求
     *
     * @param req
     */
    public void onReq(BaseReq req) {
        // When no ShareInfo is set, the platform falls back to 12, the same fallback that onResp
        // uses.
        int platform = shareInfo != null ? shareInfo.platform : 12;
        GAShare.getInstance().processShareDetailResult(
                LarkShareDetailResult.buildOnReq(platform, null, null)
                        .setUpBaseReq(req));
    }

    /**
     * 结果通知
     *
     * @param resp
     */
    public void onResp(BaseResp resp) {
        String errorStr;

        int platform = shareInfo != null ? shareInfo.platform : 12;
        // Only codes -100, 0, -3 and -2 produce a result; any other code reaches default and
        // GAShare is told nothing.
        switch (resp.mErrCode) {
            case -100:

                // 错误码 -100：解析分享结果失败，无效的bundle
                errorStr = "解析分享结果失败，无效的bundle";
                GAShare.getInstance().processShareDetailResult(
                        LarkShareDetailResult.buildFail(platform, null, errorStr).setUpBaseResp(resp));
                break;
            case 0:
                GAShare.getInstance().processShareDetailResult(
                        LarkShareDetailResult.buildSuccess(platform, null, null).setUpBaseResp(resp));
                break;
            case -3:
                //错误码 -3：分享发送失败
                errorStr = resp.mErrStr;
                GAShare.getInstance().processShareDetailResult(
                        LarkShareDetailResult.buildFail(platform, null, errorStr).setUpBaseResp(resp));
                break;
            // -2 is reported as a cancel rather than a failure.
            case -2:
                GAShare.getInstance().processShareDetailResult(
                        LarkShareDetailResult.buildCancel(platform, null, null).setUpBaseResp(resp));
                break;
            default:
                break;
        }


    }

    @Override
    public void share(ShareInfo info) {
        // The base handling runs before the checks below, so it happens even when the share is
        // then dropped.
        super.share(info);

        // A missing or unsupported Lark only logs and returns; no failure result is sent to
        // GAShare.
        if (!isAppInstalled()) {
            Log.d(TAG, "lark is not install,share error");
            return;
        }
        if (!isSupportAPI()) {
            Log.d(TAG, "lark is not support share error");
            return;
        }
        // onlyShareTxt is checked first, so it wins when both flags are set.
        if (info.onlyShareTxt) {
            shareTxt(info.info);
        } else if (info.onlyShareImage) {
            // Any imgUrl containing "http" anywhere is fetched through the loader; anything else
            // is read as a local file path.
            if (info.imgUrl.contains("http")) {
                shareImg(info.imgUrl);
            } else {
                //别传错误数据
                Bitmap bitmap = BitmapFactory.decodeFile(info.imgUrl);
                // A file that cannot be decoded gives null, and the share then ends silently with
                // no result.
                if (bitmap != null) {
                    shareImg(bitmap);
                }
            }
        } else {
            // info.info serves as the page description, and imgUrl serves as the icon address.
            shareLinkPage(info.title, info.info, info.url, info.imgUrl);
        }
    }


    /**
     * 图片处理 分享网络的图片
     *
     * @param url
     */
    public void shareImg(String url) {
        // Uses the same fallback chain as the link-page icon: the loaded bitmap, else the default
        // photo, else the bundled drawable, each handed to shareImg(Bitmap).
        GAShare.getInstance().getLoadImage().onLoadImage(url,
                new LoadCallback() {
                    @Override
                    public void onSuccess(Bitmap loadedImage) {
                        shareImg(loadedImage);
                    }

                    @Override
                    public void onFail() {
                        Bitmap defaultPhoto = GAShare.getInstance().getDefaultPhoto(shareInfo, applicationContext);
                        if (defaultPhoto == null) {
                            defaultPhoto = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_share_default);
                        }
                        shareImg(defaultPhoto);
                    }
                });
    }
}
