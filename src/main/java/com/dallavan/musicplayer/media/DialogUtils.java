/*
 * Builds themed AlertDialogs for the sleep timer, for one line of text input and for confirmation.
 * Each one returns early on a null Context and uses the DialogAnimation window animation. The
 * timer dialog reads and writes its state in shared preferences: the enabled flag, the countdown
 * in minutes and the start time. Toggling its switch saves that state and then calls
 * PlaybackCommands.startSleepTimer. The seek bar and the plus and minus buttons only change the
 * chosen minutes. The text and confirm dialogs report back through InputCallback and
 * ConfirmCallback.
 */
package com.dallavan.musicplayer.media;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.musicplayer.playback.PlaybackCommands;
import com.dallavan.musicplayer.view.MySwitch;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

public class DialogUtils {

    /**
     * Receives the trimmed, non-empty text when OK is pressed in showEditDialog.
     */
    public interface InputCallback{
        void onTextConfirmed(String value);
    }

    /**
     * Runs when OK is pressed; Cancel or dismissing the dialog calls nothing.
     */
    public interface ConfirmCallback{
        void onConfirmed();
    }



    /*
    Show dialog timer
     */
    public static void showTimerDialog(final Context context){
        if(context == null){
            return;
        }
        // Timer state is held in three preferences. KEY_ENABLE_TIMER is a boolean,
        // KEY_TIME_COUNTDOWN holds minutes, and KEY_START_TIME holds epoch milliseconds and is 0
        // when the timer is off.
        final SharedPreferences prefs= AppUtils.getPreferences(context);
        boolean isEnableTimer= prefs.getBoolean(PrefKeys.KEY_ENABLE_TIMER, false);
        int timeCountdown= prefs.getInt(PrefKeys.KEY_TIME_COUNTDOWN, 0);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_timer_content, null);
        final AppCompatSeekBar seekBar = dialogView.findViewById(R.id.seek_bar_timer);
        // The seek bar covers 0 to MAX_TIMER_MINUTES, which is 180. It starts at 5 unless a
        // running timer replaces that value below.
        seekBar.setMax(ThemeBackgrounds.MAX_TIMER_MINUTES);
        seekBar.setProgress(5);
        final TextView timerText=  dialogView.findViewById(R.id.text_timer);
        final MySwitch enableSwitch= dialogView.findViewById(R.id.btn_enable_timer);
        if(isEnableTimer){
            enableSwitch.setChecked(true);
            seekBar.setEnabled(false);

            long startTime= prefs.getLong(PrefKeys.KEY_START_TIME, 0);
            if(startTime > 0) {
                // Remaining minutes are the saved countdown minus the whole minutes elapsed since
                // the start. For example, 30 saved minutes started 750000 ms ago gives 30 - 12 =
                // 18, because integer division drops the half minute.
                timeCountdown= timeCountdown - (int)(System.currentTimeMillis() - startTime)/60000;
            }

            // When the time has run out, the seek bar keeps its default of 5 and is unlocked
            // again, while the switch stays checked.
            if(timeCountdown > 0){
                seekBar.setProgress(timeCountdown);
                timerText.setText(context.getString(R.string.text_time_minute) + " "+timeCountdown+" "+context.getString(R.string.minutes));
            }else{
                timerText.setText(context.getString(R.string.text_time_minute) + " 5 "+context.getString(R.string.minutes));
                seekBar.setEnabled(true);
            }
        }else {
            timerText.setText(context.getString(R.string.text_time_minute) + " 5 "+context.getString(R.string.minutes));
            seekBar.setEnabled(true);
        }

        //disable switch enable timer if progress= 0
        if(seekBar.getProgress() > 0){
            enableSwitch.setEnabled(true);
        }else{
            enableSwitch.setEnabled(false);
        }

        // Checking the switch saves the current minutes with now as the start time; unchecking
        // clears all three values. While the switch is checked, the seek bar is locked. apply()
        // updates the in-memory preferences immediately, so startSleepTimer runs after the new
        // state is in place.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seekBar.setEnabled(!isChecked);
                int progress= seekBar.getProgress();
                SharedPreferences.Editor editor= prefs.edit();
                if(isChecked) {
                    editor.putBoolean(PrefKeys.KEY_ENABLE_TIMER, true);
                    editor.putInt(PrefKeys.KEY_TIME_COUNTDOWN, progress);
                    editor.putLong(PrefKeys.KEY_START_TIME, System.currentTimeMillis());
                    editor.apply();

                    ToastUtils.showToast(context, context.getString(R.string.msg_set_timer_success) + " " + progress + " "+context.getString(R.string.minutes), Toast.LENGTH_SHORT);
                }else {
                    editor.putBoolean(PrefKeys.KEY_ENABLE_TIMER, false);
                    editor.putLong(PrefKeys.KEY_START_TIME, 0);
                    editor.putInt(PrefKeys.KEY_TIME_COUNTDOWN, 0);
                    editor.apply();

                    ToastUtils.showToastRes(context, R.string.msg_cancel_timer, Toast.LENGTH_SHORT);
                }
                PlaybackCommands.startSleepTimer(context);
            }
        });

        // fromUser is ignored, so setProgress calls from the buttons also land here. At 0 the
        // switch is disabled, so a zero-minute timer cannot be started, and the label shows
        // msg_set_timer instead of a count.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress > 0){
                    enableSwitch.setEnabled(true);
                    timerText.setText(context.getString(R.string.text_time_minute) + " " + progress + " "+context.getString(R.string.minutes));
                }else {
                    enableSwitch.setEnabled(false);
                    timerText.setText(R.string.msg_set_timer);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Does nothing while the timer runs or at the upper bound. At 180, pressing plus leaves
        // the value at 180.
        dialogView.findViewById(R.id.btn_add_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress= seekBar.getProgress();
                if(!enableSwitch.isChecked() && progress < ThemeBackgrounds.MAX_TIMER_MINUTES) {
                    seekBar.setProgress(++progress);
                    timerText.setText(context.getString(R.string.text_time_minute) + " " + progress + " "+context.getString(R.string.minutes));
                }
            }
        });

        // Does nothing while the timer runs or at 0. At 1, pressing minus moves to 0, and
        // onProgressChanged then disables the switch.
        dialogView.findViewById(R.id.btn_remove_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress= seekBar.getProgress();
                if(!enableSwitch.isChecked() && progress > 0) {
                    seekBar.setProgress(--progress);
                    timerText.setText(context.getString(R.string.text_time_minute) + " " + progress + " "+context.getString(R.string.minutes));
                }
            }
        });

        // Only a Back button is added: the switch has already saved every change, so closing the
        // dialog needs no action.
        Dialog dialog= new AlertDialog.Builder(context, AppUtils.getDialogTheme(context))
                .setView(dialogView)
                .setNegativeButton(context.getString(R.string.dialog_btn_back), null)
                .create();
        if(dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }


    public static void showEditDialog(final Context context, String title, String content, final String errorMessage, final InputCallback callback){
        if(context == null){
            return;
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_content, null);
        final AppCompatEditText editText= dialogView.findViewById(R.id.edit_text);
        // Existing text is selected, so the first keystroke replaces it.
        if(!TextUtils.isEmpty(content)) {
            editText.setText(content);
            editText.selectAll();
        }
        TextView dialogTitle= dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(title);

        // Because the dialog is not cancelable, the back key and outside touches do not close it;
        // only OK or Cancel does.
        Dialog dialog= new AlertDialog.Builder(context, AppUtils.getDialogTheme(context))
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is trimmed, so text made only of spaces counts as empty. Empty
                        // input shows errorMessage and skips the callback, and the dialog still
                        // closes.
                        String name= editText.getText().toString().trim();
                        if("".equals(name)){
                            ToastUtils.showToast(context, errorMessage, Toast.LENGTH_SHORT);
                        }else {
                            if(callback != null) {
                                callback.onTextConfirmed(name);
                            }
                        }
                        AppUtils.hideKeyboard(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if(dialog.getWindow() != null) {
            // SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard as soon as the dialog
            // has focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * Has only an OK button. The dialog stays cancelable, so back or an outside touch closes it
     * without calling the callback.
     */
    public static void showConfirmDialog(Context context, String title, String message, final ConfirmCallback callback){
        if(context == null){
            return;
        }
        Dialog dialog= new AlertDialog.Builder(context, AppUtils.getDialogTheme(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null) {
                            callback.onConfirmed();
                        }
                    }
                })
                .create();

        if(dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();
    }

    /**
     * Works like showConfirmDialog, with an added Cancel button that only closes the dialog.
     */
    public static void showConfirmCancelDialog(Context context, String title, String message, final ConfirmCallback callback){
        if(context == null){
            return;
        }
        Dialog dialog= new AlertDialog.Builder(context, AppUtils.getDialogTheme(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null) {
                            callback.onConfirmed();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        if(dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();
    }
}
