/*
 * Shows one list of songs, chosen by the listType argument: the whole library, favorites, history,
 * a playlist, an artist's or album's songs, or a folder. From that list the user can search, sort,
 * shuffle, play, or act on a single song. SongLoadTask fetches the list off the main thread, and
 * showSongList refills the songs field with it, which every position-based handler then indexes.
 * Playing, play-next, add-to-queue, delete and rename all edit the shared static PlayerState
 * (playlist, shuffleOrder, currentIndex, songId) and then ask MainActivity to refresh its panel,
 * queue or library. A native ad is requested when the view is created, and initViews must assign
 * every view before loadSongs runs, because the load task touches them.
 */
package com.dallavan.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.adapter.SongAdapter;
import com.dallavan.musicplayer.listener.ItemMenuListener;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.DialogUtils;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.media.ToastUtils;
import com.dallavan.musicplayer.playback.PlaybackCommands;
import com.dallavan.musicplayer.view.ProgressHelper;
import com.dallavan.ringdroid.RingdroidEditActivity;
import com.helper.store.StoreUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, PlaylistChooserDialog.PlaylistChooserListener,
        SongActionDialog.SongActionListener {

    /**
     * Bundle key for the list type. newInstance and newInstanceWithFolder write it, and onCreate
     * reads it back into listType.
     */
    public static final String KEY_MUSIC_LIST = "music_list";
    /**
     * Selection prefix for MediaLibrary.querySongs. SongLoadTask appends songListId to it, so an
     * id of 42 gives "artist_id = 42".
     */
    public static final String ARTIST_ID_FILTER = "artist_id = ";
    /**
     * Album counterpart of ARTIST_ID_FILTER, used when listType is 5; an id of 7 gives "album_id =
     * 7".
     */
    public static final String ALBUM_ID_FILTER = "album_id = ";
    public String title;
    /**
     * Its meaning depends on listType. SongLoadTask passes it as a playlist id for 3, an artist id
     * for 4 and an album id for 5, and it is also copied into PlayerState.songListId when playback
     * starts from this list.
     */
    public long songListId;
    /**
     * Selects the query in SongLoadTask.doInBackground, and a value of 2 also hides the sort
     * button in initViews.
     */
    public int listType = 0;
    /**
     * Set by SongLoadTask to match the query it ran (7 for the default branch), then copied into
     * PlayerState.songListType. playSong compares the two to tell whether the player is already on
     * this list.
     */
    private int currentSongType = 0;
    /**
     * Index into songs of the row whose more button was tapped last. Every SongActionListener
     * callback and onActivityResult read the song from this index.
     */
    private int selectedPosition = 0;
    /**
     * Assigned only by newInstanceWithFolder, directly on the instance rather than through the
     * arguments Bundle. The folder query and PlayerState.folderPath both use it.
     */
    private String folderPath = null;
    /**
     * The full loaded list, created in initViews and given to SongAdapter. It is refilled in place
     * by showSongList, and row positions from the adapter callbacks are used as indexes into it.
     */
    private List<DetailedSortItem> songs;
    private SharedPreferences preferences;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private View loadingLayout;
    private View searchLayout;
    private View sortButton;
    private View shuffleButton;
    private View closeSearchButton;
    private EditText searchEdit;
    private SongAdapter adapter;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult to retry
     * setting a ringtone.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1122;
    /**
     * Container for the loaded native ad. It is set to null in onDestroyView so ad callbacks
     * arriving after the view is gone return early.
     */
    private FrameLayout adHolder;

    /**
     * No-argument constructor for framework re-creation; all configuration goes through the
     * factory methods and the arguments Bundle.
     */
    public SongListFragment() {
    }

    /**
     * Packs the list type, title and list id into the arguments, which onCreate restores into the
     * public fields.
     */
    public static SongListFragment newInstance(int listType, String title, long listId) {
        SongListFragment fragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MUSIC_LIST, listType);
        args.putString("title", title);
        args.putLong("song_list_id", listId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same arguments as newInstance, plus the folder path needed by listType 8, which is stored
     * directly on the field.
     */
    public static SongListFragment newInstanceWithFolder(int listType, String title, long listId, String path) {
        SongListFragment fragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MUSIC_LIST, listType);
        args.putString("title", title);
        args.putLong("song_list_id", listId);
        fragment.folderPath = path;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read here rather than in the factories, so the fields are filled again
        // whenever the fragment is recreated with its Bundle.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            songListId = getArguments().getLong("song_list_id");
            listType = getArguments().getInt(KEY_MUSIC_LIST);
        }

        preferences = AppUtils.getPreferences(getActivity());
        // Each list fragment reloads the saved shuffle flag into the static PlayerState, so the
        // last value written to "pref_shuffle" wins, with false when none was written.
        PlayerState.isShuffleEnabled = preferences.getBoolean("pref_shuffle", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_musics, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ads are set up before initViews; initViews ends by starting the song load.
        setupAds(view);
        initViews(view);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Builds a native ad request for one randomly chosen format, wires the remove-ads link, and
     * fills adHolder when an ad arrives.
     */
    private void setupAds(final View view) {
        // Pick the native ad format at random: 1 = app install, 0 = content
        final int type;
        if (System.currentTimeMillis() % 2 == 0) {
            type = 1;
        } else {
            type = 0;
        }

        // The ad unit id comes from string resources; the loaded ad is inflated with the
        // fragment's context.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(),
                getString(R.string.ad_native_advanced_id));
        adHolder = view.findViewById(R.id.native_ad_holder);
        // The remove-ads link is made visible only inside the load callbacks, once an ad has been
        // placed in the holder.
        final View removeAds = view.findViewById(R.id.text_remove_ads);
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for a fixed package name through StoreUtils.
                StoreUtils.openAppPage(getContext(), "com.example.musicplayer");
            }
        });
        if (type == 1) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // The load completes asynchronously and may finish after onDestroyView has set
                    // the holder to null; returning here keeps the ad out of a destroyed view.
                    if (adHolder == null) return;
                    // Inflated with a null parent because it is added to adHolder explicitly
                    // below.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater
                            .from(getContext()).inflate(R.layout.ad_app_install_2, null);
                    // Assets are bound before the view is shown, so it never appears empty.
                    populateAppInstallAd(nativeAppInstallAd, adView);
                    // Clearing first means a second delivered ad replaces the previous one instead
                    // of stacking under it.
                    adHolder.removeAllViews();
                    adHolder.addView(adView);
                    removeAds.setVisibility(View.VISIBLE);
                }
            });
        } else {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    // Same late-callback guard as the app-install branch.
                    if (adHolder == null) return;
                    NativeContentAdView adView = (NativeContentAdView) LayoutInflater
                            .from(getContext()).inflate(R.layout.ad_content_2, null);
                    populateContentAd(nativeContentAd, adView);
                    adHolder.removeAllViews();
                    adHolder.addView(adView);
                    removeAds.setVisibility(View.VISIBLE);
                }
            });
        }

        // Video assets inside native ads begin muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .build());

        // Load failures are ignored, so adHolder keeps whatever the layout put in it and the
        // remove-ads link stays as inflated.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();
        // Asynchronous request; success arrives through the format listener registered above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view, copies the ad's text and images into them, and
     * calls setNativeAd last so the ad is bound to views that are already filled.
     */
    private void populateContentAd(NativeContentAd contentAd, NativeContentAdView nativeContentAdView) {
        nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.contentad_headline));
        nativeContentAdView.setImageView(nativeContentAdView.findViewById(R.id.contentad_image));
        nativeContentAdView.setBodyView(nativeContentAdView.findViewById(R.id.contentad_body));
        nativeContentAdView.setCallToActionView(nativeContentAdView.findViewById(R.id.contentad_call_to_action));
        nativeContentAdView.setLogoView(nativeContentAdView.findViewById(R.id.contentad_logo));
        nativeContentAdView.setAdvertiserView(nativeContentAdView.findViewById(R.id.contentad_advertiser));

        ((TextView) nativeContentAdView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) nativeContentAdView.getBodyView()).setText(contentAd.getBody());
        ((TextView) nativeContentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) nativeContentAdView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<NativeAd.Image> images = contentAd.getImages();
        // Only the first image is shown; an empty list leaves the image view as inflated.
        if (images.size() > 0) {
            ((ImageView) nativeContentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();
        // INVISIBLE rather than GONE, so a missing logo keeps its space and the layout does not
        // shift.
        if (logoImage == null) {
            nativeContentAdView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) nativeContentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            nativeContentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        nativeContentAdView.setNativeAd(contentAd);
    }

    /**
     * Registers the app-install asset views, fills headline, body, button and icon, and shows
     * price, store and rating only when the ad supplies them.
     */
    private void populateAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView nativeAppInstallAdView) {
        nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.appinstall_headline));
        nativeAppInstallAdView.setBodyView(nativeAppInstallAdView.findViewById(R.id.appinstall_body));
        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action));
        nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(R.id.appinstall_app_icon));
        nativeAppInstallAdView.setPriceView(nativeAppInstallAdView.findViewById(R.id.appinstall_price));
        nativeAppInstallAdView.setStarRatingView(nativeAppInstallAdView.findViewById(R.id.appinstall_stars));
        nativeAppInstallAdView.setStoreView(nativeAppInstallAdView.findViewById(R.id.appinstall_store));
        nativeAppInstallAdView.setMediaView(nativeAppInstallAdView.findViewById(R.id.appinstall_media));

        ((TextView) nativeAppInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) nativeAppInstallAdView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) nativeAppInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) nativeAppInstallAdView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        // Each optional asset is hidden with INVISIBLE when null, keeping the layout fixed.
        if (appInstallAd.getPrice() == null) {
            nativeAppInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            nativeAppInstallAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) nativeAppInstallAdView.getPriceView()).setText(appInstallAd.getPrice());
        }

        if (appInstallAd.getStore() == null) {
            nativeAppInstallAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            nativeAppInstallAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) nativeAppInstallAdView.getStoreView()).setText(appInstallAd.getStore());
        }

        if (appInstallAd.getStarRating() == null) {
            nativeAppInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) nativeAppInstallAdView.getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());
            // The rating is set from the ad's Double value before the bar is made visible.
            nativeAppInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Binds the ad after all assets are registered and filled.
        nativeAppInstallAdView.setNativeAd(appInstallAd);
    }

    /**
     * Each call starts a new SongLoadTask on the shared thread pool. initViews, onRefresh and
     * history deletion all call it.
     */
    public void loadSongs() {
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Matches by id and replaces only the first matching row, then redraws that single row; with
     * no match nothing changes.
     */
    public void updateSong(DetailedSortItem song) {
        for (int i = 0; i < songs.size(); i++) {
            if (song.getId() == songs.get(i).getId()) {
                songs.set(i, song);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Delegates entirely to the adapter.
     */
    public void addSong(DetailedSortItem song) {
        adapter.addSong(song);
    }

    /**
     * Finds the row of the current PlayerState.songId and lets the adapter mark it. When the
     * playing song is not in this list, the whole list is redrawn instead.
     */
    public void scrollToPlayingSong() {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId() == PlayerState.songId) {
                adapter.refreshPlaying(i);
                return;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same search as scrollToPlayingSong, but when the playing song is absent nothing is
     * refreshed.
     */
    public void removePlayingSong() {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId() == PlayerState.songId) {
                adapter.refreshPlaying(i);
                break;
            }
        }
    }

    /**
     * DetailedSortItem reads its sort key and direction from static fields, so these must be set
     * before Collections.sort uses its natural ordering. Both default to 0 when nothing is saved.
     */
    public void sortSongs() {
        SharedPreferences prefs = AppUtils.getPreferences(getActivity());
        DetailedSortItem.sortKey = prefs.getInt("pref_sort_song_by", 0);
        DetailedSortItem.sortReversed = prefs.getInt("pref_sort_song_order", 0);
        Collections.sort(songs);
        // The adapter then reorders its own copy of the rows.
        adapter.sortSongs();
    }

    /**
     * Finds the views, attaches the adapter and listeners, and starts the first load; the button
     * fields must be assigned before any search text changes, since the watcher uses them.
     */
    protected void initViews(View v) {
        refreshLayout = v.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        emptyView = v.findViewById(R.id.layout_no_item);

        recyclerView = v.findViewById(R.id.rv_list_songs);
        // Fresh empty list for each view creation; the adapter receives it, and showSongList fills
        // it later.
        songs = new ArrayList<>();

        adapter = new SongAdapter(getContext(), songs, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter's position is used directly as an index into songs.
                playSong(position);
            }
        });

        adapter.setMoreListener(new ItemMenuListener() {
            @Override
            public void onMoreClick(int position) {
                // Bounds check guards against a stale position after the list has been reloaded or
                // filtered.
                if (position >= 0 && position < songs.size()) {
                    hideKeyboard();
                    selectedPosition = position;
                    // Passes this fragment as the action listener, so the chosen action comes back
                    // to onPlayNext, onDelete and the other callbacks, which use selectedPosition.
                    SongActionDialog dialog = SongActionDialog.newInstance(
                            null, false, SongListFragment.this);
                    // The dialog is shown only while the fragment is attached to an activity.
                    if (getActivity() != null)
                        dialog.show(getActivity().getSupportFragmentManager(), "ChooseSongActionDialog");
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag closes the keyboard so more rows are visible.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });

        loadingLayout = v.findViewById(R.id.loading_layout);
        searchLayout = v.findViewById(R.id.layout_search);

        searchEdit = v.findViewById(R.id.edit_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key only closes the keyboard; filtering already happens on every text
                // change.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Jumps to the top before each edit so the filtered results start in view.
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear button appears only while the query is non-empty.
                closeSearchButton.setVisibility(charSequence.toString().equals("") ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // filterSongs returns how many rows match. Zero shows the empty view and hides
                // sort and shuffle, since they would act on nothing visible.
                int songNum = adapter.filterSongs(editable.toString());
                if (songNum <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                    shuffleButton.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    shuffleButton.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Assigned after the text watcher is attached; the watcher reads them only once text
        // changes.
        shuffleButton = v.findViewById(R.id.btn_shuffle);
        sortButton = v.findViewById(R.id.btn_sort);
        closeSearchButton = v.findViewById(R.id.btn_close_search);

        // The sort button is hidden for list type 2, the history list.
        sortButton.setVisibility(listType == 2 ? View.GONE : View.VISIBLE);
        sortButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        closeSearchButton.setOnClickListener(this);

        // Called last because SongLoadTask's onPreExecute and showSongList use views assigned
        // above.
        loadSongs();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so ad callbacks from setupAds see null and return.
        adHolder = null;
        super.onDestroyView();
    }

    /**
     * The current song cannot be deleted; any other song needs confirmation before deleteSong
     * runs.
     */
    private void confirmDelete(final DetailedSortItem song) {
        if (PlayerState.songId == song.getId()) {
            ToastUtils.showToastRes(getActivity(), R.string.msg_delete_playing_song, Toast.LENGTH_SHORT);
        } else {
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.delete),
                    getString(R.string.msg_confirm_delete_song),
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirmed() {
                            deleteSong(song);
                        }
                    });
        }
    }

    /**
     * Deletes the file, then drops its record, queue entry, list row and library entry; every step
     * after the file deletion runs only when file.delete() succeeds.
     */
    private void deleteSong(DetailedSortItem song) {
        File file = new File(song.getPath());
        if (file.exists()) {
            if (file.delete()) {
                // The record is removed only after the file is really gone.
                AppUtils.removeSongRecord(getActivity(), song.getId());
                // Only the first queue entry with this id is handled, because of the break.
                for (int i = 0; i < PlayerState.playlist.size(); i++) {
                    if (song.getId() == PlayerState.playlist.get(i).getId()) {
                        // The queue is about to shrink by one, so the highest index value (size -
                        // 1) is dropped from shuffleOrder. With 5 songs the value 4 is removed,
                        // which keeps every stored index inside 0..3.
                        PlayerState.shuffleOrder.remove(Integer.valueOf(PlayerState.playlist.size() - 1));
                        PlayerState.playlist.remove(song);
                        // Removing an entry before the current one shifts the playing song down by
                        // one. With the playing song at 4 and index 2 removed, currentIndex
                        // becomes 3.
                        if (i < PlayerState.currentIndex) {
                            PlayerState.currentIndex--;
                        }
                        break;
                    }
                }

                ((MainActivity) getActivity()).refreshPanelSong();
                adapter.removeSong(song);
                // The search hint shows the remaining count, e.g. "(41)" after deleting one of 42
                // songs.
                searchEdit.setHint(getString(R.string.search_song) + " (" + adapter.getAllSongs().size() + ")");
                ((MainActivity) getActivity()).refreshLibraryView();

                ToastUtils.showToastRes(getActivity(), R.string.msg_delete_song_success, Toast.LENGTH_LONG);
                return;
            }
        }
        // File is missing or could not be deleted; only a missing file's record is dropped
        if (!file.exists()) {
            AppUtils.removeSongRecord(getActivity(), song.getId());
        }
        ToastUtils.showToastRes(getActivity(), R.string.msg_delete_song_failed, Toast.LENGTH_LONG);
    }

    /**
     * Builds the new path from the old one, refuses names that already exist, and updates the
     * model, metadata and queue only after the file rename succeeds.
     */
    private void confirmRename(final DetailedSortItem song) {
        DialogUtils.showEditDialog(getActivity(), getString(R.string.rename),
                song.getTitle(), getString(R.string.msg_song_title_empty), new DialogUtils.InputCallback() {
                    @Override
                    public void onTextConfirmed(String newName) {
                        String oldPath = song.getPath();
                        // Extension taken from the last dot, so "/music/a/song.mp3" gives ".mp3",
                        // and newName "Tune" then produces "/music/a/Tune.mp3".
                        String extension = oldPath.substring(oldPath.lastIndexOf("."));
                        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + newName + extension;
                        File oldFile = new File(oldPath);
                        File newFile = new File(newPath);
                        // An existing target is reported and left alone rather than overwritten.
                        if (newFile.exists()) {
                            ToastUtils.showToast(getContext(),
                                    getString(R.string.msg_file_name_exist), Toast.LENGTH_SHORT);
                        } else {
                            if (oldFile.renameTo(newFile)) {
                                // The model is changed only after renameTo returned true, so a
                                // failed rename leaves the title and path as they were.
                                song.setTitle(newName);
                                song.setPath(newPath);
                                // The adapter row is updated at selectedPosition, the row the
                                // action dialog was opened on.
                                adapter.updateSong(selectedPosition, song);
                                AppUtils.updateSongMetadata(getActivity(), song);
                                // The queue entry with the same id is replaced so the player panel
                                // shows the new title and path.
                                for (int i = 0; i < PlayerState.playlist.size(); i++) {
                                    if (song.getId() == PlayerState.playlist.get(i).getId()) {
                                        PlayerState.playlist.set(i, song);
                                        ((MainActivity) getActivity()).refreshPanelSong();
                                        break;
                                    }
                                }
                                ((MainActivity) getActivity()).updateQueueFragment();
                                ToastUtils.showToastRes(getActivity(), R.string.msg_rename_success, Toast.LENGTH_LONG);
                            } else {
                                ToastUtils.showToastRes(getActivity(), R.string.msg_rename_failed, Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
    }

    /**
     * Turns on and saves shuffle, replaces the whole queue with this list, and starts shuffled
     * playback with the player panel expanded.
     */
    public void shuffleAll() {
        PlayerState.isShuffleEnabled = true;
        preferences.edit().putBoolean("pref_shuffle", true).apply();
        PlayerState.playlist.clear();
        PlayerState.playlist.addAll(songs);
        // shuffleOrder is emptied here, and a new order is left to playShuffle.
        PlayerState.shuffleOrder.clear();
        // This list's id is passed along with the request to play shuffled.
        PlaybackCommands.playShuffle(getActivity(), songListId);
        ((MainActivity) getActivity()).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Plays the song at a list position. Tapping the current song only resumes it if paused,
     * switching the queue to this list when needed. Any other song goes through PlayTask.
     */
    private void playSong(int position) {
        // Out-of-range positions are ignored.
        if (position >= songs.size() || position < 0) {
            return;
        }
        hideKeyboard();
        // The interstitial shows only while MainActivity.isVisible is true; clearing it makes
        // later taps skip the ad until the flag is set again.
        if (MainActivity.isVisible)
        {
            ((MainActivity) getActivity()).showInterstitialAd();
            MainActivity.isVisible = false;
        }

        // Tapping the song that is already current does anything only while PlayerState.isPaused
        // is true. When it is false, nothing happens.
        if (songs.get(position).getId() == PlayerState.songId) {
            if (PlayerState.isPaused) {
                // The paused song belongs to another list, so the queue is rebuilt from this list
                // with the tapped position as current.
                if (PlayerState.songListType != currentSongType || songListId != PlayerState.songListId) {
                    PlayerState.playlist.clear();
                    PlayerState.playlist.addAll(songs);
                    PlayerState.songListId = songListId;
                    PlayerState.currentIndex = position;
                    PlayerState.songId = songs.get(position).getId();
                    PlayerState.songListType = currentSongType;
                    PlayerState.shuffleOrder.clear();
                    PlayerState.rebuildShuffleOrder();
                    // Casting to Integer picks remove(Object), which removes the value equal to
                    // position; remove(int) would instead drop whatever sits at that index. The
                    // current song is taken out of the remaining shuffle order.
                    PlayerState.shuffleOrder.remove((Integer) position);
                    ((MainActivity) getActivity()).refreshPanelSong();

                    PlayerState.songListId = songListId;
                    PlayerState.folderPath = folderPath;
                    PlayerState.songListType = currentSongType;
                    // Saves the list id, folder, position and list type under their preference
                    // keys.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("song_list_id", PlayerState.songListId);
                    editor.putString("path_folder", PlayerState.folderPath);
                    editor.putInt("song_pos", PlayerState.currentIndex);
                    editor.putInt("song_type", PlayerState.songListType);
                    editor.apply();
                }
                // Runs for any paused tap, whether or not the queue was switched.
                PlaybackCommands.play(getActivity());
            }
        } else {
            // A different song is prepared on the thread pool, and playback starts in
            // PlayTask.onPostExecute.
            new PlayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
        }
    }

    /**
     * Saves the key and direction, then re-sorts right away through sortSongs, which reads them
     * back from preferences.
     */
    private void saveSortOrder(int sortKey, int sortOrder) {
        preferences.edit().putInt("pref_sort_song_by", sortKey).apply();
        preferences.edit().putInt("pref_sort_song_order", sortOrder).apply();
        sortSongs();
    }

    /**
     * On confirmation the history preference is set to an empty string and the list reloaded, so
     * the history list shows nothing.
     */
    private void confirmDeleteHistory() {
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.delete_history),
                getString(R.string.msg_confirm_delete_history), new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirmed() {
                        preferences.edit().putString("pref_list_history", "").apply();
                        loadSongs();
                        ToastUtils.showToastRes(getActivity(),
                                R.string.msg_delete_history_success, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Moves the selected song to the slot right after the current one in the queue and in shuffle
     * order; the current song itself is refused.
     */
    @Override
    public void onPlayNext() {
        // The index may be stale if the list was reloaded while the dialog was open; out-of-range
        // values do nothing.
        if (selectedPosition < songs.size()) {
            DetailedSortItem song = songs.get(selectedPosition);
            if (song.getId() == PlayerState.songId) {
                ToastUtils.showToastRes(getActivity(), R.string.msg_not_add_play_next, Toast.LENGTH_SHORT);
            } else {
                for (int i = 0; i < PlayerState.playlist.size(); i++) {
                    if (PlayerState.playlist.get(i).getId() == song.getId()) {
                        // Keeps currentIndex on the same playing song when an earlier copy of the
                        // chosen song is taken out.
                        if (i < PlayerState.currentIndex) {
                            PlayerState.currentIndex--;
                        }
                        PlayerState.shuffleOrder.remove(Integer.valueOf(PlayerState.playlist.size() - 1));
                        // Removed by index, dropping every earlier queue copy of the song before
                        // it is inserted again.
                        PlayerState.playlist.remove(i);
                    }
                }
                // The song goes right after the current one. The loop below shifts every stored
                // index above currentIndex up by one to match the insertion.
                PlayerState.playlist.add(PlayerState.currentIndex + 1, song);
                for (int i = 0; i < PlayerState.shuffleOrder.size(); i++) {
                    int queueIndex = PlayerState.shuffleOrder.get(i);
                    if (queueIndex > PlayerState.currentIndex) {
                        PlayerState.shuffleOrder.set(i, queueIndex + 1);
                    }
                }
                // The new slot goes to the front of shuffleOrder, so it is the next one picked
                // even in shuffle order. With currentIndex 3 it inserts 4, after the old 4 and
                // above were moved to 5 and up.
                PlayerState.shuffleOrder.add(0, PlayerState.currentIndex + 1);
                ((MainActivity) getActivity()).refreshPanelSong();
                ToastUtils.showToastRes(getActivity(), R.string.msg_play_next, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Appends the selected song to the end of the queue unless it is the current song or any queue
     * entry already has its id.
     */
    @Override
    public void onAddToQueue() {
        DetailedSortItem song = songs.get(selectedPosition);
        if (song.getId() != PlayerState.songId) {
            for (int i = 0; i < PlayerState.playlist.size(); i++) {
                // A duplicate by id ends the method with a message and leaves the queue unchanged.
                if (PlayerState.playlist.get(i).getId() == song.getId()) {
                    ToastUtils.showToastRes(getActivity(), R.string.msg_song_in_queue, Toast.LENGTH_SHORT);
                    return;
                }
            }
            PlayerState.playlist.add(song);
            // An appended song takes the last index, playlist.size() - 1, so the shuffle order
            // includes it.
            PlayerState.shuffleOrder.add(PlayerState.playlist.size() - 1);
            ((MainActivity) getActivity()).refreshPanelSong();
            ToastUtils.showToastRes(getActivity(), R.string.msg_add_to_queue, Toast.LENGTH_SHORT);
        } else {
            // The current song gets the same message as in onPlayNext.
            ToastUtils.showToastRes(getActivity(), R.string.msg_not_add_play_next, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The chooser reports back through onExistingPlaylistChosen or onPlaylistNameChosen with this
     * song's id.
     */
    @Override
    public void onAddToPlaylist() {
        DetailedSortItem song = songs.get(selectedPosition);
        PlaylistChooserDialog dialog = PlaylistChooserDialog.newInstance(song.getId(), this);
        dialog.show(getActivity().getSupportFragmentManager(), "ChoosePlaylistDialog");
    }

    /**
     * Setting a ringtone on API 23 and later needs the write-settings permission. Without it the
     * user is sent to the system screen, and onActivityResult retries when they come back.
     */
    @Override
    public void onSetAsRingtone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setTitle(R.string.dialog_need_permission_title);
            builder.setMessage(R.string.dialog_need_write_setting_permission_msg);
            builder.setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The "package:" URI opens the write-settings page for this app specifically.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } else {
            AppUtils.setAsRingtone(getActivity(), songs.get(selectedPosition));
        }
    }

    /**
     * Handles only the write-settings return; it checks the permission again and rechecks
     * selectedPosition, since the list may have reloaded meanwhile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getActivity())) {
                    if (selectedPosition >= 0 && selectedPosition < songs.size()) {
                        AppUtils.setAsRingtone(getActivity(), songs.get(selectedPosition));
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.write_settings_permission_denied),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Other request codes, such as 32 from onCut, go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shares the selected song's file path through AppUtils.
     */
    @Override
    public void onSend() {
        DetailedSortItem song = songs.get(selectedPosition);
        AppUtils.shareSong(getActivity(), song.getPath());
    }

    @Override
    public void onDetails() {
        DetailedSortItem song = songs.get(selectedPosition);
        // Labels come from resources and the values fill the %s slots, e.g. "Artists: X", then
        // album and path on their own lines.
        String message = String.format(getString(R.string.artists) + ": %s\n"
                + getString(R.string.albums) + ": %s\n"
                + getString(R.string.path) + ": %s", song.getArtist(), song.getAlbum(), song.getPath());
        // A null callback makes this an information dialog with nothing to run on confirm.
        DialogUtils.showConfirmDialog(getActivity(), song.getTitle(), message, null);
    }

    @Override
    public void onRename() {
        // Delegates to confirmRename with the song at selectedPosition.
        DetailedSortItem song = songs.get(selectedPosition);
        confirmRename(song);
    }

    @Override
    public void onDelete() {
        // Delegates to confirmDelete, which refuses the playing song.
        DetailedSortItem song = songs.get(selectedPosition);
        confirmDelete(song);
    }

    /**
     * Pauses playback if it is running, then opens the ringtone editor for the selected file with
     * request code 32.
     */
    @Override
    public void onCut() {
        if (!PlayerState.isPaused)
            PlaybackCommands.pause(getActivity());
        DetailedSortItem song = songs.get(selectedPosition);
        String path = song.getPath();
        // A failure to start the editor is caught and printed, so the interstitial is shown only
        // after a successful start.
        try {
            Intent intent = new Intent(getActivity(), RingdroidEditActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra("file_name", path);
            startActivityForResult(intent, 32);
            ((MainActivity) getActivity()).showInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExistingPlaylistChosen(final long playlistId, final String playlistName, final long songId) {
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.playlist_exist),
                getString(R.string.msg_overwrite), new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirmed() {
                        MediaLibrary.clearPlaylist(getActivity(), playlistId);
                        MediaLibrary.addSongToPlaylist(getActivity(), playlistName, songId);
                        ((MainActivity) getActivity()).refreshPlaylists();
                    }
                });
    }

    @Override
    public void onPlaylistNameChosen(String playlistName, long songId) {
        // New playlist path: the song is added under the chosen name without confirmation.
        MediaLibrary.addSongToPlaylist(getActivity(), playlistName, songId);
        ((MainActivity) getActivity()).refreshPlaylists();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the sort, shuffle and clear-search buttons by view id.
        switch (v.getId()) {
            case R.id.btn_sort:
                // The popup's item clicks go to onMenuItemClick on this fragment.
                PopupMenu menu = new PopupMenu(getContext(), v);
                menu.getMenuInflater().inflate(R.menu.popup_sort_song, menu.getMenu());
                menu.setOnMenuItemClickListener(this);
                menu.show();
                break;
            case R.id.btn_shuffle:
                shuffleAll();
                hideKeyboard();
                break;
            case R.id.btn_close_search:
                // Setting empty text fires the watcher, which resets the filter to the full list.
                searchEdit.setText("");
                searchEdit.clearFocus();
                hideKeyboard();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Each item maps to a sort key and a direction flag, 0 or 1. Ids not listed return false
        // so other handlers can take them.
        boolean isHandled = true;
        switch (menuItem.getItemId()) {
            case R.id.menu_sort_title_az:
                // Key 0 with direction 0; the popup's other items use keys 3 and 1 and flip the
                // direction to 1 for the reversed variants.
                saveSortOrder(0, 0);
                break;
            case R.id.menu_sort_title_za:
                saveSortOrder(0, 1);
                break;
            case R.id.menu_sort_artist_az:
                saveSortOrder(3, 0);
                break;
            case R.id.menu_sort_artist_za:
                saveSortOrder(3, 1);
                break;
            case R.id.menu_sort_order_time_asc:
                saveSortOrder(1, 0);
                break;
            case R.id.menu_sort_order_time_desc:
                saveSortOrder(1, 1);
                break;
            default:
                isHandled = false;
        }
        return isHandled;
    }

    /**
     * Public hook for closing the keyboard from outside the fragment.
     */
    public void onSearchDone() {
        hideKeyboard();
    }

    /**
     * Uses the search field's window token, so it needs an attached activity and views created by
     * initViews.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A null manager skips hiding, but focus is still cleared below.
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        searchEdit.clearFocus();
    }

    /**
     * Pull-to-refresh reloads the list; showSongList stops the spinner.
     */
    @Override
    public void onRefresh() {
        loadSongs();
    }

    /**
     * Points the shared PlayerState at this list and the tapped position off the main thread, then
     * starts playback and marks the row back on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class PlayTask extends AsyncTask<Integer, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Stored by doInBackground so onPostExecute knows which row to refresh.
         */
        int position = 0;

        @Override
        protected void onPreExecute() {
            // A preparing dialog covers the gap until onPostExecute dismisses it.
            progressDialog = ProgressHelper.create(getActivity(), getString(R.string.msg_preparing_song));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Integer[] params) {
            position = params[0];
            DetailedSortItem song = songs.get(position);
            // The queue becomes the whole list, so queue index and list position are the same, and
            // currentIndex can take the position directly.
            PlayerState.playlist.clear();
            PlayerState.playlist.addAll(songs);
            PlayerState.songListId = songListId;
            PlayerState.folderPath = folderPath;
            // isPaused is reset before play so the player treats this as a new song, not a
            // resume.
            PlayerState.isPaused = false;
            PlayerState.currentIndex = position;
            PlayerState.songId = song.getId();
            PlayerState.songListType = currentSongType;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissed only if still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            adapter.refreshPlaying(position);
            // Playback starts only after PlayerState has been fully updated.
            PlaybackCommands.play(getActivity());
        }
    }

    /**
     * Shows the loading layout, runs the query that matches listType in the background, then hands
     * the result to showSongList on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SongLoadTask extends AsyncTask<Void, Void, List<DetailedSortItem>> {
        @Override
        protected void onPreExecute() {
            // The list, empty view and search bar stay hidden until showSongList decides which to
            // show.
            loadingLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected List<DetailedSortItem> doInBackground(Void[] params) {
            List<DetailedSortItem> songs = null;
            // The default label is written first but, as in any Java switch, it is taken only for
            // values with no case, so listType 0 queries all songs and sets type 7.
            switch (listType) {
                default:
                    currentSongType = 7;
                    // A null selection asks MediaLibrary for songs without a filter.
                    songs = MediaLibrary.querySongs(getContext(), null);
                    break;
                case 1:
                    currentSongType = 1;
                    songs = MediaLibrary.getFavoriteSongs(getContext());
                    break;
                case 2:
                    currentSongType = 2;
                    songs = MediaLibrary.getHistorySongs(getContext());
                    break;
                case 3:
                    currentSongType = 3;
                    songs = MediaLibrary.getPlaylistSongs(getContext(), songListId);
                    break;
                case 4:
                    currentSongType = 4;
                    songs = MediaLibrary.querySongs(getContext(), ARTIST_ID_FILTER + songListId);
                    break;
                case 5:
                    currentSongType = 5;
                    songs = MediaLibrary.querySongs(getContext(), ALBUM_ID_FILTER + songListId);
                    break;
                case 8:
                    currentSongType = 8;
                    // Uses the folder path passed to newInstanceWithFolder.
                    songs = MediaLibrary.getSongsInFolder(getContext(), folderPath);
                    break;
            }
            // May be null if the query returns null; showSongList treats that like an empty
            // result.
            return songs;
        }

        @Override
        protected void onPostExecute(List<DetailedSortItem> result) {
            showSongList(result);
        }

        /**
         * Clears the loading state, then shows either the new rows, filtered by any current query,
         * or the empty view.
         */
        protected void showSongList(List<DetailedSortItem> result) {
            refreshLayout.setRefreshing(false);
            loadingLayout.setVisibility(View.GONE);
            // A null or empty result empties the list and shows only the empty view. The refresh
            // spinner and loading layout are cleared either way.
            if (result != null && !result.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                // Refilled in place, so handlers that index songs see the new rows.
                songs.clear();
                songs.addAll(result);
                adapter.replaceSongs(result);
                // With a blank query the full list is shown and the hint shows its size; isAdded
                // guards getString, which needs an attached fragment.
                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    adapter.notifyDataSetChanged();
                    if (isAdded()) { // Fragment is attached to the Activity
                        searchEdit.setHint(getString(R.string.search_song) + " (" + songs.size() + ")");
                    }
                } else {
                    // A query typed before the reload is applied again to the new rows, with the
                    // same empty-view rule as the text watcher.
                    int songNum = adapter.filterSongs(searchEdit.getText().toString().trim());
                    if (songNum <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.INVISIBLE);
                        shuffleButton.setVisibility(View.INVISIBLE);
                    } else {
                        shuffleButton.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Clearing songs and handing it to the adapter shows an empty list, while sort and
                // shuffle keep their visibility.
                songs.clear();
                adapter.replaceSongs(songs);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
