package com.dallavan.musicplayer.media;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.rate.DialogCallback;
import com.helper.store.StoreUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.io.File;
import java.util.Locale;

/**
 * App-wide helpers: preferences, theme lookups, time formatting, and the song and app actions
 * started from the menus.
 */
public class AppUtils {
    /**
     * Holds one int per folder path; MediaLibrary.querySongs clears and rewrites it on a full scan.
     */
    private static final String FOLDER_PREFS_NAME = "folder_prefs";

    /**
     * The default preferences, which also hold the sort keys.
     */
    public static SharedPreferences getPreferences(Context context) {
        // The same file holds the sort keys, the theme index and other app settings.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A separate file, so a full scan can clear it without touching the sort or theme keys.
     */
    public static SharedPreferences getFolderPreferences(Context context) {
        return context.getSharedPreferences(FOLDER_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The dialog style of the theme stored under pref_theme_index.
     */
    public static int getDialogTheme(Context context) {
        // The stored index must lie within THEME_DIALOG_STYLES or the lookup throws; with nothing
        // stored it is 0. getBackgroundRes reads THEME_BACKGROUNDS with the same index, so the two
        // arrays must stay in step.
        return ThemeBackgrounds.THEME_DIALOG_STYLES[getPreferences(context).getInt(PrefKeys.KEY_THEME_INDEX, 0)];
    }

    /**
     * The background drawable of the theme stored under pref_theme_index.
     */
    public static int getBackgroundRes(Context context) {
        return ThemeBackgrounds.THEME_BACKGROUNDS[getPreferences(context).getInt(PrefKeys.KEY_THEME_INDEX, 0)];
    }

    /**
     * Hides the soft keyboard of the view that has focus in the given activity.
     */
    public static void hideKeyboard(Context context) {
        // A context that is not an Activity, or no focused view, does nothing.
        View view = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Milliseconds as m:ss, e.g. 185000 gives "3:05".
     */
    public static String formatDuration(long milliseconds) {
        // Partial seconds are dropped, so 185999 also gives "3:05". Minutes never roll into hours:
        // 3725000 gives "62:05".
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The position as a seek bar value from 0 to 100; an unknown (zero or negative) duration gives 0.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // Computed in long before the cast: 90000 of 180000 gives 50.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * A seek bar value from 0 to 100 back to milliseconds of the given duration.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // Widened to long before multiplying, because 100 * 30000000 would overflow an int.
        // Example: 50 of 240000 gives 120000.
        return (int) ((long) progress * totalDuration / 100);
    }

    /**
     * The file's duration in ms, read by preparing it in a MediaPlayer; 0 when it can't be read.
     */
    public static long getDuration(String path) {
        // prepare runs synchronously, so the caller waits while the file is read. The finally
        // block releases the player on every path.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            Logger.error(e.toString());
            return 0;
        } finally {
            mediaPlayer.release();
        }
    }

    /**
     * Sends the file with ACTION_SEND; the content URI comes from the app's FileProvider.
     */
    public static void shareSong(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileUriUtils.getFileUri(context, new File(path)));
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Makes the song's media store entry the default phone ringtone.
     */
    public static void setAsRingtone(Context context, DetailedSortItem song) {
        // Writing the default ringtone needs permission to modify system settings; without it the
        // call throws SecurityException.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
    }

    public static void removeSongRecord(Context context, long songId) {
        // Deletes only the media store row whose _ID matches; this call does not touch the file on
        // disk. The id is passed as a selection argument.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(songId)});
    }

    /**
     * Writes a renamed song's title and file path to its row.
     */
    public static void updateSongMetadata(Context context, DetailedSortItem song) {
        // Only TITLE and DATA are written; every other column keeps its value.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, song.getTitle());
        values.put(MediaStore.Audio.Media.DATA, song.getPath());
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(song.getId())});
    }

    /**
     * Asks before leaving; only OK reaches the callback, with the button index.
     */
    public static void showExitDialog(Activity activity, final DialogCallback callback) {
        new AlertDialog.Builder(activity, getDialogTheme(activity))
                .setMessage(R.string.exit_prompt_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is DialogInterface.BUTTON_POSITIVE here. Cancel has no listener
                        // and only dismisses the dialog.
                        callback.onResult(which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        context.startActivity(intent);
    }

    public static void sendFeedback(Context context, String subject, String email) {
        // ACTION_SENDTO with a mailto URI offers only email apps, with the address already filled
        // in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    public static void rateApp(Context context, String packageName) {
        StoreUtils.openAppPage(context, packageName);
    }
}
