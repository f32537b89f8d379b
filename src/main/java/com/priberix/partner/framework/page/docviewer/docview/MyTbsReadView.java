/*
 * Wraps a TbsReaderView in a FrameLayout to show a local document inside the app. If the reader
 * cannot preOpen the file's extension, it hands the file to an external viewer app instead. The
 * reader view is created in the constructor and sized to fill this layout. display passes it a
 * Bundle holding the file path and a TbsReaderTemp directory on external storage, and onStop
 * forwards the stop event to the reader. show hands this view to a registered listener, which
 * supplies the file.
 */
package com.priberix.partner.framework.page.docviewer.docview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.priberix.wms.fileprovider.FileProviderCompatKt;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.List;

public class MyTbsReadView extends FrameLayout implements TbsReaderView.ReaderCallback{

    private static final String TAG = "MyTbsReadView";

    private TbsReaderView tbsReaderView;

    /**
     * Set through setGetFilepathListener; show() does nothing while this is null.
     */
    private getFilepathListener getFilepathListener;
    private Context context;

    public MyTbsReadView(Context context) {
        this(context, null);
    }

    public MyTbsReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTbsReadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tbsReaderView = new TbsReaderView(context, this);
        // -1 is MATCH_PARENT, so the reader fills this layout in both directions.
        addView(tbsReaderView, new LinearLayout.LayoutParams(-1, -1));
        this.context=context;
    }
    private TbsReaderView getTbsView(Context context) {
        return new TbsReaderView(context, this);
    }

    /**
     * Returns the text after the last dot, e.g. "/a/report.v2.docx" gives "docx"; empty input or a
     * name with no dot gives "".
     */
    private String getFileType(String ex) {
        if (TextUtils.isEmpty(ex)) {
            return "";
        }
        int i = ex.lastIndexOf(".");
        if (i <= -1) {
            return "";
        }
        return ex.substring(i + 1);
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
        Log.e(TAG, "onCallBackAction:  " + integer);
    }

    public void display(File file) {
        // A null file, or one whose path text is empty, is logged and nothing is opened.
        if (file == null || TextUtils.isEmpty(file.toString())) {
            Log.e(TAG, "display: file path doesn't exists");
            return;
        }
        //确保TbsReaderTemp文件夹存在
        String bsReaderTemp = "/storage/emulated/0/TbsReaderTemp";
        File bsReaderTempFile = new File(bsReaderTemp);

        // mkdir creates only the last path level; success or failure is logged and display
        // continues in both cases.
        if (!bsReaderTempFile.exists()) {
            boolean mkdir = bsReaderTempFile.mkdir();
            if (mkdir) {
                Log.e(TAG, "tempfile.mkdir(): success");
            } else {
                Log.e(TAG, "tempfile.mkdir(): faile");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("filePath", file.toString());
        // The temp path passed to the reader is built from the external storage root plus
        // TbsReaderTemp.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
        if (tbsReaderView == null) {
            tbsReaderView = getTbsView(context);
        }
        Log.d(TAG, "display>>>file:  " + file.getAbsolutePath());
        // preOpen takes the extension; false means the reader will not handle it, and the path is
        // sent to openByOther.
        boolean result = tbsReaderView.preOpen(getFileType(file.toString()), false);
        if (result) {
            Log.e(TAG, "display>>>tbsReaderView.openFile");
            tbsReaderView.openFile(bundle);
        } else {
            openByOther(file.getPath());
        }
    }

    public void onStop() {
        if (tbsReaderView != null) {
            tbsReaderView.onStop();
        }
    }
    /**
     * Looks for an activity that accepts ACTION_VIEW with the MIME type MapTable gives for the
     * path; if no activity resolves, it only logs.
     */
    public  void openByOther(String path){
        // 将文件与其他应用关联
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // path is parsed as given; a plain file path yields a URI with no scheme, which the
        // viewer cannot open, so it is handed over as a content URI once a viewer is found.
        Uri uri = Uri.parse(path);
        intent.setDataAndType(uri, MapTable.getMIMEType(path));
        // 验证是否有应用能打开
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            if (uri.getScheme() == null) {
                FileProviderCompatKt.setDataAndType(context, intent, MapTable.getMIMEType(path), new File(path));
            }
            context.startActivity(intent);
        Intent.createChooser(intent,"请选择对应的软件打开该文件！");
        } else {
            Log.e(TAG,"未找到相应文档查看应用");
        }

    }


    public void setGetFilepathListener(getFilepathListener listener) {
        this.getFilepathListener = listener;
    }

    public void show() {
        if (getFilepathListener != null) {
            getFilepathListener.getFilePath(this);
        }
    }

    /**
     * Implemented by whoever supplies the document; it receives this view and is expected to call
     * display on it.
     */
    public interface getFilepathListener {
        void getFilePath(MyTbsReadView myTbsReadView);
    }
}
