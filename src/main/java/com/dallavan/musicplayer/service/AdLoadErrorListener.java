package com.dallavan.musicplayer.service;

import com.google.android.gms.ads.a_2;

/**
 * Ad-load listener whose error callback is empty.
 */
class AdLoadErrorListener extends a_2 {
    final LockService service;

    AdLoadErrorListener(LockService mainActivity) {

        service = mainActivity;

    }

    /**
     * Load failures are ignored, and the holder keeps its previous content.
     */
    @Override
    public void a(int errorCode) {
    }

}
