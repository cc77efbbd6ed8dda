package com.dallavan.musicplayer.model;

import android.support.annotation.NonNull;

/**
 * Standalone track row with title, artist, album and track number; the static sort settings are
 * shared by all instances.
 */
public class MetaSortItem implements Comparable {
    public static int sortKey = 0;
    public static int sortReversed = 0;
    private long id;
    private String title;
    private String artist;
    private String album;
    private int track;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getTrack() {
        return this.track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Key 0 sorts by title ignoring case, key 2 by track number, and any other key leaves items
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
                // Only the sign of the difference is kept, e.g. tracks 4 and 9 give -1 in normal
                // order and 1 when reversed.
                int track = sortReversed == 0 ? getTrack() - metaSortItem.getTrack() : metaSortItem.getTrack() - getTrack();
                if (track < 0) {
                    i = -1;
                } else if (track > 0) {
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
