/*
 * Shows the device's albums as a searchable, sortable list that is also the way into each album's
 * songs. loadItems refills the albums field and hands the same items to the adapter through
 * replaceAlbums. updateList then shows one of three things: the empty view, a search hint with the
 * album count, or the current search applied again. A tap on a row's more button records
 * selectedPosition and opens the album action dialog. The dialog's actions come back through
 * shuffleSelected, loadSelectedSongs and changeAlbumArt, all of which read that position. The sort
 * choice is kept in two default preferences and copied into TaggedSortItem's static sort fields
 * just before both sorts.
 */
package com.dallavan.musicplayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.dallavan.musicplayer.adapter.AlbumAdapter;
import com.dallavan.musicplayer.listener.ItemMenuListener;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.media.AlbumArtWriter;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.model.TaggedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists albums with search, sort and the album menu; a tap opens the album's songs (list type 5).
 */
public class AlbumListFragment extends BaseListFragment {
    /**
     * The request code that marks an image-picker result; onActivityResult passes any other code
     * on to super.
     */
    private static final int REQUEST_PICK_IMAGE = 41;

    /**
     * openAlbum, shuffleSelected, loadSelectedSongs and changeAlbumArt all index this list by the
     * position the adapter reports.
     */
    private List<TaggedSortItem> albums;
    private AlbumAdapter albumAdapter;
    /**
     * The album whose art is being changed, kept while the image picker is open.
     */
    private long artAlbumId;

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

    @Override
    protected void initViews(View view) {
        noItemText.setText(R.string.no_have_album);
        albums = new ArrayList<>();
        albumAdapter = new AlbumAdapter(getActivity(), albums, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openAlbum(position);
            }
        });
        albumAdapter.setMoreListener(new ItemMenuListener() {
            @Override
            public void onMoreClick(int position) {
                hideKeyboard();
                // selectedPosition holds the tapped album's position, read by shuffleSelected,
                // loadSelectedSongs and changeAlbumArt.
                selectedPosition = position;
                ActionDialogFragment.newInstance(ActionDialogFragment.TYPE_ALBUM, AlbumListFragment.this)
                        .show(getActivity().getSupportFragmentManager(), null);
            }
        });
        recyclerView.setAdapter(albumAdapter);
    }

    /**
     * Returns the adapter's match count for the keyword; updateList treats zero or less as no
     * results.
     */
    @Override
    protected int filterItems(String keyword) {
        return albumAdapter.filterAlbums(keyword);
    }

    /**
     * Replaces the content area with the album's song list and adds the transaction to the back
     * stack, so Back returns to this list.
     */
    private void openAlbum(int position) {
        hideKeyboard();
        TaggedSortItem album = albums.get(position);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // list type 5: the songs of one album, looked up by album id
        ft.replace(R.id.content_layout, SongListFragment.newInstance(5, album.getTitle(), album.getId()));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void shuffleSelected() {
        // Uses the same list type 5 and album id that openAlbum uses, so the shuffled queue holds
        // this album's songs.
        MediaLibrary.playShuffled(getActivity(), songs, albums.get(selectedPosition).getId(), 5);
    }

    @Override
    protected void loadSelectedSongs() {
        // Clearing first makes songs hold only the selected album's tracks, not those left from an
        // earlier selection.
        songs.clear();
        // The selection is ALBUM_ID_FILTER followed by the id; for album id 12 it ends in "12".
        songs.addAll(MediaLibrary.querySongs(getActivity(),
                SongListFragment.ALBUM_ID_FILTER + albums.get(selectedPosition).getId()));
    }

    @Override
    protected void loadItems() {
        // getAlbums sorts with the stored album sort prefs.
        List<TaggedSortItem> items = MediaLibrary.getAlbums(getContext());
        // The field is refilled in place; the adapter receives the new items separately through
        // replaceAlbums.
        albums.clear();
        albums.addAll(items);
        albumAdapter.replaceAlbums(items);
    }

    @Override
    protected void updateList() {
        // Returns while detached, because getString and the views below need an attached context.
        if (getContext() == null) return;

        // With no albums, only the empty view is made visible; the search bar and list keep their
        // previous visibility.
        if (albums.isEmpty()) {
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // With no search text after trimming, the hint shows the count, e.g. 24 albums gives
            // the search_album text plus " (24)". With text, the filter is applied again so the
            // user's search survives a reload.
            if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                if (isAdded()) {
                    searchEdit.setHint(getString(R.string.search_album) + " (" + albums.size() + ")");
                }
                albumAdapter.notifyDataSetChanged();
            } else {
                if (albumAdapter.filterAlbums(searchEdit.getText().toString().trim()) <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void saveSortOrder(int sortBy, int order) {
        // apply updates the in-memory preferences at once, so sortItems reads the two new values
        // straight back even before they reach disk.
        SharedPreferences prefs = AppUtils.getPreferences(getActivity());
        prefs.edit().putInt("pref_sort_album_by", sortBy).apply();
        prefs.edit().putInt("pref_sort_album_order", order).apply();
        sortItems();
    }

    /**
     * Re-sorts the shown list and the adapter's full copy with the stored album sort prefs.
     */
    @Override
    protected void sortItems() {
        SharedPreferences prefs = AppUtils.getPreferences(getActivity());
        // Both keys default to 0 when never saved. The static fields are shared by every
        // TaggedSortItem, so they are set right before both sorts to make the two orders agree.
        TaggedSortItem.sortKey = prefs.getInt("pref_sort_album_by", 0);
        TaggedSortItem.sortReversed = prefs.getInt("pref_sort_album_order", 0);
        Collections.sort(albums);
        albumAdapter.sortAlbums();
    }

    /**
     * Opens an image picker; the chosen image becomes the album's art in onActivityResult.
     */
    @Override
    public void changeAlbumArt() {
        // The id is kept instead of the position because another more-button tap can overwrite
        // selectedPosition before the picker returns.
        artAlbumId = albums.get(selectedPosition).getId();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled here.
        if (requestCode == REQUEST_PICK_IMAGE) {
            // A cancelled pick, or a result with no URI, is ignored.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // Any failure while opening, decoding or saving is caught and printed, and the
                // list is then not reloaded.
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(data.getData());
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Reloaded so the rows fetch the new art; the adapter does not cache it.
                    if (AlbumArtWriter.saveArtwork(getContext(), bitmap, artAlbumId)) {
                        reload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
