/*
 * Plays the Charlie row from the Songs tab and checks the slide-up panel. Its full and collapsed
 * views must show title, artist and album art. The time labels and seek bar must follow playback.
 * Its play/pause, seek, next and previous controls must change what the MediaPlayer plays and
 * where. Album art is written first because the thumbnail check needs a bitmap.
 */
package com.dallavan.musicplayer;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.model.TaggedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: a tapped song plays; the panel shows it and its controls drive the service. */
public class PlaybackTest extends PlayerTestBase {

    @Test
    public void tappedSongPlaysAndPanelControlsIt() throws Exception {
        // Charlie belongs to Second Album, so a 4×4 PNG written as that album's art gives the
        // collapsed bar a bitmap thumbnail for row 2.
        for (TaggedSortItem album : MediaLibrary.getAlbums(app)) {
            if (album.getTitle().equals("Second Album")) {
                try (OutputStream out = app.getContentResolver().openOutputStream(MediaLibrary.getAlbumArtUri(album.getId()))) {
                    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
                }
            }
        }
        View panel = startMain().findViewById(R.id.dragView);
        step();
        RecyclerView songs = list(showTab(0));
        songs.findViewHolderForAdapterPosition(2).itemView.performClick();
        step();

        MediaPlayer player = player();
        assertEquals("charlie.mp3", playing());
        // Title and artist appear twice: as direct children of the full player layout, and again
        // in the collapsed bar.
        ViewGroup full = panel.findViewById(R.id.play_song_layout);
        assertEquals("Charlie", text(child(full, R.id.song_title)));
        assertEquals("Carl Dunn", text(child(full, R.id.song_artist)));
        assertEquals("Charlie", text(panel.findViewById(R.id.playback_song_title)));
        assertEquals("Carl Dunn", text(panel.findViewById(R.id.playback_song_artist)));
        assertTrue(((ImageView) panel.findViewById(R.id.playback_song_thumbnail)).getDrawable() instanceof BitmapDrawable);

        play(2000);
        SeekBar seekBar = panel.findViewById(R.id.seek_bar_duration);
        assertEquals("0:01", text(panel.findViewById(R.id.text_current_duration)));
        assertEquals("0:04", text(panel.findViewById(R.id.text_duration)));
        assertTrue(seekBar.getProgress() >= 30 && seekBar.getProgress() <= 45);

        panel.findViewById(R.id.btn_play_pause).performClick();
        step();
        // The position at the pause must not move while another second of clock passes.
        int pausedAt = player.getCurrentPosition();
        play(1000);
        assertFalse(player.isPlaying());
        assertEquals(pausedAt, player.getCurrentPosition());
        // The collapsed bar's own button resumes playback. Half a second later, the position must
        // have moved on by at least that much.
        panel.findViewById(R.id.btn_play_pause_playback).performClick();
        step();
        play(500);
        assertEquals("charlie.mp3", playing());
        assertTrue(player.getCurrentPosition() >= pausedAt + 500);

        seekBar.setProgress(80);
        // Calling the start and stop tracking callbacks stands in for a drag. The player position
        // is checked after the stop callback and the next step.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        step();
        assertTrue(Math.abs(player.getCurrentPosition() - 4000) < 200);

        // Next from the full view gives Delta, and previous from the collapsed bar returns to
        // Charlie. The bar's title follows both.
        panel.findViewById(R.id.btn_next_song).performClick();
        step();
        assertEquals("delta.mp3", playing());
        assertEquals("Delta", text(panel.findViewById(R.id.playback_song_title)));
        panel.findViewById(R.id.btn_pre_song_playback).performClick();
        step();
        assertEquals("charlie.mp3", playing());
        assertEquals("Charlie", text(panel.findViewById(R.id.playback_song_title)));
    }

    private static View child(ViewGroup parent, int id) {
        // Searches direct children only, and returns null when none has the id.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == id) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }
}
