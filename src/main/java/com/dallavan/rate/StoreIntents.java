package com.dallavan.rate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoreIntents {

    /**
     * The intent that opens the store page of the pro app; the caller starts it.
     */
    public static Intent createBuyProIntent(Context context, String packageId) {
        // Starting it throws ActivityNotFoundException when no app handles market: links.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
    }
}
