/*
 * Holds an id, a title and a long duration that the subclasses' compare methods read; only the
 * title can be changed after construction.
 */
package com.dallavan.musicplayer.model;

public class BaseSortItem {
    private long id;
    private String title;
    private long duration;

    public BaseSortItem(long id, String title, long duration) {
        this.id = id;
        this.title = title;
        this.duration = duration;
    }

    public long getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return this.duration;
    }
}
