/*
 * Shares web pages, app cards and images to QQ through a Tencent instance built from GAShare's app
 * id, and reports each outcome to GAShare through one shared IUiListener. The constructor sets up
 * a share folder under the app's external files directory and empties it. Local images go straight
 * to shareToQQ; network images are loaded, written to a fixed file in that folder, and then shared
 * as local images; everything else goes out as a web-page bundle. Each shareToQQ call is posted to
 * the main looper, and results reach the listener through onActivityResult, which hands the
 * returned Intent to Tencent.handleResultData.
 */
package com.priberix.share.qzone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.share.GAShare;
import com.priberix.share.R;
import com.priberix.share.base.BaseManager;
import com.priberix.share.bean.ShareDetailResult;
import com.priberix.share.bean.ShareInfo;
import com.priberix.share.image.LoadCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Desc:   qq 分享管理类
 * -----------------------------------
 */
public class QZoneShareManager extends BaseManager<QZoneShareManager> {
    /**
     * Folder that holds saved share images; it is emptied each time a manager is constructed.
     */
    private String mShareRootPath;
    private Tencent mTencent;

    public QZoneShareManager(Activity activity) {
        super(activity);
        mShareRootPath = applicationContext.getExternalFilesDir(null).getPath() + "/share";
        mTencent = Tencent.createInstance(GAShare.getInstance().getAppId(2),
                applicationContext);
        // Clearing here drops images saved by earlier managers, but the folder itself is kept.
        deleteAllFile(mShareRootPath);
    }

    /**
     * Deletes the files and subfolders inside path but never path itself; a missing path or a
     * plain file does nothing. Recursion runs through deleteDirectory, which empties each
     * subfolder and then removes it. Any exception is reported and ends the walk, leaving later
     * entries in place.
     */
    private void deleteAllFile(String path) {
        try {
            boolean flag;
            File file = new File(path);
            // 如果文件路径所对应的文件存在，并且是一个目录
            if (!file.exists()) {
                return;
            } else if (!file.isDirectory()) {
                return;
            }
            // 返回目录下所有文件和目录的名称
            String[] tempList = file.list();
            File temp;
            // 遍历删除文件夹下所有的文件(包括子目录)
            for (String s : tempList) {
                // 如果path以路径分隔符(File.separator)结尾，执行 new
                // File(String parent,String child)构造函数会自动在parent后面添加一个路径分隔符
//                这里将路径分隔符写在前面实现兼容Windows系统和Linux/Unix系统
                if (path.endsWith(File.separator)) {
                    temp = new File(path + s);
                } else {
                    temp = new File(path + File.separator + s);
                }
                // 判断是文件还是目录
                flag = temp.isFile();
                if (flag) {
                    // 执行删除
                    temp.delete();
                }
                // A file that was just deleted no longer tests as a directory, so each entry takes
                // at most one branch.
                if (temp.isDirectory()) {
                    // 先递归删除目录内文件
                    deleteDirectory(path + "/" + s);
                }

            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    private void deleteDirectory(String path) {
        try {

            // 二级级联删除
            deleteAllFile(path);

            // 删除当前目录
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    private Activity getCallBackActivity() {
        // Needs shareInfo to be set; a null callback activity falls back to the manager's own
        // activity.
        return shareInfo.callBackActivity == null ? activity : shareInfo.callBackActivity;
    }

    /**
     * 图片保存到本地后分享
     *
     * @param bmp
     */
    private void saveBitmap2Local(Bitmap bmp) {
        // The file name is always the same, so each network image replaces the last one.
        String path = mShareRootPath + "/fenxiang.png";
        File f = new File(path);
        // An existing file is removed first; otherwise the parent folder is created, since the
        // share folder may not exist yet.
        if (f.exists()) {
            f.delete();
        } else {
            // 父目录不存在时先创建
            f.getParentFile().mkdirs();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            // Encodes at JPEG quality 100, and shareLocalImg runs only after the stream is flushed
            // and closed, so QQ reads the complete file. If writing throws, nothing is shared and
            // no result is reported.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            shareLocalImg(path);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shared by every shareToQQ call and by onActivityResult; each outcome is reported with
     * platform value 2, the value also passed for the app id. onWarning reports nothing.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object result) {
            GAShare.getInstance().processShareDetailResult(ShareDetailResult
                    .buildSuccess(2, null, null));

        }

        @Override
        public void onError(UiError e) {
            GAShare.getInstance().processShareDetailResult(ShareDetailResult
                    .buildFail(2, null, null));
        }

        @Override
        public void onCancel() {
            GAShare.getInstance().processShareDetailResult(ShareDetailResult
                    .buildCancel(2, null, null));

        }

        @Override
        public void onWarning(int i) {

        }
    };

    /**
     * Builds the QQ share bundle, with req_type taken from reqKey and imageUrl taken from the icon
     * address.
     */
    private void share(int reqKey, String title, String desc,
                       String uri,
                       String iconUrl) {
        final Bundle params = new Bundle();
        // 分享类别
        params.putInt("req_type", reqKey);
        params.putString("title", title);
        params.putString("summary", desc);

        params.putString("targetUrl", uri);
        // 目标url
        params.putString("imageUrl", iconUrl);

        // Posting moves shareToQQ onto the main thread whatever thread called this method,
        // including an image loader callback; the callback activity is read when the runnable
        // runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            //不加这个Looper报错

            if (mTencent != null) {
                mTencent.shareToQQ(getCallBackActivity(), params, mIUiListener);
            }
        });
    }

    @Override
    public boolean isAppInstalled() {
        // Installation is the only check here; there is no separate API-support test as there is
        // for Lark.
        return isSupportShare();
    }

    public boolean isSupportShare() {
        return mTencent.isQQInstalled(applicationContext);
    }

    public void onActivityResult(Intent data) {
        // Logs the lifecycle event, then routes the result Intent into mIUiListener.
        CollectionGalleonAction.collectionPageLifecycle(QZoneShareManager.class.getName(), "onActivityResult");
        //分享的回调
        Tencent.handleResultData(data, mIUiListener);
    }

    public void releaseResource() {
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

    @Override
    public void share(ShareInfo info) {
        super.share(info);

        // If QQ is not installed, the share ends silently with no result reported.
        if (!isSupportShare()) {
            return;
        }
        // Only onlyShareImage is read, so every other ShareInfo goes out as a web page; an imgUrl
        // containing "http" anywhere is treated as a network image.
        if (info.onlyShareImage) {
            if (info.imgUrl.contains("http")) {
                shareWebImg(info.imgUrl);
            } else {
                shareLocalImg(info.imgUrl);
            }
        } else {
            shareWebPage(info.title, info.info, info.url, info.imgUrl);
        }

    }

    /**
     * Sends the same bundle as shareWebPage with reqKey 1, but with a null target url.
     */
    public void shareApp(String title, String summary, String imgUrl) {
        share(1, title, summary, null, imgUrl);
    }

    /**
     * 分享本地图片
     *
     * @param imgUrl
     */
    public void shareLocalImg(String imgUrl) {
        // 本地图片地址，必填
        final Bundle params = new Bundle();
        // Local images carry no title, summary or target url, and req_type is set to 5 instead of
        // 1.
        params.putString("imageLocalUrl", imgUrl);
        params.putInt("req_type", 5);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQQ(getCallBackActivity(), params, mIUiListener);
                }
            }
        });

    }

    /**
     * qq分享网络图片
     * a 得到图片转bitmap
     * b bitmap保存到本地 特定的地址
     * c 调用 shareLocalImg
     *
     * @param imgUrl 图片连接
     */
    public void shareWebImg(String imgUrl) {
        // On failure it saves the default photo for the current shareInfo instead, or the bundled
        // drawable if that is null, so a share is still attempted.
        GAShare.getInstance().getLoadImage().onLoadImage(imgUrl, new LoadCallback() {
            @Override
            public void onSuccess(Bitmap loadedImage) {
                saveBitmap2Local(loadedImage);
            }

            @Override
            public void onFail() {
                Bitmap defaultPhoto = GAShare.getInstance().getDefaultPhoto(shareInfo, applicationContext);
                if (defaultPhoto == null) {
                    defaultPhoto = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_share_default);
                }
                saveBitmap2Local(defaultPhoto);
            }
        });
    }

    /**
     * 分享网页
     */
    public void shareWebPage(String title, String desc, String uri, String iconUrl) {
        // Passes iconUrl straight to QQ as imageUrl; unlike the image path, nothing is downloaded
        // here.
        share(1, title, desc, uri, iconUrl);
    }
}
