/*
 * The setters only store the views, with none of the SDK's ad registration.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAppInstallAdView: the layout root of an
 * app-install ad, which remembers the view registered for each asset and the ad shown in it.
 * Usable in XML layouts.
 */
public class NativeAppInstallAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View priceView;
    private View starRatingView;
    private View storeView;
    private MediaView mediaView;
    private NativeAppInstallAd nativeAd;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    /**
     * Only keeps the reference; the SDK's view registers the ad here to track its clicks and
     * impressions.
     */
    public void setNativeAd(NativeAppInstallAd ad) {
        nativeAd = ad;
    }
}
