/*
 * Plain JUnit tests of the list screens' sort order, with no Android runtime. Each item class
 * keeps its sort key and direction in static fields, so a test sets them before sorting and
 * resetKeys sets them all back to 0 after every test. The ids helper sorts a copy by the items'
 * natural order and returns their ids, so each assertion shows the order that the current static
 * settings give.
 */
package com.dallavan.musicplayer;

import com.dallavan.musicplayer.model.BaseSortItem;
import com.dallavan.musicplayer.model.CountedSortItem;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.model.IndexedSortItem;
import com.dallavan.musicplayer.model.MetaSortItem;
import com.dallavan.musicplayer.model.TaggedSortItem;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The sort keys of the list screens, on items built as MediaLibrary and FolderListFragment build
 * them: each key orders by what its menu item names, text ignoring case, and reversed flips it.
 */
public class SortRulesTest {

    /**
     * Static fields outlive a test, so without this reset one test's key or direction would change
     * the next one's results.
     */
    @After
    public void resetKeys() {
        DetailedSortItem.sortKey = DetailedSortItem.sortReversed = 0;
        TaggedSortItem.sortKey = TaggedSortItem.sortReversed = 0;
        CountedSortItem.sortKey = CountedSortItem.sortReversed = 0;
        IndexedSortItem.sortKey = IndexedSortItem.sortReversed = 0;
        MetaSortItem.sortKey = MetaSortItem.sortReversed = 0;
    }

    @Test
    public void songsSortByTitleDateAddedOrArtist() {
        // (id, title, album, artist, path, album id, artist id, duration, date added)
        List<DetailedSortItem> songs = Arrays.asList(
                new DetailedSortItem(1, "bravo", "Album B", "Cy", "/m/b.mp3", 1, 1, 4000, 10),
                new DetailedSortItem(2, "Alpha", "Album A", "ann", "/m/a.mp3", 2, 2, 6000, 30),
                new DetailedSortItem(3, "charlie", "Album C", "Bo", "/m/c.mp3", 3, 3, 5000, 20));
        // Key 0 sorts by title, ignoring case: Alpha (2), bravo (1), charlie (3).
        assertEquals(Arrays.asList(2L, 1L, 3L), ids(songs));
        DetailedSortItem.sortReversed = 1;
        assertEquals(Arrays.asList(3L, 1L, 2L), ids(songs));
        // Still reversed, key 1 orders by date added from newest: 30 (id 2), 20 (id 3), 10 (id 1).
        DetailedSortItem.sortKey = 1; // date added, newest first
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(songs));
        DetailedSortItem.sortReversed = 0;
        assertEquals(Arrays.asList(1L, 3L, 2L), ids(songs));
        // Key 3 sorts by artist, ignoring case: ann (2), Bo (3), Cy (1).
        DetailedSortItem.sortKey = 3; // artist
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(songs));
        DetailedSortItem.sortReversed = 1;
        assertEquals(Arrays.asList(1L, 3L, 2L), ids(songs));
    }

    @Test
    public void albumsArtistsPlaylistsAndFoldersSortByTitleOrNumberOfSongs() {
        List<TaggedSortItem> albums = Arrays.asList( // (id, album, artist, songs, 0)
                new TaggedSortItem(1, "b", "x", 1, 0), new TaggedSortItem(2, "A", "y", 9, 0),
                new TaggedSortItem(3, "c", "z", 4, 0));
        List<CountedSortItem> artists = Arrays.asList( // (id, artist, albums, songs, 0)
                new CountedSortItem(1, "b", 5, 1, 0), new CountedSortItem(2, "A", 1, 9, 0),
                new CountedSortItem(3, "c", 9, 4, 0));
        List<IndexedSortItem> playlists = Arrays.asList( // (id, name, songs, date added)
                new IndexedSortItem(1, "b", 1, 30), new IndexedSortItem(2, "A", 9, 10),
                new IndexedSortItem(3, "c", 4, 20));
        List<MetaSortItem> folders = Arrays.asList(folder(1, "b", 1), folder(2, "A", 9), folder(3, "c", 4));
        List<List<?>> lists = Arrays.asList(albums, artists, playlists, folders);

        for (List<?> list : lists) {
            // Key 0 sorts by name, ignoring case: A (2), b (1), c (3), for all four item types.
            assertEquals(Arrays.asList(2L, 1L, 3L), ids(list));
        }
        TaggedSortItem.sortReversed = CountedSortItem.sortReversed = IndexedSortItem.sortReversed = 1;
        MetaSortItem.sortReversed = 1;
        for (List<?> list : lists) {
            assertEquals(Arrays.asList(3L, 1L, 2L), ids(list));
        }
        // Key 2 counts songs. Reversed, the order is 9 (id 2), 4 (id 3), 1 (id 1); not reversed,
        // it becomes 1, 4, 9.
        TaggedSortItem.sortKey = CountedSortItem.sortKey = IndexedSortItem.sortKey = MetaSortItem.sortKey = 2;
        for (List<?> list : lists) { // most songs first
            assertEquals(Arrays.asList(2L, 3L, 1L), ids(list));
        }
        TaggedSortItem.sortReversed = CountedSortItem.sortReversed = IndexedSortItem.sortReversed = 0;
        MetaSortItem.sortReversed = 0;
        for (List<?> list : lists) {
            assertEquals(Arrays.asList(1L, 3L, 2L), ids(list));
        }
    }

    /**
     * Folders are built through setters, giving only the id, name and song count.
     */
    private static MetaSortItem folder(long id, String name, int songs) {
        MetaSortItem folder = new MetaSortItem();
        folder.setId(id);
        folder.setTitle(name);
        folder.setSongCount(songs);
        return folder;
    }

    /** The ids in sorted order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Long> ids(List<?> items) {
        // Sorts a copy, so the caller's fixed-size list is left unchanged. The unchecked cast
        // requires every item to implement Comparable.
        List<Comparable> sorted = new ArrayList<>((List<Comparable>) items);
        Collections.sort(sorted);
        List<Long> ids = new ArrayList<>();
        for (Object item : sorted) {
            // Items that are not BaseSortItem are cast to MetaSortItem, so any other type would
            // throw ClassCastException.
            ids.add(item instanceof BaseSortItem ? ((BaseSortItem) item).getId() : ((MetaSortItem) item).getId());
        }
        return ids;
    }
}
