/*
 * Tests both home-screen widget providers through Robolectric's widget manager. A test creates
 * widgets of each kind and starts playback from the base class. It then clicks views inside the
 * widget views Robolectric keeps and checks text, icon resources, PlayerState, the stored
 * preferences and the player. The ProviderUpdates shadow makes updates the app sends per provider
 * reach each created widget, so the checks can read fresh views after every action.
 */
package com.dallavan.musicplayer;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider4x4;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the two home-screen widgets. */
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest extends PlaybackTestBase {

    /** The home screen applies an update sent for a provider to each of its widgets; Robolectric drops it. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetsShowPlayingSongAndTheirButtonsControlPlayback() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(MusicWidgetProvider.class, R.layout.widget_music);
        int large = widgets.createWidget(MusicWidgetProvider4x4.class, R.layout.widget_music_4x4);
        // With nothing playing, the small widget shows the no-song text.
        assertEquals(app.getString(R.string.widget_no_song), text(widgets.getViewFor(small), R.id.widget_title));

        startPlaying(0);
        assertEquals("Alpha", text(widgets.getViewFor(small), R.id.widget_title));
        assertEquals("Ann Berg", text(widgets.getViewFor(large), R.id.widget_artist));
        // Next from Alpha must move playback to Bravo, and the large widget must show it too.
        widgets.getViewFor(small).findViewById(R.id.widget_next).performClick();
        settle();
        assertEquals("Bravo", playingTitle());
        assertEquals("Bravo", text(widgets.getViewFor(large), R.id.widget_title));

        widgets.getViewFor(large).findViewById(R.id.widget_play_pause).performClick();
        settle();
        assertTrue(PlayerState.isPaused);
        // Pausing from the large widget must also switch the small widget's button to the play
        // icon.
        assertEquals(R.drawable.ic_play_arrow, icon(widgets.getViewFor(small), R.id.widget_play_pause));
        widgets.getViewFor(large).findViewById(R.id.widget_previous).performClick();
        settle();
        // Previous from Bravo resumes playback and returns to Alpha.
        assertFalse(PlayerState.isPaused);
        assertEquals("Alpha", text(widgets.getViewFor(small), R.id.widget_title));
    }

    @Test
    public void shuffleAndRepeatButtonsCycleStateIconsAndPreferences() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MusicWidgetProvider.class, R.layout.widget_music);
        startPlaying(0);
        SharedPreferences preferences = AppUtils.getPreferences(app);
        widgets.getViewFor(id).findViewById(R.id.widget_shuffle).performClick();
        settle();
        assertTrue(PlayerState.isShuffleEnabled);
        assertTrue(preferences.getBoolean("pref_shuffle", false));
        // Turning shuffle on must build a shuffle order of 3 entries and store pref_shuffle;
        // turning it off empties the order.
        assertEquals(3, PlayerState.shuffleOrder.size());
        assertEquals(R.drawable.ic_shuffle, icon(widgets.getViewFor(id), R.id.widget_shuffle));
        widgets.getViewFor(id).findViewById(R.id.widget_shuffle).performClick();
        settle();
        assertFalse(PlayerState.isShuffleEnabled);
        assertTrue(PlayerState.shuffleOrder.isEmpty());
        assertEquals(R.drawable.ic_non_shuffle_white, icon(widgets.getViewFor(id), R.id.widget_shuffle));

        // off -> all -> one -> off
        boolean[][] states = {{true, false}, {true, true}, {false, false}};
        int[] icons = {R.drawable.ic_repeat_all, R.drawable.ic_repeat_one, R.drawable.ic_non_repeat_white};
        for (int i = 0; i < states.length; i++) {
            widgets.getViewFor(id).findViewById(R.id.widget_repeat).performClick();
            settle();
            assertEquals(states[i][0], PlayerState.isRepeatAll);
            assertEquals(states[i][1], PlayerState.isRepeatOne);
            // The default is the opposite of the expected value, so the assertion fails unless the
            // preference was really written.
            assertEquals(states[i][1], preferences.getBoolean("pref_repeat_one", !states[i][1]));
            // The media player loops only while repeat one is on.
            assertEquals(states[i][1], player().isLooping());
            assertEquals(icons[i], icon(widgets.getViewFor(id), R.id.widget_repeat));
        }
    }

    /**
     * Reads the text shown by a TextView in a widget's view.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id a widget ImageView was created from, so tests can compare
     * icons by resource.
     */
    private static int icon(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
