/*
 * Checks how song and album menus change the queue held in PlayerState.playlist, and how the
 * player's queue page lists and plays it. menu() opens a row's more_action dialog and clicks one
 * button, with step() after each click so the dialog opens and its action runs. queue() reads
 * titles straight from PlayerState. playing() tells which file the service's player has.
 */
package com.dallavan.musicplayer;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.fragment.MusicListFragment;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: song and album menus edit the queue; the player's queue page lists and plays it. */
public class QueueTest extends PlayerTestBase {

    @Test
    public void menusEditTheQueueAndQueuePagePlaysIt() throws Exception {
        MainActivity activity = startMain();
        step();
        // Adding row 1 of tab 1 to an empty queue loads its two songs, Charlie and Delta. The
        // panel then shows Charlie, the first of them.
        menu(showTab(1), 1, R.id.btn_add_to_queue);
        assertEquals(Arrays.asList("Charlie", "Delta"), queue());
        View panel = activity.findViewById(R.id.dragView);
        assertEquals("Charlie", text(panel.findViewById(R.id.playback_song_title)));

        showTab(0);
        menu(mainFragment().getFragmentAt(0), 1, R.id.btn_play_next);
        menu(mainFragment().getFragmentAt(0), 0, R.id.btn_add_to_queue);
        // Traced: [Charlie, Delta] becomes [Charlie, Bravo, Delta] when play next puts Bravo after
        // the current song, then add-to-queue appends Alpha at the end.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Delta", "Alpha"), queue());
        panel.findViewById(R.id.btn_play_pause_playback).performClick();
        step();
        assertEquals("charlie.mp3", playing());
        // Next moves from index 0 to index 1 of the queue, which is Bravo.
        panel.findViewById(R.id.btn_next_song_playback).performClick();
        step();
        assertEquals("bravo.mp3", playing());

        Fragment queuePage = null;
        // The queue page is the MusicListFragment among the panel's child fragments. If there were
        // several, the last one found would be used.
        for (Fragment page : activity.getSupportFragmentManager().findFragmentById(R.id.dragView)
                .getChildFragmentManager().getFragments()) {
            if (page instanceof MusicListFragment) {
                queuePage = page;
            }
        }
        assertEquals(Arrays.asList("Charlie", "Bravo", "Delta", "Alpha"), titles(queuePage));
        RecyclerView rows = list(queuePage);
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        step();
        // Clicking row 3 of the queue page plays that queue entry, Alpha.
        assertEquals("alpha.mp3", playing());
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.more_action).performClick();
        step();
        Dialog songMenu = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, songMenu.findViewById(R.id.btn_play_next).getVisibility());
        // A song menu opened from the queue page hides play next and add to queue.
        assertEquals(View.GONE, songMenu.findViewById(R.id.btn_add_to_queue).getVisibility());

        menu(showTab(1), 0, R.id.btn_shuffle);
        assertEquals(Arrays.asList("Alpha", "Bravo"), queue());
        assertTrue(PlayerState.isShuffleEnabled);
        // Shuffle replaces the queue with row 0's songs and turns shuffle on. Either song may
        // start, so both are accepted.
        assertTrue(Arrays.asList("alpha.mp3", "bravo.mp3").contains(playing()));
    }

    /** Opens the menu of a row of a list tab and clicks one of its buttons. */
    private void menu(Fragment tab, int row, int button) {
        list(tab).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.more_action).performClick();
        step();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        step();
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (DetailedSortItem song : PlayerState.playlist) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
