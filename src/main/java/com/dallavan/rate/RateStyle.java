package com.dallavan.rate;

/**
 * The theme the rate dialog is built with; without a style it takes the activity's dialog theme.
 */
public enum RateStyle {
    LIGHT(R.style.Theme_AppCompat_Light_Dialog_Alert),
    DARK(R.style.Theme_AppCompat_Dialog_Alert);

    /**
     * Passed to AlertDialog.Builder as the dialog theme.
     */
    private final int themeResId;

    RateStyle(int themeResId) {
        this.themeResId = themeResId;
    }

    public int getThemeResId() {
        return themeResId;
    }
}
