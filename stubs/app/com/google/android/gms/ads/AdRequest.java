package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest (play-services-ads is not served here).
 * A request carries nothing: the stand-in loader never asks any server.
 */
public final class AdRequest {
    /** The code the stand-in loader reports: the request went through but no ad was there. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
