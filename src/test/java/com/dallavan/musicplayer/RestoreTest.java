/*
 * Tests that play, pressed after a restart or after the playback service stops, brings back the
 * last list and song. restartAndPlay ends the activity and the service, then sets PlayerState's
 * static fields to the values a fresh process starts with. It then starts the main screen again
 * and taps play on the panel. Checks use playing() for the file and PlayerState for the list size
 * and index.
 */
package com.dallavan.musicplayer;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallavan.musicplayer.fragment.FolderSongsFragment;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.service.PlaybackService;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** Job 20: after a restart the play button brings back the last list and song. */
public class RestoreTest extends PlayerTestBase {

    @Test
    public void playAfterRestartPlaysLastListAndSong() throws Exception {
        startMain();
        step();
        list(showTab(0)).findViewHolderForAdapterPosition(2).itemView.performClick();
        step();
        // Row 2 of the four-song list is Charlie. After the restart the same list of 4 and index 2
        // must come back.
        assertEquals("charlie.mp3", playing());

        View panel = restartAndPlay();
        assertEquals("charlie.mp3", playing());
        assertEquals(4, PlayerState.playlist.size());
        assertEquals(2, PlayerState.currentIndex);
        assertEquals("Charlie", text(panel.findViewById(R.id.playback_song_title)));
    }

    @Test
    public void playAfterTheServiceWasStoppedPlaysTheSameSong() throws Exception {
        View panel = startMain().findViewById(R.id.dragView);
        step();
        list(showTab(0)).findViewHolderForAdapterPosition(1).itemView.performClick();
        step();
        panel.findViewById(R.id.btn_play_pause_playback).performClick();
        step();

        // Android stops the paused service; the process, and PlayerState with it, stays.
        controller.pause().stop();
        // Only the service stops here, and PlayerState keeps its values. Play must still start
        // Bravo, the song that was paused.
        app.stopService(new Intent(app, PlaybackService.class));
        settle();
        controller.start().resume();
        step();
        panel.findViewById(R.id.btn_play_pause_playback).performClick();
        step();
        assertEquals("bravo.mp3", playing());
    }

    @Test
    public void twoRestartsInARowFromAFolderRestoreThatFolder() throws Exception {
        startMain();
        step();
        // Tab 6 lists folders, and clicking row 1 opens a FolderSongsFragment. Its songs are in a
        // child fragment in layout_list_song.
        list(showTab(6)).findViewHolderForAdapterPosition(1).itemView.performClick();
        step();
        Fragment folder = ((FolderSongsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_layout)).getChildFragmentManager().findFragmentById(R.id.layout_list_song);
        list(folder).findViewHolderForAdapterPosition(1).itemView.performClick();
        step();
        assertEquals("bravo.mp3", playing());

        // The second restart restores from what the first restore left behind. So the folder's
        // list of 3 songs must survive twice, rather than becoming the whole library of 4.
        for (int restart = 0; restart < 2; restart++) {
            restartAndPlay();
            assertEquals("bravo.mp3", playing());
            assertEquals(3, PlayerState.playlist.size());
        }
    }

    /** Ends the app and its process (PlayerState back to its start), starts it and taps play. */
    private View restartAndPlay() {
        controller.pause().stop().destroy();
        app.stopService(new Intent(app, PlaybackService.class));
        // settle() lets the activity's teardown and the service's stop finish before the static
        // fields are reset.
        settle();
        PlayerState.playlist = new ArrayList<>();
        PlayerState.currentIndex = -1;
        PlayerState.songId = -1;
        PlayerState.isPaused = true;
        PlayerState.isPlaybackActive = false;
        // folderPath is cleared as well, so a restored folder list cannot come from the value in
        // memory.
        PlayerState.folderPath = null;

        View panel = startMain().findViewById(R.id.dragView);
        step();
        panel.findViewById(R.id.btn_play_pause_playback).performClick();
        step();
        return panel;
    }
}
