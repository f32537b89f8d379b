/*
 * Adapts one lazily created Record to the platform recording interface, taking its options from a
 * map. record() reads the notice flag, directory name and overlay position, discards any recording
 * still running, then starts a new one. stopRecord() finishes the session and returns the saved
 * file's path. The recording flag is the only marker of an active session, and the Record instance
 * is kept across sessions.
 */
package com.priberix.audio.record;

import android.content.Context;

import com.priberix.audio.adapter.IRecordPlatform;
import com.priberix.audio.adapter.Platform;
import com.priberix.audio.util.DMLog;
import com.priberix.audio.util.StringUtil;
import com.priberix.burycode.CollectionTryCatchInfo;

import java.util.Map;

/**
 * Note: Android 录音权限
 * <uses-permission android:name="android.permission.RECORD_AUDIO" />
 */
public final class PlatformRecord extends Platform implements IRecordPlatform
{
  
  private static final String KEY_DIR = "dirName";
  private static final String KEY_NOTICE = "notice";
  private static final String KEY_NOTICE_GRAVITY = "noticeGravity";
  private Context     ctx;
  private Record      record;
  private boolean     recording = false;
  
  public PlatformRecord(Context ctx)
  {
    this.ctx = ctx.getApplicationContext();
  }
  
  private void configRecord(String customDir)
  {
    configRecord(1,2,3,customDir);
  }
  
  public void configRecord(int audioSource,int outPutFormat,int encoder,String dirName)
  {
    // The Record is created once; later calls only update its settings.
    if(record == null)
    {
      record = new Record(ctx);
    }
    record.audioSource(audioSource).outputFormat(outPutFormat).audioEncoder(encoder).customDir(dirName);
  }
  
  @Override
  public void record(Map<String,Object> data)
  {
    
    // A session still running is stopped with delete=true, so its file is removed and only the new
    // recording is kept.
    if(recording)
    {
      DMLog.D("pre recoding stop");
      recording = false;
      record.stop(true);
    }
    // Without an option map the overlay stays off; with a map that lacks the notice key it
    // defaults to on.
    boolean notice = false;
    String dirName = null;
    int noticeGravity = 0;
    if(data != null)
    {
      DMLog.D("option: " + data.toString());
      // A value of the wrong type throws ClassCastException or NumberFormatException; values
      // parsed before it are kept and the rest stay at their defaults.
      try
      {
        notice = data.containsKey(KEY_NOTICE) ? (Boolean) data.get(KEY_NOTICE) : true;
        dirName = (String) data.get(KEY_DIR);
        if(data.containsKey(KEY_NOTICE_GRAVITY))
        {
          String sGravity = (String) data.get(KEY_NOTICE_GRAVITY);
          if(!StringUtil.strEmpty(sGravity))
          {
            noticeGravity = Integer.parseInt(sGravity);
          }
        }
      }
      catch(Exception e)
      {
        CollectionTryCatchInfo.collectCatchException(e);
        e.printStackTrace();
      }
    }
    DMLog.D("notice: " + notice);
    
    // dirName only takes effect when the Record is first created; later sessions keep the first
    // directory.
    if(record == null)
    {
      this.configRecord(dirName);
    }
    
    record.start(notice,noticeGravity);
    recording = true;
  }
  
  @Override
  public String stopRecord()
  {
    recording = false;
    if(record != null)
    {
      // Returns the file path, or null if nothing was started or stopping failed.
      return record.stop(false);
    }
    return null;
  }
}
