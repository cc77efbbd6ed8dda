/*
 * Base for the library list screens: it builds a shared layout with a search box, a sort popup,
 * pull to refresh, loading and empty views and one native ad, and leaves all data work to abstract
 * hooks. Loading goes through LoadSongsTask, which calls showLoading on the main thread, loadItems
 * on a pool thread and then onDataLoaded, which calls updateList. Shuffle, play next and add to
 * queue from the action dialog go through ActionTask, which calls loadSelectedSongs in the
 * background and then handleAction. handleAction acts on the shared songs field, so whatever
 * loadSelectedSongs leaves there is what gets queued or shuffled.
 */
package com.dallavan.musicplayer.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.ToastUtils;
import com.helper.store.StoreUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
    PopupMenu.OnMenuItemClickListener, ActionDialogFragment.ActionListener {
    protected RecyclerView recyclerView;
    protected View loadingLayout;
    protected View noItemLayout;
    protected TextView noItemText;
    protected View searchLayout;
    protected EditText searchEdit;

    /**
     * Set to a new empty list in onViewCreated before the first load. handleAction passes it to
     * MediaLibrary and treats null or empty as having no songs.
     */
    protected List<DetailedSortItem> songs;
    protected SwipeRefreshLayout swipeRefresh;
    protected int selectedPosition;
    private View closeSearchButton;
    private View sortButton;

    /**
     * Set to null in onDestroyView, so an ad that arrives after the view is gone fails the null
     * checks in the load callbacks and is dropped.
     */
    private FrameLayout nativeAdHolder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lists, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupAds(view);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Dragging the list hides the soft keyboard and clears focus from the search box.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });

        searchEdit = view.findViewById(R.id.edit_search);
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        // The callbacks use noItemLayout, closeSearchButton and sortButton, which are looked up
        // further down; this works because the watcher only fires on later edits.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Jumps to the top before each edit, so the filtered results are shown from their
                // first row.
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The close button is visible only while the query is non-empty.
                closeSearchButton.setVisibility(s.toString().equals("") ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // filterItems returns the match count. For example, a query with 0 matches shows
                // the empty view and makes the sort button INVISIBLE, which keeps its space, and
                // any positive count reverses both.
                if (filterItems(s.toString()) <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                } else {
                    sortButton.setVisibility(View.VISIBLE);
                    noItemLayout.setVisibility(View.GONE);
                }
            }
        });

        noItemText = view.findViewById(R.id.text_no_item);
        noItemLayout = view.findViewById(R.id.layout_no_item);
        loadingLayout = view.findViewById(R.id.loading_layout);
        searchLayout = view.findViewById(R.id.layout_search);
        closeSearchButton = view.findViewById(R.id.btn_close_search);
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, so filterItems("") runs and the close
                // button is hidden.
                searchEdit.setText("");
                searchEdit.clearFocus();
                hideKeyboard();
            }
        });
        sortButton = view.findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items picked in the popup reach this fragment's onMenuItemClick.
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_sort, popup.getMenu());
                popup.setOnMenuItemClickListener(BaseListFragment.this);
                popup.show();
            }
        });

        // Subclasses set up their own views only after the shared views above are bound, so they
        // can use them.
        initViews(view);

        songs = new ArrayList<>();
        LoadSongsTask task = new LoadSongsTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A new task is needed for each load because an AsyncTask can be executed only once. The
     * thread pool executor lets it run without waiting behind other serial AsyncTasks.
     */
    public void reload() {
        LoadSongsTask task = new LoadSongsTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests one native ad of the chosen format. When it arrives, the matching layout is
     * inflated into nativeAdHolder, filled and shown, and only then is the remove-ads link made
     * visible.
     */
    private void setupAds(View view) {
        // Pick the native ad format at random
        boolean isAppInstall = System.currentTimeMillis() % 2 == 0;
        // The format depends on the parity of the current time in milliseconds: 1000 chooses an
        // app install ad and 1001 chooses a content ad.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.ad_native_advanced_id));


        nativeAdHolder = view.findViewById(R.id.native_ad_holder);
        final View removeAdsView = view.findViewById(R.id.text_remove_ads);
        removeAdsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreUtils.openAppPage(getContext(), "com.mp3.music.multimed.demostudio.musicplayer");
            }
        });

        if (isAppInstall) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // The callback can arrive after onDestroyView, which sets the holder to null.
                    if (nativeAdHolder != null) {
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext()).inflate(R.layout.ad_app_install_2, null);
                        populateAppInstallAd(appInstallAd, adView);
                        // Clearing the holder first means a new ad replaces an earlier one and
                        // does not stack below it.
                        nativeAdHolder.removeAllViews();
                        nativeAdHolder.addView(adView);
                        removeAdsView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    if (nativeAdHolder != null) {
                        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(getContext()).inflate(R.layout.ad_content_2, null);
                        populateContentAd(contentAd, adView);
                        nativeAdHolder.removeAllViews();
                        nativeAdHolder.addView(adView);
                        removeAdsView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }



        // Video assets in the ad start without sound.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view, fills the text assets, shows only the first
     * image, shows the logo only when there is one, and finally binds the ad with setNativeAd
     * after every asset view is set.
     */
    private void populateContentAd(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<NativeAd.Image> images = contentAd.getImages();
        // With an empty image list the image view keeps whatever the inflated layout gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();

        // INVISIBLE hides the logo but keeps its space, so the layout does not shift.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(contentAd);
    }

    /**
     * Works like populateContentAd. The media view is registered but not filled here, and the
     * price, store and rating views are each made INVISIBLE when the ad has no value for them.
     */
    private void populateAppInstallAd(NativeAppInstallAd appInstall, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView(adView.findViewById(R.id.appinstall_media));

        ((TextView) adView.getHeadlineView()).setText(appInstall.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstall.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstall.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstall.getIcon().getDrawable());

        if (appInstall.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(appInstall.getPrice());
        }

        if (appInstall.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(appInstall.getStore());
        }

        if (appInstall.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                .setRating(appInstall.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(appInstall);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that ad callbacks arriving later see null.
        nativeAdHolder = null;
        super.onDestroyView();
    }

    /**
     * Runs on the main thread once loadSelectedSongs has finished in the background. The codes
     * match the ones ActionTask is given by shuffle, playNext and addToQueue. When songs is null or
     * empty the user gets a toast instead.
     */
    private void handleAction(int action) {
        // Codes other than the three handled here do nothing.
        switch (action) {
            case 4097: // play next
                if (songs != null && !songs.isEmpty()) {
                    MediaLibrary.playNext(getActivity(), songs);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.no_have_song), Toast.LENGTH_SHORT);
                }
                break;
            case 4098: // add to queue
                if (songs != null && !songs.isEmpty()) {
                    MediaLibrary.addToQueue(getActivity(), songs);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.no_have_song), Toast.LENGTH_SHORT);
                }
                break;
            // Code 4105 comes from shuffle(); subclasses define shuffleSelected.
            case 4105: // shuffle
                if (songs != null && !songs.isEmpty()) {
                    shuffleSelected();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.no_have_song), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Called from LoadSongsTask.onPreExecute on the main thread. The search bar goes INVISIBLE so
     * that it keeps its space, while the list and the empty view are removed.
     */
    private void showLoading() {
        noItemLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        searchLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Also stops the pull-to-refresh spinner that a swipe started; making the list visible again
     * is left to updateList.
     */
    private void onDataLoaded() {
        swipeRefresh.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        updateList();
    }

    @Override
    public void shuffle() {
        // Each action code here must match a case in handleAction, or the task runs
        // loadSelectedSongs and then does nothing.
        ActionTask task = new ActionTask(this, 4105);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void playNext() {
        ActionTask task = new ActionTask(this, 4097);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void addToQueue() {
        ActionTask task = new ActionTask(this, 4098);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Empty here, so change album art, rename and delete only close the dialog unless a subclass
     * overrides them.
     */
    @Override
    public void changeAlbumArt() {

    }

    @Override
    public void rename() {

    }

    @Override
    public void delete() {

    }

    /**
     * Each sort item maps to a mode and an order; from the ids, mode 0 is title, mode 2 is song
     * count, order 0 is ascending and 1 is descending. For example, title Z to A calls
     * saveSortOrder(0, 1). Unknown ids return false so the menu is not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean done = true;
        switch (item.getItemId()) {
            case R.id.menu_sort_title_za:
                saveSortOrder(0, 1);
                break;
            case R.id.menu_sort_title_az:
                saveSortOrder(0, 0);
                break;
            case R.id.menu_sort_num_song_desc:
                saveSortOrder(2, 1);
                break;
            case R.id.menu_sort_num_song_asc:
                saveSortOrder(2, 0);
                break;
            default:
                done = false;
        }
        return done;
    }

    /**
     * Only hides the keyboard and clears focus; the query text and the filter stay.
     */
    public void dismissSearch() {
        hideKeyboard();
    }

    /**
     * A pull gesture starts a fresh load, and onDataLoaded stops the spinner when it is done.
     */
    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Called when the search text changes.
     *
     * @return number of items matching the search text
     */
    protected abstract int filterItems(String s);

    /**
     * Receives the mode and order values produced by onMenuItemClick.
     */
    protected abstract void saveSortOrder(int mode, int order);

    protected abstract void initViews(View view);

    protected abstract void shuffleSelected();

    /**
     * Called by ActionTask off the main thread, before handleAction reads songs on the main
     * thread.
     */
    protected abstract void loadSelectedSongs();

    /**
     * Called by LoadSongsTask off the main thread; updateList runs afterwards on the main thread.
     */
    protected abstract void loadItems();

    protected abstract void updateList();

    protected abstract void sortItems();

    /**
     * Uses the search box's window token, so it needs the view and the activity to exist.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        searchEdit.clearFocus();
    }

    /**
     * Holds the fragment weakly so a pending load does not keep it in memory; each step is skipped
     * once the fragment has been collected.
     */
    private static class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        WeakReference<BaseListFragment> fragmentRef;

        LoadSongsTask(BaseListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().showLoading();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().loadItems();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().onDataLoaded();
            }
        }
    }

    /**
     * Shows a waiting dialog, runs loadSelectedSongs in the background, then hands the action code
     * to handleAction.
     */
    private static class ActionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the fragment weakly, like LoadSongsTask.
         */
        WeakReference<BaseListFragment> fragmentRef;
        /**
         * Created in onPreExecute only if the fragment was still reachable then.
         */
        ProgressDialog progressDialog;
        int action;

        ActionTask(BaseListFragment fragment, int action) {
            this.action = action;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() != null) {
                progressDialog = new ProgressDialog(fragmentRef.get().getActivity());
                progressDialog.setMessage(fragmentRef.get().getString(R.string.dialog_waiting));
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().loadSelectedSongs();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The waiting dialog is closed before handleAction, so any toast or queue change comes
            // after it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (fragmentRef.get() != null) {
                fragmentRef.get().handleAction(action);
            }
        }
    }
}
