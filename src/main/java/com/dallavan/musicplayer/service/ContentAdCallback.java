/*
 * Takes a loaded native content ad and shows it in the LockService lock screen overlay. It builds
 * the ad layout with the service's inflater and fills it with populateContentAd.
 */
package com.dallavan.musicplayer.service;

import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

class ContentAdCallback implements NativeContentAd.OnContentAdLoadedListener {
    final LockService service;

    ContentAdCallback(LockService service) {
        this.service = service;


    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        // An ad that arrives after the overlay was detached, when lockScreenView is null, is
        // dropped.
        if (service.lockScreenView != null) {
            FrameLayout frameLayout = service.lockScreenView.findViewById(R.id.native_ad_holder);
            NativeContentAdView adView = (NativeContentAdView)
                    service.layoutInflater.inflate(R.layout.ad_content, null);
            service.populateContentAd(nativeContentAd, adView);
            // Clearing the holder first keeps only the newest ad in the holder.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        }
    }
}
