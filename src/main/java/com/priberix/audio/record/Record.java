/*
 * Records audio with MediaRecorder into a timestamped file and can show a floating overlay with a
 * volume icon and an elapsed-time counter. Callers set source, format, encoder and directory
 * through the chained setters, then call start, then stop. start builds the recorder and output
 * file through initRecorder and genFilePath. When notice is on, it also shows the overlay and
 * begins a 50 ms loop on a main-thread handler that polls the amplitude. stop ends the recording
 * and closes the overlay; with delete=true it removes the file but keeps the recorder, handler and
 * overlay view for the next start.
 */
package com.priberix.audio.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.text.format.DateFormat;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.audio.R;
import com.priberix.audio.util.DMLog;
import com.priberix.audio.util.StringUtil;
import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public final class Record
{
  
  /**
   * Folder created under the app's files directory; each custom directory lives inside it.
   */
  private static final String    rootDirName = "GAAudio";
  private static final String    floatDisable = "系统悬浮窗权限没打开";
  /**
   * Reference amplitude for the decibel formula; with 1, the level is simply 20·log10 of the raw
   * peak.
   */
  private static final int       BASE_AMPLITUDE = 1;
  /**
   * Milliseconds between overlay updates, and also the amount added to the elapsed counter on each
   * tick.
   */
  private static final int       MIC_DELAY_TIME = 50;
  private Context                ctx;
  private Handler                recordHandler;
  private String                 customDir = "default";
  private String                 rootDir;
  private MediaRecorder          mRecorder;
  /**
   * -1 means unset; initRecorder then substitutes a fixed fallback.
   */
  private int                    audioSource = -1;
  private int                    outPutFormat = -1;
  private int                    audioEncoder = -1;
  /**
   * True while the overlay loop should run; cleared by closeNotice or when the overlay cannot be
   * added.
   */
  private boolean                notice;
  private int                    gravity;
  private WindowManager          noticeVm;
  private View                   soundView;
  private ImageView              soundImg;
  private TextView               soundTime;
  private SparseIntArray         volumeIcons;
  private File                   recordFile;
  /**
   * Elapsed milliseconds shown in the overlay, counted from ticks rather than read from a clock.
   */
  private long                   micSecond = 0;
  
  public Record(Context context)
  {
    this.ctx = context.getApplicationContext();
    // Keys 1 to 7 are the volume levels chosen in micStartUpdate.
    volumeIcons = new SparseIntArray(7);
    volumeIcons.put(1,R.mipmap.sound_volume_01);
    volumeIcons.put(2,R.mipmap.sound_volume_02);
    volumeIcons.put(3,R.mipmap.sound_volume_03);
    volumeIcons.put(4,R.mipmap.sound_volume_04);
    volumeIcons.put(5,R.mipmap.sound_volume_05);
    volumeIcons.put(6,R.mipmap.sound_volume_06);
    volumeIcons.put(7,R.mipmap.sound_volume_07);
  }
  
  /**
   * With recordEnd=true the handler and the overlay view are kept so the next start can reuse
   * them; the pending update is cancelled and the view is hidden.
   */
  private void closeNotice(boolean recordEnd)
  {
    DMLog.D("noticeVm: " + noticeVm + "  soundView: " + soundView + "  notice: " + notice);
    try
    {
      // Removing the pending runnable stops the update loop; with recordEnd the handler itself is
      // kept for reuse.
      if(recordHandler != null)
      {
        recordHandler.removeCallbacks(micRunnable);
        if(!recordEnd)
        {
          recordHandler = null;
        }
      }
      
      if(noticeVm != null && soundView != null && notice)
      {
        if(!recordEnd)
        {
          noticeVm.removeView(soundView);
          soundView = null;
          soundImg = null;
          soundTime = null;
        }
        else
        {
          soundView.setVisibility(View.GONE);
        }
      }
      // Clearing notice also makes micStartUpdate do nothing if a callback still runs.
      notice = false;
      micSecond = 0;
    }
    catch(Exception e)
    {
      CollectionTryCatchInfo.collectCatchException(e);
      e.printStackTrace();
    }
  }
  
  private String curTimeStr(long millis)
  {
    // Under one second nothing else is computed.
    if(millis < 1000)
    {
      return "00:00";
    }
    
    // For 65000 ms: second=65, s=5, m=1, giving "01:05".
    long second = millis / 1000;
    int s = (int) (second % 60);
    int m = (int) (second / 60);
    int h = (int) (second / 60 / 60);
    StringBuilder sb = new StringBuilder();
    if(h > 0)
    {
      if(h < 10)
      {
        sb.append("0");
        sb.append(h);
        sb.append(":");
      }
    }
    if(m >= 0)
    {
      if(m < 10)
      {
        sb.append("0");
      }
    }
    sb.append(m);
    sb.append(":");
    if(s < 10)
    {
      sb.append("0");
    }
    sb.append(s);
    return sb.toString();
  }
  
  private boolean externalAvailable()
  {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }
  
  @SuppressLint("NewApi")
  private Locale getLocaleDef()
  {
    // On N and later, the first entry of the user's locale list is used.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    {
      return LocaleList.getDefault().get(0);
    }
    else
    {
      return Locale.getDefault();
    }
  }
  
  private String genFileName()
  {
    // The name is the custom directory, an underscore, the time to the second and .mp3, so two
    // starts within the same second get the same name.
    return customDir + "_" + DateFormat.format("yyyyMMddHHmmss",Calendar.getInstance(getLocaleDef()))
      .toString() + ".mp3";
  }
  
  /**
   * 创建录音目录, 创建录音文件
   */
  private String genFilePath()
  {
    // The root directory is resolved once and cached in rootDir.
    if(rootDir == null)
    {
      File externalFile = ctx.getExternalFilesDir(null);
      final String base;
      // Falls back to the internal files directory when the external one is missing or storage is
      // not mounted.
      if(externalFile != null && externalFile.exists() && externalAvailable())
      {
        DMLog.D("externalFile exists");
        base = externalFile.getAbsolutePath() + File.separator;
      }
      else
      {
        base = ctx.getFilesDir().getAbsolutePath() + File.separator;
      }
      final File audioRootFile = new File(base + rootDirName);
      if(!audioRootFile.exists())
      {
        if(audioRootFile.mkdir())
        {
          DMLog.D("root exists");
        }
      }
      rootDir = audioRootFile.getAbsolutePath();
    }
    DMLog.D("baseDir: " + rootDir);
    File customFile = new File(rootDir + File.separator + customDir + File.separator);
    boolean created = false;
    if(!customFile.exists())
    {
      created = customFile.mkdir();
    }
    if(!created)
    {
      DMLog.W("created!");
    }
    // This local shadows the customDir field and holds the full directory path.
    String customDir = customFile.getAbsolutePath();
    DMLog.D("CustomDir: " + customDir);
    try
    {
      recordFile = new File(customDir + File.separator + genFileName());
      // An existing file with the same name is reused.
      if(!recordFile.exists())
      {
        if(recordFile.createNewFile())
        {
          DMLog.D("createFile: " + recordFile.getAbsolutePath());
        }
      }
    }
    catch(IOException e)
    {
      CollectionTryCatchInfo.collectCatchException(e);
      e.printStackTrace();
    }
    return recordFile.getAbsolutePath();
  }
  
  private void initRecorder()
  {
    // After stop(true) the recorder is kept, so reset returns it to its initial state instead of
    // allocating a new one.
    if(mRecorder != null)
    {
      DMLog.W("preStop");
      mRecorder.reset();
    }
    else
    {
      mRecorder = new MediaRecorder();
    }
    String recordFilePath = genFilePath();
    try
    {
      // MediaRecorder needs the source, then the format, then the encoder and output file in this
      // order; a negative setting selects the fixed fallback.
      mRecorder.setAudioSource(audioSource < 0 ? 1 : audioSource);
      mRecorder.setOutputFormat(outPutFormat < 0 ? 2 : outPutFormat);
      mRecorder.setAudioEncoder(audioEncoder < 0 ? 3 : audioEncoder);
      mRecorder.setOutputFile(recordFilePath);
      mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener()
      {
        @Override
        public void onError(MediaRecorder mr,int what,int extra)
        {
          DMLog.E("onError: " + what + " extra: " + extra);
          // A recorder error ends the session and keeps the file.
          stop(false);
        }
      });
    }
    catch(Exception e)
    {
      CollectionTryCatchInfo.collectCatchException(e);
      e.printStackTrace();
      String errorInfo = "platFormInit Recorder E";
      DMLog.E(errorInfo);
    }
  }
  
  private Runnable micRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      micStartUpdate();
    }
  };
  
  private void micStartUpdate()
  {
    // The loop runs only while recording with the overlay on; once any check fails nothing is
    // reposted, so the loop ends.
    if(mRecorder != null && notice && recordHandler != null)
    {
      double db;
      // getMaxAmplitude returns the peak since its previous call, so each tick measures its own 50
      // ms window.
      double ratio = (double) mRecorder.getMaxAmplitude() / BASE_AMPLITUDE;
      if(ratio > 1)
      {
        db = 20 * Math.log10(ratio);
      }
      else
      {
        db = 0;
      }
      if(soundImg != null)
      {
        int vol;
        // Example: a peak of 1000 gives 60 dB, which falls in the band that selects icon 4; a peak
        // of 100 gives 40 dB and icon 2.
        if(db <= 0)
        {
          vol = 1;
        }
        else if(db <= 40 && db > 0)
        {
          vol = 2;
        }
        else if(db <= 50 && db > 40)
        {
          vol = 3;
        }
        else if(db <= 60 && db > 40)
        {
          vol = 4;
        }
        else if(db <= 70 && db > 60)
        {
          vol = 5;
        }
        else if(db <= 80 && db > 70)
        {
          vol = 6;
        }
        else
        {
          vol = 7;
        }
        int id = volumeIcons.get(vol);
        soundImg.setBackgroundResource(id);
      }
      micSecond += MIC_DELAY_TIME;
      soundTime.setText(curTimeStr(micSecond));
      // Reposting itself keeps the loop running every MIC_DELAY_TIME ms until closeNotice removes
      // it.
      recordHandler.postDelayed(micRunnable,MIC_DELAY_TIME);
    }
  }
  
  private void showNotice()
  {
    // A view kept by a previous stop(true) is simply shown again, keeping the position from its
    // first showing.
    if(soundView != null)
    {
      soundView.setVisibility(View.VISIBLE);
      return;
    }
    soundView = View.inflate(ctx,R.layout.record_notice,null);
    soundImg = (ImageView) soundView.findViewById(R.id.soundImg);
    soundTime = (TextView) soundView.findViewById(R.id.timer_txt);
    soundView.setClickable(false);
    soundImg.setClickable(false);
    soundTime.setClickable(false);
    noticeVm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    // Overlay windows use TYPE_APPLICATION_OVERLAY from O onward; earlier versions use TYPE_TOAST.
    lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
      ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
      : WindowManager.LayoutParams.TYPE_TOAST;
    lp.format = PixelFormat.TRANSPARENT;
    // The overlay never takes focus or touches, so the app beneath stays usable, and the screen is
    // kept on.
    lp.flags =
      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // 1: top, 2: bottom, anything else: center
    switch(gravity)
    {
      case 1:
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.y = 50;
        break;
      case 2:
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.y = 50;
        break;
      default:
        lp.gravity = Gravity.CENTER;
        break;
    }
    try
    {
      noticeVm.addView(soundView,lp);
    }
    catch(WindowManager.BadTokenException e)
    {
      CollectionTryCatchInfo.collectCatchException(e);
      e.printStackTrace();
      // Clearing notice makes the following micStartUpdate return at once, so no update loop
      // starts without a visible view.
      notice = false;
      Toast.makeText(ctx,floatDisable,Toast.LENGTH_SHORT).show();
    }
  }
  
  
  public void start(boolean notice,int gravity)
  {
    initRecorder();
    try
    {
      mRecorder.prepare();
    }
    catch(IOException e)
    {
      CollectionTryCatchInfo.collectCatchException(e);
      e.printStackTrace();
    }
    mRecorder.start();
    // notice and gravity are stored before showNotice, which reads gravity and may clear notice.
    this.notice = notice;
    this.gravity = gravity;
    if(notice)
    {
      // The handler uses the main looper so the overlay views are updated on the UI thread.
      if(recordHandler == null)
      {
        DMLog.D("initHandler");
        recordHandler = new Handler(ctx.getMainLooper());
      }
      showNotice();
      // The first update runs immediately; later ones are posted by micStartUpdate itself.
      micStartUpdate();
    }
    DMLog.D("record start...");
  }
  
  public String stop(boolean delete)
  {
    DMLog.D("record end: " + delete + " record: " + mRecorder);
    if(mRecorder != null)
    {
      try
      {
        micSecond = 0;
        mRecorder.stop();
        // Without delete, the recorder is released and dropped; with delete, it is kept for
        // initRecorder to reset and the file is removed.
        if(!delete)
        {
          mRecorder.release();
          mRecorder = null;
        }
        else
        {
          if(recordFile.delete())
          {
            DMLog.D("Delete file exception");
          }
        }
        closeNotice(delete);
        // The path is returned even when the file was deleted.
        return recordFile.getAbsolutePath();
      }
      catch(Exception e)
      {
        CollectionTryCatchInfo.collectCatchException(e);
        e.printStackTrace();
      }
    }
    // Returns null when nothing is recording or stopping threw.
    return null;
  }
  
  Record audioSource(int audioSource)
  {
    this.audioSource = audioSource;
    return this;
  }
  
  Record outputFormat(int outFormat)
  {
    this.outPutFormat = outFormat;
    return this;
  }
  
  Record audioEncoder(int encode)
  {
    this.audioEncoder = encode;
    return this;
  }
  
  Record customDir(String customDir)
  {
    // An empty name leaves the current directory, which is "default" unless set earlier.
    if(!StringUtil.strEmpty(customDir))
    {
      this.customDir = customDir;
    }
    return this;
  }
}
