/*
 * Plays short notice sounds and online audio for the app through one shared instance that is
 * created lazily. init stores the application context that getInstance needs. The private
 * constructor then loads eight raw sounds into a SoundPool keyed by SoundType, and builds a
 * MediaPlayer that starts itself once it is prepared. play(SoundType) plays a preloaded sample,
 * while play(String) and playTTS stream a URL; playTTS builds that URL from text with text2Url.
 * resetMediaPlayer stops the stream.
 */
package com.priberix.outergopos.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.outergopos.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SoundNoticeService {
    /** 播放速率 */
    private static final float SOUND_RATE = 1.0f;
    /** 提示音资源选择 */
    private Map<SoundType, Integer> resource = new HashMap<SoundType, Integer>();
    /**
     * 私有实例
     */
    private static SoundNoticeService instance = null;
    /**
     * 全局 application context
     */
    private static Context context;
    /** 提示音加载是否完成 */
    private boolean isLoadComplete;
    /** 提示音播放器 */
    private SoundPool soundPool;
    /** 音频播放器 */
    private MediaPlayer mediaPlayer;

    private SoundNoticeService() {
        // Only one stream may play at a time. Every sample is played at priority 1, so starting a
        // new sound stops the one still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        // Each load returns the sample id that play later passes to SoundPool.play. Loading is
        // asynchronous, so the ids exist before their audio is ready.
        resource.put(SoundType.ADD_GOODS, soundPool.load(context, R.raw.add_goods, 1));
        resource.put(SoundType.SUCCESS, soundPool.load(context, R.raw.success, 1));
        resource.put(SoundType.FAIL, soundPool.load(context, R.raw.fail, 1));
        resource.put(SoundType.REDUCE_GOODS, soundPool.load(context, R.raw.reduce_goods, 1));
        resource.put(SoundType.ERROR, soundPool.load(context, R.raw.error, 1));
        resource.put(SoundType.OPEN_PRIBERIX_APP, soundPool.load(context, R.raw.cart_scan_qr, 1));
        resource.put(SoundType.PAY_SUCCESS, soundPool.load(context, R.raw.pay_success, 1));
        resource.put(SoundType.PLEASE_SCAN_WARE_CODE, soundPool.load(context, R.raw.please_scan_ware_code, 1));
        // 设置监听器
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set by the first load callback of any sample, whatever its status, so play
                // accepts requests as soon as one sample has finished loading.
                isLoadComplete = true;
                Log.v("sound", "提示音加载完成！");
            }
        });

        // 创建音频播放器
        mediaPlayer = getMediaPlayer(context);
        // play(String) ends with prepareAsync, so playback only starts in this callback; without
        // it a streamed URL would be prepared but stay silent.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                Log.v("sound", "正在播放在线音频...");
            }
        });
    }

    /**
     * 初始化工具
     * @param context 全局 application context
     * @return 实例
     */
    public static SoundNoticeService init(Context context) {
        // The context is static and must be set before the first getInstance call. Setting it
        // again later does not rebuild an instance that already exists.
        SoundNoticeService.context = context;
        return getInstance();

    }

    /**
     * 获取实例
     * @return 实例
     */
    public static SoundNoticeService getInstance() {
        // The instance is created on the first call after a context is available. Until init has
        // supplied one, this returns null, so callers must handle a null result.
        if (instance == null) {
            if (context == null) {
                return null;
            } else {

                instance = new SoundNoticeService();
            }
        }
        return instance;
    }

    private MediaPlayer getMediaPlayer(Context context) {
        MediaPlayer mp = new MediaPlayer();
        // Below KitKat the plain player is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return mp;
        }
        // 通过反射为 MediaPlayer 设置字幕控制器
        try {
            // The subtitle classes are loaded by name. Any missing class or member throws and
            // lands in the outer catch, which keeps the plain player.
            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

            Constructor<?> constructor = cSubtitleController.getConstructor(new Class[] {Context.class, cMediaTimeProvider, iSubtitleControllerListener});

            // The time provider and the listener are both passed as null.
            Object subtitleInstance = constructor.newInstance(context, null, null);

            Field f = cSubtitleController.getDeclaredField("mHandler");
            f.setAccessible(true);
            try {
                // new Handler() binds to the calling thread's Looper. A calling thread without one
                // throws here, and the outer catch handles it.
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                return mp;
            } finally {
                // Access is switched off again whether or not the set succeeded.
                f.setAccessible(false);
            }
            Method setSubtitleAnchor = mp.getClass().getMethod("setSubtitleAnchor", new Class[] {cSubtitleController, iSubtitleControllerAnchor});
            // Attaches the controller to the player with a null anchor.
            setSubtitleAnchor.invoke(mp, subtitleInstance, null);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return mp;
    }

    /**
     * 播放提示音
     * @param soundType 提示音类型
     * @return 播放是否成功
     */
    public int play(SoundType soundType) {

        // Returns the SoundPool stream id on success, or zero if SoundPool could not play. Returns
        // -1 if loading has not completed or play threw, and -2 if the type has no sample, for
        // example a null soundType.
        boolean success = isLoadComplete;
        int id = -1;
        if (success) {
            if (resource.containsKey(soundType)) {
                try {
                    Log.v("sound", "提示音开始播放" + soundType);
                    // Plays the sample once (loop 0) at 0.9 volume on both channels and at normal
                    // rate.
                    id = soundPool.play(resource.get(soundType), 0.9f, 0.9f, 1, 0, SOUND_RATE);
                } catch (Exception e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    Log.e("sound", "提示音播放异常！");
                    id = -1;
                }
            } else {
                id = -2;
                Log.e("sound", "提示音不存在！");
            }
        } else {
            id = -1;
            Log.e("sound", "提示音加载未完成！");
        }
        return id;

    }

    /**
     * 播放在线音频
     * @param url 在线音频地址
     */
    public void play(String url) throws Exception {
        Log.v("sound", "播放在线音频：" + url);
        if (mediaPlayer == null) {
            return;
        }
        // reset returns the player to the idle state that setDataSource requires, and stops any
        // stream still playing. Exceptions from setDataSource propagate to the caller.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
    }

    /**
     * 播放tts
     * @param content 内容
     */
    public void playTTS(String content) {
        try {
            // Any exception from building or starting the stream is reported and swallowed, so
            // callers get no sign of failure.
            play(text2Url(content));
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * 释放或停止MediaPlayer
     */
    public void resetMediaPlayer() {
        Log.v("sound", "释放或停止MediaPlayer服务");
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * 将文字转语音地址
     * @param text 文字
     * @return 音频地址（在线地址）
     */
    public String text2Url(String text) {
        String url = "";
        try {
            // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c". If encoding throws, the
            // empty string is returned.
            url = "http://" + Constants.Urls.galaxyDomain + "/text2audio?text=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 提示音类型
     */
    public enum SoundType {
        /** 添加商品 */
        ADD_GOODS,
        /** 减少商品 */
        REDUCE_GOODS,
        /** 操作成功 */
        SUCCESS,
        /** 操作失败 */
        FAIL,
        /** 出错 */
        ERROR,
        /** 打开APP */
        OPEN_PRIBERIX_APP,
        /** 支付成功 */
        PAY_SUCCESS,
        /**请扫商品码*/
        PLEASE_SCAN_WARE_CODE
    }

    /**
     * Builder pattern
     */
    private class Builder {
        /**
         * 构造函数
         */
        public Builder() {
        }

        /**
         * build
         * @return sn
         */
        public SoundNoticeService build() {
            // Reads the static context, so setContext must be called first or this returns null.
            return getInstance();
        }

        /**
         * context
         * @param bcontext
         * @return sn
         */
        public Builder setContext(Context bcontext) {
            // Writes the shared static context that getInstance reads.
            context = bcontext;
            return this;
        }
    }

}
