/*
 * Lets the user pick an existing playlist, or type a new name, for adding a song, and reports the
 * choice through PlaylistChooserListener. The song id travels in the arguments, but the listener
 * is only a field set by newInstance. After the dialog is recreated, choices are therefore dropped
 * and it just closes. Typed names are matched, ignoring case, against the playlists loaded when
 * the dialog was built.
 */
package com.dallavan.musicplayer.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallavan.musicplayer.adapter.PlaylistAdapter;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.model.IndexedSortItem;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.DialogUtils;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.List;

public class PlaylistChooserDialog extends DialogFragment {
    /**
     * Restored from the "song_id" argument in onCreate, so it survives recreation, unlike
     * listener.
     */
    private long songId;
    private List<IndexedSortItem> playlists;
    private PlaylistChooserListener listener;

    public interface PlaylistChooserListener {
        void onPlaylistNameChosen(String name, long songId);

        void onExistingPlaylistChosen(long id, String name, long songId);
    }

    public static PlaylistChooserDialog newInstance(long songId, PlaylistChooserListener listener) {
        Bundle args = new Bundle();
        args.putLong("song_id", songId);
        PlaylistChooserDialog f = new PlaylistChooserDialog();
        f.setArguments(args);
        f.listener = listener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songId = getArguments().getLong("song_id");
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
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_playlist, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        playlists = MediaLibrary.getPlaylists(getActivity());
        PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), playlists, PlaylistAdapter.VIEW_TYPE_TITLE_ONLY, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    listener.onPlaylistNameChosen(playlists.get(position).getTitle(), songId);
                }
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.create_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name dialog is shown first and this chooser is dismissed right after. The
                // typed name arrives later through the callback, which still uses this instance's
                // playlists and listener.
                AppUtils.hideKeyboard(getActivity());
                DialogUtils.showEditDialog(getActivity(), getString(R.string.create_new), null,
                        getString(R.string.msg_playlist_name_empty), new DialogUtils.InputCallback() {
                            @Override
                            public void onTextConfirmed(String name) {
                                addSongToNewPlaylist(name);
                            }
                        });

                dismiss();
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AppUtils.getDialogTheme(getContext()));
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.setView(view);

        return alertDialogBuilder.create();
    }

    /**
     * Compares the typed name with each loaded title, ignoring case, and the first match wins.
     * Typing "rock" when "Rock" exists calls onExistingPlaylistChosen with that playlist's id and
     * the typed "rock". Only when nothing matches is the name sent to onPlaylistNameChosen as new.
     */
    private void addSongToNewPlaylist(String name) {
        for (IndexedSortItem playlist : playlists) {
            if (name.equalsIgnoreCase(playlist.getTitle())) {
                if (listener != null) {
                    listener.onExistingPlaylistChosen(playlist.getId(), name, songId);
                }
                return;
            }
        }

        if (listener != null) {
            listener.onPlaylistNameChosen(name, songId);
        }
    }
}
