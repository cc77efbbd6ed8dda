package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAd. The stand-in loader never makes one.
 */
public abstract class NativeAd {

    public abstract static class Image {
        /**
         * The SDK's Image also has getUri and getScale.
         */
        public abstract Drawable getDrawable();
    }
}
