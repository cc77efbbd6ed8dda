package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's video controller, under the obfuscated name the code
 * uses (ads.h): a(h.a_2) sets the video callbacks, and h.a_2.a() is called when an ad's video
 * ends. No ad, so no video ever plays.
 */
public final class h {
    private a_2 callbacks;

    public void a(a_2 callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class a_2 {
        public void a() {
        }
    }
}
