package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad size, under the obfuscated name the code uses
 * (ads.d). Its constant c is the smart banner: full width (-1), height chosen by the screen (-2).
 */
public final class d {
    public static final d c = new d(-1, -2);

    private final int width;
    private final int height;

    private d(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
