/*
 * Drives the Folders tab at pager position 6, which lists each folder holding songs with its song
 * count and parent path, as the last full scan found them. One test opens "music" and shuffles it
 * from the row menu. The other deletes files and rescans through the Songs tab and then the
 * Folders tab. It checks that the folders are counted again each time, down to an empty list.
 */
package com.dallavan.musicplayer;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.dallavan.musicplayer.fragment.BaseListFragment;
import com.dallavan.musicplayer.fragment.FolderSongsFragment;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10 (issue 6): the Folders tab counts folders on a full scan, opens one, its menu. */
public class FoldersTabTest extends PlayerTestBase {

    @Test
    public void foldersAreCountedOpenedAndShuffledFromTheMenu() {
        startMain();
        step();
        Fragment folders = showTab(6);
        // Rows are listed by name, so "more" comes before "music".
        assertEquals(Arrays.asList("more", "music"), rowTexts(folders, R.id.folder_name));
        // Each detail reads "<count> songs <parent path>". The folder "more" holds only Delta and
        // its parent is music; music holds three songs because Delta, in its subfolder, is not
        // counted.
        assertEquals(Arrays.asList("1 songs " + music.getPath(), "3 songs " + music.getParent()),
                rowTexts(folders, R.id.folder_detail));

        // Position 1 is the music folder.
        list(folders).findViewHolderForAdapterPosition(1).itemView.performClick();
        step();
        FolderSongsFragment folder = (FolderSongsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_layout);
        assertEquals("music", ((Toolbar) folder.getView().findViewById(R.id.toolbar)).getTitle().toString());
        // The song list is a child fragment inside FolderSongsFragment, not the fragment in
        // content_layout.
        Fragment songs = folder.getChildFragmentManager().findFragmentById(R.id.layout_list_song);
        // Only files directly in the folder are listed, so Delta from "more" is absent.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(songs));

        list(folders).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_more).performClick();
        step();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shuffle).performClick();
        step();
        List<String> queue = new ArrayList<>();
        for (DetailedSortItem song : PlayerState.playlist) {
            queue.add(song.getTitle());
        }
        // The queue keeps the folder's list order; the shuffle decides only which song plays.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), queue);
        assertEquals(8, PlayerState.songListType);
        assertEquals(music.getPath(), PlayerState.folderPath);
        // Id 4 is Delta, which lies outside this folder, so it cannot be the song playing.
        assertTrue(PlayerState.isPlaybackActive && PlayerState.songId != 4);
    }

    @Test
    public void eachFullScanCountsTheFoldersAgain() {
        startMain();
        step();
        // The checks on delete() make sure the files existed and were removed.
        assertTrue(new File(music, "more/delta.mp3").delete());
        assertTrue(new File(music, "charlie.mp3").delete());
        rescan();
        Fragment folders = showTab(6);
        assertEquals(Collections.singletonList("music"), rowTexts(folders, R.id.folder_name));
        // The "more" folder disappears once it holds no songs, and music now counts 2.
        assertEquals(Collections.singletonList("2 songs " + music.getParent()), rowTexts(folders, R.id.folder_detail));

        assertTrue(new File(music, "alpha.mp3").delete());
        assertTrue(new File(music, "bravo.mp3").delete());
        rescan();
        // The same fragment is read again after the rescan and is now empty.
        assertEquals(Collections.emptyList(), rowTexts(folders, R.id.folder_name));
    }

    /** Pulls to refresh the Songs tab (the full scan), then the Folders tab. */
    private void rescan() {
        ((SongListFragment) showTab(0)).onRefresh();
        // Each refresh is followed by step, so the full scan finishes before the Folders tab
        // counts from its result.
        step();
        ((BaseListFragment) showTab(6)).onRefresh();
        step();
    }
}
