/*
 * Tests the song row menu on the Songs tab against real files under the music folder and the
 * MediaStore audio table. songMenu opens a row's menu and taps one button; type and ok answer the
 * dialog that follows. The fixture's four songs, Alpha, Bravo, Charlie and Delta, map to
 * alpha.mp3, bravo.mp3, charlie.mp3 and more/delta.mp3. The id and count helpers query the
 * provider, so each action is checked on disk, in the list, in the media store and, where it
 * applies, in the shared PlayerState queue.
 */
package com.dallavan.musicplayer;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.fragment.ActionDialogFragment;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.ringdroid.RingdroidEditActivity;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the song menu's details, rename, delete, send, ringtone and cut. */
public class SongMenuTest extends MenuTestBase {

    @Test
    public void detailsSendRingtoneCutRenameAndDelete() {
        MainActivity activity = startMain();
        step();
        Fragment songs = showTab(0);
        File alpha = new File(music, "alpha.mp3");

        songMenu(songs, 0, R.id.btn_details);
        TextView message = inDialog(android.R.id.message);
        // The details dialog lists artist, album and full path as three lines.
        assertEquals("Artists: Ann Berg\nAlbums: First Album\nPath: " + alpha.getPath(), message.getText().toString());

        songMenu(songs, 0, R.id.btn_send);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The file is shared through the app's content provider authority, not as a file path.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dallavan.musicplayer.provider", stream.getAuthority());

        songMenu(songs, 1, R.id.btn_set_as_ringtone);
        // The ringtone must be set to Bravo's MediaStore content URI, built from its row id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id("Bravo")),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        songMenu(songs, 0, R.id.btn_cut);
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, cut.getAction());
        // Cut hands the file path to the ringtone editor in the "file_name" extra.
        assertEquals(alpha.getPath(), cut.getStringExtra("file_name"));

        songMenu(songs, 2, R.id.btn_rename);
        type("Chuck");
        File chuck = new File(music, "Chuck.mp3");
        assertTrue(chuck.exists());
        assertFalse(new File(music, "charlie.mp3").exists());
        assertEquals("Chuck", texts(row(songs, 2)).get(0));
        // Binding DATA to the new path checks that the one media row got both the new title and
        // the renamed path.
        assertEquals(1, count(MediaStore.Audio.Media.TITLE + "='Chuck' AND " + MediaStore.Audio.Media.DATA + "=?", chuck.getPath()));

        songMenu(songs, 3, R.id.btn_delete);
        ok();
        assertFalse(new File(music, "more/delta.mp3").exists());
        assertEquals(0, count(MediaStore.Audio.Media.TITLE + "=?", "Delta"));
        // Four rows become three once Delta, stored in a subfolder, is deleted.
        assertEquals(3, list(songs).getAdapter().getItemCount());
        assertEquals("Song deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameAndDeleteRefuseWhatTheyCannotDo() {
        startMain();
        step();
        Fragment songs = showTab(0);
        songMenu(songs, 0, R.id.btn_rename);
        // "bravo" plus the .mp3 extension is bravo.mp3, which already exists, so the rename is
        // refused and neither the file nor the row changes.
        type("bravo");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(music, "alpha.mp3").exists());
        assertEquals("Alpha", texts(row(songs, 0)).get(0));

        // The file went away behind the app's back: rename fails, delete fails but drops the record.
        assertTrue(new File(music, "charlie.mp3").delete());
        songMenu(songs, 2, R.id.btn_rename);
        type("Chuck");
        assertEquals("The file could not be renamed", ShadowToast.getTextOfLatestToast());
        songMenu(songs, 2, R.id.btn_delete);
        ok();
        assertEquals("The song could not be deleted", ShadowToast.getTextOfLatestToast());
        // The failed delete still drops Charlie's media row.
        assertEquals(0, count(MediaStore.Audio.Media.TITLE + "=?", "Charlie"));

        // Clicking row 1 starts Bravo. Deleting it is then refused before any confirm dialog stays
        // on screen, and its file remains.
        click(row(songs, 1));
        songMenu(songs, 1, R.id.btn_delete);
        assertEquals("The song that is playing cannot be deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(music, "bravo.mp3").exists());
    }

    @Test
    public void renameAndDeleteKeepTheQueueInStep() {
        startMain();
        step();
        Fragment songs = showTab(0);
        click(row(songs, 2));
        // Playing Charlie puts the queue's current index at 2.
        assertEquals(2, PlayerState.currentIndex);

        songMenu(songs, 3, R.id.btn_rename);
        type("Dora");
        assertEquals("Dora", PlayerState.playlist.get(3).getTitle());
        // The renamed file stays in its folder, and the queue entry takes the new title and path.
        assertEquals(new File(music, "more/Dora.mp3").getPath(), PlayerState.playlist.get(3).getPath());

        songMenu(songs, 0, R.id.btn_delete);
        ok();
        // Deleting row 0, which lies before the current song, shrinks the queue from 4 to 3 and
        // shifts the current index from 2 to 1, so it still points at Charlie.
        assertEquals(3, PlayerState.playlist.size());
        assertEquals(1, PlayerState.currentIndex);
        assertEquals("Charlie", PlayerState.playlist.get(PlayerState.currentIndex).getTitle());
        for (int index : PlayerState.shuffleOrder) {
            // Each shuffle index must fall inside the new queue size of 3; the order is the
            // failure message.
            assertTrue(PlayerState.shuffleOrder.toString(), index < 3);
        }
    }

    @Test
    public void renameInAFilteredListKeepsTheOtherSongs() {
        startMain();
        step();
        Fragment songs = showTab(0);
        EditText search = songs.getView().findViewById(R.id.edit_search);
        // Position 1 in this filtered list is Charlie, so the rename below must change Charlie and
        // leave the hidden songs in place.
        search.setText("ha"); // Alpha, Charlie
        songMenu(songs, 1, R.id.btn_rename);
        type("Chuck");
        search.setText("");
        assertEquals(Arrays.asList("Alpha", "Bravo", "Chuck", "Delta"), titles(songs));
    }

    @Test
    public void menusOpenWhenTheActivityIsRecreatedCloseThemselves() {
        startMain();
        step();
        click(row(showTab(0), 0).findViewById(R.id.more_action));
        recreate();
        // The Songs tab's menu, tagged "ChooseSongActionDialog", must not come back after
        // recreation.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ChooseSongActionDialog"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Tab 1's row menu is an ActionDialogFragment, and no fragment of that type may survive
        // recreation.
        click(row(showTab(1), 0).findViewById(R.id.more_action));
        recreate();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof ActionDialogFragment);
        }
    }

    @Test
    public void ringtoneWithoutWriteSettingsAsksForIt() {
        MainActivity activity = startMain();
        step();
        Fragment songs = showTab(0);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The write-settings app-op is set to errored, so set as ringtone must first show a
        // "Permission needed" dialog.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        songMenu(songs, 1, R.id.btn_set_as_ringtone);
        assertEquals("Permission needed", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
        ok();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Cancelled while still errored: the denial toast shows and no ringtone is set.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        step();
        assertEquals("Permission to modify system settings was denied", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Granted in the settings page: back in the app the song becomes the ringtone.
        songMenu(songs, 1, R.id.btn_set_as_ringtone);
        ok();
        // The permission is allowed before the result returns, and that result is still
        // RESULT_CANCELED. The app must therefore check the permission itself rather than the
        // result code.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        step();
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id("Bravo")),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    /** The activity torn down and made anew from its saved state, as Android does on rotation. */
    private void recreate() {
        // Pause, stop, save and destroy follow the activity lifecycle order. The saved bundle then
        // feeds setup, and controller is replaced so later controller.get() calls reach the new
        // activity.
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        step();
    }

    /**
     * Returns the _ID of the first media row with this title; a matching row must exist.
     * try-with-resources closes the cursor.
     */
    private long id(String title) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + "=?", new String[]{title}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * Counts the media rows matching a selection with exactly one bound argument.
     */
    private int count(String selection, String arg) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection, new String[]{arg}, null)) {
            return cursor.getCount();
        }
    }
}
