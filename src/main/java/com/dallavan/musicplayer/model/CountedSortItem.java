package com.dallavan.musicplayer.model;

import android.support.annotation.NonNull;

/**
 * Sort row with a count and an index; the static sort settings apply to all instances.
 */
public class CountedSortItem extends BaseSortItem implements Comparable {
    public static int sortKey = 0;
    public static int sortReversed = 0;
    private int count;
    private int index;

    public CountedSortItem(long id, String title, int count, int index, long duration) {
        super(id, title, duration);
        this.index = index;
        this.count = count;
    }

    public int getIndex() {
        return this.index;
    }


    /**
     * Key 0 sorts by title ignoring case; key 2 sorts by index, not by count; other keys treat all
     * items as equal.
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
                // The sign of the difference decides the order, e.g. indexes 5 and 2 give 1 when
                // sortReversed is 0.
                int index = sortReversed == 0 ? getIndex() - countedSortItem.getIndex() : countedSortItem.getIndex() - getIndex();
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
        return compareItems((CountedSortItem) o);
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
