/*
 * Records video with MediaRecorder from a camera the caller has already opened, writing a .mp4
 * file under the public Pictures directory. startRecord adjusts the camera's parameters, unlocks
 * the camera for the recorder, configures sources, encoders, size and bit rate, creates the output
 * file and starts recording. stopRecord runs when the caller invokes it, when the max-duration
 * listener fires, or from release; it frees the recorder, announces the file to the media scanner
 * and reports its URI. mMediaRecorder is null whenever no recording is set up, and release acts
 * only while isRecording is true.
 */
package com.bradato.ui.camera.extra;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bradato.ui.as.tool.HandleCameraResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RecordHelper {
    private static final String TAG = "RecordHelper";
    /**
     * 1920*1080 = 2,073,600 pixels; settingVideoResolution picks the widest supported size not
     * above this.
     */
    private final static int VIDEO_REC_SIZE = 1920 * 1080;// 录制分辨率的最大像素数
    private Camera camera; //相机
    /**
     * Degrees passed to setOrientationHint, which stores them as rotation metadata in the output
     * file rather than rotating frames.
     */
    private int oration; //视频方向
    private MediaRecorder mMediaRecorder; // 录制类
    private File mRecAudioFile = null;// 录制的视频文件
    private boolean isRecording = false; // 是否录制中
    private SurfaceView surfaceView;
    private Activity mActivity;

    /**
     * The camera must already be open; startRecord locks, reconfigures and unlocks it, and this
     * class never releases it.
     */
    public RecordHelper(Activity activity, Camera camera, int oration, SurfaceView surfaceView) {
        this.camera = camera;
        this.oration = oration;
        this.mActivity = activity;
        this.surfaceView = surfaceView;
    }

    /**
     * 开始录制视频
     * @param subDir 子目录
     * @param maxDuration 最长时间 毫秒数
     * @param handleCameraResult 处理结果，录制结束回调
     */
    public void startRecord(final String subDir,final int maxDuration,final HandleCameraResult handleCameraResult) {
        Log.d(TAG, "startRecord>>>>start");
        // A recorder left from an earlier call is reset and reused instead of being allocated
        // again.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        } else {
            mMediaRecorder.reset();
        }

        //1.锁定摄像头并读取参数
        camera.lock();
        Camera.Parameters parameters = camera.getParameters();
        // Read before the parameters change; a null list, returned when the camera has no separate
        // video sizes, selects the 1920x1080 fallback.
        List<Camera.Size> videoSizeList = parameters.getSupportedVideoSizes();

        //2.开启快门声音，设置预览帧率
        camera.enableShutterSound(true);
        parameters.setPreviewFrameRate(25);
        // The parameters are applied while the camera is still locked to this process; after
        // unlock only the recorder may drive it.
        camera.setParameters(parameters);

        //3.解锁相机,为MediaRecorder所用
        camera.unlock();
        // 1.将Camera设置到MediaRecorder中
        mMediaRecorder.setCamera(camera);
        // 2. 设置OritationHint必须在setOuputFomat之前
        mMediaRecorder.setOrientationHint(oration);
        // 3.设置视频源为摄像头，音频源为麦克风
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // MediaRecorder requires both sources before the output format and the encoders after it;
        // a different order throws IllegalStateException.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 4.设置输出文件的格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        // 5. 设置录制视频编码，音频编码
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // 5.1 最大时间参数
        if(maxDuration >= 1000){
            // Values under one second set no limit; when the limit is hit, the info listener below
            // stops and saves the recording.
            mMediaRecorder.setMaxDuration(maxDuration);//设置录制的最长时间(毫秒)
        }
        // 6.设置分辨率
        settingVideoResolution(videoSizeList, mMediaRecorder);
        // 7.设置视频编码，比特率的参数：比特率越高，视频中画面越清晰，占用空间也越大
        mMediaRecorder.setVideoEncodingBitRate(8 * 1024 * 1024);
        // 8.1最大时间参数回调
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Calls stopRecord with the callback passed to this startRecord, so the saved
                // file's URI is delivered there.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {// 结束录制条件
                    Log.d(TAG, "已经达到最长录制时间");
                    Toast.makeText(mActivity, "已经达到最长录制时间", Toast.LENGTH_LONG).show();
                    stopRecord(handleCameraResult);
                }
            }
        });
        // 8.2 执行录制期间异常回调
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // The recorder is released here, so a later stopRecord would dereference null;
                // release skips it, as isRecording is cleared.
                try {
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mMediaRecorder.release();
                mMediaRecorder = null;
                isRecording = false;
                Toast.makeText(mActivity, "录制出错", Toast.LENGTH_LONG).show();
                // Reports the recorder's error code and extra; the partly written file is left on
                // disk.
                handleCameraResult.takeVideoError("code : "+what+",extra : "+extra);
            }
        });
        // 9.保存录制的视频为文件
        Log.d(TAG, "mediaRecorder set sucess");
        //创建保存视频文件
        try {
            // createTempFile adds random digits after the timestamp prefix, so two recordings
            // started within the same second still get distinct names.
            if(TextUtils.isEmpty(subDir)){
                mRecAudioFile = File.createTempFile("video" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
                        ".mp4", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()));
            }else{
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                        File.separator + subDir;
                File file = new File(filePath);
                if (!file.exists()) {
                    // If mkdirs cannot create the directory, createTempFile throws IOException and
                    // the catch below reports it.
                    file.mkdirs();
                }
                mRecAudioFile = File.createTempFile("video" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
                        ".mp4", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                        File.separator + subDir));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The recorder is released and nulled so the next startRecord builds a new one;
            // isRecording stays false.
            mMediaRecorder.release();
            mMediaRecorder = null;
            handleCameraResult.takeVideoError("create file failed : " + e.getMessage());
            return;
        }
        // File creation succeeded above, so mRecAudioFile holds the new file.
        Log.d(TAG, "..." + mRecAudioFile.getAbsolutePath());
        mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());

        // 10.准备、开始
        try {
            // prepare must follow every setter above; a failure in prepare or start releases the
            // recorder and reports the message, leaving the empty file on disk.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            Toast.makeText(mActivity, "开始录像", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            handleCameraResult.takeVideoError("start failed : " + e.getMessage());
            return;
        }

        // The flag is set only after prepare and start succeeded.
        isRecording = true;
        Log.d(TAG, "开始录制视频");
    }

    /**
     * 设置视频录制尺寸
     * @param videoSizeList 支持的视频尺寸列表
     * @param mediaRecorder 视频编码器
     */
    private void settingVideoResolution(List<Camera.Size> videoSizeList, MediaRecorder mediaRecorder) {
        // Example: with supported sizes 3840x2160, 1920x1080 and 1280x720, the 8,294,400-pixel
        // size is skipped and 1920x1080, equal to the limit, is chosen. If every size exceeds the
        // limit, no video size is set.
        try {
            if (videoSizeList != null && videoSizeList.size() != 0) {
                // 从大到小排列
                Collections.sort(videoSizeList, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size o1, Camera.Size o2) {
                        if (o1.width > o2.width) return -1;
                        else if (o1.width == o2.width) return 0;
                        else return 1;
                    }
                });
                // 选择最合适的分辨率
                for (Camera.Size size : videoSizeList) {
                    // 选用不超过1080P像素数的分辨率
                    int Resolution = size.width * size.height;
                    if (Resolution <= VIDEO_REC_SIZE) {//最大支持
                        Log.d(TAG, "actual-video-resolution: " + size.width + "*" + size.height);
                        mediaRecorder.setVideoSize(size.width, size.height);//设置视频录制的分辨率
                        break;
                    }
                }
            } else {
                //默认(1920 * 1080)
                Log.w(TAG, "default-video-resolution");
                mediaRecorder.setVideoSize(1920, 1080);//设置视频录制的分辨率。必须放在设置编码和格式的后面，否则报错
            }
            // Set in both branches; any exception in this method is only logged, leaving the
            // recorder's default size or rate.
            mediaRecorder.setVideoFrameRate(30);//设置所录制的视频帧率。必须放在设置编码和格式的后面，否则报错
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the recorder of a started recording. stop throws RuntimeException when no valid data
     * was captured, such as right after start, and that case deletes the file and reports an error
     * instead of a URI.
     */
    public void stopRecord(HandleCameraResult handleCameraResult){
        Log.d(TAG, "stopRecord: "+ mMediaRecorder);
        //点击停止按钮
        boolean stopped = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            stopped = false;
        }
        //停止后台录制
        mMediaRecorder.reset();
        // The error listener is cleared before release, so no error callback arrives for this
        // recorder afterwards.
        mMediaRecorder.setOnErrorListener(null);
        //释放资源
        mMediaRecorder.release();
        mMediaRecorder = null;
        if (!stopped) {
            isRecording = false;
            mRecAudioFile.delete();
            if(handleCameraResult != null){
                handleCameraResult.takeVideoError("stop failed");
            }
            return;
        }
        //通知媒体库扫描文件
        Uri uri = Uri.fromFile(new File(mRecAudioFile.getPath()));
        // The media scanner broadcast makes the new video visible to gallery apps.
        mActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        //返回当前录像路径
        if(handleCameraResult != null){
            // The callback is null when called from release, so then only the save and scan
            // happen.
            handleCameraResult.takeVideoSuccess(uri.toString());
        }
        Log.d(TAG, "录制完成，已保存: " + uri.toString());
        isRecording = !isRecording;
    }

    public void release(){
        // Stops only a recording in progress and passes no callback, so the file is saved and
        // scanned but nothing is reported.
        if(isRecording && mMediaRecorder != null){
            stopRecord(null);
        }
    }
}
