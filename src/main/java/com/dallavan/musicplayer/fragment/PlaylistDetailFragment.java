/*
 * Shows one playlist's songs inside the DetailFragment layout, using the playlist id and name from
 * its arguments. The toolbar's back button pops the back stack, and its menu opens a song picker
 * for this playlist on top of the current screen. refreshPlaylists reloads the embedded song list
 * afterwards.
 */
package com.dallavan.musicplayer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.media.AppUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

public class PlaylistDetailFragment extends DetailFragment {
    private static final String KEY_ID = "playlistId";
    private static final String KEY_NAME = "playlistName";
    private static final String KEY_DETAIL = "playlistDetail";

    /**
     * The values go into the arguments bundle, so they are still there when the system recreates
     * the fragment.
     */
    public static PlaylistDetailFragment newInstance(long id, String name, String detail) {
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_ID, id);
        arguments.putString(KEY_NAME, name);
        arguments.putString(KEY_DETAIL, detail);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is treated as non-null, which holds when the fragment is made through
        // newInstance.
        final String name = getArguments().getString(KEY_NAME);
        final long id = getArguments().getLong(KEY_ID);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(name);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        toolbar.inflateMenu(R.menu.menu_add_to_playlist);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The interstitial is requested before the picker opens; the cast requires the
                // host activity to be MainActivity.
                if (menuItem.getItemId() == R.id.menu_add_song) {
                    ((MainActivity) getActivity()).showInterstitialAd();
                    // add with a back-stack entry keeps this screen underneath, so popping the
                    // picker returns here with its state intact.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_layout, SelectSongFragment.newInstance(name, id))
                            .addToBackStack(null)
                            .commit();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.background).setBackgroundResource(AppUtils.getBackgroundRes(getContext()));

        // list type 3: playlist songs
        addSongListFragment(SongListFragment.newInstance(3, name, id));
    }

    /**
     * Reloads only when the child at R.id.layout_list_song is a SongListFragment; the instanceof
     * test also rejects null.
     */
    @Override
    public void refreshPlaylists() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
        if (fragment != null && fragment instanceof SongListFragment) {
            ((SongListFragment) fragment).loadSongs();
        }
    }
}
