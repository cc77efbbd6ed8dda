package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's VideoController: setVideoLifecycleCallbacks sets the
 * callbacks, whose onVideoEnd() is called when an ad's video ends. No ad, so no video ever plays.
 */
public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The SDK's callbacks also include onVideoPlay, onVideoPause and others.
     */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
