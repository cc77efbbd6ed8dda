package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize. SMART_BANNER is full width (-1), with its
 * height chosen by the screen (-2).
 */
public final class AdSize {
    /**
     * There is no getWidth or getHeight here, unlike the SDK's AdSize.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
