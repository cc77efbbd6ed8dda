package com.dallavan.musicplayer.model;

import android.support.annotation.NonNull;

/**
 * Song row with file details; the static sortKey and sortReversed apply to every instance.
 */
public class DetailedSortItem extends BaseSortItem implements Comparable {
    public static int sortKey = 0;
    public static int sortReversed = 0;
    private String album;
    private String artist;
    private long dateAdded;
    private long lastPlayed;
    private String path;
    private long size;

    public DetailedSortItem(long id, String title, String path, String album, String artist, long dateAdded, long size, long lastPlayed, long duration) {
        super(id, title, duration);
        this.album = album;
        this.artist = artist;
        this.dateAdded = dateAdded;
        this.path = path;
        this.size = size;
        this.lastPlayed = lastPlayed;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getArtist() {
        return this.artist;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Key 0 sorts by title, key 1 by duration and key 3 by album, both text keys ignoring case;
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
                    // Durations are subtracted as longs and only the sign is used, e.g. 180000 and
                    // 240000 give -1 in normal order.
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
                // A null album on either item throws a NullPointerException out of the comparison.
                return sortReversed == 0 ? getAlbum().toLowerCase().compareTo(detailedSortItem.getAlbum().toLowerCase()) : detailedSortItem.getAlbum().toLowerCase().compareTo(getAlbum().toLowerCase());
            default:
                return 0;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareItems((DetailedSortItem) o);
    }

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public long getLastPlayed() {
        return this.lastPlayed;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }
}
