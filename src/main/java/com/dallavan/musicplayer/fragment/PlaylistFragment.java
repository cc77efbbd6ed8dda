/*
 * Lists the user's playlists under BaseListFragment's search, sort and empty-state views, and
 * handles creating, opening, renaming, deleting and shuffling them. loadItems fills both the local
 * playlists list and the adapter, updateList chooses which views show, and sortItems orders both.
 * A tap on an item's more button stores its index in selectedPosition and opens the action dialog.
 * The dialog's callbacks later read that index to pick the playlist.
 */
package com.dallavan.musicplayer.fragment;

import android.content.SharedPreferences;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dallavan.musicplayer.adapter.PlaylistAdapter;
import com.dallavan.musicplayer.listener.ItemMenuListener;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.DialogUtils;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.ToastUtils;
import com.dallavan.musicplayer.model.IndexedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistFragment extends BaseListFragment {
	/**
	 * Backing list that selectedPosition and tap positions index into; refilled in loadItems and
	 * reordered in sortItems.
	 */
	private List<IndexedSortItem> playlists;
	/**
	 * Gets the same items but filters and sorts them through its own methods, so it is updated
	 * alongside playlists.
	 */
	private PlaylistAdapter adapter;

	private FloatingActionButton createButton;

	public static PlaylistFragment newInstance() {
		return new PlaylistFragment();
	}

	@Override
	protected void initViews(View view) {
		noItemText.setText(R.string.no_have_playlist);

		playlists = new ArrayList<>();
		adapter = new PlaylistAdapter(getActivity(), playlists, PlaylistAdapter.VIEW_TYPE_FULL, new OnItemClickListener() {
            @Override
            public void onItemClick(int selectedPlaylist) {
                openPlaylist(selectedPlaylist);
            }
        });
		adapter.setMoreListener(new ItemMenuListener() {
			@Override
			public void onMoreClick(int selectedPlaylist) {
				hideKeyboard();
				// selectedPosition holds the tapped list index; rename, delete, loadSelectedSongs
				// and shuffleSelected read it as the selected playlist.
				selectedPosition = selectedPlaylist;
				ActionDialogFragment dialog = ActionDialogFragment.newInstance(ActionDialogFragment.TYPE_PLAYLIST, PlaylistFragment.this);
				dialog.show(getActivity().getSupportFragmentManager(), null);
			}
		});

		recyclerView.setAdapter(adapter);

		createButton = view.findViewById(R.id.btn_create_new);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtils.showEditDialog(getActivity(), getString(R.string.create_new), null,
						getString(R.string.msg_playlist_name_empty), new DialogUtils.InputCallback() {
							@Override
							public void onTextConfirmed(String newName) {
								createPlaylist(newName);
							}
						});
			}
		});
	}

	private void createPlaylist(String name) {
		// The duplicate check ignores case, so creating "rock" when "Rock" exists only shows a
		// toast.
		for (IndexedSortItem item : playlists) {
			if (name.equalsIgnoreCase(item.getTitle())) {
				ToastUtils.showToast(getContext(), getString(R.string.playlist_exist), Toast.LENGTH_SHORT);
				return;
			}
		}
		// reload fetches from the library again so the new playlist shows up in the list.
		MediaLibrary.createPlaylist(getContext(), name);
		reload();
	}

	@Override
	protected int filterItems(String query) {
		return adapter.filterPlaylists(query);
	}

	@Override
	protected void shuffleSelected() {
		// List type 3 marks the id as a playlist, the same value the detail screen uses for
		// playlist song lists.
		MediaLibrary.playShuffled(getActivity(),
				songs,
				playlists.get(selectedPosition).getId(),
				3);
	}

	@Override
	protected void loadSelectedSongs() {
		// Cleared first, so songs holds only this playlist's tracks.
		songs.clear();
		songs.addAll(MediaLibrary.getPlaylistSongs(getActivity(), playlists.get(selectedPosition).getId()));
	}

	@Override
	protected void loadItems() {
		List<IndexedSortItem> items = MediaLibrary.getPlaylists(getContext());
		playlists.clear();
		playlists.addAll(items);
		// playlists gets its own copy of the entries through addAll, while the adapter receives
		// items itself.
		adapter.replacePlaylists(items);
	}

	@Override
	protected void updateList() {
		createButton.setVisibility(View.VISIBLE);

		// An empty list shows the create button and the empty layout; this branch does not touch
		// the search and list views.
		if (playlists.isEmpty()) {
			noItemLayout.setVisibility(View.VISIBLE);
		} else {
			searchLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
			// With no search text, the hint shows the count: 4 playlists give the search string
			// followed by " (4)". With text, the filter runs again, and a match count of zero
			// shows the empty layout over the list.
			if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
				// getString needs the fragment attached to its activity, hence the isAdded check.
				if (isAdded()) {
					searchEdit.setHint(getString(R.string.search_playlist) + " (" + playlists.size() + ")");
				}
				adapter.notifyDataSetChanged();
			} else {
				if (adapter.filterPlaylists(searchEdit.getText().toString().trim()) <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void saveSortOrder(int sortBy, int order) {
		SharedPreferences preferences = AppUtils.getPreferences(getActivity());
		// These are two separate editor commits. sortItems reads them back at once, which works
		// because apply updates the in-memory preferences immediately.
		preferences.edit().putInt("pref_sort_playlist_by", sortBy).apply();
		preferences.edit().putInt("pref_sort_playlist_order", order).apply();
		sortItems();
	}

	@Override
	protected void sortItems() {
		SharedPreferences preferences = AppUtils.getPreferences(getActivity());
		// Both settings default to 0 and are stored in static fields of IndexedSortItem, shared by
		// all instances, before the local list and the adapter are sorted.
		IndexedSortItem.sortKey = preferences.getInt("pref_sort_playlist_by", 0);
		IndexedSortItem.sortReversed = preferences.getInt("pref_sort_playlist_order", 0);
		Collections.sort(playlists);
		adapter.sortPlaylists();
	}

	private void openPlaylist(int selectedPlaylist) {
		hideKeyboard();

		// selectedPlaylist is used directly as an index into playlists.
		IndexedSortItem item = playlists.get(selectedPlaylist);
		long id = item.getId();
		String name = item.getTitle();
		// The detail line reads e.g. "12 songs".
		String detail = item.getSongCount() + " " + getString(R.string.num_of_songs);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// add with a back-stack entry keeps this list beneath the detail screen.
		transaction.add(R.id.content_layout, PlaylistDetailFragment.newInstance(id, name, detail));
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void changeAlbumArt() {
        /* do nothing */
	}

	@Override
	public void rename() {
		DialogUtils.showEditDialog(getContext(), getString(R.string.rename),
				playlists.get(selectedPosition).getTitle(),
				getString(R.string.msg_song_title_empty),
				new DialogUtils.InputCallback() {
					@Override
					public void onTextConfirmed(String newName) {
						// A positive row count counts as success; only then is the local title
						// changed and the list redrawn.
						int affectedRow = MediaLibrary.renamePlaylist(getContext(), playlists.get(selectedPosition).getId(), newName);
						if (affectedRow > 0) {
							playlists.get(selectedPosition).setTitle(newName);
							adapter.notifyDataSetChanged();
							ToastUtils.showToast(getContext(), getString(R.string.msg_rename_playlist_success), Toast.LENGTH_SHORT);
						} else {
							ToastUtils.showToast(getContext(), getString(R.string.msg_rename_playlist_failed), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	@Override
	public void delete() {
		DialogUtils.showConfirmDialog(getActivity(), getString(R.string.delete),
				getString(R.string.msg_confirm_delete_playlist),
				new DialogUtils.ConfirmCallback() {
					@Override
					public void onConfirmed() {
						int affectedRow = MediaLibrary.removePlaylist(getActivity(), playlists.get(selectedPosition).getId());
						if (affectedRow > 0) {
							// Removed locally only after the library delete reports affected rows;
							// selectedPosition must still point at the confirmed playlist.
							playlists.remove(selectedPosition);
							adapter.notifyDataSetChanged();
							// The adapter's full copy, which a search filters, is loaded again too.
							reload();
							if (playlists.isEmpty()) {
								noItemLayout.setVisibility(View.VISIBLE);
								searchLayout.setVisibility(View.INVISIBLE);
							}
							ToastUtils.showToast(getActivity(), getString(R.string.msg_delete_playlist_success), Toast.LENGTH_SHORT);
						} else {
							ToastUtils.showToast(getActivity(), getString(R.string.msg_delete_playlist_failed), Toast.LENGTH_SHORT);
						}
					}
				});
	}
}
