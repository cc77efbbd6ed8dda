package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (the code's obfuscated ads.a_2, whose a(int)
 * is onAdFailedToLoad). Every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
