/*
 * Checks the playback rules through the static PlayerState, MediaLibrary's queue and restore
 * helpers, and PlaybackService commands sent as start intents with action strings. Each test sets
 * PlayerState fields by hand, then calls a helper or sends a command. It then reads back the
 * playlist, current index, shuffle order or the file playing. The library holds four songs: Alpha,
 * Bravo, Charlie and Delta at indexes 0 to 3. Charlie and Delta make up the album Second Album.
 */
package com.dallavan.musicplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.model.TaggedSortItem;
import com.dallavan.musicplayer.service.PlaybackService;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under jobs 3, 4 and 20: shuffle order, queue edits, restore, the service's branches. */
public class PlaybackRulesTest extends PlayerTestBase {

    @Test
    public void shuffleOrderLeavesOutCurrentSongAndIsClearedWhenShuffleIsOff() {
        PlayerState.playlist.addAll(MediaLibrary.querySongs(app, null));
        PlayerState.isShuffleEnabled = true;
        // Shuffle is random, so each of ten rebuilds must leave out index 2, the current song, and
        // hold each of the other three once.
        for (int i = 0; i < 10; i++) {
            PlayerState.currentIndex = 2;
            PlayerState.rebuildShuffleOrder();
            List<Integer> order = new ArrayList<>(PlayerState.shuffleOrder);
            Collections.sort(order);
            assertEquals(Arrays.asList(0, 1, 3), order);
        }
        // With no current song, none is left out and all four indexes are shuffled.
        PlayerState.currentIndex = -1;
        PlayerState.rebuildShuffleOrder();
        assertEquals(4, PlayerState.shuffleOrder.size());
        PlayerState.isShuffleEnabled = false;
        PlayerState.rebuildShuffleOrder();
        assertTrue(PlayerState.shuffleOrder.isEmpty());
    }

    @Test
    public void playNextInsertsAfterCurrentSongAndAddToQueueAppends() {
        MainActivity activity = startMain();
        step();
        List<DetailedSortItem> songs = MediaLibrary.querySongs(app, null);
        PlayerState.playlist.addAll(songs);
        PlayerState.currentIndex = 1;
        // The index and the song id both mark Bravo as the current song before the queue is
        // edited.
        PlayerState.songId = songs.get(1).getId();

        // Adding Alpha and Bravo: Alpha leaves index 0 and goes to the end. Bravo, the current
        // song, stays queued once, so its index drops from 1 to 0.
        MediaLibrary.addToQueue(activity, Arrays.asList(songs.get(0), songs.get(1)));
        assertEquals(Arrays.asList("Bravo", "Charlie", "Delta", "Alpha"), queue());
        assertEquals("Bravo", current());
        // Play next puts Delta right after the current song and skips Bravo, since Bravo is the
        // current song. Charlie and Alpha each shift back one place.
        MediaLibrary.playNext(activity, Arrays.asList(songs.get(3), songs.get(1)));
        assertEquals(Arrays.asList("Bravo", "Delta", "Charlie", "Alpha"), queue());
        // A second play next goes in front of the first, again right after Bravo.
        MediaLibrary.playNext(activity, Arrays.asList(songs.get(0)));
        assertEquals(Arrays.asList("Bravo", "Alpha", "Delta", "Charlie"), queue());
        assertEquals("Bravo", current());
        // The shuffle order starts at index 1, the song just placed after the current one.
        assertEquals(Integer.valueOf(1), PlayerState.shuffleOrder.get(0));
    }

    @Test
    public void restoreTakesSavedListAndSavedPositionOnlyWhenItStillHoldsSavedSong() {
        List<DetailedSortItem> songs = MediaLibrary.querySongs(app, null);
        SharedPreferences preferences = AppUtils.getPreferences(app);
        // A saved list id of -1 with type 7 restores the whole four-song list. Position 2 still
        // holds the saved song, Charlie, so Charlie is current.
        preferences.edit().putLong("song_list_id", -1).putInt("song_type", 7)
                .putLong("song_id", songs.get(2).getId()).putInt("song_pos", 2).commit();
        assertTrue(MediaLibrary.restoreLastPlayback(app));
        assertEquals(4, PlayerState.playlist.size());
        assertEquals("Charlie", current());

        PlayerState.playlist.clear();
        // Position 1 now holds Bravo, not the saved Charlie, so the restore falls back to index 0
        // and Alpha's id.
        preferences.edit().putInt("song_pos", 1).commit();
        assertTrue(MediaLibrary.restoreLastPlayback(app));
        assertEquals(0, PlayerState.currentIndex);
        assertEquals(songs.get(0).getId(), PlayerState.songId);

        long secondAlbum = 0;
        for (TaggedSortItem album : MediaLibrary.getAlbums(app)) {
            if (album.getTitle().equals("Second Album")) {
                secondAlbum = album.getId();
            }
        }
        PlayerState.playlist.clear();
        preferences.edit().putLong("song_list_id", secondAlbum).putInt("song_type", 5)
                .putLong("song_id", songs.get(3).getId()).putInt("song_pos", 1).commit();
        assertTrue(MediaLibrary.restoreLastPlayback(app));
        // The album's list is Charlie then Delta, and position 1 holds the saved Delta.
        assertEquals(Arrays.asList("Charlie", "Delta"), queue());
        assertEquals("Delta", current());

        PlayerState.playlist.clear();
        // A list id of 0 restores nothing: the call returns false and leaves the playlist empty.
        preferences.edit().putLong("song_list_id", 0).commit();
        assertFalse(MediaLibrary.restoreLastPlayback(app));
        assertTrue(PlayerState.playlist.isEmpty());
    }

    @Test
    public void nextPreviousAndCompletionFollowRepeatAndShuffle() throws Exception {
        PlayerState.playlist.addAll(MediaLibrary.querySongs(app, null));
        // Charlie, at index 2, plays first. 5.1 s is past its 4 s length, so completion moves on
        // to Delta.
        PlayerState.currentIndex = 2;
        PlayerState.isPaused = false;
        command("action_play");
        play(5100);
        assertEquals("delta.mp3", playing());
        // Next on the last song with repeat off stays on Delta. When Delta ends, nothing plays and
        // the index stays 3.
        command("action_next");
        assertEquals("delta.mp3", playing());
        play(3100);
        assertNull(playing());
        assertEquals(3, PlayerState.currentIndex);

        // Repeat all wraps both ways. Next from Delta gives Alpha, previous from Alpha gives
        // Delta, and Delta's completion gives Alpha again.
        PlayerState.isRepeatAll = true;
        command("action_next");
        assertEquals("alpha.mp3", playing());
        command("action_previous");
        assertEquals("delta.mp3", playing());
        play(3100);
        assertEquals("alpha.mp3", playing());

        PlayerState.isRepeatAll = false;
        PlayerState.isShuffleEnabled = true;
        // A hand-set order of Delta then Bravo. Next takes Delta and Delta's completion takes
        // Bravo. When Bravo completes, the order has nothing left, so playback stops and pauses.
        PlayerState.shuffleOrder = new ArrayList<>(Arrays.asList(3, 1));
        command("action_next");
        assertEquals("delta.mp3", playing());
        play(3100);
        assertEquals("bravo.mp3", playing());
        play(6100);
        assertNull(playing());
        assertTrue(PlayerState.isPaused);

        PlayerState.isShuffleEnabled = false;
        // With both repeat flags set, repeat one wins: after 6.5 s Bravo is still playing, at
        // index 1.
        PlayerState.isRepeatAll = PlayerState.isRepeatOne = true;
        command("action_play");
        play(6500);
        assertEquals("bravo.mp3", playing());
        assertEquals(1, PlayerState.currentIndex);
    }

    @Test
    public void nextOrPreviousWithNowhereToGoLeavesThePause() throws Exception {
        // With one song only, next and previous have no other song to go to. The pause set by
        // action_pause holds and nothing plays.
        PlayerState.playlist.add(MediaLibrary.querySongs(app, null).get(0));
        PlayerState.currentIndex = 0;
        PlayerState.isPaused = false;
        command("action_play");
        command("action_pause");
        for (String action : new String[]{"action_next", "action_previous"}) {
            command(action);
            assertTrue(PlayerState.isPaused);
        }
        assertNull(playing());
    }

    @Test
    public void serviceStoppedWhilePlayingRunsNoProgressUpdateAfterwards() {
        PlayerState.playlist.add(MediaLibrary.querySongs(app, null).get(0));
        PlayerState.currentIndex = 0;
        command("action_play");
        // The stop lands while a song is playing. A further second of clock runs any delayed work
        // the service left, and that work must not bring the service back.
        app.stopService(new Intent(app, PlaybackService.class));
        settle();
        advance(1000);
        assertFalse(services.isRunning(PlaybackService.class));
    }

    @Test
    public void repeatButtonCyclesOffAllOneOffAndShuffleButtonRebuildsOrder() throws Exception {
        View panel = startMain().findViewById(R.id.dragView);
        step();
        // Row 1, Bravo, is tapped so the player is running when the buttons are pressed.
        list(showTab(0)).findViewHolderForAdapterPosition(1).itemView.performClick();
        step();
        ImageView repeat = panel.findViewById(R.id.iv_repeat);
        // Each row gives the repeat-all flag, the repeat-one flag and the icon after one more
        // press. Presses go from off to all, from all to one with both flags set, then from one
        // back to off.
        int[][] cycle = {{1, 0, R.drawable.ic_repeat_all}, {1, 1, R.drawable.ic_repeat_one}, {0, 0, R.drawable.ic_non_repeat}};
        for (int[] state : cycle) {
            panel.findViewById(R.id.btn_repeat).performClick();
            step();
            assertEquals(state[0] == 1, PlayerState.isRepeatAll);
            assertEquals(state[1] == 1, PlayerState.isRepeatOne);
            assertEquals(state[0] == 1, AppUtils.getPreferences(app).getBoolean("pref_repeat_all", false));
            assertEquals(state[1] == 1, AppUtils.getPreferences(app).getBoolean("pref_repeat_one", false));
            // Only the repeat-one state makes the MediaPlayer loop the song.
            assertEquals(state[1] == 1, player().isLooping());
            assertEquals(state[2], shadowOf(repeat.getDrawable()).getCreatedFromResId());
        }

        panel.findViewById(R.id.btn_shuffle).performClick();
        assertTrue(PlayerState.isShuffleEnabled);
        List<Integer> order = new ArrayList<>(PlayerState.shuffleOrder);
        Collections.sort(order);
        // Bravo, index 1, is playing, so the order holds the other three indexes.
        assertEquals(Arrays.asList(0, 2, 3), order);
        panel.findViewById(R.id.btn_shuffle).performClick();
        assertFalse(PlayerState.isShuffleEnabled);
        assertTrue(PlayerState.shuffleOrder.isEmpty());
    }

    private void command(String action) {
        // Each action reaches the service as a start command, and step runs the work it posts
        // before the next assert.
        app.startService(new Intent(app, PlaybackService.class).setAction(action));
        step();
    }

    private static String current() {
        // Needs currentIndex within the playlist, since -1 would throw.
        return PlayerState.playlist.get(PlayerState.currentIndex).getTitle();
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (DetailedSortItem song : PlayerState.playlist) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
