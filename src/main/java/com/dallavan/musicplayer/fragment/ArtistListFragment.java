/*
 * Shows the device's artists as a searchable, sortable list and opens each artist's songs, with
 * the same structure as the album list. loadItems refills the artists field and passes the items
 * to the adapter. updateList picks the empty view, a counted search hint, or a re-filter by the
 * current search text. A tap on the more button stores selectedPosition and opens
 * ActionDialogFragment with no type argument. The dialog's shuffleSelected and loadSelectedSongs
 * then work on the artist at that position. The sort order lives in the pref_sort_artist_by and
 * pref_sort_artist_order preferences and is copied into CountedSortItem's static sort fields
 * before sorting.
 */
package com.dallavan.musicplayer.fragment;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.dallavan.musicplayer.adapter.ArtistAdapter;
import com.dallavan.musicplayer.listener.ItemMenuListener;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.model.CountedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists artists with search, sort and the play menu; a tap opens the artist's songs (list type 4).
 */
public class ArtistListFragment extends BaseListFragment {
    /**
     * openArtist, shuffleSelected and loadSelectedSongs index this list by the adapter's position.
     */
    private List<CountedSortItem> artists;
    private ArtistAdapter artistAdapter;

    public static ArtistListFragment newInstance() {
        return new ArtistListFragment();
    }

    @Override
    protected void initViews(View view) {
        noItemText.setText(R.string.no_have_artist);
        artists = new ArrayList<>();
        artistAdapter = new ArtistAdapter(getActivity(), artists, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openArtist(position);
            }
        });
        artistAdapter.setMoreListener(new ItemMenuListener() {
            @Override
            public void onMoreClick(int position) {
                hideKeyboard();
                // selectedPosition holds the tapped artist's position, read by shuffleSelected and
                // loadSelectedSongs.
                selectedPosition = position;
                ActionDialogFragment.newInstance(ArtistListFragment.this).show(getActivity().getSupportFragmentManager(), null);
            }
        });
        recyclerView.setAdapter(artistAdapter);
    }

    @Override
    protected int filterItems(String keyword) {
        return artistAdapter.filterArtists(keyword);
    }

    /**
     * Swaps in the artist's song list and adds it to the back stack, so Back comes back to this
     * list.
     */
    private void openArtist(int position) {
        hideKeyboard();
        CountedSortItem artist = artists.get(position);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // list type 4: the songs of one artist, looked up by artist id
        ft.replace(R.id.content_layout, SongListFragment.newInstance(4, artist.getTitle(), artist.getId()));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void shuffleSelected() {
        // List type 4 matches the one openArtist uses, so the shuffle covers the same artist's
        // songs.
        MediaLibrary.playShuffled(getActivity(), songs, artists.get(selectedPosition).getId(), 4);
    }

    @Override
    protected void loadSelectedSongs() {
        // Clearing first drops songs from any earlier selection before the artist's tracks are
        // added.
        songs.clear();
        // The selection is ARTIST_ID_FILTER followed by the artist id, e.g. id 7 ends in "7".
        songs.addAll(MediaLibrary.querySongs(getActivity(),
                SongListFragment.ARTIST_ID_FILTER + artists.get(selectedPosition).getId()));
    }

    @Override
    protected void loadItems() {
        // getArtists sorts with the stored artist sort prefs.
        List<CountedSortItem> items = MediaLibrary.getArtists(getContext());
        // The field is refilled in place; the adapter gets the same items through replaceArtists.
        artists.clear();
        artists.addAll(items);
        artistAdapter.replaceArtists(items);
    }

    @Override
    protected void updateList() {
        // Returns while detached, because getString and the views need a context.
        if (getContext() == null) return;

        if (artists.isEmpty()) {
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // With an empty trimmed search, the hint shows the count, e.g. 9 artists gives " (9)".
            // Otherwise the stored search is applied again, and the empty view shows when it
            // matches nothing.
            if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                if (isAdded()) {
                    searchEdit.setHint(getString(R.string.search_artist) + " (" + artists.size() + ")");
                }
                artistAdapter.notifyDataSetChanged();
            } else {
                if (artistAdapter.filterArtists(searchEdit.getText().toString().trim()) <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void saveSortOrder(int sortBy, int order) {
        // apply updates the in-memory preferences at once, so sortItems sees the new values
        // immediately.
        SharedPreferences prefs = AppUtils.getPreferences(getActivity());
        prefs.edit().putInt("pref_sort_artist_by", sortBy).apply();
        prefs.edit().putInt("pref_sort_artist_order", order).apply();
        sortItems();
    }

    /**
     * Re-sorts the shown list and the adapter's full copy with the stored artist sort prefs.
     */
    @Override
    protected void sortItems() {
        SharedPreferences prefs = AppUtils.getPreferences(getActivity());
        // Both default to 0 when never saved. The fields are static and shared, so they are set
        // just before both sorts to make the shown list and the adapter's copy agree.
        CountedSortItem.sortKey = prefs.getInt("pref_sort_artist_by", 0);
        CountedSortItem.sortReversed = prefs.getInt("pref_sort_artist_order", 0);
        Collections.sort(artists);
        artistAdapter.sortArtists();
    }
}
