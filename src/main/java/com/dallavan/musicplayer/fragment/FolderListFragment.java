/*
 * Lists the music folders stored as keys in the folder preferences, each with a song count, and
 * lets the user open, shuffle or load one. loadItems builds the items from the preferences and
 * sorts them by the saved sort settings. updateList then shows the empty layout, the list with a
 * counting search hint, or the list filtered by the current search text. The item menu records
 * selectedPosition, which shuffleSelected and loadSelectedSongs read back when the action dialog
 * calls them. Sort keys live in static fields of MetaSortItem, so every sort first copies the
 * saved preferences into them.
 */
package com.dallavan.musicplayer.fragment;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.dallavan.musicplayer.adapter.FolderAdapter;
import com.dallavan.musicplayer.listener.ItemMenuListener;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.model.MetaSortItem;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FolderListFragment extends BaseListFragment {
    /**
     * Backing list handed to the adapter; openFolder and the menu actions index into it by the
     * position a click reports.
     */
    private List<MetaSortItem> folders;
    private FolderAdapter folderAdapter;

    public static FolderListFragment newInstance() {
        return new FolderListFragment();
    }

    @Override
    protected void initViews(View view) {
        noItemText.setText(R.string.no_have_folder);
        folders = new ArrayList<>();
        folderAdapter = new FolderAdapter(getActivity(), folders, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openFolder(position);
            }
        });
        folderAdapter.setMoreListener(new ItemMenuListener() {
            @Override
            public void onMoreClick(int position) {
                hideKeyboard();
                // selectedPosition holds the tapped folder's position here, and shuffleSelected and
                // loadSelectedSongs read it as an index into folders.
                selectedPosition = position;
                ActionDialogFragment.newInstance(FolderListFragment.this).show(getActivity().getSupportFragmentManager(), null);
            }
        });
        recyclerView.setAdapter(folderAdapter);
    }

    @Override
    protected int filterItems(String keyword) {
        return folderAdapter.filterFolders(keyword);
    }

    /**
     * Adds a FolderSongsFragment for the folder on top of content_layout instead of replacing this
     * list. It also records the change on the back stack, so Back pops it and returns here.
     */
    private void openFolder(int position) {
        hideKeyboard();
        MetaSortItem folder = folders.get(position);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment f = FolderSongsFragment.newInstance(folder.getId(), folder.getTitle(), folder.getPath());
        ft.add(R.id.content_layout, f);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void shuffleSelected() {
        // Indexes folders by selectedPosition, so it relies on the list not having been reordered
        // since the menu was opened.
        MediaLibrary.playShuffledFolder(getActivity(), songs, folders.get(selectedPosition).getId(),
                8, folders.get(selectedPosition).getPath());
    }

    @Override
    protected void loadSelectedSongs() {
        songs.clear();
        // Clears and refills the inherited songs list in place with the selected folder's songs,
        // looked up by full path.
        songs.addAll(MediaLibrary.getSongsInFolder(getActivity(), folders.get(selectedPosition).getPath()));
    }

    @Override
    protected void loadItems() {
        // Returns early when detached, since the preference lookups need a Context.
        if (getContext() == null) return;

        folders.clear();
        List<MetaSortItem> folderList = new ArrayList<>();
        // Synthetic ids count down from -11: with three stored folders they are -11, -12 and -13,
        // assigned in the map's iteration order.
        long id = 0;
        Map<String, ?> items = AppUtils.getFolderPreferences(getContext()).getAll();
        for (Map.Entry<String, ?> entry : items.entrySet()) {
            id++;
            String key = entry.getKey();
            MetaSortItem item = new MetaSortItem();
            item.setId(-10 - id);
            // Songs are later looked up by the full path.
            item.setPath(key);
            int index = key.lastIndexOf("/");
            // For "/sdcard/Music" (index 7) the title becomes "Music" and the parent path
            // "/sdcard"; a key with no slash, or only a leading one, uses the whole key for both.
            if (index > 0 && index < key.length()) {
                // A key ending in a slash, such as "/sdcard/" (index 7), yields an empty title and
                // the parent "/sdcard".
                item.setTitle(key.substring(index + 1));
                item.setParentPath(key.substring(0, index));
            } else {
                item.setTitle(key);
                item.setParentPath(key);
            }
            // The stored value must be numeric text; anything else makes parseInt throw
            // NumberFormatException and ends the load.
            item.setSongCount(Integer.parseInt(entry.getValue().toString()));
            folderList.add(item);
        }

        if (getContext() != null) {
            SharedPreferences prefs = AppUtils.getPreferences(getContext());
            // These static fields are shared by every MetaSortItem and are set from the saved
            // preferences just before sorting; sortItems repeats the same step.
            MetaSortItem.sortKey = prefs.getInt("pref_sort_folder_by", 0);
            MetaSortItem.sortReversed = prefs.getInt("pref_sort_folder_order", 0);
            Collections.sort(folderList);

            folders.addAll(folderList);
            folderAdapter.replaceFolders(folderList);
        }
    }

    @Override
    protected void updateList() {
        if (getContext() == null) return;

        if (folders.isEmpty()) {
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // With no search text the hint shows the total, so twelve folders append " (12)".
            // isAdded guards getString, which throws when the fragment is detached.
            if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                if (isAdded()) {
                    searchEdit.setHint(getString(R.string.search_folder) + " (" + folders.size() + ")");
                }
                folderAdapter.notifyDataSetChanged();
            } else {
                // With search text present the adapter refilters, and a count of zero or less also
                // shows the empty layout.
                int count = folderAdapter.filterFolders(searchEdit.getText().toString().trim());
                if (count <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void saveSortOrder(int sortBy, int sortType) {
        // apply() updates the in-memory preferences at once, so sortItems, which reads them back,
        // already sees the new sortBy and sortType.
        SharedPreferences prefs = AppUtils.getPreferences(getActivity());
        prefs.edit().putInt("pref_sort_folder_by", sortBy).apply();
        prefs.edit().putInt("pref_sort_folder_order", sortType).apply();

        sortItems();
    }

    @Override
    protected void sortItems() {
        SharedPreferences prefs = AppUtils.getPreferences(getActivity());
        MetaSortItem.sortKey = prefs.getInt("pref_sort_folder_by", 0);
        MetaSortItem.sortReversed = prefs.getInt("pref_sort_folder_order", 0);
        Collections.sort(folders);
        folderAdapter.sortFolders();
    }

    /**
     * These three action callbacks do nothing for folders.
     */
    @Override
    public void changeAlbumArt() {
        // Not support
    }

    @Override
    public void rename() {
        // Not support
    }

    @Override
    public void delete() {
        // Not support
    }
}
