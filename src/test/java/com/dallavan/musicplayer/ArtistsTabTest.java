/*
 * Drives the Artists tab at pager position 2. With Echo by Ann Berg added on Second Album, it
 * checks the listed artists, the search and a Z–A sort. It checks that opening Ann Berg lists her
 * three songs, and that shuffling from Carl Dunn's row menu queues only his songs. The helper that
 * adds Echo is also used by AlbumsTabTest.
 */
package com.dallavan.musicplayer;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.dallavan.musicplayer.fragment.SongListFragment;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dallavan.musicplayer.AlbumsTabTest.rowTexts;
import static com.dallavan.musicplayer.AlbumsTabTest.sortBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8 (issue 6): the Artists tab lists, searches, sorts and opens artists; the artist menu. */
public class ArtistsTabTest extends PlayerTestBase {

    @Test
    public void artistsAreListedSearchedSortedOpenedAndPlayedFromTheMenu() throws Exception {
        addEchoByAnnBergOnSecondAlbum(this);
        startMain();
        step();
        Fragment artists = showTab(2);
        // Artists are listed A–Z by default.
        assertEquals(Arrays.asList("Ann Berg", "Carl Dunn"), rowTexts(artists, R.id.artist_title));
        EditText search = artists.getView().findViewById(R.id.edit_search);
        // The lower-case "dunn" finds "Carl Dunn", so the search ignores case and matches inside
        // the name.
        search.setText("dunn");
        assertEquals(Collections.singletonList("Carl Dunn"), rowTexts(artists, R.id.artist_title));
        search.setText("");
        sortBy(artists, R.id.menu_sort_title_za);
        assertEquals(Arrays.asList("Carl Dunn", "Ann Berg"), rowTexts(artists, R.id.artist_title));

        // After the Z–A sort, position 1 is Ann Berg.
        list(artists).findViewHolderForAdapterPosition(1).itemView.performClick();
        step();
        Fragment songs = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertEquals("Ann Berg", ((SongListFragment) songs).getTitle());
        // Echo is on Second Album, so this list shows that an artist's songs are collected by
        // artist and not through that album's id.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Echo"), titles(songs));
        // Back returns to the tabs, and the artists fragment is fetched again instead of reusing
        // the old reference.
        controller.get().onBackPressed();
        step();
        artists = showTab(2);

        list(artists).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_more).performClick();
        step();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shuffle).performClick(); // Carl Dunn
        step();
        // The queue holds only Carl Dunn's two songs, not Echo, even though Echo shares his album.
        assertEquals(Arrays.asList("Charlie", "Delta"), queueTitles());
        assertEquals(4, PlayerState.songListType);
        // Charlie and Delta have ids 3 and 4. The shuffle may start either, so both are accepted.
        assertTrue(PlayerState.isPlaybackActive && (PlayerState.songId == 3 || PlayerState.songId == 4));
    }

    /** An artist's songs then differ from those of the album with the same id. */
    static void addEchoByAnnBergOnSecondAlbum(AppTestBase test) throws Exception {
        // The folder is made under music and only it is scanned, so Echo is added without a full
        // rescan. This needs setUpHost to have set music and media first.
        File extra = new File(test.music, "extra");
        extra.mkdirs();
        Mp3Files.write(extra, "echo", "Echo", "Ann Berg", "Second Album", 2);
        test.media.scan(extra);
    }

    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        // The titles are read in queue order.
        for (DetailedSortItem song : PlayerState.playlist) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
