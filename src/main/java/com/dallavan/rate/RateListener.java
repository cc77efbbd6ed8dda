package com.dallavan.rate;

/**
 * Told which button of the rate dialog was chosen: DialogInterface.BUTTON_POSITIVE (rate now),
 * BUTTON_NEUTRAL (later) or BUTTON_NEGATIVE (no thanks).
 */
public interface RateListener {
    /**
     * Called after the dialog has written the choice to RatePreferences.
     */
    void onButtonClicked(int which);
}
