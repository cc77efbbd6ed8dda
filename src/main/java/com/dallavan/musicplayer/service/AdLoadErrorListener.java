/*
 * Ad listener that keeps a LockService reference; its onAdFailedToLoad override has an empty body,
 * so a failed load triggers no action.
 */
package com.dallavan.musicplayer.service;

import com.google.android.gms.ads.AdListener;

class AdLoadErrorListener extends AdListener {
    final LockService service;

    AdLoadErrorListener(LockService service) {

        this.service = service;

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

}
