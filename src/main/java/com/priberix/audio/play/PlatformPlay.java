/*
 * Turns a playback request map into playable models and hands them to Play. playVoice releases
 * current playback and round-trips the "voices" entry through Gson into a list of string maps. It
 * then looks up each entry's audioType among the options from registerOptions and gathers the
 * models each Option returns. A single model is played alone; otherwise the list is queued. The
 * direct play methods and vibrator call stopVoice first, except ttsPlay. The application context
 * sits in a static field set by the constructor, and the static Options read it when they build
 * models.
 */
package com.priberix.audio.play;

import android.content.Context;

import com.priberix.audio.adapter.IPlayPlatform;
import com.priberix.audio.adapter.Platform;
import com.priberix.audio.playmodel.IModel;
import com.priberix.audio.playmodel.MediaModel;
import com.priberix.audio.playmodel.TTsModel;
import com.priberix.audio.util.DMLog;
import com.priberix.audio.util.StringUtil;
import com.priberix.audio.util.UrlUtil;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlatformPlay extends Platform<IModel> implements IPlayPlatform {

    private static final String KEY_SHAKE = "shake";
    private static final String KEY_VOICES = "voices";
    private static final String KEY_AUDIO_TYPE = "audioType";
    private static final String KEY_AUDIO_DATA = "audioData";

    private static final String DATA_SYSTEM = "system";
    private static final String DATA_TEXT = "text";
    private static final String DATA_NUMBER = "number";
    private static final String DATA_PATH = "path";
    private static final String DATA_CUSTOM = "custom";
    /**
     * Static, so every instance and every static Option share the context of the most recently
     * constructed instance.
     */
    private static Context gCtx;

    /**
     * Built lazily by iniTTsParams and passed to every TTsModel this class creates.
     */
    private static HashMap<String, String> ttsEngineParams;

    public PlatformPlay(Context ctx) {
        // Stores the application context rather than the given one, because the field is static
        // and outlives the caller.
        gCtx = ctx.getApplicationContext();
    }

    /**
     * Ignores the voice map and always yields exactly one system-type media model.
     */
    private static final Option<MediaModel> OPTION_DATA_SYSTEM_PARSE = new Option<MediaModel>() {
        @Override
        public List<MediaModel> get(Map<String, String> voice) {

            List<MediaModel> models = new ArrayList<>();
            MediaModel model = new MediaModel(gCtx, IModel.MTYPE.system);
            models.add(model);

            return models;
        }
    };

    /**
     * Treats audioData as a raw resource name. An empty value yields an empty list, so playVoice
     * adds nothing for this entry.
     */
    private static final Option<MediaModel> OPTION_DATA_CUSTOM_PARSE = new Option<MediaModel>() {
        @Override
        public List<MediaModel> get(Map<String, String> voice) {

            String data = voice.get(KEY_AUDIO_DATA);
            if (StringUtil.strEmpty(data)) {
                DMLog.E("genFileName is null");
                return Collections.emptyList();
            }

            List<MediaModel> models = new ArrayList<>();
            MediaModel model = new MediaModel(gCtx, IModel.MTYPE.rawName).strValue(data);
            models.add(model);

            return models;
        }
    };

    private static final Option<MediaModel> OPTION_DATA_NUMBER_PARSE = new Option<MediaModel>() {
        @Override
        public List<MediaModel> get(Map<String, String> voice) {

            String data = voice.get(KEY_AUDIO_DATA);
            if (StringUtil.strEmpty(data)) {
                DMLog.E("number format exception");
                return Collections.emptyList();
            }

            List<MediaModel> models = new ArrayList<>();

            int num = -1;
            try {
                // Parsing as a double first accepts Gson's number form: a request value of 12
                // round-trips as "12.0" and becomes 12. Fractions are truncated. On a parse
                // failure num stays -1 and the entry yields no models. A literal -1 is dropped the
                // same way, and other negatives reach numberRes, which returns an empty list.
                num = Double.valueOf(Double.parseDouble(data)).intValue();
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
            if (num != -1) {
                // Each clip id becomes one raw-id model, in spoken order; for example 25 gives the
                // clips for 2, 10 and 5.
                List<Integer> resId = Play.numberRes(num);
                for (Integer id : resId) {
                    MediaModel model = new MediaModel(gCtx, IModel.MTYPE.rawId).intValue(id);
                    models.add(model);
                }
            }

            return models;
        }
    };

    private static final Option<MediaModel> OPTION_DATA_PATH_PARSE = new Option<MediaModel>() {
        @Override
        public List<MediaModel> get(Map<String, String> voice) {

            String data = voice.get(KEY_AUDIO_DATA);
            if (StringUtil.strEmpty(data)) {
                DMLog.E("path is null");
                return Collections.emptyList();
            }

            List<MediaModel> models = new ArrayList<>();
            MediaModel model = new MediaModel(gCtx, IModel.MTYPE.path)
                    .strValue(data);
            // Anything UrlUtil does not report as local is marked async, so Play initialises it
            // through asyncInit instead of syncInit.
            if (!UrlUtil.isLocalFile(data)) {
                // 网络文件则设为异步
                model.isAsync(true);
            }
            models.add(model);

            return models;
        }
    };

    /**
     * Creates the parameter map once, with utteranceId set to the package name, and returns that
     * same instance on every later call.
     */
    private static HashMap<String, String> iniTTsParams() {
        if (ttsEngineParams == null) {
            ttsEngineParams = new HashMap<>();
            ttsEngineParams.put("utteranceId", gCtx.getPackageName());
        }
        return ttsEngineParams;
    }

    /**
     * Empty text yields no model. Otherwise it yields one TTsModel that uses the shared parameter
     * map.
     */
    private static final Option<TTsModel> OPTION_DATA_TEXT_PARSE = new Option<TTsModel>() {
        @Override
        public List<TTsModel> get(Map<String, String> voice) {

            String text = voice.get(KEY_AUDIO_DATA);
            if (StringUtil.strEmpty(text)) {
                return Collections.emptyList();
            }

            List<TTsModel> models = new ArrayList<>();
            TTsModel model = new TTsModel(gCtx, text, iniTTsParams());
            models.add(model);
            return models;
        }
    };

    public void systemPlay() {
        stopVoice();
        Play.onePlay(new MediaModel(gCtx, IModel.MTYPE.system));
    }

    public void vibrator() {
        stopVoice();
        Play.vibrator(gCtx);
    }

    public void assetsPlay(String assetsPath) {
        stopVoice();
        Play.onePlay(new MediaModel(gCtx, IModel.MTYPE.assets).strValue(assetsPath));
    }

    public void rawPlay(int rawResId){
        stopVoice();
        Play.onePlay(new MediaModel(gCtx, IModel.MTYPE.rawId).intValue(rawResId));
    }

    /**
     * Delegates to Play.numberRes, so the same digit and place-value rules apply; for example 100
     * gives the clips for 1 and 100.
     */
    public List<Integer> getNumberResIds(int number){
        return Play.numberRes(number);
    }

    /**
     * Does not call stopVoice, so models already cached are not released before this one is added.
     */
    public void ttsPlay(String text) {
        Play.onePlay(new TTsModel(gCtx, text, iniTTsParams()));
    }

    public void urlOrLocalPathPlay(String url) {
        stopVoice();

        // Same local-or-network rule as the path Option: a non-local address is initialised
        // asynchronously.
        MediaModel model = new MediaModel(gCtx, IModel.MTYPE.path).strValue(url);
        if (!UrlUtil.isLocalFile(url)) {
            model.isAsync(true);
        }
        Play.onePlay(model);
    }

    /**
     * Every id is wrapped without checks and the list goes through queuePlay, which initialises
     * all models before playing the first.
     */
    public void groupPlayByIds(List<Integer> rawResList) {
        stopVoice();
        List<MediaModel> models = new ArrayList<>();
        for (Integer rawId : rawResList) {
            models.add(new MediaModel(gCtx, IModel.MTYPE.rawId).intValue(rawId));
        }
        Play.queuePlay(models);
    }

    @Override
    protected java.util.Map<String, Option<? extends IModel>> registerOptions() {
        // Keys are the audioType strings. playVoice logs and skips an entry whose type is not a
        // key here.
        Map<String, Option<? extends IModel>> opts = new HashMap<>();
        // 系统提示音
        opts.put(DATA_SYSTEM, OPTION_DATA_SYSTEM_PARSE);
        // 自定义声音，按raw资源名播放
        opts.put(DATA_CUSTOM, OPTION_DATA_CUSTOM_PARSE);
        // 移动端通用播报数字的语音
        opts.put(DATA_NUMBER, OPTION_DATA_NUMBER_PARSE);
        // online文件或本地文件，均以path定义类型，位置区分出本地和网络
        opts.put(DATA_PATH, OPTION_DATA_PATH_PARSE);
        // tts
        opts.put(DATA_TEXT, OPTION_DATA_TEXT_PARSE);
        return opts;
    }

    @Override
    public void playVoice(Map<String, Object> voices) {
        // A null request only plays the default notification tone, and current playback is not
        // released first.
        if (voices == null) {
            Play.sysNotice(gCtx);
            return;
        }

        // Releases every cached model before parsing, so even a request that fails to parse stops
        // earlier playback.
        stopVoice();

        Boolean playShake = false;
        List<Map<String, String>> voiceList = null;
        try {
            // A missing shake key leaves null, which the check below treats as no vibration.
            playShake = (Boolean) voices.get(KEY_SHAKE);
            // Gson turns a missing voices value into the text "null", and parsing that gives a
            // null list, which the empty check below catches.
            String voicesJsonStr = gson.toJson(voices.get(KEY_VOICES));
            if (!StringUtil.strEmpty(voicesJsonStr)) {
                DMLog.D("voices: " + voicesJsonStr);
                Type type = new TypeToken<List<Map<String, String>>>() {}.getType();
                voiceList = gson.fromJson(voicesJsonStr, type);
            }
        } catch (JsonSyntaxException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }

        // Vibration happens before the list check, so it still runs when no voice entry is usable.
        if (playShake != null && playShake) {
            Play.vibrator(gCtx);
        }

        if (voiceList == null || voiceList.size() == 0) {
            DMLog.D("optList empty");
            return;
        }

        List<IModel> playMode = new ArrayList<>();
        for (Map<String, String> voice : voiceList) {
            String audioType = voice.get(KEY_AUDIO_TYPE);
            // A null audioType is looked up like any other key; HashMap returns null for it, so
            // the entry is logged as unknown.
            Option<? extends IModel> opt = getOptions().get(audioType);
            if (opt == null) {
                DMLog.E("Unknown protocol: " + audioType);
                continue;
            }
            // Options return an empty list for bad data, so one failed entry adds nothing and the
            // rest still play.
            List<? extends IModel> models = opt.get(voice);
            playMode.addAll(models);
        }

        // When every entry was skipped, playMode is empty and goes to queuePlay, which logs and
        // returns without playing.
        if (playMode.size() == 1) {
            Play.onePlay(playMode.get(0));
        } else {
            Play.queuePlay(playMode);
        }

    }

    @Override
    public void stopVoice() {
        // The cache lives in Play as a static, so this releases models started through any
        // instance.
        Play.releasePreAll();
    }


}
