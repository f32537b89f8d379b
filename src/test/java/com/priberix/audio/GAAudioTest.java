/*
 * Exercises GAAudio's voice playback, phone-call handling and recording under Robolectric's shadow
 * media player. setUp makes every source report a 200 ms clip and collects each MediaPlayer as it
 * is created, so tests can check players in creation order. The receiver registered there turns
 * phone-state broadcasts into pause and resume. tearDown stops playback and unregisters the
 * receiver so no listener outlives the test.
 */
package com.priberix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GAAudioTest {

    /**
     * Filled by the create listener in creation order, which the ordering checks rely on.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private GAAudio audio;

    @Before
    public void setUp() {
        // MediaInfo(200, 0) makes each clip last 200 ms with no preparation delay, so idling 250
        // ms is enough for one clip to finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        audio = GAAudio.Ins(RuntimeEnvironment.getApplication());
        audio.registerReceiver();
    }

    @After
    public void tearDown() {
        audio.stopVoice();
        audio.unRegisterReceiver();
    }

    /**
     * Builds the params shape playVoice reads: a voices list holding one map with audioType and
     * audioData.
     */
    private static Map<String, Object> voices(String type, String data) {
        Map<String, String> voice = new HashMap<>();
        voice.put("audioType", type);
        voice.put("audioData", data);
        Map<String, Object> map = new HashMap<>();
        map.put("voices", Collections.singletonList(voice));
        return map;
    }

    private static ShadowMediaPlayer.State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    /** "number" 12 is spoken as the raw clips 1, 10 and 2 ("一十二"), one after the other. */
    @Test
    public void playsNumberClipsFromRawInOrder() {
        audio.playVoice(voices("number", "12"));

        // All three players exist up front. On each turn the current one is STARTED and the later
        // ones wait PREPARED; after 250 ms, past the 200 ms clip, the current one must be END
        // before the next turn checks that the next has started.
        assertEquals(3, players.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(ShadowMediaPlayer.State.STARTED, state(players.get(i)));
            for (int j = i + 1; j < 3; j++) {
                assertEquals(ShadowMediaPlayer.State.PREPARED, state(players.get(j)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(ShadowMediaPlayer.State.END, state(players.get(i)));
        }
    }

    @Test
    public void incomingCallPausesAndHangUpResumes() {
        audio.playVoice(voices("custom", "sound_5"));
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // The broadcast is delivered on the main looper, which must be idled before the player's
        // state is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));

        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        RuntimeEnvironment.getApplication().sendBroadcast(idle);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void unknownTypeAndMissingRawPlayNothing() {
        audio.playVoice(voices("noSuchType", "x"));
        audio.playVoice(voices("custom", "no_such_sound"));
        // Neither the unknown type nor the raw name with no resource may leave a player playing;
        // the loop also passes if no player was created.
        for (MediaPlayer player : players) {
            assertFalse(player.isPlaying());
        }
    }

    @Test
    public void recordWritesFileUnderCustomDir() {
        Map<String, Object> params = new HashMap<>();
        // With dirName visit the file lands in GAAudio/visit and is named visit_ plus 14 digits
        // and .mp3; stopRecord returns that path.
        params.put("notice", false);
        params.put("dirName", "visit");
        audio.record(params);
        String path = audio.stopRecord();

        File file = new File(path);
        assertTrue(file.exists());
        assertEquals("visit", file.getParentFile().getName());
        assertEquals("GAAudio", file.getParentFile().getParentFile().getName());
        assertTrue(file.getName().matches("visit_\\d{14}\\.mp3"));
    }
}
