package com.dallavan.musicplayer.listener;

/**
 * A tap on a row's "more" button, given by its adapter position.
 */
public interface ItemMenuListener {
    /**
     * The list fragments store position as selectedPosition before opening their action dialog.
     */
    void onMoreClick(int position);
}
