/*
 * Checks how playback reacts to events from outside the app. It sends the becoming-noisy
 * broadcast, media key presses addressed to MediaButtonIntentReceiver, and call states set on
 * Robolectric's shadow TelephonyManager. Each event is followed by settle, so the services handle
 * it before PlayerState is read. assertPlaying requires isPaused and isPlaybackActive to agree
 * with each other.
 */
package com.dallavan.musicplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.receiver.MediaButtonIntentReceiver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: headphones unplugged, media buttons, phone calls. */
public class AudioInterruptionsTest extends PlaybackTestBase {

    @Test
    public void unplugPausesMediaKeysControlAndCallPausesThenResumes() throws Exception {
        startPlaying(0);
        // Unplugging only pauses, so the play/pause key that follows resumes the same song, Alpha.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertPlaying(false);

        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPlaying(true);
        assertEquals("Alpha", playingTitle());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Bravo", playingTitle());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertPlaying(false);
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        // PLAY is sent first so the previous key acts while a song is playing, which takes it back
        // to Alpha.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Alpha", playingTitle());

        call(TelephonyManager.CALL_STATE_RINGING);
        assertPlaying(false);
        // The call ended while the song had been playing when it came in, so playback resumes.
        call(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(true);
        assertEquals("Alpha", playingTitle());
    }

    @Test
    public void callResumesOnlyWhatWasPlayingBeforeIt() throws Exception {
        startPlaying(0);
        // an outgoing call
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertPlaying(false);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(true);
        // an answered call
        call(TelephonyManager.CALL_STATE_RINGING);
        // Ringing followed by off-hook is one answered call, and playback resumes only at idle.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertPlaying(false);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(true);
        // a call while paused
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(false);
        assertEquals("Alpha", playingTitle());
    }

    private void assertPlaying(boolean playing) {
        // Both flags are checked, so a player that updates only one of them fails.
        assertEquals(!playing, PlayerState.isPaused);
        assertEquals(playing, PlayerState.isPlaybackActive);
    }

    /** A key press as the system sends it to the app's media button receiver. */
    private void mediaKey(int keyCode) {
        // The explicit component sends the broadcast straight to the receiver. Only ACTION_DOWN is
        // sent, so the key must act on the down event alone.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, MediaButtonIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        settle();
    }

    private void call(int state) {
        // The TelephonyManager comes from the playback service's context, and settle lets the
        // change be handled.
        shadowOf((TelephonyManager) playback().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        settle();
    }
}
