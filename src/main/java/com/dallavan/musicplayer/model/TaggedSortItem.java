/*
 * A sortable row that adds a name and a count to BaseSortItem. Instances are ordered by title or
 * by count through the static sortKey and sortReversed, which every instance shares.
 */
package com.dallavan.musicplayer.model;

import android.support.annotation.NonNull;

public class TaggedSortItem extends BaseSortItem implements Comparable {
    private String name;
    private int count;

    /**
     * These settings are static, so setting them before a sort changes the order for every list of
     * these items at once.
     */
    public static int sortKey = 0;
    public static int sortReversed = 0;

    public TaggedSortItem(long id, String title, String name, int count, long duration) {
        super(id, title, duration);
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return this.count;
    }


    public int compareItems(@NonNull TaggedSortItem taggedSortItem) {
        int i = 0;
        switch (sortKey) {
            case 0:
                // toLowerCase on a null title throws a NullPointerException out of the comparison.
                if (sortReversed != 0) {
                    return taggedSortItem.getTitle().toLowerCase().compareTo(getTitle().toLowerCase());
                }
                return getTitle().toLowerCase().compareTo(taggedSortItem.getTitle().toLowerCase());
            case 2:
                // Only the sign of the difference is kept. For example, counts 7 and 3 give 1 in
                // normal order and -1 when reversed.
                int count = sortReversed == 0 ? getCount() - taggedSortItem.getCount() : taggedSortItem.getCount() - getCount();
                if (count < 0) {
                    i = -1;
                } else if (count > 0) {
                    i = 1;
                }
                return i;
            // Keys other than 0 and 2 treat all items as equal.
            default:
                return 0;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareItems((TaggedSortItem) o);
    }
}
