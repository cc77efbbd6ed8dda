package com.dallavan.musicplayer;

import android.widget.SeekBar;

import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: a drag of the player's seek bar reaches the player once its song is prepared. */
public class SeekBarTest extends PlaybackTestBase {

    @Test
    public void draggingSeekBarMovesThePlayer() throws Exception {
        startPlaying(0);
        SeekBar bar = controller.get().findViewById(R.id.seek_bar_duration);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(75);
        drag.onStopTrackingTouch(bar);
        settle();
        advance(1500);
        // Alpha lasts 4 s: from 3 s on, it ends within 1.5 s and the next song plays.
        assertEquals("Bravo", playingTitle());
    }
}
