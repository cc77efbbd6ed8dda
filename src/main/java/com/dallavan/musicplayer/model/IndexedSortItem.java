package com.dallavan.musicplayer.model;

import android.support.annotation.NonNull;

/**
 * Sort row ordered by title or by its song count, using the static sort settings shared by all
 * instances.
 */
public class IndexedSortItem extends BaseSortItem implements Comparable {
    public static int sortKey = 0;
    public static int sortReversed = 0;
    private int songCount;

    public IndexedSortItem(long id, String title, int songCount, long dateAdded) {
        super(id, title, dateAdded);
        this.songCount = songCount;
    }

    public int getSongCount() {
        return this.songCount;
    }


    /**
     * Key 0 sorts by title ignoring case, key 2 by song count; other keys keep items equal. A
     * non-zero sortReversed flips the order.
     */
    public int compareItems(@NonNull IndexedSortItem indexedSortItem) {
        int i = 0;
        switch (sortKey) {
            case 0:
                if (sortReversed != 0) {
                    return indexedSortItem.getTitle().toLowerCase().compareTo(getTitle().toLowerCase());
                }
                return getTitle().toLowerCase().compareTo(indexedSortItem.getTitle().toLowerCase());
            case 2:
                // For example, song counts 1 and 3 give -1 in normal order and 1 when reversed.
                int difference = sortReversed == 0 ? getSongCount() - indexedSortItem.getSongCount() : indexedSortItem.getSongCount() - getSongCount();
                if (difference < 0) {
                    i = -1;
                } else if (difference > 0) {
                    i = 1;
                }
                return i;
            default:
                return 0;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareItems((IndexedSortItem) o);
    }
}
