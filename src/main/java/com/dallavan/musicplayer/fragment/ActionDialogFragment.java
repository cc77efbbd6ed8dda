/*
 * Shows a chooser of actions for one song, album or playlist and forwards the tapped action to an
 * ActionListener. Shuffle, play next and add to queue are offered for every type, while the type
 * chosen in onCreate decides in onCreateDialog which of change album art, rename and delete are
 * wired or hidden. Every wired button calls exactly one listener method and then dismisses the
 * dialog, and the cancel button just closes it. A dialog that has no listener closes itself in
 * onCreate.
 */
package com.dallavan.musicplayer.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.dallavan.musicplayer.media.AppUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

public class ActionDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final int TYPE_SONG = 0;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_PLAYLIST = 2;
    /**
     * Argument key under which newInstance(int, ActionListener) stores the type and onCreate reads
     * it back.
     */
    private static final String ARG_TYPE = "isPlaylist";
    private ActionListener listener;
    /**
     * Kept when no arguments bundle is set, which is the case for newInstance(ActionListener).
     */
    private int type = TYPE_SONG;

    /**
     * Without arguments the type stays TYPE_SONG. The listener is a plain field and is not saved,
     * so a dialog recreated without it closes itself in onCreate.
     */
    public static ActionDialogFragment newInstance(ActionListener listener) {
        ActionDialogFragment dialogFragment = new ActionDialogFragment();
        dialogFragment.listener = listener;
        return dialogFragment;
    }

    /**
     * The type goes into the arguments bundle, which the fragment manager keeps across recreation,
     * unlike the listener field.
     */
    public static ActionDialogFragment newInstance(int type, ActionListener listener) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        ActionDialogFragment dialogFragment = new ActionDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.listener = listener;
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0, which is TYPE_SONG, if the bundle lacks the key.
            type = getArguments().getInt(ARG_TYPE);
        }
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateDialog, so the dialog exists here; the style only
        // sets the animations for the window entering and leaving.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_choose_action, null);

        view.findViewById(R.id.btn_shuffle).setOnClickListener(this);
        view.findViewById(R.id.btn_play_next).setOnClickListener(this);
        view.findViewById(R.id.btn_add_to_queue).setOnClickListener(this);

        // TYPE_ALBUM shows only change album art, TYPE_PLAYLIST shows rename and delete, and
        // TYPE_SONG or any other value hides all three, so for a song only the three common
        // buttons remain.
        if (type == TYPE_PLAYLIST) {
            view.findViewById(R.id.btn_change_album_art).setVisibility(View.GONE);
            view.findViewById(R.id.btn_rename).setOnClickListener(this);
            view.findViewById(R.id.btn_delete).setOnClickListener(this);
        } else if (type == TYPE_ALBUM) {
            view.findViewById(R.id.btn_change_album_art).setOnClickListener(this);
            view.findViewById(R.id.btn_rename).setVisibility(View.GONE);
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btn_change_album_art).setVisibility(View.GONE);
            view.findViewById(R.id.btn_rename).setVisibility(View.GONE);
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppUtils.getDialogTheme(getContext()));
        // A null click listener is enough, because AlertDialog closes itself when one of its
        // buttons is pressed.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // With no listener, a tap does nothing and the dialog stays open; otherwise dismiss runs
        // after the switch, even for an id not listed.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.btn_shuffle:
                    listener.shuffle();
                    break;
                case R.id.btn_play_next:
                    listener.playNext();
                    break;
                case R.id.btn_add_to_queue:
                    listener.addToQueue();
                    break;
                case R.id.btn_change_album_art:
                    listener.changeAlbumArt();
                    break;
                case R.id.btn_rename:
                    listener.rename();
                    break;
                case R.id.btn_delete:
                    listener.delete();
                    break;
            }
            dismiss();
        }
    }

    /**
     * BaseListFragment implements this. It runs shuffle, playNext and addToQueue as background
     * tasks and leaves the other three empty for subclasses.
     */
    public interface ActionListener {
        void shuffle();

        void playNext();

        void addToQueue();

        void changeAlbumArt();

        void rename();

        void delete();
    }
}
