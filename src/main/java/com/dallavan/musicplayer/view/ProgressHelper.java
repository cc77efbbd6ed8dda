package com.dallavan.musicplayer.view;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper {

    /**
     * A spinner dialog with the message, not cancelable and not yet shown.
     */
    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back does not close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
