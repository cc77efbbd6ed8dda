/*
 * Builds, without showing, the rate prompt as an AlertDialog from a RateOptions. It reads the
 * theme, message, optional title and custom view, cancelability and up to three buttons. Each
 * button's click writes to RatePreferences before the options' listener hears the button constant.
 */
package com.dallavan.rate;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.helper.store.StoreUtils;

public class RateDialog {

    /**
     * Rate now opens the app's store page and stops tracking, later stores today as the prompt
     * date, no thanks stops tracking; the listener then hears which button it was.
     */
    public static AlertDialog create(final Activity activity, final RateOptions options) {
        // Theme 0 makes AlertDialog.Builder use the activity's own alert dialog theme.
        int theme = options.getStyle() != null ? options.getStyle().getThemeResId() : 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        builder.setMessage(options.getMessage(activity));
        if (options.isShowTitle()) {
            builder.setTitle(options.getTitle(activity));
        }
        if (options.getTargetView() != null) {
            builder.setView(options.getTargetView());
        }
        builder.setCancelable(options.isCancelable());

        // The positive button is always added; only the neutral and negative ones can be turned
        // off.
        builder.setPositiveButton(options.getPositiveText(activity), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StoreUtils.openAppPage(activity, activity.getPackageName());
                // Tracking is stored as off here, as for the negative button, so only "later"
                // leaves it on.
                RatePreferences.setTrackingEnabled(activity, false);
                notifyListener(options, which);
            }
        });
        if (options.isShowNeutralButton()) {
            builder.setNeutralButton(options.getNeutralText(activity), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the click time in epoch milliseconds; tracking stays on, so the
                    // prompt date is the only value that changes.
                    RatePreferences.setLastPromptDate(activity, System.currentTimeMillis());
                    notifyListener(options, which);
                }
            });
        }
        if (options.isShowNegativeButton()) {
            builder.setNegativeButton(options.getNegativeText(activity), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatePreferences.setTrackingEnabled(activity, false);
                    notifyListener(options, which);
                }
            });
        }
        return builder.create();
    }

    /**
     * A null listener is skipped; AlertDialog still dismisses the dialog after any of these
     * buttons.
     */
    private static void notifyListener(RateOptions options, int which) {
        if (options.getRateListener() != null) {
            options.getRateListener().onButtonClicked(which);
        }
    }
}
