/*
 * Lets the user pick a background from a three-column grid of nine theme thumbnails. The index
 * saved under pref_theme_index selects both the cell highlighted at start and this screen's own
 * background. Done passes the adapter's selected position to MainActivity, saves it and pops this
 * fragment off the back stack; the back arrow pops it without saving anything.
 */
package com.dallavan.musicplayer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.adapter.ThemeAdapter;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.ThemeBackgrounds;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeThemeFragment extends Fragment {
    /**
     * Read by the Done handler, which takes the selection the user has made.
     */
    private ThemeAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Leaves without applying or saving, so the earlier theme stays.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        toolbar.inflateMenu(R.menu.menu_select_done);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any item other than Done returns false, so the click is not consumed.
                boolean done = true;
                switch (item.getItemId()) {
                    // The chosen index goes to the activity now and is stored under
                    // pref_theme_index for later starts; both use the same position in
                    // ThemeBackgrounds.THEME_BACKGROUNDS.
                    case R.id.menu_done:
                        ((MainActivity) getActivity()).setRootBackground(
                            ThemeBackgrounds.THEME_BACKGROUNDS[adapter.getSelectedPosition()]);
                        AppUtils.getPreferences(getContext()).edit()
                            .putInt("pref_theme_index", adapter.getSelectedPosition())
                            .apply();
                        closeFragment();
                        break;
                    default:
                        done = false;
                }
                return done;
            }
        });

        // Defaults to the first theme when nothing is saved. This index is used directly against
        // ThemeBackgrounds.THEME_BACKGROUNDS below.
        int selectedItem = AppUtils.getPreferences(getActivity()).getInt("pref_theme_index", 0);

        // The order here must match ThemeBackgrounds.THEME_BACKGROUNDS, since one adapter position
        // indexes both lists.
        List<Integer> backgrounds = new ArrayList<>();
        backgrounds.add(R.drawable.theme_1);
        backgrounds.add(R.drawable.theme_2);
        backgrounds.add(R.drawable.theme_3);
        backgrounds.add(R.drawable.theme_4);
        backgrounds.add(R.drawable.theme_5);
        backgrounds.add(R.drawable.theme_6);
        backgrounds.add(R.drawable.theme_7);
        backgrounds.add(R.drawable.theme_8);
        backgrounds.add(R.drawable.theme_9);

        adapter = new ThemeAdapter(getContext(), backgrounds, selectedItem);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Three columns put the nine thumbnails in three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);

        // Set once here from the saved index; nothing in this fragment changes it when a different
        // cell is tapped.
        view.findViewById(R.id.background).setBackgroundResource(ThemeBackgrounds.THEME_BACKGROUNDS[selectedItem]);
    }

    /**
     * Returns to the previous screen by popping the activity's back stack.
     */
    private void closeFragment() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
