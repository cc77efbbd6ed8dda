/*
 * Shows the main screen as eight tabs in a ViewPager, each backed by a fragment that
 * MainPagerAdapter creates. Other screens call the public refresh and notify methods. These find
 * live pages by the tag FragmentPagerAdapter gives them and forward calls to SongListFragment or
 * BaseListFragment pages, skipping pages not yet created. When the user switches tabs, the page
 * being left ends its search before currentPage moves on. The songs, favorites and history tabs
 * all use SongListFragment, so most refreshes touch those three.
 */
package com.dallavan.musicplayer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.musicplayer.model.DetailedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

public class MainFragment extends Fragment {
    /**
     * Builds pages by position. getItem and getPageTitle switch on the same PAGE_ constants, and a
     * position outside 0 to 7 returns null from both.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab order. Changing a value reorders the tabs and changes which page getFragmentAt and
         * the refresh methods reach, since pages are tagged by position.
         */
        final static int PAGE_SONGS = 0;
        final static int PAGE_ALBUMS = 1;
        final static int PAGE_ARTISTS = 2;
        public final static int PAGE_PLAYLISTS = 3;
        final static int PAGE_FAVORITES = 4;
        final static int PAGE_HISTORY = 5;
        final static int PAGE_FOLDERS = 6;
        final static int PAGE_SETTINGS = 7;
        /**
         * Must equal the number of cases above, since getCount reports it and it is also the
         * offscreen page limit.
         */
        final static int PAGE_COUNT = 8;

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                // Songs, favorites and history each get their own SongListFragment, told apart by
                // its arguments and title.
                case PAGE_SONGS:
                    f = SongListFragment.newInstance(7, getString(R.string.title_songs), -1);
                    break;
                case PAGE_ALBUMS:
                    f = AlbumListFragment.newInstance();
                    break;
                case PAGE_ARTISTS:
                    f = ArtistListFragment.newInstance();
                    break;
                case PAGE_PLAYLISTS:
                    f = PlaylistFragment.newInstance();
                    break;
                case PAGE_FAVORITES:
                    f = SongListFragment.newInstance(1, getString(R.string.favorites), -3);
                    break;
                case PAGE_HISTORY:
                    f = SongListFragment.newInstance(2, getString(R.string.title_all_history), -2);
                    break;
                case PAGE_FOLDERS:
                    f = FolderListFragment.newInstance();
                    break;
                case PAGE_SETTINGS:
                    f = SettingsFragment.newInstance();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case PAGE_SONGS:
                    title = getString(R.string.title_songs);
                    break;
                case PAGE_ALBUMS:
                    title = getString(R.string.albums);
                    break;
                case PAGE_ARTISTS:
                    title = getString(R.string.artists);
                    break;
                case PAGE_PLAYLISTS:
                    title = getString(R.string.playlists);
                    break;
                case PAGE_FAVORITES:
                    title = getString(R.string.favorites);
                    break;
                case PAGE_HISTORY:
                    title = getString(R.string.history);
                    break;
                case PAGE_FOLDERS:
                    title = getString(R.string.folders);
                    break;
                case PAGE_SETTINGS:
                    title = getString(R.string.menu_setting);
                    break;
            }

            return title;
        }
    }

    private ViewPager viewPager;
    /**
     * Page selected before the latest change. It starts at 0 to match the pager's first page and
     * is only updated in onPageSelected.
     */
    private int currentPage = 0;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        // Uses the child fragment manager, so the page fragments are nested in this fragment and
        // getFragmentAt can look them up there.
        MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads currentPage before overwriting it, so the page being left, not the new
                // one, closes its search. SongListFragment is tested first, so it gets
                // onSearchDone even if it is also a BaseListFragment.
                Fragment prevFragment = getFragmentAt(currentPage);
                if (prevFragment != null) {
                    if (prevFragment instanceof SongListFragment) {
                        ((SongListFragment) prevFragment).onSearchDone();
                    } else if (prevFragment instanceof BaseListFragment) {
                        ((BaseListFragment) prevFragment).dismissSearch();
                    }
                }

                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Keeps all pages alive, so getFragmentAt finds every tab once it has been created.
        viewPager.setOffscreenPageLimit(MainPagerAdapter.PAGE_COUNT);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives each page: "android:switcher:", the pager id,
     * then the item id, which equals the position by default. Returns null for a page never
     * instantiated.
     */
    public Fragment getFragmentAt(int position) {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    /**
     * Passes the same song to each of the three song pages in turn; a page not yet created, or not
     * a SongListFragment, is skipped.
     */
    public void notifySongChanged(DetailedSortItem song) {
        // Add song to history, favorites, and all songs
        Fragment f = getFragmentAt(MainPagerAdapter.PAGE_SONGS);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).addSong(song);
            }
        }

        f = getFragmentAt(MainPagerAdapter.PAGE_FAVORITES);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).addSong(song);
            }
        }

        f = getFragmentAt(MainPagerAdapter.PAGE_HISTORY);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).addSong(song);
            }
        }
    }

    /**
     * Calls scrollToPlayingSong on the songs and favorites pages. The history page gets it only
     * while visible and otherwise reloads with loadSongs.
     */
    public void refreshSongsAndHistory() {
        Fragment f = getFragmentAt(MainPagerAdapter.PAGE_SONGS);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).scrollToPlayingSong();
            }
        }

        f = getFragmentAt(MainPagerAdapter.PAGE_FAVORITES);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).scrollToPlayingSong();
            }
        }

        f = getFragmentAt(MainPagerAdapter.PAGE_HISTORY);
        if (f != null) {
            if (f instanceof SongListFragment) {
                // Checks the pager's live position, not the currentPage field.
                if (viewPager.getCurrentItem() == MainPagerAdapter.PAGE_HISTORY) {
                    ((SongListFragment) f).scrollToPlayingSong();
                } else {
                    ((SongListFragment) f).loadSongs();
                }
            }
        }
    }

    /**
     * Calls removePlayingSong on each of the three song pages that exists.
     */
    public void refreshAllSongLists() {
        Fragment f = getFragmentAt(MainPagerAdapter.PAGE_SONGS);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).removePlayingSong();
            }
        }

        f = getFragmentAt(MainPagerAdapter.PAGE_FAVORITES);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).removePlayingSong();
            }
        }

        f = getFragmentAt(MainPagerAdapter.PAGE_HISTORY);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).removePlayingSong();
            }
        }
    }

    public void refreshFavorites() {
        Fragment f = getFragmentAt(MainPagerAdapter.PAGE_FAVORITES);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).loadSongs();
            }
        }
    }

    public void refreshAdjacentPages() {
        // This local hides the currentPage field and is read from the pager, so it is the page now
        // shown. The visible song page is skipped and keeps its content, while the other two
        // reload.
        int currentPage = viewPager.getCurrentItem();
        if (currentPage != MainPagerAdapter.PAGE_SONGS) {
            refreshSongFragment(MainPagerAdapter.PAGE_SONGS);
        }

        if (currentPage != MainPagerAdapter.PAGE_FAVORITES) {
            refreshSongFragment(MainPagerAdapter.PAGE_FAVORITES);
        }

        if (currentPage != MainPagerAdapter.PAGE_HISTORY) {
            refreshSongFragment(MainPagerAdapter.PAGE_HISTORY);
        }
    }

    /**
     * Reloads all three song pages, the visible one included.
     */
    public void refreshSongPagesInPlace() {
        refreshSongFragment(MainPagerAdapter.PAGE_SONGS);
        refreshSongFragment(MainPagerAdapter.PAGE_FAVORITES);
        refreshSongFragment(MainPagerAdapter.PAGE_HISTORY);
    }

    private void refreshSongFragment(int position) {
        Fragment f = getFragmentAt(position);
        if (f != null) {
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).loadSongs();
            }
        }
    }

    /**
     * Runs the same three reloads as refreshSongPagesInPlace.
     */
    public void refreshSongPagesOnResume() {
        refreshSongFragment(MainPagerAdapter.PAGE_SONGS);
        refreshSongFragment(MainPagerAdapter.PAGE_FAVORITES);
        refreshSongFragment(MainPagerAdapter.PAGE_HISTORY);
    }

    /**
     * Reloads the artists, playlists and folders pages when they exist and extend
     * BaseListFragment.
     */
    public void refreshSecondaryPages() {
        refreshPage(MainPagerAdapter.PAGE_ARTISTS);
        refreshPage(MainPagerAdapter.PAGE_PLAYLISTS);
        refreshPage(MainPagerAdapter.PAGE_FOLDERS);
    }

    /**
     * Public, so callers can reload one tab by its PAGE_ index, such as PAGE_PLAYLISTS, the only
     * public constant. Pages that are not a BaseListFragment, or not yet created, are ignored.
     */
    public void refreshPage(int position) {
        Fragment f = getFragmentAt(position);
        if (f != null) {
            if (f instanceof BaseListFragment) {
                ((BaseListFragment) f).reload();
            }
        }
    }
}
