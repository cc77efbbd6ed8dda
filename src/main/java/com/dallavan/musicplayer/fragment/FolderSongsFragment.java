/*
 * Detail screen for one folder's songs. newInstance packs the folder id, name and path into the
 * fragment arguments. onViewCreated reads them back, titles the toolbar, makes the back icon pop
 * the back stack, and applies the theme background. It then hands all three values to a nested
 * song list of type 8 through the inherited addSongListFragment.
 */
package com.dallavan.musicplayer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallavan.musicplayer.media.AppUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

/**
 * Detail screen for one folder: toolbar with the folder name and back over the folder's songs.
 */
public class FolderSongsFragment extends DetailFragment {
    private static final String KEY_ID = "folderId";
    private static final String KEY_TITLE = "folderTitle";
    private static final String KEY_PATH = "folderPath";

    /**
     * The values go into arguments rather than fields because arguments are restored when Android
     * re-creates the fragment.
     */
    public static FolderSongsFragment newInstance(long id, String title, String path) {
        FolderSongsFragment fragment = new FolderSongsFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_ID, id);
        arguments.putString(KEY_TITLE, title);
        arguments.putString(KEY_PATH, path);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super runs first so the detail layout and its helpers are set up before the toolbar and
        // the nested list are used.
        super.onViewCreated(view, savedInstanceState);
        String title = getArguments().getString(KEY_TITLE);
        long id = getArguments().getLong(KEY_ID);
        String path = getArguments().getString(KEY_PATH);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon pops the activity's fragment back stack instead of finishing the
                // activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // The background follows the theme index stored in preferences.
        view.findViewById(R.id.background).setBackgroundResource(AppUtils.getBackgroundRes(getContext()));

        // list type 8: the songs directly in the folder at path
        addSongListFragment(SongListFragment.newInstanceWithFolder(8, title, id, path));
    }
}
