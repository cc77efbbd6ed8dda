/*
 * Checks first-launch state in two steps. Before any activity starts, the defaults must already be
 * stored and the image loader initialised. After the main activity starts, it must show eight
 * titled tabs, the stored theme's background on the root layout and a collapsed sliding panel.
 */
package com.dallavan.musicplayer;

import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.media.AppUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the first launch's defaults, the image loader, the tabs, the theme and the panel. */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTabsThemeAndPanel() {
        SharedPreferences preferences = AppUtils.getPreferences(app);
        // The opposite default makes a missing key fail, so the test proves the first-launch flag
        // was written as false before any activity started.
        assertFalse(preferences.getBoolean("pref_first_launch", true));
        assertTrue(preferences.getBoolean("pref_is_grid", false));
        assertFalse(preferences.getBoolean("pref_enable_lock_screen", true));
        assertTrue(ImageLoader.getInstance().isInited());

        MainActivity activity = startMain();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        String[] titles = {"Songs", "Albums", "Artists", "Playlists", "Favorites", "History", "Folders", "Settings"};
        // The tab count must match the eight expected titles, and each title is checked by
        // position.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // The root background must come from the resource AppUtils picks for the stored theme.
        assertEquals(AppUtils.getBackgroundRes(app),
                shadowOf(activity.findViewById(R.id.root_layout).getBackground()).getCreatedFromResId());
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        assertNotNull(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }
}
