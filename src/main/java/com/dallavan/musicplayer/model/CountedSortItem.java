package com.dallavan.musicplayer.model;

import android.support.annotation.NonNull;

/**
 * Sort row with an album count and a song count; the static sort settings apply to all instances.
 */
public class CountedSortItem extends BaseSortItem implements Comparable {
    public static int sortKey = 0;
    public static int sortReversed = 0;
    private int albumCount;
    private int songCount;

    public CountedSortItem(long id, String title, int albumCount, int songCount, long duration) {
        super(id, title, duration);
        this.songCount = songCount;
        this.albumCount = albumCount;
    }

    public int getSongCount() {
        return this.songCount;
    }


    /**
     * Key 0 sorts by title ignoring case; key 2 sorts by song count, not by album count; other keys
     * treat all items as equal.
     */
    public int compareItems(@NonNull CountedSortItem countedSortItem) {
        int i = 0;
        switch (sortKey) {
            case 0:
                if (sortReversed != 0) {
                    return countedSortItem.getTitle().toLowerCase().compareTo(getTitle().toLowerCase());
                }
                return getTitle().toLowerCase().compareTo(countedSortItem.getTitle().toLowerCase());
            case 2:
                // The sign of the difference decides the order, e.g. song counts 5 and 2 give 1
                // when sortReversed is 0.
                int difference = sortReversed == 0 ? getSongCount() - countedSortItem.getSongCount() : countedSortItem.getSongCount() - getSongCount();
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
        return compareItems((CountedSortItem) o);
    }

    public int getAlbumCount() {
        return this.albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }
}
