package com.ads.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the ads helper library's (com.ads.core) banner helper. The real one puts an ad
 * banner in the given container; with no ad SDK here no banner ever loads, so load() collapses
 * the empty container as an unfilled banner does.
 */
public class BannerAdHelper {
    private final FrameLayout container;
    private AdSize adSize;
    private String adUnitId;

    public BannerAdHelper(Context context, FrameLayout container) {
        this.container = container;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load() {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
