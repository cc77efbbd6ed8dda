/*
 * Checks the sleep timer and the player's overflow menu using a 90-second song, which cannot end
 * on its own within a one-minute timer. playLongSong writes and scans that song, starts the app,
 * and waits on worker threads for the list and then for playback. openTimerAtOneMinute then drives
 * the timer dialog. The timer tests read the preferences the dialog writes, then advance the clock
 * past the minute to see whether the service pauses. The menu test calls the popup's listener
 * directly and reads the started intents, the volume dialog and the toasts.
 */
package com.dallavan.musicplayer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.service.PlaybackService;
import com.dallavan.musicplayer.view.MySwitch;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: the player's sleep timer and its menu (equalizer, volume, share). */
public class PlayerMenuTest extends AppTestBase {

    /** Starts the app and plays a 90-second song "Long" by tapping its row in the Songs tab. */
    private MainActivity playLongSong() throws Exception {
        // The new folder is scanned, so the library gains a fifth song beside the four already
        // there.
        File folder = temp.newFolder("long");
        Mp3Files.write(folder, "long", "Long", "Ann Berg", "First Album", 90);
        media.scan(folder);
        MainActivity activity = startMain();
        showTab(0);
        RecyclerView list = null;
        // The list is looked up again on each pass, since the fragment's view may not exist yet.
        // The loop ends once five rows are loaded or after 500 tries.
        for (int i = 0; i < 500 && (list == null || list.getAdapter().getItemCount() < 5); i++) {
            Thread.sleep(10);
            settle();
            list = list(mainFragment().getFragmentAt(0));
        }
        // The song is found by the text in its row rather than by its position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(list.findViewHolderForAdapterPosition(i).itemView).contains("Long")) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        for (int i = 0; i < 500 && !PlayerState.isPlaybackActive; i++) {
            Thread.sleep(10);
            settle();
        }
        assertTrue(PlayerState.isPlaybackActive);
        return activity;
    }

    /** Opens the player's timer dialog and sets its seek bar to one minute with the minus button. */
    private static Dialog openTimerAtOneMinute(MainActivity activity) {
        activity.findViewById(R.id.btn_timer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Four presses of the minus button must leave the seek bar at one minute, which the
        // assertion checks.
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.btn_remove_one).performClick();
        }
        assertEquals(1, ((SeekBar) dialog.findViewById(R.id.seek_bar_timer)).getProgress());
        return dialog;
    }

    @Test
    public void timerSwitchStoresCountdownAndServicePausesAtZero() throws Exception {
        MainActivity activity = playLongSong();
        Dialog dialog = openTimerAtOneMinute(activity);
        ((MySwitch) dialog.findViewById(R.id.btn_enable_timer)).setChecked(true);
        SharedPreferences preferences = AppUtils.getPreferences(app);
        assertTrue(preferences.getBoolean("pref_enable_timer", false));
        assertEquals(1, preferences.getInt("pref_time_countdown", 0));
        settle();

        // Counting one minute from the start: at 59 s playback goes on. By 61 s the service has
        // paused, turned the timer off, zeroed the countdown and shown the play icon.
        advance(59_000);
        assertTrue(PlayerState.isPlaybackActive);
        advance(2_000);
        assertFalse(PlayerState.isPlaybackActive);
        assertTrue(PlayerState.isPaused);
        assertFalse(preferences.getBoolean("pref_enable_timer", true));
        assertEquals(0, preferences.getInt("pref_time_countdown", -1));
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) activity.findViewById(R.id.btn_play_pause))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timerReopenedShowsItRunningAndOffCancelsIt() throws Exception {
        MainActivity activity = playLongSong();
        ((MySwitch) openTimerAtOneMinute(activity).findViewById(R.id.btn_enable_timer)).setChecked(true);
        settle();

        // Reopened while the timer runs, the dialog shows the switch on and the seek bar locked.
        activity.findViewById(R.id.btn_timer).performClick();
        Dialog reopened = ShadowDialog.getLatestDialog();
        MySwitch timer = reopened.findViewById(R.id.btn_enable_timer);
        assertTrue(timer.isChecked());
        assertFalse(reopened.findViewById(R.id.seek_bar_timer).isEnabled());
        // Switching off cancels the timer: a toast says so and the countdown resets to 0. 61 s
        // later, playback still runs.
        timer.setChecked(false);
        assertEquals(app.getString(R.string.msg_cancel_timer), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppUtils.getPreferences(app).getInt("pref_time_countdown", -1));
        settle();

        advance(61_000);
        assertTrue(PlayerState.isPlaybackActive);
    }

    @Test
    public void timerOfAStoppedServiceDoesNotFire() throws Exception {
        MainActivity activity = playLongSong();
        ((MySwitch) openTimerAtOneMinute(activity).findViewById(R.id.btn_enable_timer)).setChecked(true);
        settle();
        // The service stops while the timer is counting. 61 s of clock later, the timer's work has
        // not started it again.
        app.stopService(new Intent(app, PlaybackService.class));
        settle();
        advance(61_000);
        assertFalse(services.isRunning(PlaybackService.class));
    }

    @Test
    public void moreMenuOpensEqualizerVolumeAndShare() throws Exception {
        MainActivity activity = playLongSong();
        // The popup's click listener is called directly rather than through a tap on a shown menu.
        activity.findViewById(R.id.dragView).findViewById(R.id.btn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();

        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_equalizer));
        Intent equalizer = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, equalizer.getAction());
        // The equalizer intent carries the service's audio session id, which names this player's
        // output to the effect panel.
        assertEquals(playback().getAudioSessionId(), equalizer.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));

        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // Volume starts at 5. The dialog's seek bar spans the stream's full range, and the up
        // button raises the volume by one to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_volume));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                ((SeekBar) dialog.findViewById(R.id.seek_bar_volume)).getMax());
        dialog.findViewById(R.id.btn_volume_up).performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri song = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The song is shared as a content URI of the app's provider, whose path ends in the file
        // name.
        assertEquals("com.dallavan.musicplayer.provider", song.getAuthority());
        assertTrue(song.getPath().endsWith("/long.mp3"));

        // Without an equalizer app the menu says so.
        shadowOf(app).checkActivities(true);
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_equalizer));
        assertEquals(app.getString(R.string.msg_not_support_default_equalizer), ShadowToast.getTextOfLatestToast());
    }
}
