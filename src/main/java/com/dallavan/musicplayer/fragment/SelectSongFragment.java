/*
 * Lets the user pick songs from the library and add them to a playlist looked up by name. Songs
 * load on a background task that switches the view between loading, empty and list states. The
 * Done action passes the adapter's selected ids to MediaLibrary and records in
 * MainActivity.pendingPlaylistSongsAdded whether anything was chosen. It then returns to the
 * previous screen.
 */
package com.dallavan.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.adapter.SongSelectAdapter;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.ToastUtils;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SelectSongFragment extends Fragment {
	private String playlistName;

	/**
	 * The list handed to the adapter; it is refilled in place when a load finishes.
	 */
	private List<DetailedSortItem> songs;
	private SongSelectAdapter songAdapter;

	private View loadingView;
	private View emptyView;
	private RecyclerView recyclerView;

	/**
	 * playlistId is ignored and the name is kept in the arguments, so it survives recreation.
	 * Playlists are matched by name.
	 */
	public static SelectSongFragment newInstance(String playlistName, long playlistId) {
		SelectSongFragment fragment = new SelectSongFragment();
		Bundle args = new Bundle();
		args.putString("playlist_name", playlistName);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_song, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getArguments is non-null when the fragment comes from newInstance.
		playlistName = getArguments().getString("playlist_name");
		view.findViewById(R.id.background).setBackgroundResource(AppUtils.getBackgroundRes(getContext()));

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		toolbar.inflateMenu(R.menu.menu_select_done);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.menu_done) {
					List<Long> selectedIds = songAdapter.getSelectedIds();
					// With nothing selected, the flag is cleared, a toast is shown and the picker
					// stays open.
					if (selectedIds.isEmpty()) {
						MainActivity.pendingPlaylistSongsAdded = false;
						ToastUtils.showToast(getContext(), getString(R.string.no_song_selected), Toast.LENGTH_SHORT);
					} else {
						// The flag is set before the add and stays true even when the add returns
						// false.
						MainActivity.pendingPlaylistSongsAdded = true;
						if (MediaLibrary.addSongsToPlaylist(getContext(), playlistName, selectedIds)) {
							ToastUtils.showToast(getContext(), getString(R.string.action_add_to_playlist) + " " + getString(R.string.success), Toast.LENGTH_SHORT);
						} else {
							// A false result is reported as the songs already being in the
							// playlist; the picker closes in both cases.
							ToastUtils.showToast(getContext(), getString(R.string.song_available_in_playlist), Toast.LENGTH_SHORT);
						}
						getActivity().getSupportFragmentManager().popBackStack();
					}
					return true;
				}
				return false;
			}
		});

		loadingView = view.findViewById(R.id.loading_layout);
		emptyView = view.findViewById(R.id.text_no_item);
		recyclerView = view.findViewById(R.id.rv_list_songs);
		songs = new ArrayList<>();
		songAdapter = new SongSelectAdapter(getContext(), songs);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(songAdapter);

		loadSongs();
	}

	public void loadSongs() {
		// THREAD_POOL_EXECUTOR lets this load run alongside other tasks instead of queuing on
		// AsyncTask's default serial executor.
		new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@SuppressLint("StaticFieldLeak")
	private class LoadSongsTask extends AsyncTask<Void, Void, List<DetailedSortItem>> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the query, hiding the list and empty views so only
			// the loading view shows.
			loadingView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		@Override
		protected List<DetailedSortItem> doInBackground(Void... params) {
			// Runs on a worker thread, so the query does not block the UI.
			return MediaLibrary.querySongs(getContext(), null);
		}

		@Override
		protected void onPostExecute(List<DetailedSortItem> songList) {
			showSongs(songList);
		}

		protected void showSongs(List<DetailedSortItem> items) {
			loadingView.setVisibility(View.GONE);
			// Null and empty results both show the empty view. The list stays hidden from
			// onPreExecute, and songs keeps any earlier contents.
			if (items == null || items.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				recyclerView.setVisibility(View.VISIBLE);
				songs.clear();
				songs.addAll(items);
				songAdapter.notifyDataSetChanged();
			}
		}
	}
}
