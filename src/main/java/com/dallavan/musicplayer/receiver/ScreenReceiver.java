package com.dallavan.musicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.service.LockService;

/**
 * Opens the lock screen overlay when the screen goes off, if the lock screen is enabled in the
 * settings.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Only the screen-off action with the lock screen setting on starts LockService. Other actions
     * are ignored, and an unset preference counts as off.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                && AppUtils.getPreferences(context).getBoolean("pref_enable_lock_screen", false)) {
            Intent lockServiceIntent = new Intent(context, LockService.class);
            lockServiceIntent.setAction(LockService.ACTION_OPEN_LOCK_SCREEN);
            // LockService receives ACTION_OPEN_LOCK_SCREEN and decides what to show.
            context.startService(lockServiceIntent);
        }
    }
}
