package com.dallavan.musicplayer.playback;

import android.content.Context;
import android.content.Intent;

import com.dallavan.musicplayer.media.PrefKeys;
import com.dallavan.musicplayer.media.ThemeBackgrounds;
import com.dallavan.musicplayer.service.PlaybackService;

/**
 * Commands sent to PlaybackService as the intent actions its handleIntent switches on.
 */
public class PlaybackCommands {

    /**
     * Plays PlayerState's current song; a paused one resumes where it stopped.
     */
    public static void play(Context context) {
        // startService starts the service if it is not running and hands it the intent. The action
        // string alone selects the command.
        context.startService(new Intent(context, PlaybackService.class).setAction(ThemeBackgrounds.ACTION_PLAY));
    }

    public static void pause(Context context) {
        context.startService(new Intent(context, PlaybackService.class).setAction(ThemeBackgrounds.ACTION_PAUSE));
    }

    public static void next(Context context) {
        context.startService(new Intent(context, PlaybackService.class).setAction(ThemeBackgrounds.ACTION_NEXT));
    }

    public static void previous(Context context) {
        context.startService(new Intent(context, PlaybackService.class).setAction(ThemeBackgrounds.ACTION_PREVIOUS));
    }

    /**
     * Plays a random song of the queue, saved as the list with the given id.
     */
    public static void playShuffle(Context context, long listId) {
        Intent intent = new Intent(context, PlaybackService.class).setAction(ThemeBackgrounds.ACTION_PLAY_SHUFFLE);
        // The list id goes with the intent; PlayerState's queue is not passed.
        intent.putExtra(PrefKeys.KEY_SONG_LIST_ID, listId);
        context.startService(intent);
    }

    /**
     * Same as playShuffle, for a folder's songs; the service also keeps the folder path.
     */
    public static void playShuffleInFolder(Context context, long listId, String path) {
        Intent intent = new Intent(context, PlaybackService.class).setAction(ThemeBackgrounds.ACTION_PLAY_SHUFFLE);
        intent.putExtra(PrefKeys.KEY_SONG_LIST_ID, listId);
        // The path extra is the only difference from playShuffle's intent.
        intent.putExtra(PrefKeys.KEY_PATH_FOLDER, path);
        context.startService(intent);
    }

    /**
     * The service reads the countdown (pref_time_countdown, minutes) itself; 0 cancels the timer.
     */
    public static void startSleepTimer(Context context) {
        // Carries no extras, so pref_time_countdown must be written before this call.
        context.startService(new Intent(context, PlaybackService.class).setAction(ThemeBackgrounds.ACTION_TIME_COUNTDOWN));
    }
}
