package com.dallavan.musicplayer.listener;

/**
 * A tap on a list row, given by its adapter position.
 */
public interface OnItemClickListener {
    /**
     * The list fragments use position as an index into their item list to open that item.
     */
    void onItemClick(int position);
}
