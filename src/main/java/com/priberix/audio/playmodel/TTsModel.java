/*
 * Speaks text through Android TextToSpeech and is always initialised asynchronously. asyncInit
 * creates the engine and, once it is ready, checks Chinese support under two locales and reads the
 * default engine. It then reports end(true) only when both checks pass and the default engine is
 * not the Google package. play() needs asyncInit to have created tts. It speaks with QUEUE_FLUSH,
 * and when the utterance finishes or fails it releases this model and plays nextModel.
 */
package com.priberix.audio.playmodel;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.priberix.audio.play.Play;
import com.priberix.audio.util.DMLog;

import java.util.HashMap;
import java.util.Locale;

public class TTsModel extends IModel<TextToSpeech> {
    private HashMap<String, String> engineParams;
    private Context ctx;
    private String text;
    private TextToSpeech tts;
    private CODE curCode;
    private String engine;

    public TTsModel(Context ctx, String text, HashMap<String, String> engineParams) {
        this.text = text;
        this.ctx = ctx.getApplicationContext();
        this.engineParams = engineParams;
    }

    /**
     * Both conditions are needed: SUCCESS with engine "com.google.android.tts" still gives false.
     */
    private boolean engineEnable() {
        return curCode == CODE.SUCCESS
                && !"com.google.android.tts".equals(engine);
    }

    @Override
    public boolean async() {
        return true;
    }

    @Override
    public void asyncInit(final AsyncComplete complete) {
        tts = new TextToSpeech(ctx, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                DMLog.D("onInit tts: " + status);
                // With no callback a failed init does not return here, and the language checks
                // below still run.
                if (status != TextToSpeech.SUCCESS && complete != null) {
                    complete.end(false);
                    return;
                }
                int result = tts.setLanguage(Locale.CHINA);
                // Only LANG_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE pass; zh_CN answering
                // LANG_COUNTRY_AVAILABLE sets china false and curCode to UNSUPPORT.
                boolean china = result != TextToSpeech.LANG_MISSING_DATA
                        && result != TextToSpeech.LANG_NOT_SUPPORTED
                        && result != TextToSpeech.LANG_COUNTRY_AVAILABLE;
                // This second call also leaves the engine set to Locale.CHINESE, the language
                // speak() then uses.
                int resultAlter = tts.setLanguage(Locale.CHINESE);
                boolean chinese = resultAlter != TextToSpeech.LANG_MISSING_DATA
                        && resultAlter != TextToSpeech.LANG_NOT_SUPPORTED
                        && resultAlter != TextToSpeech.LANG_COUNTRY_AVAILABLE;
                curCode = china && chinese ? CODE.SUCCESS : CODE.UNSUPPORT;
                //是否默认使用google引擎
                engine = tts.getDefaultEngine();
                DMLog.D("defTTsEngine: " + engine);
                if (complete != null) complete.end(engineEnable());
            }
        });
    }

    @Override
    public TextToSpeech getMode() {
        return tts;
    }

    @Override
    public TYPE modeType() {
        return TYPE.tts;
    }

    @Override
    public void play() {
        DMLog.D("ttsPlay");
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String utteranceId) {
                DMLog.D("ttsOnStart: " + utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                DMLog.E("ttsOnError: " + utteranceId);
                // Clearing the listener, releasing and moving on to nextModel is done identically
                // in onDone, so the chain continues whether the utterance fails or finishes.
                tts.setOnUtteranceProgressListener(null);
                Play.release(TTsModel.this);
                if (nextModel != null) nextModel.play();
            }

            @Override
            public void onDone(String utteranceId) {
                DMLog.D("ttsOnDone: " + utteranceId);
                tts.setOnUtteranceProgressListener(null);
                Play.release(TTsModel.this);
                if (nextModel != null) nextModel.play();
            }
        });
        // QUEUE_FLUSH drops anything already queued on this engine. With the HashMap form of
        // speak, progress callbacks fire only if engineParams carries KEY_PARAM_UTTERANCE_ID, so
        // otherwise the chain stops here.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, engineParams);
    }

    enum CODE {
        UNSUPPORT, SUCCESS
    }

}
