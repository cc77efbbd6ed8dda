/*
 * Exercises the overlay window that LockService adds over the lock screen. It appears on
 * screen-off only when "pref_enable_lock_screen" is true, and it shows the song, the artist and a
 * clock. Its buttons drive play/pause, next, previous, shuffle and repeat. The test finds the
 * overlay among the views held by Robolectric's shadow window manager by the id of its foreground
 * panel, and closes it by sliding that panel right. A call hides it, and the end of the call
 * brings it back only if it was showing when the call began.
 */
package com.dallavan.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.service.LockService;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the lock screen overlay, opened when the screen goes off or after a call. */
public class LockScreenTest extends PlaybackTestBase {

    @Test
    public void screenOffShowsSongAndControlsAndSlideUnlocks() throws Exception {
        startPlaying(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        // The preference has not been set yet, so screen-off adds no window.
        assertNull("lock screen is off by default", overlay());

        View overlay = openLockScreen();
        int lockFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Masking with the three flags allows other flags to be set as long as these three are.
        assertEquals(lockFlags, ((WindowManager.LayoutParams) overlay.getLayoutParams()).flags & lockFlags);
        assertEquals("Alpha", text(overlay, R.id.song_title));
        assertEquals("Ann Berg", text(overlay, R.id.song_artist));
        // The clock must be two digits, a colon and two digits, and the actual text is given as
        // the failure message.
        assertTrue(text(overlay, R.id.text_time), text(overlay, R.id.text_time).matches("\\d\\d:\\d\\d"));
        // The song is playing, so the button offers pause.
        assertEquals(R.drawable.btn_control_pause, icon(overlay, R.id.btn_play_pause));

        overlay.findViewById(R.id.btn_play_pause).performClick();
        settle();
        assertTrue(PlayerState.isPaused);
        assertEquals(R.drawable.btn_control_play, icon(overlay, R.id.btn_play_pause));
        overlay.findViewById(R.id.btn_next_song).performClick();
        settle();
        assertEquals("Bravo", text(overlay, R.id.song_title));
        overlay.findViewById(R.id.btn_pre_song).performClick();
        settle();
        assertEquals("Alpha", text(overlay, R.id.song_title));

        int width = app.getResources().getDisplayMetrics().widthPixels;
        // At a screen width of 360 px, this slides 90 px, which is too short to unlock. The slide
        // of half the width below, 180 px, is long enough.
        slide(overlay, width / 4);
        assertNotNull("a short slide springs back", overlay());
        slide(overlay, width / 2);
        assertNull(overlay());
        // The service's flag is cleared once the overlay is gone.
        assertFalse(LockService.isShowing);
    }

    @Test
    public void shuffleAndRepeatButtonsCycleStateIconsAndPreferences() throws Exception {
        startPlaying(0);
        View overlay = openLockScreen();
        SharedPreferences preferences = AppUtils.getPreferences(app);
        overlay.findViewById(R.id.btn_shuffle).performClick();
        settle();
        assertTrue(PlayerState.isShuffleEnabled);
        assertTrue(preferences.getBoolean("pref_shuffle", false));
        assertEquals(R.drawable.ic_shuffle, icon(overlay, R.id.btn_shuffle));
        // With shuffle on, the order holds three indexes and leaves out the one playing.
        assertEquals(3, PlayerState.shuffleOrder.size());
        assertFalse(PlayerState.shuffleOrder.contains(PlayerState.currentIndex));
        overlay.findViewById(R.id.btn_shuffle).performClick();
        settle();
        assertFalse(PlayerState.isShuffleEnabled);
        assertFalse(preferences.getBoolean("pref_shuffle", true));
        // Turning shuffle off empties the order.
        assertTrue(PlayerState.shuffleOrder.isEmpty());
        assertEquals(R.drawable.ic_non_shuffle_white, icon(overlay, R.id.btn_shuffle));

        // off -> all -> one -> off
        boolean[][] states = {{true, false}, {true, true}, {false, false}};
        int[] icons = {R.drawable.ic_repeat_all, R.drawable.ic_repeat_one, R.drawable.ic_non_repeat_white};
        for (int i = 0; i < states.length; i++) {
            overlay.findViewById(R.id.btn_repeat).performClick();
            settle();
            assertEquals(states[i][0], PlayerState.isRepeatAll);
            assertEquals(states[i][1], PlayerState.isRepeatOne);
            // The default passed is the opposite of the expected value, so a missing preference
            // fails instead of passing through the default.
            assertEquals(states[i][0], preferences.getBoolean("pref_repeat_all", !states[i][0]));
            assertEquals(states[i][1], preferences.getBoolean("pref_repeat_one", !states[i][1]));
            assertEquals(icons[i], icon(overlay, R.id.btn_repeat));
        }
    }

    @Test
    public void callClosesOverlayAndReopensItOnlyIfItWasShowing() throws Exception {
        startPlaying(0);
        View overlay = openLockScreen();
        TelephonyManager phone = (TelephonyManager) playback().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        settle();
        // A ringing call removes the overlay.
        assertNull(overlay());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle();
        // The overlay is fetched again because the view shown after the call is not the one
        // removed.
        overlay = overlay();
        assertEquals("Alpha", text(overlay, R.id.song_title));

        // Here the overlay is closed before the call, so the call's start and end must not bring
        // it back.
        slide(overlay, app.getResources().getDisplayMetrics().widthPixels / 2);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Both states are set before a single settle.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle();
        assertNull(overlay());
    }

    private View openLockScreen() {
        // The preference is written before the screen-off broadcast so that the broadcast finds it
        // set.
        AppUtils.getPreferences(app).edit().putBoolean("pref_enable_lock_screen", true).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        // This confirms the service reports the overlay as showing before the window is looked up.
        assertTrue(LockService.isShowing);
        return overlay();
    }

    private View overlay() {
        // Shadow.extract returns Robolectric's shadow of the window manager, which keeps the views
        // that were added to it.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.lockscreen_forground_layout) != null) {
                return view;
            }
        }
        // Null means no window holds the panel, which the tests use as "overlay closed".
        return null;
    }

    /** Drags the panel from the left edge to x, lets it go, and lets its 300 ms animation run. */
    private void slide(View overlay, float x) {
        View panel = overlay.findViewById(R.id.lockscreen_forground_layout);
        // The arguments are downTime, eventTime, action, x, y and metaState. The press starts at x
        // 0 and y 100 at time 0.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        // The move reaches x at 50 ms, and the release follows at the same x at 100 ms.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, 100, 0));
        // Ten steps of 50 ms give 500 ms, more than the 300 ms the animation takes.
        for (int i = 0; i < 10; i++) {
            advance(50);
        }
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    private static int icon(View overlay, int id) {
        // The result is the resource id the button's drawable was created from.
        return shadowOf(((ImageView) overlay.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
