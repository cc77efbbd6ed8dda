package com.dallavan.musicplayer.model;

import android.support.annotation.NonNull;

/**
 * Song row with file details; the static sortKey and sortReversed apply to every instance.
 */
public class DetailedSortItem extends BaseSortItem implements Comparable {
    public static int sortKey = 0;
    public static int sortReversed = 0;
    private String artist;
    private String path;
    private long albumId;
    private long length;
    private String album;
    private long artistId;

    /** The base item's duration holds the date added, which sort key 1 orders by. */
    public DetailedSortItem(long id, String title, String album, String artist, String path, long albumId, long artistId, long length, long dateAdded) {
        super(id, title, dateAdded);
        this.artist = artist;
        this.path = path;
        this.albumId = albumId;
        this.album = album;
        this.artistId = artistId;
        this.length = length;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getPath() {
        return this.path;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Key 0 sorts by title, key 1 by date added and key 3 by artist, both text keys ignoring case;
     * other keys, including 2, treat items as equal. A non-zero sortReversed flips each one.
     */
    public int compareItems(@NonNull DetailedSortItem detailedSortItem) {
        int i = 0;
        switch (sortKey) {
            case 0:
                if (sortReversed != 0) {
                    return detailedSortItem.getTitle().toLowerCase().compareTo(getTitle().toLowerCase());
                }
                return getTitle().toLowerCase().compareTo(detailedSortItem.getTitle().toLowerCase());
            case 1:
                try {
                    // Dates are subtracted as longs and only the sign is used, e.g. 1500000000 and
                    // 1600000000 give -1 in normal order.
                    long difference = sortReversed == 0 ? getDuration() - detailedSortItem.getDuration() : detailedSortItem.getDuration() - getDuration();
                    if (difference < 0) {
                        i = -1;
                    } else if (difference > 0) {
                        i = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return i;
            case 3:
                // A null artist on either item throws a NullPointerException out of the comparison.
                return sortReversed == 0 ? getArtist().toLowerCase().compareTo(detailedSortItem.getArtist().toLowerCase()) : detailedSortItem.getArtist().toLowerCase().compareTo(getArtist().toLowerCase());
            default:
                return 0;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareItems((DetailedSortItem) o);
    }

    public String getAlbum() {
        return this.album;
    }

    public long getArtistId() {
        return this.artistId;
    }

    public long getLength() {
        return this.length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
