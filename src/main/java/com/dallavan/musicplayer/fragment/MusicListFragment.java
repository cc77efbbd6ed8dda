/*
 * Lists the shared playlist in a RecyclerView and turns row taps and per-row menu choices into
 * playback, delete, rename, share, ringtone, cut and add-to-playlist actions. The list shown is
 * the PlayerState.playlist object itself, so edits made through PlayerState appear once the
 * adapter is notified. Opening a row's menu records selectedPosition before SongActionDialog is
 * shown, and the dialog callbacks that act on a song read the song at that index. playSongAt
 * records the old and new playing rows, and refreshPlayingItem later redraws only those two rows.
 * The playlist chooser reports back through onExistingPlaylistChosen and onPlaylistNameChosen.
 */
package com.dallavan.musicplayer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.adapter.SongAdapter;
import com.dallavan.musicplayer.listener.ItemMenuListener;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.DialogUtils;
import com.dallavan.musicplayer.media.Logger;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.media.ToastUtils;
import com.dallavan.musicplayer.playback.PlaybackCommands;
import com.dallavan.ringdroid.RingdroidEditActivity;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.io.File;
import java.util.List;

public class MusicListFragment extends Fragment implements PlaylistChooserDialog.PlaylistChooserListener,
        SongActionDialog.SongActionListener {
    /**
     * Request code for the system write-settings screen; onActivityResult matches it and retries
     * setting the ringtone once permission is granted.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1122;
    private SongAdapter adapter;
    private List<DetailedSortItem> songs;
    /**
     * Row whose menu was opened last, set in onMoreClick and read by the dialog callbacks and by
     * onActivityResult; it stays 0 until a menu is opened.
     */
    private int selectedPosition = 0;
    /**
     * Both start at -1, meaning no row is recorded; playSongAt fills them and refreshPlayingItem
     * consumes them.
     */
    private int previousPlayingPosition = -1, newPlayingPosition = -1;

    public static MusicListFragment newInstance() {
        return new MusicListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_musics_trans, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // songs refers to the same list object as PlayerState.playlist, so removals and
        // replacements made through PlayerState are what the adapter draws.
        songs = PlayerState.playlist;
        adapter = new SongAdapter(getContext(), songs, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playSongAt(position);
            }
        });
        adapter.setMoreListener(new ItemMenuListener() {
            @Override
            public void onMoreClick(int position) {
                // Ignores positions outside the current list, so selectedPosition always points at
                // an existing row when the dialog opens.
                if (position < 0 || position >= songs.size()) {
                    return;
                }
                selectedPosition = position;
                final String title = songs.get(position).getTitle();
                SongActionDialog dialog = SongActionDialog.newInstance(title, true, MusicListFragment.this);
                dialog.show(getActivity().getSupportFragmentManager(), "ChooseSongActionDialog");
            }
        });
        RecyclerView rvSongs = view.findViewById(R.id.rv_list_songs);
        rvSongs.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSongs.setAdapter(adapter);
    }

    /**
     * The song that is playing, matched by id, cannot be deleted; any other song is deleted only
     * after the user confirms.
     */
    private void showDeleteDialog(final DetailedSortItem song) {
        if (PlayerState.songId == song.getId()) {
            ToastUtils.showToastRes(getActivity(), R.string.msg_delete_playing_song, Toast.LENGTH_SHORT);
        } else {
            DialogUtils.showConfirmDialog(getActivity(),
                    getString(R.string.delete),
                    getString(R.string.msg_confirm_delete_song),
                    new DialogUtils.ConfirmCallback() {

                        @Override
                        public void onConfirmed() {
                            deleteSong(song);
                        }
                    });
        }
    }

    /**
     * Removes the media record only when the file was deleted or was already missing; if delete()
     * returns false nothing else changes and no message is shown.
     */
    private void deleteSong(DetailedSortItem song) {
        File f = new File(song.getPath());
        if (f.exists()) {
            if (f.delete()) {
                AppUtils.removeSongRecord(getActivity(), song.getId());
                for (int i = 0; i < PlayerState.playlist.size(); i++) {
                    if (song.getId() == PlayerState.playlist.get(i).getId()) {
                        // Drops the highest index, playlist.size() - 1, from the play order; this
                        // runs before the song is removed, so the order keeps one entry for each
                        // remaining index.
                        PlayerState.shuffleOrder.remove((Integer) (PlayerState.playlist.size() - 1));
                        PlayerState.playlist.remove(song);
                        // Keeps the same song current. For example, with currentIndex 5, deleting
                        // the row at index 2 moves the current song to index 4, so currentIndex
                        // becomes 4.
                        if (i < PlayerState.currentIndex) {
                            PlayerState.currentIndex--;
                        }
                        break;
                    }
                }
                ((MainActivity) getActivity()).updatePlayerFragment();
                // Because songs shares the list with PlayerState.playlist, the removed row is
                // already gone from the adapter's data and only needs a redraw.
                adapter.notifyDataSetChanged();
                ToastUtils.showToastRes(getActivity(), R.string.msg_delete_song_success, Toast.LENGTH_LONG);
            }
        } else {
            AppUtils.removeSongRecord(getActivity(), song.getId());
            ToastUtils.showToastRes(getActivity(), R.string.msg_delete_song_failed, Toast.LENGTH_LONG);
        }
    }

    private void renameSong(final DetailedSortItem song) {
        DialogUtils.showEditDialog(getActivity(),
                getString(R.string.rename),
                song.getTitle(),
                getString(R.string.msg_song_title_empty),
                new DialogUtils.InputCallback() {
                    @Override
                    public void onTextConfirmed(String newName) {
                        String currentPath = song.getPath();
                        // Builds the new path from the old folder and extension. For example,
                        // "/music/a.mp3" renamed to "b" becomes "/music/b.mp3". The path must
                        // contain both "." and "/", because lastIndexOf returns -1 otherwise and
                        // substring throws.
                        String ext = currentPath.substring(currentPath.lastIndexOf("."));
                        String newPath = currentPath.substring(0, currentPath.lastIndexOf("/")) + "/" + newName + ext;
                        final File from = new File(currentPath);
                        final File to = new File(newPath);
                        // An existing target file is never overwritten; the user only gets a
                        // message.
                        if (to.exists()) {
                            ToastUtils.showToast(getContext(), getString(R.string.msg_file_name_exist), Toast.LENGTH_SHORT);
                        } else if (from.renameTo(to)) {
                            song.setTitle(newName);
                            song.setPath(newPath);
                            // Redraws the row at selectedPosition, which is the row whose menu
                            // started the rename.
                            adapter.notifyItemChanged(selectedPosition);
                            AppUtils.updateSongMetadata(getActivity(), song);
                            for (int i = 0; i < PlayerState.playlist.size(); i++) {
                                if (song.getId() == PlayerState.playlist.get(i).getId()) {
                                    PlayerState.playlist.set(i, song);
                                    break;
                                }
                            }
                            ((MainActivity) getActivity()).updateDetailFragment();
                            ToastUtils.showToastRes(getActivity(), R.string.msg_rename_success, Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.showToastRes(getActivity(), R.string.msg_rename_failed, Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Redraws every row; it does nothing before onViewCreated has built the adapter.
     */
    public void notifySongsChanged() {
        if (adapter != null) {
            Logger.log("xxxx  notifySongChanged");
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshPlayingItem() {
        if (adapter != null) {
            // previousPlayingPosition is 0 or more only after playSongAt found the old playing
            // row, so just the two changed rows are redrawn; -1 means no row is known and the
            // whole list is redrawn.
            if (previousPlayingPosition >= 0) {
                Logger.log("xxxx  notifySongChanged2 aaaaaaa");
                adapter.notifyItemChanged(previousPlayingPosition);
                adapter.notifyItemChanged(newPlayingPosition);
                // Reset so that a later call without a new tap in playSongAt falls back to a full
                // redraw.
                previousPlayingPosition = -1;
            } else {
                Logger.log("xxxx  notifySongChanged2");
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Finds the first row whose id matches the playing song and hands its index to the adapter; if
     * none matches, nothing happens.
     */
    public void scrollToPlayingSong() {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId() == PlayerState.songId) {
                adapter.refreshPlaying(i);
                break;
            }
        }
    }

    private void playSongAt(int position) {
        if (!PlayerState.playlist.isEmpty() && (position < 0 || position > PlayerState.playlist.size())) {
            return;
        }
        //if playing id diffrent with selected id, its mean selected press new song
        if (songs.get(position).getId() != PlayerState.songId) {
            // Finds the row that was playing before the tap. For example, if row 3 was playing and
            // row 7 is tapped, previousPlayingPosition becomes 3 and newPlayingPosition becomes 7.
            // If no row matches, it stays -1 and refreshPlayingItem redraws the whole list.
            int i = 0;
            for (DetailedSortItem song : songs) {
                if (PlayerState.songId == song.getId()) {
                    previousPlayingPosition = i;
                    break;
                }
                i++;
            }
            // refreshPlayingItem redraws the new row alongside the previous one.
            newPlayingPosition = position;
            // PlayerState is fully updated before PlaybackCommands.play is called, since play is
            // given only the activity.
            PlayerState.isPaused = false;
            PlayerState.currentIndex = position;
            PlayerState.songId = songs.get(position).getId();
            PlaybackCommands.play(getActivity());
        } else {
            // Tapping the song that is already current only resumes it when paused; if it is
            // playing, nothing happens.
            if (PlayerState.isPaused) {
                PlaybackCommands.play(getActivity());
            }
        }
    }


    @Override
    public void onPlayNext() {

    }

    @Override
    public void onAddToQueue() {

    }

    @Override
    public void onAddToPlaylist() {
        // The chosen song's id is passed along and comes back with the playlist choice in
        // onExistingPlaylistChosen or onPlaylistNameChosen.
        PlaylistChooserDialog dialog = PlaylistChooserDialog.newInstance(
                songs.get(selectedPosition).getId(),
                this);
        dialog.show(getActivity().getSupportFragmentManager(), "ChoosePlaylistDialog");
    }

    @Override
    public void onSetAsRingtone() {
        // From API 23 on, changing the ringtone needs the write-settings permission, which the
        // user must grant on the system settings screen; on older versions the ringtone is set
        // directly.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings.System.canWrite(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setTitle(R.string.dialog_need_permission_title);
            builder.setMessage(R.string.dialog_need_write_setting_permission_msg);
            builder.setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The result comes back to onActivityResult under REQUEST_WRITE_SETTINGS.
                    startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } else {
            AppUtils.setAsRingtone(getActivity(), songs.get(selectedPosition));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Permission is checked again with canWrite instead of resultCode. selectedPosition is
        // bounds-checked because the list may have changed while the settings screen was open.
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getActivity())) {
                        if (selectedPosition >= 0 && selectedPosition < songs.size()) {
                            AppUtils.setAsRingtone(getActivity(), songs.get(selectedPosition));
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.write_settings_permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                // Any other request code goes to the superclass, including the 32 used by onCut.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSend() {
        AppUtils.shareSong(getActivity(), songs.get(selectedPosition).getPath());
    }

    @Override
    public void onDetails() {
        DetailedSortItem song = songs.get(selectedPosition);
        String infoStr = String.format("Artist: %s\nAlbum: %s\nPath: %s",
                song.getArtist(), song.getAlbum(), song.getPath());
        // A null callback makes this an information dialog that runs nothing when it is dismissed.
        DialogUtils.showConfirmDialog(getActivity(), song.getTitle(), infoStr, null);
    }

    @Override
    public void onRename() {
        renameSong(songs.get(selectedPosition));
    }

    @Override
    public void onDelete() {
        showDeleteDialog(songs.get(selectedPosition));
    }

    @Override
    public void onCut() {
        // Pauses only while something is playing, before the editor opens on the selected file.
        if (!PlayerState.isPaused)
            PlaybackCommands.pause(getActivity());
        String path = songs.get(selectedPosition).getPath();
        try {
            Intent intent = new Intent(getActivity(), RingdroidEditActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            // The editor receives the file path under the "file_name" extra.
            intent.putExtra("file_name", path);
            startActivityForResult(intent, 32);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExistingPlaylistChosen(final long playlistId, final String name, final long songId) {
        DialogUtils.showConfirmDialog(getActivity(),
                getString(R.string.playlist_exist),
                getString(R.string.msg_overwrite),
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirmed() {
                        MediaLibrary.clearPlaylist(getActivity(), playlistId);
                        MediaLibrary.addSongToPlaylist(getActivity(), name, songId);
                        ((MainActivity) getActivity()).refreshPlaylists();
                    }
                });
    }

    @Override
    public void onPlaylistNameChosen(String playlistName, long songId) {
        // Adds the song to a playlist under the typed name, then asks the activity to reload its
        // playlist views.
        MediaLibrary.addSongToPlaylist(getActivity(), playlistName, songId);
        ((MainActivity) getActivity()).refreshPlaylists();
    }
}
