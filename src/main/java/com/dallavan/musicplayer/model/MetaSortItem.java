package com.dallavan.musicplayer.model;

import android.support.annotation.NonNull;

/**
 * Standalone folder row with title, path, parent path and song count; the static sort settings
 * are shared by all instances.
 */
public class MetaSortItem implements Comparable {
    public static int sortKey = 0;
    public static int sortReversed = 0;
    private long id;
    private String title;
    private String path;
    private String parentPath;
    private int songCount;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParentPath() {
        return this.parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public int getSongCount() {
        return this.songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Key 0 sorts by title ignoring case, key 2 by song count, and any other key leaves items
     * equal. A non-zero sortReversed flips the order. A null title throws when titles are
     * compared.
     */
    public int compareItems(@NonNull MetaSortItem metaSortItem) {
        int i = 0;
        switch (sortKey) {
            case 0:
                if (sortReversed != 0) {
                    return metaSortItem.getTitle().toLowerCase().compareTo(getTitle().toLowerCase());
                }
                return getTitle().toLowerCase().compareTo(metaSortItem.getTitle().toLowerCase());
            case 2:
                // Only the sign of the difference is kept, e.g. song counts 4 and 9 give -1 in
                // normal order and 1 when reversed.
                int difference = sortReversed == 0 ? getSongCount() - metaSortItem.getSongCount() : metaSortItem.getSongCount() - getSongCount();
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
        return compareItems((MetaSortItem) o);
    }
}
