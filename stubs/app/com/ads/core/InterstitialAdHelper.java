package com.ads.core;

import android.app.Activity;

/**
 * Stand-in for the ads helper library's (com.ads.core) interstitial helper. No ad SDK here, so
 * load() never gets an ad and show() has nothing to show.
 */
public class InterstitialAdHelper {
    private String adUnitId;
    private boolean testMode;

    private InterstitialAdHelper() {
    }

    public static InterstitialAdHelper with(Activity activity) {
        return new InterstitialAdHelper();
    }

    public InterstitialAdHelper setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public InterstitialAdHelper setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    /** Would request an interstitial for adUnitId; no ad ever comes. */
    public void load() {
    }

    /** Would show the loaded interstitial; none is ever loaded. */
    public void show() {
    }
}
