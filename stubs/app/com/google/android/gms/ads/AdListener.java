package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener. Every callback does nothing unless
 * overridden.
 */
public abstract class AdListener {
    /**
     * Only this callback is here; the SDK's AdListener also has onAdLoaded and others.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
