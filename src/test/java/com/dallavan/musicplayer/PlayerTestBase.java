package com.dallavan.musicplayer;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests that play: frames run only as the test clock goes on (else the spinning album art
 * keeps the looper busy and the clock runs on until playback ends) and AsyncTasks run at once.
 */
public abstract class PlayerTestBase extends AppTestBase {

    /**
     * AsyncTasks run inline on the calling thread, so their results are in place before the test's
     * next line.
     */
    @Before
    public void runTasksAndFramesOnTheTestClock() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowChoreographer.setPaused(true);
    }

    /** Delivers what the last action started, then lets two frames run (layout, queued messages). */
    protected void step() {
        settle();
        // Two 20 ms frames: the first lays out, the second delivers what that layout posted.
        advance(20);
        advance(20);
    }

    /** Lets the player play on for that long, in small steps. */
    protected void play(long millis) {
        // Steps of 100 ms, rounded up: play(250) advances 300 ms.
        for (long t = 0; t < millis; t += 100) {
            advance(100);
        }
    }

    /** The name of the file the service's player plays, or null when it does not play. */
    protected String playing() throws Exception {
        MediaPlayer player = player();
        if (!player.isPlaying()) {
            return null;
        }
        // The path sits in a private field named dataSource, read by reflection; getDeclaredField
        // throws if the class has no such field.
        Field field = shadowOf(player).getDataSource().getClass().getDeclaredField("dataSource");
        field.setAccessible(true);
        return new File((String) field.get(shadowOf(player).getDataSource())).getName();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The song titles of a song list fragment's rows. */
    protected static List<String> titles(Fragment fragment) {
        RecyclerView list = list(fragment);
        List<String> titles = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for rows not laid out, so this works only
        // when every row is on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.song_title)));
        }
        return titles;
    }
}
