/*
 * Runs the app's main screen: a content area that shows one fragment at a time, starting with
 * MainFragment, and a sliding-up panel that holds a PlaySongFragment. Between onStart and onStop
 * it binds to PlaybackService. Playback events come in through the static ActivityHandler and go
 * to the panel and to whatever fragment is in the content area. When that fragment cannot apply an
 * update now, a pending flag is set instead; the back-stack listener acts on the flag once
 * MainFragment is current again. The static instance, handler and isVisible fields are set in
 * onCreate and cleared in onDestroy so other code can reach the live activity.
 */
package com.dallavan.musicplayer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.ads.core.BannerAdHelper;
import com.ads.core.CrsDialogFragment;
import com.ads.core.InterstitialAdHelper;
import com.dallavan.musicplayer.fragment.ChangeThemeFragment;
import com.dallavan.musicplayer.fragment.DetailFragment;
import com.dallavan.musicplayer.fragment.MainFragment;
import com.dallavan.musicplayer.fragment.PlaySongFragment;
import com.dallavan.musicplayer.fragment.PlaylistDetailFragment;
import com.dallavan.musicplayer.fragment.SelectSongFragment;
import com.dallavan.musicplayer.fragment.SongListFragment;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.media.ThemeBackgrounds;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.service.PlaybackService;
import com.dallavan.rate.DialogCallback;
import com.dallavan.rate.RateDialogs;
import com.dallavan.rate.RateManager;
import com.google.android.gms.ads.AdSize;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Intent action that asks setupSlidingPanel to open the player panel already expanded.
	 */
	public static final String ACTION_EXPANDED_PANEL = "action_expanded_panel";

	/**
	 * Set in onCreate and reset to null in onDestroy, so callers must check for null before use.
	 */
	public static MainActivity instance = null;
	public static ActivityHandler handler = null;
	public static boolean isVisible = false;

	private View rootLayout;

	private InterstitialAdHelper adsHelper;

	private SlidingUpPanelLayout slidingPanel;
	private PlaySongFragment panelFragment;
	private PlaybackService playbackService;
	private SharedPreferences preferences;

	/**
	 * Song id last shown by MainFragment; the back-stack listener compares it with
	 * PlayerState.songId to catch song changes that happened while another fragment was showing.
	 */
	private long lastSongId;

	/**
	 * True from a successful bindService until unbinding or disconnection; onStop unbinds only
	 * while it is set.
	 */
	private boolean serviceBound = false;

	/**
	 * Each pending flag records an update that arrived while its target fragment was not current;
	 * the back-stack listener does the matching refresh and clears the flag.
	 */
	private boolean pendingFavoritesRefresh = false;
	private boolean	pendingSongsReload = false;
	private boolean pendingSongPagesRefresh = false;
	private boolean pendingPlaylistsRefresh = false;
	private boolean pendingSongChangeRefresh = false;
	private boolean pendingSongListsRefresh = false;
	/**
	 * Public and static so other code can set it; it is consumed only when PlaylistDetailFragment
	 * becomes current.
	 */
	public static boolean pendingPlaylistSongsAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		instance = this;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		isVisible = true;

		adsHelper = InterstitialAdHelper.with(this);
		adsHelper.setAdUnitId(getString(R.string.full_ad_id)).setTestMode(false).load();

		CrsDialogFragment.preload(this);
		RateManager.getInstance(this).recordLaunch();

		// Must be read before initViews, because initViews calls loadPreferences, which reads this
		// field.
		preferences = AppUtils.getPreferences(this);
		initViews();

		// Published only after initViews has created panelFragment, which every handled message
		// calls into.
		handler = new ActivityHandler(this);
		// The stored theme index selects from ThemeBackgrounds.THEME_BACKGROUNDS and must be within
		// that array.
		setRootBackground(ThemeBackgrounds.THEME_BACKGROUNDS[preferences.getInt("pref_theme_index", 0)]);

		// The replace is not added to the back stack, so MainFragment stays as the bottom content
		// fragment.
		showHomeFragment();
	}

	public void showInterstitialAd(){
		if(adsHelper != null){
			adsHelper.show();
		}
	}

	public void setRootBackground(@DrawableRes int background){
		rootLayout.setBackgroundResource(background);
	}

	/**
	 * A counter stored in preferences starts at 1 and grows on every call; the dialog appears when
	 * the counter is a multiple of 3, so stored values 1 and 2 do nothing, 3 shows it, then 6, 9
	 * and so on. Nothing happens at all while the named package is installed.
	 */
	public void showProPromptIfNeeded(){
		if(!RateDialogs.isPackageInstalled("com.example.musicplayer", getPackageManager())){
			SharedPreferences preferences = AppUtils.getPreferences(this);
			int index = preferences.getInt("pref_buy_pro_version", 1);

			if(index%3 == 0){
				RateDialogs.showBuyProDialog(this, "com.example.musicplayer", 3);
			}

			preferences.edit().putInt("pref_buy_pro_version", ++index).apply();
		}
	}

	public void refreshPanelSong(){
		panelFragment.refreshSong();
	}

	/**
	 * The panel is always refreshed; the list changes only when the content fragment is a
	 * SongListFragment, which either adds the song or updates it in place.
	 */
	public void updateSongInList(DetailedSortItem song, boolean isNew){
		panelFragment.refreshSong();

		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		if(currentFragment instanceof SongListFragment){
			if(isNew){
				((SongListFragment)currentFragment).addSong(song);
			}else{
				((SongListFragment)currentFragment).updateSong(song);
			}
		}
	}

	private void initViews(){
		BannerAdHelper newBanner = new BannerAdHelper(this, findViewById(R.id.layout_ads_banner));
		newBanner.setAdSize(AdSize.SMART_BANNER);
		newBanner.setAdUnitId(getString(R.string.smart_banner_ad_id));
		newBanner.load();

		rootLayout = findViewById(R.id.root_layout);
		loadPreferences();
		setupSlidingPanel();

		// Runs after every back-stack change and acts only when MainFragment or
		// PlaylistDetailFragment has become current.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
				if(currentFragment instanceof MainFragment){
					final MainFragment mainFragment = (MainFragment) currentFragment;
					// A full reload refreshes both song and secondary pages;
					// pendingSongPagesRefresh can still trigger a second song-page refresh below.
					if(pendingSongsReload){
						mainFragment.refreshSongPagesOnResume();
						mainFragment.refreshSecondaryPages();
						pendingSongsReload = false;
					}

					if(pendingSongPagesRefresh){
						mainFragment.refreshSongPagesOnResume();
						pendingSongPagesRefresh = false;
					}

					if(pendingFavoritesRefresh){
						mainFragment.refreshFavorites();
						pendingFavoritesRefresh = false;
					}

					if(pendingPlaylistsRefresh){
						mainFragment.refreshPage(MainFragment.MainPagerAdapter.PAGE_PLAYLISTS);
						pendingPlaylistsRefresh = false;
					}

					if(pendingSongChangeRefresh){
						mainFragment.refreshSongsAndHistory();
						pendingSongChangeRefresh = false;
					}

					if(pendingSongListsRefresh){
						mainFragment.refreshAllSongLists();
						pendingSongListsRefresh = false;
					}

					// Catches a song change made while another fragment was shown, even when no
					// flag was set.
					if(PlayerState.songId != lastSongId){
						((MainFragment)currentFragment).refreshSongsAndHistory();
						lastSongId = PlayerState.songId;
					}
				}else if(currentFragment instanceof PlaylistDetailFragment && pendingPlaylistSongsAdded){
					pendingPlaylistsRefresh = true;
					((PlaylistDetailFragment) currentFragment).refreshPlaylists();
					pendingPlaylistSongsAdded = false;
				}
			}
		});
	}

	@Override
	protected void onStart() {
		// startService keeps the service started on its own, so unbinding in onStop does not end
		// it; any exception is printed and ignored.
		try {
			super.onStart();
			Intent intent = new Intent(this, PlaybackService.class);
			serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			startService(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(serviceBound){
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * Copies the saved shuffle and repeat modes into the static PlayerState; each defaults to
	 * false.
	 */
	private void loadPreferences(){
		PlayerState.isShuffleEnabled = preferences.getBoolean("pref_shuffle", false);
		PlayerState.isRepeatOne = preferences.getBoolean("pref_repeat_one", false);
		PlayerState.isRepeatAll = preferences.getBoolean("pref_repeat_all", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends message code 9 to the service handler only when a song is loaded (id not -1),
		// playback is paused and the service is running.
		if(PlayerState.songId != -1){
			if(PlayerState.isPaused && PlaybackService.isRunning){
				PlaybackService.messageHandler.sendEmptyMessage(9);
			}
		}

		showProPromptIfNeeded();
	}

	private void showHomeFragment(){
		MainFragment fragment = MainFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_layout, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * playbackService is set only after this callback runs, so getAudioSessionId needs the
	 * connection to have been made.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PlaybackService.LocalBinder binder = (PlaybackService.LocalBinder) service;
			playbackService = binder.getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			serviceBound = false;
		}
	};

	@Override
	protected void onDestroy() {
		// Static references are cleared before super so nothing reaches this activity while it is
		// torn down.
		instance = null;
		isVisible = false;
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded panel, then pops the fragment back stack, and only at
		// the root offers the rate dialog or, if that is not shown, the exit dialog.
		if(slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			showProPromptIfNeeded();
		}else {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			}else{
				if(!RateManager.getInstance(this).showIfNeeded(this)){
					AppUtils.showExitDialog(this, new DialogCallback() {
						@Override
						public void onResult(int index) {
							// The activity closes whichever index the dialog reports.
							MainActivity.super.onBackPressed();
						}
					});
				}
			}
		}
	}

	private void showExitDialog(){
		CrsDialogFragment dialog = new CrsDialogFragment().setOnExitListener(new CrsDialogFragment.OnExitListener() {
			@Override
			public void onExit() {
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "CrsDialogFragment");
	}

	public void setPanelState(SlidingUpPanelLayout.PanelState state){
		slidingPanel.setPanelState(state);
	}

	private void setupSlidingPanel(){
        slidingPanel = findViewById(R.id.sliding_layout);

		// The panel opens expanded only for this action when the playlist is non-empty and
		// currentIndex is not -1.
		if(getIntent() != null && ACTION_EXPANDED_PANEL.equals(getIntent().getAction())){
			if(!PlayerState.playlist.isEmpty() && PlayerState.currentIndex != -1){
				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				panelFragment = PlaySongFragment.newInstance(true);
			}else{
				panelFragment = PlaySongFragment.newInstance();
			}
		}else{
			panelFragment = PlaySongFragment.newInstance();
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.dragView, panelFragment).commit();
		// Forwards every slide offset and state change to the panel fragment.
		slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				panelFragment.onPanelSlide(slideOffset);
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				panelFragment.onPanelStateChanged(newState);
			}
		});
    }

	public int getAudioSessionId(){
		return playbackService.getAudioSessionId();
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a destroyed
	 * activity alive; each case checks get() for null first. MSG_PROGRESS carries a long[] in obj.
	 */
	public static class ActivityHandler extends Handler {
		WeakReference<MainActivity> activityRef;

		ActivityHandler(MainActivity activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case PlaybackService.MSG_SONG_CHANGED:
					if(activityRef.get() != null){
						activityRef.get().onSongChanged();
					}
					break;

				case PlaybackService.MSG_PAUSED:
				case PlaybackService.MSG_PLAYING:
					if(activityRef.get() != null){
						activityRef.get().onPlayStateChanged();
					}
					break;

				case PlaybackService.MSG_PROGRESS:
					if(activityRef.get() != null){
						activityRef.get().updateProgress((long[]) msg.obj);
					}
					break;
			}
		}
	}

	private void updateProgress(long[] progress){
		panelFragment.updateProgress(progress);
	}

	/**
	 * MainFragment refreshes all song lists at once, ChangeThemeFragment and SelectSongFragment
	 * defer the refresh with a flag, and DetailFragment refreshes its queue.
	 */
	private void onPlayStateChanged(){
		panelFragment.onPlayerUpdated();

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		if(fragment instanceof MainFragment){
			((MainFragment) fragment).refreshAllSongLists();
		}else if(fragment instanceof ChangeThemeFragment || fragment instanceof SelectSongFragment){
			pendingSongListsRefresh = true;
		}else if(fragment instanceof DetailFragment){
			((DetailFragment)fragment).refreshQueue();
		}
	}

	/**
	 * Updating lastSongId here keeps the back-stack listener from refreshing the same change a
	 * second time.
	 */
	private void onSongChanged(){
		panelFragment.refreshSongAndSkip();

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		if(fragment instanceof MainFragment){
			((MainFragment) fragment).refreshSongsAndHistory();
			lastSongId = PlayerState.songId;
		}else if(fragment instanceof ChangeThemeFragment || fragment instanceof SelectSongFragment){
			pendingSongChangeRefresh = true;
		}else if(fragment instanceof DetailFragment){
			((DetailFragment) fragment).refreshPlayNext();
		}
	}

	/**
	 * Refreshes the adjacent pages at once when MainFragment is current; otherwise sets
	 * pendingSongsReload for the listener.
	 */
	public void refreshLibraryView(){
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		if(fragment instanceof MainFragment){
			MainFragment mainFragment = (MainFragment) fragment;
			mainFragment.refreshAdjacentPages();
			pendingSongsReload = false;
		}else{
			pendingSongsReload = true;
		}
	}

	public void refreshFavorites(){
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		if(currentFragment instanceof MainFragment){
			((MainFragment) currentFragment).refreshFavorites();
			pendingFavoritesRefresh = false;
		}else{
			pendingFavoritesRefresh = true;
		}
	}

	/**
	 * With a DetailFragment shown it refreshes that fragment's playlists and also flags a song
	 * reload for MainFragment; other fragments change nothing.
	 */
	public void updatePlayerFragment(){
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		if(fragment instanceof MainFragment){
			MainFragment mainFragment = (MainFragment) fragment;
			mainFragment.refreshSongPagesInPlace();
			pendingSongsReload = false;
		}else if(fragment instanceof DetailFragment){
			((DetailFragment) fragment).refreshPlaylists();
			pendingSongsReload = true;
		}
	}

	public void updateQueueFragment(){
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		if(fragment instanceof MainFragment){
			((MainFragment)fragment).refreshAdjacentPages();
			pendingSongPagesRefresh = false;
		}else{
			pendingSongPagesRefresh = true;
		}
	}

	/**
	 * Same pattern as updatePlayerFragment, but it sets pendingSongPagesRefresh.
	 */
	public void updateDetailFragment(){
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		if(fragment instanceof MainFragment){
			((MainFragment) fragment).refreshSongPagesInPlace();
			pendingSongPagesRefresh = false;
		}else if(fragment instanceof DetailFragment){
			((DetailFragment) fragment).refreshPlaylists();
			pendingSongPagesRefresh = true;
		}
	}

	public void refreshPlaylists(){
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		if(fragment instanceof MainFragment){
			((MainFragment) fragment).refreshPage(MainFragment.MainPagerAdapter.PAGE_PLAYLISTS);
			pendingPlaylistsRefresh = false;
		}else if(fragment instanceof DetailFragment){
			// Any DetailFragment flags the playlists page, but only a PlaylistDetailFragment is
			// refreshed at once.
			if(fragment instanceof PlaylistDetailFragment){
				((PlaylistDetailFragment) fragment).refreshPlaylists();
			}
			pendingPlaylistsRefresh = true;
		}
	}
}
