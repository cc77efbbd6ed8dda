/*
 * A single test walks through the Songs tab's features in order, and each step starts from the
 * list state the one before it left. It checks the title order on load, a search filter, closing
 * the search, an artist Z to A sort, and a pull to refresh after a new file is scanned into the
 * media store. It ends with shuffle all, checking the queue and the stored shuffle preference.
 */
package com.dallavan.musicplayer;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.PlayerState;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the Songs tab lists the provider's songs; search, sort, pull to refresh, shuffle all. */
public class SongsTabTest extends PlayerTestBase {

    @Test
    public void songsTabListsSearchesSortsRefreshesAndShufflesAll() throws Exception {
        startMain();
        step();
        Fragment tab = showTab(0);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"), titles(tab));
        assertTrue(texts(list(tab)).containsAll(Arrays.asList("Ann Berg", "Carl Dunn")));

        EditText search = tab.getView().findViewById(R.id.edit_search);
        // "del" matches only Delta, despite the capital letter in the title.
        search.setText("del");
        assertEquals(Arrays.asList("Delta"), titles(tab));
        tab.getView().findViewById(R.id.btn_close_search).performClick();
        assertEquals(4, titles(tab).size());

        tab.getView().findViewById(R.id.btn_sort).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.menu_sort_artist_za));
        // Artist Z to A puts Carl Dunn's songs, Charlie and Delta, before Ann Berg's, Alpha and
        // Bravo.
        assertEquals(Arrays.asList("Charlie", "Delta", "Alpha", "Bravo"), titles(tab));

        File added = new File(music, "added");
        added.mkdirs();
        Mp3Files.write(added, "echo", "Echo", "Eve Fox", "Third Album", 2);
        media.scan(added);
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads the private
        // field and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        step();
        // Under the kept Z to A sort, Eve Fox's Echo comes first.
        assertEquals(Arrays.asList("Echo", "Charlie", "Delta", "Alpha", "Bravo"), titles(tab));
        assertFalse(swipe.isRefreshing());

        tab.getView().findViewById(R.id.btn_shuffle).performClick();
        step();
        assertTrue(PlayerState.isShuffleEnabled);
        assertTrue(AppUtils.getPreferences(app).getBoolean("pref_shuffle", false));
        assertEquals(5, PlayerState.playlist.size());
        String title = PlayerState.playlist.get(PlayerState.currentIndex).getTitle();
        // Fixture file names are the lowercase title plus .mp3, so this ties the queue's current
        // song to the file being played.
        assertEquals(title.toLowerCase() + ".mp3", playing());
        // The shuffle order holds the other four queue positions and leaves out the current one.
        assertFalse(PlayerState.shuffleOrder.contains(PlayerState.currentIndex));
        assertEquals(4, PlayerState.shuffleOrder.size());
    }
}
