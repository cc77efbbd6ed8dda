package com.dallavan.musicplayer;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.robolectric.shadows.ShadowDialog;

/** Taps through lists, menus and dialogs of the started app. */
public abstract class MenuTestBase extends PlayerTestBase {

    /**
     * Steps after the click so that work the listener posts, such as opening a dialog, has run
     * before the next lookup.
     */
    protected void click(View view) {
        view.performClick();
        step();
    }

    /**
     * The row must already be laid out. Otherwise there is no view holder and this throws.
     */
    protected static View row(Fragment fragment, int position) {
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view in the latest dialog. */
    protected static <T extends View> T inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Opens the song menu of a row and presses one of its buttons. */
    protected void songMenu(Fragment fragment, int position, int button) {
        // The second click goes to the dialog the first one opened, because inDialog only looks at
        // the latest dialog.
        click(row(fragment, position).findViewById(R.id.more_action));
        click(inDialog(button));
    }

    /** Types into the latest edit dialog and presses OK. */
    protected void type(String text) {
        ((EditText) inDialog(R.id.edit_text)).setText(text);
        ok();
    }

    /**
     * The latest dialog must be an AlertDialog, or the cast fails.
     */
    protected void ok() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
    }
}
