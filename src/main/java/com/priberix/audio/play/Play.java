/*
 * Static engine that builds MediaPlayer and TextToSpeech-backed models and plays them one at a
 * time or as a chain. Every initialised model goes into a shared static cache so releasePreAll can
 * stop and free them. onePlay initialises, caches and plays one model. queuePlay runs modelInit,
 * which initialises models in list order, resuming from each async model's callback. It then links
 * the models whose player exists through next and plays the head. numberRes maps an integer to the
 * sequence of digit and place-value clips.
 */
package com.priberix.audio.play;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.SparseIntArray;

import com.priberix.audio.R;
import com.priberix.audio.adapter.IModelComplete;
import com.priberix.audio.playmodel.IModel;
import com.priberix.audio.util.DMLog;
import com.priberix.audio.util.UrlUtil;
import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Play {
    /**
     * Holds the clips for 0–10, 100 and 1000, the only keys numberRes looks up.
     */
    private static final SparseIntArray NUMBERS = new SparseIntArray();
    /**
     * Every model that onePlay or modelInit initialises is appended, even when its init failed;
     * only release removes entries.
     */
    private static final List<IModel> CACHES = new ArrayList<>();
    static {
        NUMBERS.put(0, R.raw.sound_0);
        NUMBERS.put(1, R.raw.sound_1);
        NUMBERS.put(2, R.raw.sound_2);
        NUMBERS.put(3, R.raw.sound_3);
        NUMBERS.put(4, R.raw.sound_4);
        NUMBERS.put(5, R.raw.sound_5);
        NUMBERS.put(6, R.raw.sound_6);
        NUMBERS.put(7, R.raw.sound_7);
        NUMBERS.put(8, R.raw.sound_8);
        NUMBERS.put(9, R.raw.sound_9);
        NUMBERS.put(10, R.raw.sound_10);
        NUMBERS.put(100, R.raw.sound_100);
        NUMBERS.put(1000, R.raw.sound_1000);
    }
    /**
     * Vibration length in milliseconds.
     */
    private static final int DEF_DURATION = 500;
    /**
     * Up to this value numberRes inserts place words and collapses zeros; above it each digit is
     * read on its own.
     */
    private static final int MAX_SUPPORT = 9999;

    public static MediaPlayer assetsMedia(Context ctx, String assetsPath){
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            // An IOException from openFd or setDataSource releases the new player and returns
            // null.
            AssetFileDescriptor afd = ctx.getResources().getAssets().openFd(assetsPath);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }
        return mp;
    }

    public static MediaPlayer localFileMedia(Context ctx, String subPath) {
        MediaPlayer localFp = null;
        try {
            // A path that cannot be normalised or does not exist is retried as a raw resource
            // name, so the player may come from rawNameMedia.
            String filePath = UrlUtil.normalizePath(ctx, subPath);
            if (filePath == null) {
                DMLog.E("FilePath Error");
                return rawNameMedia(ctx, subPath);
            }

            File file = new File(filePath);
            if (!file.exists()) { // file is not exists
                DMLog.W("LocalFile not found");
                return rawNameMedia(ctx, subPath);
            }
            localFp = new MediaPlayer();
            localFp.setDataSource(filePath);
        } catch (IOException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return localFp;
    }

    private static void mediaRelease(MediaPlayer mp) {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            DMLog.D("mp: 【" + mp.toString() + "】release");
            // Clears the completion listener before reset and release, dropping the reference to
            // whatever handler was set.
            MediaPlayer.OnCompletionListener completion = null;
            mp.setOnCompletionListener(completion);
            mp.reset();
            mp.release();
        }
    }

    /**
     * Initialises pModes from startPos onward, one index at a time, so async models finish in list
     * order. Each step recurses to the next index, either directly or from the async callback.
     * complete runs once, after the last index. With a null complete the chain simply ends past
     * the last model.
     */
    private static void modelInit(final List<? extends IModel> pModes, final int startPos, final IModelComplete complete) {
        DMLog.D("startPos: "+ startPos+ " complete: "+complete+ " size: "+pModes.size());
        if ((pModes.size()-1) < startPos) {
            return;
        }
        final boolean isEnd;
        if ((pModes.size()-1) == startPos && complete != null) {
            isEnd = true;
        } else {
            isEnd = false;
        }
        final IModel pModel = pModes.get(startPos);
        // Null entries are skipped, but a null in the last position still fires complete.
        if (pModel == null) {
            if (isEnd) {
                complete.complete();
            } else {
                modelInit(pModes, startPos+1, complete);
            }
            return;
        }

        final IModel.TYPE type = pModel.modeType();
        if (pModel.async()) {
            // A failed init is only logged. The model is still cached and the chain continues, and
            // queuePlay later leaves it out because its getMode is null.
            pModel.asyncInit(new IModel.AsyncComplete() {
                @Override
                public void end(boolean success) {
                    if (type == IModel.TYPE.tts) {
                        if (!success) {
                            DMLog.W("TTs init failed");
                        }
                    }
                    if (type == IModel.TYPE.media) {
                        if (!success) {
                            DMLog.W("Player is null");
                        }
                    }
                    addToCache(pModel);
                    if (isEnd) {
                        complete.complete();
                    } else {
                        modelInit(pModes, startPos+1, complete);
                    }
                }
            });
        } else {
            DMLog.D("syncInit");
            // Synchronous models recurse directly, so each one in a row adds a stack frame.
            pModel.syncInit();

            addToCache(pModel);
            if (isEnd) {
                complete.complete();
            } else {
                modelInit(pModes, startPos+1, complete);
            }
        }
    }

    /**
     *  网络地址的播放器，地址不可连接时返回null
     */
    public static MediaPlayer netUrlMedia(String url) {
        MediaPlayer onLineFp = null;
        try {
            // An unreachable URL returns null before any player is created.
            if (!UrlUtil.urlConnectState(url)) {
                DMLog.E("Url connect exception");
                return null;
            }
            onLineFp = new MediaPlayer();
            onLineFp.setDataSource(url);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return onLineFp;
    }

    /**
     * Builds clip ids from the lowest digit upward, inserting each one at the front. Up to 9999, a
     * non-zero digit gets its place word (10, 100 or 1000), trailing zeros add nothing and a run
     * of inner zeros yields one 0. For example 25 gives 2,10,5 and 1005 gives 1,1000,0,5. Above
     * 9999 every digit is read alone, so 12345 gives 1,2,3,4,5.
     */
    static List<Integer> numberRes(int number) {
        if (number < 0) {
            return Collections.emptyList();
        }
        List<Integer> nums = new ArrayList<>();
        // Zero to ten have their own clips, so 10 is one clip rather than 1 and 10.
        if (number <= 10) {
            nums.add(NUMBERS.get(number));
            return nums;
        }
        int maxLen = (number + "").length();
        int remainder = number;
        while (remainder > 0) {
            int entryDigit = remainder % 10;
            // remainder loses one digit each round, so the place value grows by ten each time; for
            // 1005 the rounds give 1, 10, 100 and 1000.
            int entryDec = (int) Math.pow(10, maxLen - (remainder + "").length());
            remainder = remainder / 10;
            if (number <= MAX_SUPPORT) {
                if (!(entryDec < 10) && entryDigit != 0) {
                    nums.add(0, NUMBERS.get(entryDec));
                }
                // Skips a digit right after a 0 was added, so inner zeros are not repeated. Also
                // skips a 0 while nothing has been added yet, so trailing zeros are silent. The ==
                // compares unboxed int values.
                if (!(nums.size() > 0 && nums.get(0) == NUMBERS.get(0)) && !(nums.size() == 0 && entryDigit == 0)) {
                    nums.add(0, NUMBERS.get(entryDigit));
                }
            } else {
                nums.add(0, NUMBERS.get(entryDigit));
            }
        }
        return nums;
    }

    static void onePlay(final IModel model) {
        // On the async path a failure is logged, but the model is still cached so a later release
        // frees it.
        if (model.async()) {
            model.asyncInit(new IModel.AsyncComplete() {
                @Override
                public void end(boolean success) {
                    addToCache(model);
                    if (success) {
                        model.play();
                    } else {
                        DMLog.E("PlayModel Failed");
                    }
                }
            });
        } else {
            model.syncInit();

            addToCache(model);
            model.play();
        }
    }

    static void queuePlay(final List<? extends IModel> pModels) {
        if (pModels == null || pModels.size() == 0) {
            DMLog.E("queuePlay empty");
            return;
        }

        final int sLen = pModels.size();
        try {
            // modelInit can return before async models finish, so this try only covers exceptions
            // thrown in the synchronous part of the chain.
            modelInit(pModels, 0, new IModelComplete() {
                @Override
                public void complete() {
                    DMLog.D("ready to play...");
                    IModel first = null;
                    IModel next = null;
                    for (int i = 0; i < sLen; i++) {
                        IModel modeFromRes = pModels.get(i);
                        if (modeFromRes != null && modeFromRes.getMode() != null) {
                            // next holds the last linked model; while it is null, the current
                            // usable model becomes the head.
                            if (next == null) {
                                first = modeFromRes;
                            } else {
                                next.next(modeFromRes);
                            }
                            next = modeFromRes;
                        }
                    }
                    if (first != null) {
                        first.play();
                    }
                }
            });
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            DMLog.E("group play exception");
            releasePreAll();
        }
    }

    public static MediaPlayer rawIdMedia(Context ctx, int rawId) {
        // MediaPlayer.create returns a prepared player, or null if creation fails.
        return MediaPlayer.create(ctx, rawId);
    }

    public static MediaPlayer rawNameMedia(Context ctx, String rawName) {
        Context appCtx = ctx.getApplicationContext();
        // getIdentifier returns 0 when no raw resource has that name.
        int rawId = appCtx.getResources().getIdentifier(rawName, "raw", ctx.getPackageName());
        if (rawId == 0) {
            DMLog.E("rawId==0");
            return null;
        }
        return MediaPlayer.create(ctx, rawId);
    }

    public static void release(IModel model) {
        // A model of any other type is not stopped, but it is still removed from the cache.
        if (model.modeType() == IModel.TYPE.media) {
            mediaRelease((MediaPlayer) model.getMode());
        } else if (model.modeType() == IModel.TYPE.tts){
            ttsRelease((TextToSpeech) model.getMode());
        }
        removeToCache(model);
    }

    static void releasePreAll() {
        // Walks backwards because release removes each entry from CACHES during the loop.
        for (int i = CACHES.size()-1;i>=0;i--) {
            release(CACHES.get(i));
        }
    }

    public static MediaPlayer sysMedia(Context ctx) {
        // Reads the "value" column for the default notification URI as a path, then opens it
        // through localFileMedia.
        String sysPath = UrlUtil.getDataColumn(ctx, Settings.System.DEFAULT_NOTIFICATION_URI, "value", null, null);
        if (sysPath == null) {
            DMLog.E("sysRealUrl Exception");
            return null;
        }
        return localFileMedia(ctx, sysPath);
    }

    /**
     * Plays through Ringtone outside the model cache, so releasePreAll does not stop it.
     */
    static void sysNotice(Context ctx) {
        int tone = RingtoneManager.TYPE_NOTIFICATION;
        Uri uri = RingtoneManager.getDefaultUri(tone);
        RingtoneManager.getRingtone(ctx, uri).play();
    }

    private static void ttsRelease(TextToSpeech tts) {
        if (tts != null) {
            DMLog.D("tts release");
            tts.stop();
            tts.shutdown();
        }
    }

    static void vibrator(Context ctx) {
        Vibrator vrt = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vrt.vibrate(DEF_DURATION);
    }

    private static void addToCache(final IModel model) {
        CACHES.add(model);
    }

    private static void removeToCache(final IModel model) {
        // Removes by equals and logs only when the model was present.
        if (CACHES.remove(model)) {
            DMLog.D("modelRemove: " + model);
        }
    }
}
