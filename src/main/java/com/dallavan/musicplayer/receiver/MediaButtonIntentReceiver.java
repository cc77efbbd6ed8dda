/*
 * Receives media-button broadcasts and maps each key to a PlaybackService command through
 * PlaybackCommands. Other actions and missing key events are dropped. Play/pause and the headset
 * hook toggle, choosing the command from the shared PlayerState.isPaused flag.
 */
package com.dallavan.musicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.playback.PlaybackCommands;

/**
 * Turns media button key presses into playback commands. The headset multi-tap handling lives in
 * the service's media session; here each press acts once, on key down.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only media-button broadcasts carry a key event; anything else is ignored.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The toggle reads PlayerState.isPaused: when paused it sends play, which resumes,
                // and otherwise it sends pause.
                if (PlayerState.isPaused) {
                    PlaybackCommands.play(context);
                } else {
                    PlaybackCommands.pause(context);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                PlaybackCommands.play(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                PlaybackCommands.pause(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlaybackCommands.next(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlaybackCommands.previous(context);
                break;
            // Other keys, such as stop or fast-forward, do nothing.
            default:
                break;
        }
    }
}
