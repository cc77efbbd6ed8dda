/*
 * Takes a loaded native app-install ad and shows it in the LockService lock screen overlay. It
 * builds the ad layout with the service's inflater and fills it with populateAppInstallAd.
 */
package com.dallavan.musicplayer.service;

import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

class AppInstallAdCallback implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    final LockService service;

    AppInstallAdCallback(LockService service) {
        this.service = service;
    }

    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        // An ad that arrives after the overlay was detached, when lockScreenView is null, is
        // dropped.
        if (service.lockScreenView != null) {
            FrameLayout frameLayout =
                    service.lockScreenView.findViewById(R.id.native_ad_holder);
            NativeAppInstallAdView adView = (NativeAppInstallAdView)
                    service.layoutInflater.inflate(R.layout.ad_app_install, null);
            service.populateAppInstallAd(nativeAppInstallAd, adView);
            // Clearing the holder first keeps only the newest ad, so repeated loads never stack
            // views.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        }
    }
}
