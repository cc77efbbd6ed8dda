/*
 * Shows per-song actions, forwards the tapped button to a SongActionListener and then closes.
 * newInstance and newInstanceForActivity put the title and flags in the arguments, and onCreate
 * reads them back. onCreateDialog then hides buttons by those flags: inQueue hides play next and
 * add to queue, and inActivity hides rename and delete.
 */
package com.dallavan.musicplayer.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dallavan.musicplayer.media.AppUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

public class SongActionDialog extends DialogFragment implements View.OnClickListener {
    public interface SongActionListener {
        void onPlayNext();

        void onAddToQueue();

        void onAddToPlaylist();

        void onSetAsRingtone();

        void onSend();

        void onDetails();

        void onRename();

        void onDelete();

        void onCut();
    }

    private static final String ARG_SONG_IN_QUEUE = "song_in_queue";
    private static final String ARG_SONG_IN_ACTIVITY = "song_in_activity";

    private SongActionListener listener;
    private boolean inQueue;
    /**
     * Stays false for dialogs made with newInstance, which never stores ARG_SONG_IN_ACTIVITY,
     * because getBoolean then returns its default of false. Rename and delete therefore stay
     * visible.
     */
    private boolean inActivity;
    private String title;

    public static SongActionDialog newInstance(String title, boolean inQueue, SongActionListener listener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean(ARG_SONG_IN_QUEUE, inQueue);

        SongActionDialog f = new SongActionDialog();
        f.setArguments(args);
        // The listener is not saved in the arguments; a dialog recreated without it closes itself
        // in onCreate.
        f.listener = listener;

        return f;
    }

    /**
     * Like newInstance, but also stores inActivity; passing true hides rename and delete.
     */
    public static SongActionDialog newInstanceForActivity(String title, boolean inQueue, boolean inActivity, SongActionListener listener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean(ARG_SONG_IN_QUEUE, inQueue);
        args.putBoolean(ARG_SONG_IN_ACTIVITY, inActivity);

        SongActionDialog f = new SongActionDialog();
        f.setArguments(args);
        f.listener = listener;

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title, inQueue and inActivity are read here, before onCreateDialog uses the flags.
        title = getArguments().getString("title");
        inQueue = getArguments().getBoolean(ARG_SONG_IN_QUEUE);
        inActivity = getArguments().getBoolean(ARG_SONG_IN_ACTIVITY);
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_song_action, null);
        // Hiding happens before click listeners are set; GONE buttons still get a listener but
        // cannot be tapped.
        if (inQueue) {
            v.findViewById(R.id.btn_play_next).setVisibility(View.GONE);
            v.findViewById(R.id.btn_add_to_queue).setVisibility(View.GONE);
        }

        if (inActivity) {
            v.findViewById(R.id.btn_rename).setVisibility(View.GONE);
            v.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        // Every button, visible or not, routes to onClick on this dialog, which dispatches on the
        // view id.
        v.findViewById(R.id.btn_play_next).setOnClickListener(this);
        v.findViewById(R.id.btn_add_to_queue).setOnClickListener(this);
        v.findViewById(R.id.btn_add_to_playlist).setOnClickListener(this);
        v.findViewById(R.id.btn_set_as_ringtone).setOnClickListener(this);
        v.findViewById(R.id.btn_send).setOnClickListener(this);
        v.findViewById(R.id.btn_details).setOnClickListener(this);
        v.findViewById(R.id.btn_rename).setOnClickListener(this);
        v.findViewById(R.id.btn_delete).setOnClickListener(this);
        v.findViewById(R.id.btn_cut).setOnClickListener(this);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AppUtils.getDialogTheme(getContext()));
        // Cancel has no handler, so it only closes the dialog without calling the listener.
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.setView(v);

        return alertDialogBuilder.create();
    }

    /**
     * Each id maps to one listener method, and an unknown id calls nothing. Any click, matched or
     * not and with or without a listener, ends in dismiss, so the dialog closes after at most one
     * action.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            switch (view.getId()) {
                case R.id.btn_add_to_playlist:
                    listener.onAddToPlaylist();
                    break;
                case R.id.btn_set_as_ringtone:
                    listener.onSetAsRingtone();
                    break;
                case R.id.btn_send:
                    listener.onSend();
                    break;
                case R.id.btn_details:
                    listener.onDetails();
                    break;
                case R.id.btn_rename:
                    listener.onRename();
                    break;
                case R.id.btn_delete:
                    listener.onDelete();
                    break;
                case R.id.btn_cut:
                    listener.onCut();
                    break;
                case R.id.btn_play_next:
                    listener.onPlayNext();
                    break;
                case R.id.btn_add_to_queue:
                    listener.onAddToQueue();
                    break;
            }
        }

        dismiss();
    }
}
