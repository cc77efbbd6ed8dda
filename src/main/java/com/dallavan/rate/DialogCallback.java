package com.dallavan.rate;

/**
 * Told the index of the dialog button that was chosen.
 */
public interface DialogCallback {
    /**
     * What each index means is set by the dialog that reports it.
     */
    void onResult(int index);
}
