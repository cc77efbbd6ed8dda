package com.ads.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.helper.store.StoreUtils;

/**
 * Stand-in for the ads helper library's (com.ads.core) cross-promotion dialog, the "more apps"
 * dialog (com.crosspromotion.dialog.CrsDialogFragment is the same class). The real one lists the
 * maker's other apps fetched by preload(); here there is nothing to fetch, so the list is empty.
 * With an OnExitListener it doubles as the exit dialog: "Exit" calls onExit(). Its store button
 * opens this app's store page through StoreUtils.
 */
public class CrsDialogFragment extends DialogFragment {
    private OnExitListener onExitListener;

    public interface OnExitListener {
        void onExit();
    }

    /** Would fetch the list of apps to promote; there is none to fetch. */
    public static void preload(Context context) {
    }

    public CrsDialogFragment setOnExitListener(OnExitListener listener) {
        onExitListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("More apps")
                .setItems(new CharSequence[0], null)
                .setNeutralButton("Google Play", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoreUtils.openAppPage(getActivity(), getActivity().getPackageName());
                    }
                });
        if (onExitListener != null) {
            builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onExitListener.onExit();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }
}
