package com.dallavan.musicplayer.model;

import android.support.annotation.NonNull;

/**
 * Sort row ordered by title or by its position index, using the static sort settings shared by all
 * instances.
 */
public class IndexedSortItem extends BaseSortItem implements Comparable {
    public static int sortKey = 0;
    public static int sortReversed = 0;
    private int index;

    public IndexedSortItem(long id, String title, int index, long duration) {
        super(id, title, duration);
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }


    /**
     * Key 0 sorts by title ignoring case, key 2 by index; other keys keep items equal. A non-zero
     * sortReversed flips the order.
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
                // For example, indexes 1 and 3 give -1 in normal order and 1 when reversed.
                int index = sortReversed == 0 ? getIndex() - indexedSortItem.getIndex() : indexedSortItem.getIndex() - getIndex();
                if (index < 0) {
                    i = -1;
                } else if (index > 0) {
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
