/*
 * Hosts one child song list inside the layout_list_song container and passes refresh requests on
 * to it. The parent adds the list with addSongListFragment. Each refresh method then looks the
 * child up by container id and forwards a call only when it is a SongListFragment, so calling one
 * before a list is added does nothing.
 */
package com.dallavan.musicplayer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

public class DetailFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    /**
     * Uses the child fragment manager, so the list is nested in this fragment. commit() is
     * asynchronous, so a refresh called right after this may not find the child yet.
     */
    public void addSongListFragment(SongListFragment f) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.layout_list_song, f);
        ft.commit();
    }

    public void refreshPlayNext() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).scrollToPlayingSong();
            }
        }
    }

    /**
     * Tells the child list to redraw the playing song's row.
     */
    public void refreshQueue() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).removePlayingSong();
            }
        }
    }

    public void refreshPlaylists() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).loadSongs();
            }
        }
    }
}
