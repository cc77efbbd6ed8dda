/*
 * Drives the playback service from outside the app's screens. It sends the posted notification's
 * action intents, and it calls the framework MediaSession behind the service's compat session by
 * reflection, standing in for the system's stop and headset-button calls. Each step sends one
 * action and settles the main looper. It then reads the static PlayerState flags and the
 * notification posted anew. Each test first calls startPlaying, so the session field belongs to a
 * running service instance.
 */
package com.dallavan.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.service.PlaybackService;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the playback notification and the media session (headset button). */
public class NotificationTest extends PlaybackTestBase {

    @Test
    public void notificationShowsSongAndItsActionsControlPlayback() throws Exception {
        startPlaying(0);
        Notification notification = notification();
        assertEquals("Alpha", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann Berg", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Slot 1 is the play/pause toggle, so its action flips from pause to play once playback is
        // paused.
        assertEquals(Arrays.asList("action_previous", "action_pause", "action_next"), actions(notification));

        // Sending the PendingIntent runs the same service action a tap would, and settle lets the
        // service post the updated notification.
        notification.actions[1].actionIntent.send();
        settle();
        assertTrue(PlayerState.isPaused);
        assertEquals("action_play", actions(notification()).get(1));

        // The notification is fetched again, because the one read earlier still shows the state
        // before the pause.
        notification().actions[2].actionIntent.send();
        settle();
        assertFalse(PlayerState.isPaused);
        assertEquals("Bravo", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Previous from Bravo, the second row, goes back to Alpha, the first.
        notification().actions[0].actionIntent.send();
        settle();
        assertEquals("Alpha", playingTitle());

        // Stop: the media style's cancel button exists before Android 5 only; the session's stop
        // ends playback and the notification.
        sessionCall("dispatchStop");
        assertTrue(PlayerState.isPaused);
        assertEquals(0, notifications().size());
    }

    @Test
    public void headsetOneTapTogglesTwoOrMoreTapsSkipOnce() throws Exception {
        startPlaying(0);
        headsetTaps(1);
        assertTrue(PlayerState.isPaused);
        headsetTaps(1);
        assertFalse(PlayerState.isPaused);
        assertEquals("Alpha", playingTitle());
        // Two taps move on one song, Alpha to Bravo. Three taps also move on just one song, Bravo
        // to Charlie, and leave playback running.
        headsetTaps(2);
        assertEquals("Bravo", playingTitle());
        headsetTaps(3);
        assertEquals("Charlie", playingTitle());
        assertFalse(PlayerState.isPaused);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification() {
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    private static List<String> actions(Notification notification) {
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            // The intent saved inside each PendingIntent carries the action string the service
            // receives.
            actions.add(shadowOf(action.actionIntent).getSavedIntent().getAction());
        }
        return actions;
    }

    /** Taps the headset button as the system hands it to the active session, then waits 0.6 s. */
    private void headsetTaps(int taps) throws Exception {
        for (int i = 0; i < taps; i++) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                sessionCall("dispatchMediaButton", new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
            }
            // Taps come 50 ms apart. The final 600 ms of clock let the service act on the whole
            // burst before the caller's asserts run.
            advance(50);
        }
        advance(600);
    }

    /** What the system's session binder does (Robolectric's MediaController does not reach the session). */
    private void sessionCall(String name, Intent... intent) throws Exception {
        // The compat session is a private field of the running service. Its framework MediaSession
        // holds the hidden dispatch methods that the system would call.
        Field field = PlaybackService.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        MediaSession session = (MediaSession) ((MediaSessionCompat) field.get(playback())).getMediaSession();
        RemoteUserInfo caller = new RemoteUserInfo("com.android.systemui", 1, 1000);
        // With no intent, the method takes only the caller, as dispatchStop does. With an intent,
        // it takes the caller and the intent, as dispatchMediaButton does.
        if (intent.length == 0) {
            Method method = MediaSession.class.getDeclaredMethod(name, RemoteUserInfo.class);
            method.setAccessible(true);
            method.invoke(session, caller);
        } else {
            Method method = MediaSession.class.getDeclaredMethod(name, RemoteUserInfo.class, Intent.class);
            method.setAccessible(true);
            method.invoke(session, caller, intent[0]);
        }
        // Settling lets the work posted by the call run before the caller checks PlayerState or
        // the notification.
        settle();
    }
}
