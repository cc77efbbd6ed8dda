package com.dallavan.musicplayer;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dallavan.musicplayer.media.PlayerState;

import org.robolectric.shadows.ShadowChoreographer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app started with a song playing, tapped in the Songs tab (rows: Alpha, Bravo, Charlie, Delta). */
public abstract class PlaybackTestBase extends AppTestBase {

    protected void startPlaying(int row) throws InterruptedException {
        startMain();
        Fragment songs = showTab(0);
        // The list loads on a worker thread, so wait for all four rows before tapping.
        await(() -> list(songs).getAdapter().getItemCount() == 4);
        // The playing song's spinning art asks for frame after frame, and each idle would run them
        // and the clock with them until every song had played out: frames now wait for the clock.
        ShadowChoreographer.setPaused(true);
        list(songs).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Playing starts on a worker task as well.
        await(() -> PlayerState.isPlaybackActive);
    }

    /** Also runs the next frames: a window's pending layout holds back the messages behind it. */
    @Override
    protected void settle() {
        // Each round runs queued messages, then one frame's worth of clock, which lets a pending
        // layout through.
        for (int frame = 0; frame < 3; frame++) {
            super.settle();
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        super.settle();
    }

    /** Settles until the condition holds; list loads and the play task run on worker threads. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after about 1000 rounds of at least 10 ms, then fails on the assertion.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Needs a current index. At -1 the list lookup throws.
     */
    protected static String playingTitle() {
        return PlayerState.playlist.get(PlayerState.currentIndex).getTitle();
    }
}
