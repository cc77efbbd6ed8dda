package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeContentAd (the code's obfuscated formats.e:
 * b/d/f/g/c/e are getHeadline/getBody/getCallToAction/getAdvertiser/getImages/getLogo, and
 * e.a_2.a(e) is OnContentAdLoadedListener.onContentAdLoaded). The stand-in loader never makes one.
 */
public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getLogo();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
