package com.dallavan.musicplayer;

import android.content.Intent;
import android.view.View;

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
        assertEquals("charlie.mp3", playing());

        controller.pause().stop().destroy();
        app.stopService(new Intent(app, PlaybackService.class));
        settle();
        PlayerState.playlist = new ArrayList<>();
        PlayerState.currentIndex = -1;
        PlayerState.songId = -1;
        PlayerState.isPaused = true;
        PlayerState.isPlaybackActive = false;

        View panel = startMain().findViewById(R.id.dragView);
        step();
        panel.findViewById(R.id.btn_play_pause_playback).performClick();
        step();
        assertEquals("charlie.mp3", playing());
        assertEquals(4, PlayerState.playlist.size());
        assertEquals(2, PlayerState.currentIndex);
        assertEquals("Charlie", text(panel.findViewById(R.id.playback_song_title)));
    }
}
