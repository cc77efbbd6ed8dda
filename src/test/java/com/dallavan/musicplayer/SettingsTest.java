/*
 * Tests for the Settings tab's rows, driven through the running main activity. openSettings must
 * run first in each test. It starts the activity, shows the Settings fragment and returns the
 * app's preferences; click and text look up views inside that fragment. Each test clicks a row,
 * then checks what followed: the stored preference, the started intent, the toast, the dialog or
 * the service.
 */
package com.dallavan.musicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.fragment.ChangeThemeFragment;
import com.dallavan.musicplayer.fragment.MainFragment;
import com.dallavan.musicplayer.fragment.SettingsFragment;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.service.LockService;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the Settings tab's rows. */
public class SettingsTest extends AppTestBase {
    /**
     * Set by openSettings; null until a test calls it.
     */
    private MainActivity activity;
    private SettingsFragment settings;

    /**
     * Index 7 is the last of the eight tabs, Settings in StartTest's title list. The returned
     * preferences let a test check what each row stored.
     */
    private SharedPreferences openSettings() {
        activity = startMain();
        settings = (SettingsFragment) showTab(7);
        return AppUtils.getPreferences(app);
    }

    /**
     * settle() runs after the click, so the caller's assertions see the row's result.
     */
    private void click(int id) {
        settings.getView().findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) settings.getView().findViewById(id)).getText().toString();
    }

    /**
     * A theme cell counts as chosen when its check mark is visible. The position needs a bound
     * view holder, or findViewHolderForAdapterPosition returns null and this throws.
     */
    private static boolean checked(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_check)
                .getVisibility() == View.VISIBLE;
    }

    @Test
    public void themeChosenInTheGridAppliesOnDoneToBackgroundAndDialogs() {
        SharedPreferences preferences = openSettings();
        click(R.id.change_theme);
        ChangeThemeFragment themes = (ChangeThemeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_layout);
        RecyclerView grid = list(themes);
        // Nine themes, and the first cell is marked before the user picks anything.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertTrue(checked(grid, 0));
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The grid is read again so the checks see its state after the click at position 4.
        grid = list(themes);
        assertTrue(checked(grid, 4));
        assertFalse(checked(grid, 0));

        ((Toolbar) themes.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        settle();
        // The choice is stored only when the Done action runs; the test then expects the main
        // fragment to be back in the content layout.
        assertEquals(4, preferences.getInt("pref_theme_index", 0));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof MainFragment);
        // Theme index 4 maps to the bg_theme_4 drawable on the root layout.
        assertEquals(R.drawable.bg_theme_4,
                shadowOf(activity.findViewById(R.id.root_layout).getBackground()).getCreatedFromResId());

        // The stored index also picks the dialogs' style (AlertDialogStyle4's accent).
        click(R.id.language);
        // The colour accent is resolved in the theme of the language dialog that just opened, so
        // this checks that the stored index styles dialogs too.
        TypedValue accent = new TypedValue();
        ShadowDialog.getLatestDialog().getContext().getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        assertEquals(0xFF90CAF9, accent.data);
    }

    @Test
    public void languageAndHistorySizeDialogsStoreAndShowTheChoice() {
        SharedPreferences preferences = openSettings();
        click(R.id.language);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("fr", preferences.getString("pref_language", null));
        assertEquals(new Locale("fr").getDisplayLanguage(), text(R.id.language_summary));
        assertEquals(app.getString(R.string.restart_to_apply_change), ShadowToast.getTextOfLatestToast());

        // Before any choice the history size row shows 50; tapping list position 4 stores 100 and
        // updates the summary.
        assertEquals("50", text(R.id.num_of_song));
        click(R.id.num_of_song_history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        assertEquals(100, preferences.getInt("pref_num_of_song_history", 0));
        assertEquals("100", text(R.id.num_of_song));
    }

    @Test
    public void lockScreenSwitchWaitsForOverlayPermissionThenStartsAndStopsTheService() {
        SharedPreferences preferences = openSettings();
        SwitchCompat lock = settings.getView().findViewById(R.id.switch_enable_lock_screen);
        // Overlays are denied before the first click, so turning the switch on must first ask for
        // overlay permission for this package.
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.enable_lock_screen);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
        // A cancelled result, with overlays still denied, leaves the switch off and shows the
        // denial toast.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.draw_other_app_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isChecked());

        click(R.id.enable_lock_screen);
        // Permission is granted only after the request has started, so the app must check it again
        // when the result arrives.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        settle();
        assertTrue(lock.isChecked());
        assertTrue(preferences.getBoolean("pref_enable_lock_screen", false));
        assertTrue(services.isRunning(LockService.class));

        // Turning it off asks for nothing. The default of true in the next check means a missing
        // key fails, so false must really be stored.
        click(R.id.enable_lock_screen);
        assertFalse(lock.isChecked());
        assertFalse(preferences.getBoolean("pref_enable_lock_screen", true));
        assertFalse(services.isRunning(LockService.class));
    }

    @Test
    public void rateFeedbackShareBuyProAndMoreAppsOpenTheirPages() {
        openSettings();
        // Store pages are opened through the market scheme with the package id appended.
        String store = "market://details?id=";
        click(R.id.rate_us);
        assertEquals(store + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        click(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
        click(R.id.buy_pro);
        // Buy Pro opens a fixed package id, not the app's own.
        assertEquals(store + "com.example.musicplayer", shadowOf(activity).getNextStartedActivity().getDataString());

        click(R.id.more_app);
        // More apps shows a dialog fragment under the tag "CrsDialogFragment", looked up in the
        // settings fragment's fragment manager.
        Dialog moreApps = ((DialogFragment) settings.getFragmentManager().findFragmentByTag("CrsDialogFragment")).getDialog();
        assertTrue(moreApps.isShowing());
    }
}
