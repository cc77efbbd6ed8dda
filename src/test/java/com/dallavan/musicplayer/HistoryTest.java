package com.dallavan.musicplayer;

import com.dallavan.musicplayer.fragment.SongListFragment;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.PlayerState;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 6: every song played, by a tap or after the one before, goes to the front of the history
 * (a replayed song moves up); the History tab lists it, as many songs as Settings says.
 */
public class HistoryTest extends PlayerTestBase {

    @Test
    public void playedSongsAreListedMostRecentFirst() {
        startMain();
        step();
        playSongAt(3); // Delta, the last song
        play(4000);
        playSongAt(2); // Charlie, then Delta again
        // History is ids, each followed by a comma, most recent first: Charlie 3, then Delta 4.
        assertEquals("3,4,", history());
        play(10000);

        // Nothing follows Delta, so playback stops.
        assertFalse(PlayerState.isPlaybackActive);
        // Delta, played again after Charlie, moves to the front and is not listed twice.
        assertEquals("4,3,", history());
        assertEquals(Arrays.asList("Delta", "Charlie"), titles(showTab(5)));
    }

    @Test
    public void historyKeepsTheSetNumberOfSongs() {
        startMain();
        step();
        playSongAt(0);
        playSongAt(1);
        playSongAt(3); // Delta, the last song: nothing plays after it
        play(4000);
        // Delta, Bravo, Alpha, newest first.
        assertEquals("4,2,1,", history());

        // The history size as Settings stores it; a smaller size trims the list when it is read
        AppUtils.getPreferences(app).edit().putInt("pref_num_of_song_history", 2).apply();
        ((SongListFragment) showTab(5)).onRefresh();
        step();
        assertEquals(Arrays.asList("Delta", "Bravo"), titles(showTab(5)));
        // Reading the list also writes the trimmed value back.
        assertEquals("4,2,", history());

        playSongAt(0); // and when a song is played
        // Alpha goes to the front and the oldest entry is dropped, keeping 2.
        assertEquals("1,4,", history());
    }

    private String history() {
        return AppUtils.getPreferences(app).getString("pref_list_history", null);
    }

    private void playSongAt(int position) {
        list(showTab(0)).findViewHolderForAdapterPosition(position).itemView.performClick();
        step();
    }
}
