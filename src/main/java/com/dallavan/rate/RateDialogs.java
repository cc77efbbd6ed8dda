/*
 * Static helpers for the rating library. One shows an upgrade dialog when enough days have passed
 * since a stored prompt date. The other tests whether a package is installed.
 */
package com.dallavan.rate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

public class RateDialogs {
    /**
     * Does nothing for a null activity or when fewer than days have elapsed since the stored
     * buy-pro prompt date. Example: with days 3 and a prompt date two days ago, 2 days of
     * milliseconds is below 3 days of milliseconds, so no dialog is shown.
     */
    public static void showBuyProDialog(final Activity activity, final String packageId, int days) {
        if (activity != null) {
            long sinceDateInMs = RatePreferences.getBuyProPromptDate(activity);

            if (RateManager.isDaysElapsed(sinceDateInMs, days)) {
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                // A null parent means the root layout parameters in the layout file are not
                // applied; the dialog supplies its own container.
                View view = layoutInflater.inflate(R.layout.lib_rate_dialog_buy_pro, null);

                new AlertDialog.Builder(activity, R.style.LibRateAlertDialogBuyProStyle)
                        .setView(view)
                        .setPositiveButton(R.string.lib_rate_buy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent buyIntent = StoreIntents.createBuyProIntent(activity, packageId);
                                activity.startActivity(buyIntent);
                            }
                        })
                        .setNegativeButton(R.string.lib_rate_dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The "no" button records the dismissal in RatePreferences; the
                                // "buy" button writes nothing.
                                RatePreferences.markBuyProDismissed(activity);
                            }
                        })
                        .create().show();
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
