/*
 * Shows a Toast from a plain string or a string resource, replacing the default background with
 * bg_toast before showing it.
 */
package com.dallavan.musicplayer.media;

import android.content.Context;
import android.widget.Toast;

import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

public class ToastUtils {

    public static void showToast(Context context, String message, int toastTime){
        Toast toast= Toast.makeText(context, message, toastTime);
        toast.getView().setBackgroundResource(R.drawable.bg_toast);
        toast.show();
    }

    /**
     * Same as showToast, but the message is a string resource id.
     */
    public static void showToastRes(Context context, int messageResId, int toastTime){
        Toast toast= Toast.makeText(context, messageResId, toastTime);
        toast.getView().setBackgroundResource(R.drawable.bg_toast);
        toast.show();
    }
}
