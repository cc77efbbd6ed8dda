/*
 * Shows the settings screen and keeps each control in step with the preferences from
 * AppUtils.getPreferences. onCreate loads those preferences and the song-count entries.
 * onViewCreated then wires every row to onClick and fills the language summary, history size and
 * lock-screen switch from stored values. A click either opens a dialog that writes a preference
 * and refreshes its summary, hands off to a helper for rating, feedback, sharing or the store
 * page, or toggles the lock screen. On Android M and later, turning the lock screen on may first
 * need the draw-over-other-apps permission, so that toggle can finish in onActivityResult when the
 * system settings screen returns.
 */
package com.dallavan.musicplayer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.Logger;
import com.dallavan.musicplayer.media.ToastUtils;
import com.dallavan.musicplayer.service.LockService;
import com.ads.core.CrsDialogFragment;
import com.helper.store.StoreUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Mirrors "pref_enable_lock_screen". The row's click handler reads its checked state as the
     * current value and sets it to the new one, so the switch and the preference must be changed
     * together.
     */
    private SwitchCompat lockScreenSwitch;
    private TextView numOfSongView;
    private TextView languageSummaryView;
    private SharedPreferences prefs;
    /**
     * Labels from R.array.entries_num_of_songs, in the same order as the dialog positions. Each
     * entry must parse as an int, because the chosen label is stored through Integer.parseInt.
     */
    private String[] numOfSongEntries;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so the return
     * from the overlay permission screen can be told apart; any other code goes to super.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 1234;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are loaded here, before any view exists, so every later method can rely on prefs
        // and numOfSongEntries being set.
        prefs = AppUtils.getPreferences(getActivity());
        numOfSongEntries = getResources().getStringArray(R.array.entries_num_of_songs);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because the update methods below write into the views it looks
        // up; in the other order they would hit null fields.
        bindViews(view);
        updateLanguageSummary();
        updateNumOfSongSummary();
        initLockScreenSwitch(view);
    }

    private void bindViews(View view) {
        languageSummaryView = view.findViewById(R.id.language_summary);
        numOfSongView = view.findViewById(R.id.num_of_song);
        view.findViewById(R.id.change_theme).setOnClickListener(this);
        view.findViewById(R.id.language).setOnClickListener(this);
        view.findViewById(R.id.num_of_song_history).setOnClickListener(this);
        view.findViewById(R.id.rate_us).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.more_app).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.enable_lock_screen).setOnClickListener(this);
        view.findViewById(R.id.buy_pro).setOnClickListener(this);
    }

    /**
     * Falls back to the device's default language when none is stored. For example, a stored "de"
     * shows that language's name as rendered in the default locale. Any exception is printed and
     * leaves the summary unchanged.
     */
    private void updateLanguageSummary() {
        try {
            String storedLanguage = prefs.getString("pref_language", null);
            if (storedLanguage == null) {
                storedLanguage = Locale.getDefault().getLanguage();
            }

            Locale locale = new Locale(storedLanguage);

            languageSummaryView.setText(locale.getDisplayLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateNumOfSongSummary() {
        // 50 is shown when nothing is stored. showNumOfSongDialog later matches this text against
        // the entries to pick the checked item.
        int numOfSong = prefs.getInt("pref_num_of_song_history", 50);
        numOfSongView.setText(String.valueOf(numOfSong));
    }

    private void initLockScreenSwitch(View view) {
        // While "pref_cancel_enable_lock_screen" is set, the lock screen preference is forced off
        // before the switch reads it, so the switch always starts unchecked in that state.
        if (prefs.getBoolean("pref_cancel_enable_lock_screen", false)) {
            prefs.edit().putBoolean("pref_enable_lock_screen", false).apply();
        }
        lockScreenSwitch = view.findViewById(R.id.switch_enable_lock_screen);
        lockScreenSwitch.setChecked(prefs.getBoolean("pref_enable_lock_screen", false));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_theme:
                ((MainActivity) getActivity()).showInterstitialAd();
                // The theme screen is added on top of content_layout rather than replacing it, and
                // goes on the back stack, so Back returns to these settings.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit,
                                R.anim.slide_right_enter, R.anim.slide_right_exit)
                        .add(R.id.content_layout, new ChangeThemeFragment())
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.language:
                showLanguageDialog();
                break;
            case R.id.num_of_song_history:
                showNumOfSongDialog();
                break;
            case R.id.rate_us:
                AppUtils.rateApp(getActivity(), getActivity().getPackageName());
                break;
            case R.id.feedback:
                AppUtils.sendFeedback(getActivity(),
                        getString(R.string.app_name),
                        "support@musicapp.example");
                break;
            case R.id.more_app:
                new CrsDialogFragment().show(getFragmentManager(), "CrsDialogFragment");
                break;
            case R.id.share:
                AppUtils.shareApp(getActivity(), getActivity().getPackageName());
                break;
            case R.id.enable_lock_screen:
                // In the blocked state the click only shows a message; the switch and the
                // preference stay as they are.
                if (prefs.getBoolean("pref_cancel_enable_lock_screen", false)) {
                    ToastUtils.showToast(getContext(), getString(R.string.msg_cannot_enable_lock_screen), Toast.LENGTH_SHORT);
                } else {
                    // The row does not toggle the switch by itself. enable is the opposite of the
                    // switch's current state, and this code sets the new state.
                    boolean enable = !lockScreenSwitch.isChecked();
                    // The overlay permission is checked only when enabling on M or later;
                    // disabling, and any older version, go straight to the plain toggle below.
                    if (enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(getActivity())) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getActivity().getPackageName()));
                            // The switch and the preference are left unchanged here;
                            // onActivityResult completes the toggle if the permission has been
                            // granted.
                            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
                        } else {
                            lockScreenSwitch.setChecked(enable);
                            // The preference is written before the service is started or stopped,
                            // so both reflect the same value.
                            prefs.edit().putBoolean("pref_enable_lock_screen", enable).apply();
                            if (enable) {
                                getActivity().startService(new Intent(getActivity(), LockService.class));
                            } else {
                                getActivity().stopService(new Intent(getActivity(), LockService.class));
                            }
                        }
                    } else {
                        lockScreenSwitch.setChecked(enable);
                        prefs.edit().putBoolean("pref_enable_lock_screen", enable).apply();
                        if (enable) {
                            getActivity().startService(new Intent(getActivity(), LockService.class));
                        } else {
                            getActivity().stopService(new Intent(getActivity(), LockService.class));
                        }
                    }
                }
                break;
            case R.id.buy_pro:
                StoreUtils.openAppPage(getActivity(), "com.example.musicplayer");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION){
            Logger.log("xxxxxxxxx", resultCode+"");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    // The switch has not changed since the request, so flipping it again gives the
                    // value the user asked for, for example off to on.
                    boolean enable = !lockScreenSwitch.isChecked();
                    lockScreenSwitch.setChecked(enable);
                    prefs.edit().putBoolean("pref_enable_lock_screen", enable).apply();
                    if (enable) {
                        getActivity().startService(new Intent(getActivity(), LockService.class));
                    } else {
                        getActivity().stopService(new Intent(getActivity(), LockService.class));
                    }
                } else {
                    // When the permission is denied, only a message is shown and the switch keeps
                    // its unchecked state.
                    Toast.makeText(getActivity(), getResources().getString(R.string.draw_other_app_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showNumOfSongDialog() {
        // The current value is read from the summary view, which holds the stored number. If no
        // entry matches that text, for example when 50 is not in the array, item 0 is checked.
        String currentValue = numOfSongView.getText().toString();
        int posAsChecked = 0;
        for (int i = 0; i < numOfSongEntries.length; i++) {
            if (numOfSongEntries[i].equalsIgnoreCase(currentValue)) {
                posAsChecked = i;
                break;
            }
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AppUtils.getDialogTheme(getContext()))
                .setSingleChoiceItems(R.array.entries_num_of_songs, posAsChecked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        numOfSongView.setText(numOfSongEntries[which]);
                        // The label is stored as an int, so a label that is not a plain number
                        // would throw NumberFormatException here.
                        prefs.edit().putInt("pref_num_of_song_history", Integer.parseInt(numOfSongEntries[which])).apply();
                        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_layout);
                        if (fragment instanceof MainFragment) {
                            // The history page of MainFragment is reloaded only when it is a
                            // SongListFragment, so the new history size takes effect at once.
                            Fragment historyFragment = ((MainFragment) fragment).getFragmentAt(MainFragment.MainPagerAdapter.PAGE_HISTORY);
                            if (historyFragment != null && historyFragment instanceof SongListFragment) {
                                ((SongListFragment) historyFragment).loadSongs();
                            }
                        }
                        // The dialog closes only after the preference is stored and the history
                        // list has had its chance to reload.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // getWindow can return null, so the animation style is set only when a window exists, and
        // before show.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        alertDialog.show();
    }

    private void showLanguageDialog() {
        try {
            String storedLanguage = prefs.getString("pref_language", null);
            if (storedLanguage == null) {
                storedLanguage = Locale.getDefault().getLanguage();
            }

            // Codes come from R.array.entries_list_language, and each is turned into its display
            // name for the list, so positions in languageNames and languageCodes match.
            final String[] languageCodes = getResources().getStringArray(R.array.entries_list_language);
            final String[] languageNames = new String[languageCodes.length];
            int posAsChecked = 0;
            for (int i = 0; i < languageCodes.length; i++) {
                Locale locale = new Locale(languageCodes[i]);
                languageNames[i] = locale.getDisplayLanguage();

                // There is no break, so the last matching code wins; if none match, position 0
                // stays checked.
                if (storedLanguage.equalsIgnoreCase(languageCodes[i])) {
                    posAsChecked = i;
                }
            }

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AppUtils.getDialogTheme(getContext()))
                    .setSingleChoiceItems(languageNames, posAsChecked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The code is stored, not the display name. The summary changes at
                            // once, but the toast tells the user a restart is needed for the
                            // language itself to change.
                            prefs.edit().putString("pref_language", languageCodes[which]).apply();
                            languageSummaryView.setText(languageNames[which]);
                            ToastUtils.showToastRes(getActivity(), R.string.restart_to_apply_change, Toast.LENGTH_SHORT);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
            alertDialog.show();
        } catch (Exception e) {
            // Any exception here is printed and no dialog is shown.
            e.printStackTrace();
        }
    }
}
