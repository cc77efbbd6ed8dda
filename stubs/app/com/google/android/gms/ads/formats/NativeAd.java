package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAd (the code's obfuscated formats.a_2; its
 * Image is a_2.b, whose a() is getDrawable()). The stand-in loader never makes one.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
