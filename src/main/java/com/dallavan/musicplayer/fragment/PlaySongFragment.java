/*
 * Drives the player panel of the main screen: a two-page pager (now-playing art and queue) plus a
 * mini control bar and a full control layout that cross-fade as the sliding panel moves. The
 * current song, the play state, and the shuffle and repeat flags are read from the static
 * PlayerState, which this fragment shares with PlaybackService and other screens. Play, pause and
 * skip go through PlaybackCommands, while seeking and some repeat changes are posted to
 * PlaybackService.messageHandler. The host activity calls refreshSong or refreshSongAndSkip when
 * the track changes, onPlayerUpdated when the player state changes, updateProgress for position
 * ticks, and the two panel callbacks as the panel moves. Favorites, shuffle and repeat choices are
 * saved in SharedPreferences, and both home-screen widget providers are asked to redraw after
 * shuffle or repeat changes.
 */
package com.dallavan.musicplayer.fragment;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.DialogUtils;
import com.dallavan.musicplayer.media.Logger;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.media.ToastUtils;
import com.dallavan.musicplayer.playback.PlaybackCommands;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider4x4;
import com.dallavan.musicplayer.service.PlaybackService;
import com.dallavan.musicplayer.view.CircleImageView;
import com.helper.store.StoreUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The {@link PlaySongFragment} contain a view pager which
 * be used for {@link MainActivity} to show more views
 */
public class PlaySongFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, PlaylistChooserDialog.PlaylistChooserListener {

    /**
     * Pager position constants; the adapter below only builds pages for TAB_NOW_PLAYING and
     * TAB_QUEUE, since its count is 2.
     */
    public static final int TAB_THIRD = 2;
    public static final String EXTRA_PANEL_EXPANDED = "panelExpanded";
    private SharedPreferences preferences;
    private ImageView playPauseButton;
    private TextView songTitle;
    private TextView songArtist;
    private ImageView playbackPlayPauseButton;
    private TextView playbackSongTitle;
    private TextView playbackSongArtist;
    private CircleImageView playbackThumbnail;
    private View playbackControlsLayout;
    private View playSongLayout;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private SeekBar seekBar;
    private TextView currentDurationText;
    private TextView durationText;
    private Animation rotateAnimation;
    private ProgressBar progressBar;
    private ImageView likeButton;
    /**
     * Read from the arguments in onCreate; true makes initViews start with the full layout visible
     * instead of the mini bar.
     */
    private boolean panelExpanded = false;
    /**
     * Last known duration of the current song. updateProgress keeps it when the player reports a
     * negative duration, and the seek bar uses it to turn a percentage back into a time;
     * refreshSongAndSkip resets it to 0.
     */
    private long cachedDuration = 0L;
    public static final int TAB_NOW_PLAYING = 0;
    public static final int TAB_QUEUE = 1;

    public static PlaySongFragment newInstance() {
        return new PlaySongFragment();
    }

    /**
     * The flag goes into the arguments Bundle rather than a field, so it is restored when the
     * system recreates the fragment.
     */
    public static PlaySongFragment newInstance(boolean panelExpanded) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PANEL_EXPANDED, panelExpanded);
        PlaySongFragment fragment = new PlaySongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            panelExpanded = getArguments().getBoolean(EXTRA_PANEL_EXPANDED);
        }
        // These preferences hold the favorites string and the shuffle and repeat flags that
        // toggleLike, toggleRepeat and toggleShuffle write.
        preferences = AppUtils.getPreferences(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_song, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Wires the pager, looks up every view, attaches this fragment as the click and seek listener,
     * then fills the views from PlayerState. At this point the pager may not have created its
     * pages, so the page lookups in refreshSong can return null.
     */
    private void initViews(View view) {
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new PlaySongPagerAdapter(getChildFragmentManager()));
        CirclePageIndicator pageIndicator = view.findViewById(R.id.circle_page_indicator);
        pageIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(TAB_NOW_PLAYING);

        playPauseButton = view.findViewById(R.id.btn_play_pause);
        playbackPlayPauseButton = view.findViewById(R.id.btn_play_pause_playback);
        songTitle = view.findViewById(R.id.song_title);
        playbackSongTitle = view.findViewById(R.id.playback_song_title);
        songArtist = view.findViewById(R.id.song_artist);
        playbackSongArtist = view.findViewById(R.id.playback_song_artist);
        playbackThumbnail = view.findViewById(R.id.playback_song_thumbnail);
        playbackControlsLayout = view.findViewById(R.id.playback_controls_layout);
        playSongLayout = view.findViewById(R.id.play_song_layout);
        progressBar = view.findViewById(R.id.song_progress_normal);
        shuffleButton = view.findViewById(R.id.iv_shuffle);
        repeatButton = view.findViewById(R.id.iv_repeat);
        seekBar = view.findViewById(R.id.seek_bar_duration);
        currentDurationText = view.findViewById(R.id.text_current_duration);
        durationText = view.findViewById(R.id.text_duration);
        likeButton = view.findViewById(R.id.btn_like);

        // Pre-KitKat devices get no top padding on the full layout; later versions keep the
        // padding set in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            playSongLayout.setPadding(0, 0, 0, 0);
        }

        seekBar.setOnSeekBarChangeListener(this);
        playbackPlayPauseButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_timer).setOnClickListener(this);
        view.findViewById(R.id.btn_next_song).setOnClickListener(this);
        view.findViewById(R.id.btn_pre_song).setOnClickListener(this);
        view.findViewById(R.id.btn_next_song_playback).setOnClickListener(this);
        view.findViewById(R.id.btn_pre_song_playback).setOnClickListener(this);

        view.findViewById(R.id.btn_shuffle).setOnClickListener(this);
        view.findViewById(R.id.btn_repeat).setOnClickListener(this);
        view.findViewById(R.id.btn_add_to_playlist).setOnClickListener(this);
        view.findViewById(R.id.ll_playback_control).setOnClickListener(this);
        view.findViewById(R.id.btn_more).setOnClickListener(this);
        view.findViewById(R.id.btn_remove_ads).setOnClickListener(this);

        // A TextView only scrolls its text in marquee mode while selected, so the mini bar title
        // is selected once here.
        playbackSongTitle.setSelected(true);
        // Loaded before refreshSong, because refreshSong reaches updatePlayPauseButtons, which
        // starts this animation on the thumbnail.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate1);
        updatePlaybackUi();
        refreshSong();
        // When collapsed, the full layout is made fully transparent so only the mini bar shows,
        // matching what onPanelSlide would set at offset 0.
        if (panelExpanded) {
            onPanelStateChanged(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else {
            playSongLayout.setAlpha(0.0f);
        }

        updateLikeButton();
    }

    public void updatePlaybackUi() {
    }

    /**
     * Copies the current song's title, artist, art and button states into both the mini bar and
     * the full layout, then tells the queue page to redraw all rows. With an empty playlist or an
     * index past the end the views are left as they are, but the queue page is still notified.
     */
    public void refreshSong() {
        if (!PlayerState.playlist.isEmpty() && PlayerState.currentIndex < PlayerState.playlist.size()) {
            // A negative index means no song is selected yet. It is moved to the first song, and
            // PlaybackService is started with "action_init_player" so the service prepares that
            // song.
            if (PlayerState.currentIndex < 0) {
                PlayerState.currentIndex = 0;
                PlayerState.songId = PlayerState.playlist.get(0).getId();
                Intent intent = new Intent(getActivity(), PlaybackService.class);
                intent.setAction("action_init_player");
                getActivity().startService(intent);
            }
            DetailedSortItem songItem = PlayerState.playlist.get(PlayerState.currentIndex);
            songTitle.setText(songItem.getTitle());
            playbackSongTitle.setText(songItem.getTitle());
            songArtist.setText(songItem.getArtist());
            playbackSongArtist.setText(songItem.getArtist());

            updateAlbumArt(songItem);
            updatePlayPauseButtons();
            updateLikeButton();
            updateShuffleButton();
        }
        MusicListFragment musicListFragment = getSecondPage();
        if (musicListFragment != null) {
            musicListFragment.notifySongsChanged();
        }
    }

    /**
     * Same as refreshSong, but the queue page redraws only its playing rows instead of the whole
     * list.
     */
    public void refreshSongAndSkip() {
        // The index checks and service start match refreshSong.
        if (!PlayerState.playlist.isEmpty() && PlayerState.currentIndex < PlayerState.playlist.size()) {
            if (PlayerState.currentIndex < 0) {
                PlayerState.currentIndex = 0;
                PlayerState.songId = PlayerState.playlist.get(0).getId();
                Intent intent = new Intent(getActivity(), PlaybackService.class);
                intent.setAction("action_init_player");
                getActivity().startService(intent);
            }
            DetailedSortItem songItem = PlayerState.playlist.get(PlayerState.currentIndex);
            // The song changed, so the old song's duration is no fallback for the new one.
            cachedDuration = 0L;
            songTitle.setText(songItem.getTitle());
            playbackSongTitle.setText(songItem.getTitle());
            songArtist.setText(songItem.getArtist());
            playbackSongArtist.setText(songItem.getArtist());

            updateAlbumArt(songItem);
            updatePlayPauseButtons();
            updateLikeButton();
            updateShuffleButton();
        }
        MusicListFragment musicListFragment = getSecondPage();
        if (musicListFragment != null) {
            musicListFragment.refreshPlayingItem();
        }
    }

    /**
     * Loads the album art synchronously on the calling thread, so the bitmap is ready before it is
     * set. A null result shows the ic_music drawable in the mini bar, and the now-playing page
     * receives the bitmap even when it is null.
     */
    private void updateAlbumArt(DetailedSortItem songItem) {
        PlaybackFragment playbackFragment = getFirstPage();

        String albumArtUri = MediaLibrary.getAlbumArtUri(songItem.getAlbumId()).toString();
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(albumArtUri);
        if (bitmap != null) {
            playbackThumbnail.setImageBitmap(bitmap);
        } else {
            playbackThumbnail.setImageResource(R.drawable.ic_music);
        }

        if (playbackFragment != null) {
            playbackFragment.setAlbumArt(bitmap);
        }
    }

    // Favorites are stored as a string of song ids, each followed by a comma
    private void updateLikeButton() {
        // Outside the playlist bounds, for example an empty playlist or index -1, the button falls
        // back to the un-liked icon.
        if (PlayerState.currentIndex >= 0 && PlayerState.currentIndex < PlayerState.playlist.size()) {

            DetailedSortItem songItem = PlayerState.playlist.get(PlayerState.currentIndex);
            // The trailing comma is part of the stored token, and the search starts after a comma,
            // so id 2 is not matched inside a longer id such as "12,".
            String idSong = String.valueOf(songItem.getId()) + ",";

            boolean isLiked = false;
            String favorites = preferences.getString("pref_list_favorites", "");
            // The list is wrapped with a leading comma so the first id can match too. With
            // favorites "12,5," and id 5, the search for ",5," in ",12,5," succeeds and the button
            // shows liked.
            if (!"".equals(favorites)) {
                if (("," + favorites).contains("," + idSong)) {
                    isLiked = true;
                }
            }
            if (likeButton != null) {
                if (isLiked) {
                    likeButton.setImageResource(R.drawable.ic_btn_like_enable);
                } else {
                    likeButton.setImageResource(R.drawable.ic_btn_like);
                }
            }
        } else {
            if (likeButton != null) {
                likeButton.setImageResource(R.drawable.ic_btn_like);
            }
        }
    }

    /**
     * Called when the player state changes rather than the song. It scrolls the queue to the
     * playing row and resyncs the play, shuffle and repeat icons, but leaves titles and art alone.
     */
    public void onPlayerUpdated() {
        MusicListFragment musicListFragment = getSecondPage();
        if (musicListFragment != null) {
            musicListFragment.scrollToPlayingSong();
        }
        updatePlayPauseButtons();
        updateShuffleButton();
        updateRepeatButton();
    }

    /**
     * Both play/pause buttons show the action that a tap would perform. The mini bar thumbnail
     * spins only while playback is active, and the now-playing page gets the same flag.
     */
    private void updatePlayPauseButtons() {
        if (PlayerState.isPlaybackActive) {
            playPauseButton.setImageResource(R.drawable.ic_pause);
            playbackPlayPauseButton.setImageResource(R.drawable.ic_pause);
            playbackThumbnail.startAnimation(rotateAnimation);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_play);
            playbackPlayPauseButton.setImageResource(R.drawable.ic_play);
            playbackThumbnail.clearAnimation();
        }

        PlaybackFragment playbackFragment = getFirstPage();
        if (playbackFragment != null) {
            playbackFragment.setSpinning(PlayerState.isPlaybackActive);
        }
    }

    private PlaybackFragment getFirstPage() {
        // getChildFragmentManager fails on a fragment that is not attached, so a detached fragment
        // reports no page instead.
        if (!isAdded()) {
            return null;
        }
        FragmentManager fm = getChildFragmentManager();
        // FragmentPagerAdapter tags each page it adds as "android:switcher:" + pager id + ":" +
        // position; it returns null before the pager has created that page.
        Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + TAB_NOW_PLAYING);
        if (page != null && page instanceof PlaybackFragment) {
            return (PlaybackFragment) page;
        }

        return null;
    }

    private MusicListFragment getSecondPage() {
        if (!isAdded()) {
            return null;
        }
        FragmentManager fm = getChildFragmentManager();
        // Same tag scheme as getFirstPage; the pager may not have created the page yet, so
        // callers must handle null.
        Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + TAB_QUEUE);
        if (page != null && page instanceof MusicListFragment) {
            return (MusicListFragment) page;
        }

        return null;
    }

    /**
     * Only the two settled states are handled; other panel states leave the alphas as onPanelSlide
     * last set them. In the expanded state the mini bar is also set to GONE, so it stops taking
     * touches.
     */
    public void onPanelStateChanged(SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            playbackControlsLayout.setAlpha(0.0f);
            playbackControlsLayout.setVisibility(View.GONE);
            playSongLayout.setAlpha(1.0f);
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            playbackControlsLayout.setAlpha(1.0f);
            playSongLayout.setAlpha(0.0f);
        }
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded) and cross-fades the two layouts. At 0.25
     * the mini bar has alpha 0.75 and the full layout has alpha 0.25.
     */
    public void onPanelSlide(float slideOffset) {
        // onPanelStateChanged hides the mini bar with GONE when expanded, so any slide makes it
        // visible again before fading it.
        if (playbackControlsLayout.getVisibility() == View.GONE) {
            playbackControlsLayout.setVisibility(View.VISIBLE);
        }
        playbackControlsLayout.setAlpha(1.0f - slideOffset);
        playSongLayout.setAlpha(slideOffset);
    }

    /**
     * Handles every button registered in initViews. The paired mini bar and full layout buttons
     * share one case, so both behave the same.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ((MainActivity) getActivity()).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case R.id.btn_play_pause:
            case R.id.btn_play_pause_playback:
                // The command sent follows the current play state, so one button serves as both
                // play and pause.
                if (PlayerState.isPlaybackActive) {
                    PlaybackCommands.pause(getActivity());
                } else {
                    PlaybackCommands.play(getActivity());
                }
                break;
            case R.id.btn_next_song:
            case R.id.btn_next_song_playback:
                PlaybackCommands.next(getActivity());
                break;
            case R.id.btn_pre_song:
            case R.id.btn_pre_song_playback:
                PlaybackCommands.previous(getActivity());
                break;
            case R.id.btn_shuffle:
                toggleShuffle();
                break;
            case R.id.btn_repeat:
                toggleRepeat();
                break;
            case R.id.btn_timer:
                DialogUtils.showTimerDialog(getActivity());
                break;
            case R.id.btn_like:
                toggleLike();
                break;
            case R.id.btn_more:
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.popup_more_play_song, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                break;
            case R.id.btn_add_to_playlist:
                // The add-to-playlist dialog opens only when the index points at a real song; this
                // fragment is passed in as the PlaylistChooserListener that receives the choice.
                if (PlayerState.currentIndex >= 0 && PlayerState.playlist.size() > 0 && PlayerState.currentIndex < PlayerState.playlist.size()) {
                    DetailedSortItem song = PlayerState.playlist.get(PlayerState.currentIndex);
                    PlaylistChooserDialog.newInstance(song.getId(), this)
                            .show(getActivity().getSupportFragmentManager(), null);
                }

                break;
            case R.id.ll_playback_control:
                // Tapping the mini bar expands the panel only when there is something to play.
                if (getActivity() instanceof MainActivity && !PlayerState.playlist.isEmpty()) {
                    ((MainActivity) getActivity()).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            case R.id.btn_remove_ads:
                StoreUtils.openAppPage(getActivity(), "com.mp3.music.multimed.iafarshidapps.musicplayer");
                break;
            default:
                break;
        }
    }

    /**
     * Adds the current song's id to the favorites string or removes it, updates the icon, saves
     * the string, and asks MainActivity to refresh its favorites. isLiked holds the state after
     * the toggle.
     */
    private void toggleLike() {
        if (PlayerState.playlist.size() > PlayerState.currentIndex && PlayerState.currentIndex >= 0) {
            DetailedSortItem song = PlayerState.playlist.get(PlayerState.currentIndex);
            String idSong = String.valueOf(song.getId()) + ",";
            boolean isLiked = true;
            String favorites = preferences.getString("pref_list_favorites", "");
            if (!"".equals(favorites)) {
                if (("," + favorites).contains("," + idSong)) {
                    isLiked = false;
                    // Removal example: favorites "12,5,", id 5. ",12,5," becomes ",12," after the
                    // replace, and substring(1) drops the added leading comma, leaving "12,".
                    favorites = ("," + favorites).replace("," + idSong, ",").substring(1);
                } else {
                    // Ids are appended with their trailing comma, so "12," plus id 7 gives
                    // "12,7,". An empty list simply becomes "7,".
                    favorites += idSong;
                }
            } else {
                favorites = idSong;
            }
            if (isLiked) {
                likeButton.setImageResource(R.drawable.ic_btn_like_enable);
            } else {
                likeButton.setImageResource(R.drawable.ic_btn_like);
            }
            preferences.edit().putString("pref_list_favorites", favorites).apply();
            ((MainActivity) getActivity()).refreshFavorites();
        }
    }

    /**
     * Cycles through three modes: off, repeat all (all true, one false), repeat one (both flags
     * true), then back to off. PlaybackService gets a message only when entering or leaving repeat
     * one, with the new repeat-one flag as its object. Both flags are saved every time, and the
     * widgets are redrawn.
     */
    private void toggleRepeat() {
        if (PlayerState.isRepeatAll) {
            if (PlayerState.isRepeatOne) {
                PlayerState.isRepeatAll = false;
                PlayerState.isRepeatOne = false;
                repeatButton.setImageResource(R.drawable.ic_non_repeat);
                PlaybackService.messageHandler.sendMessage(PlaybackService.messageHandler.obtainMessage(10, false));
            } else {
                PlayerState.isRepeatAll = true;
                PlayerState.isRepeatOne = true;
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
                PlaybackService.messageHandler.sendMessage(PlaybackService.messageHandler.obtainMessage(10, true));
            }
        } else {
            PlayerState.isRepeatAll = true;
            repeatButton.setImageResource(R.drawable.ic_repeat_all);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_repeat_one", PlayerState.isRepeatOne);
        editor.putBoolean("pref_repeat_all", PlayerState.isRepeatAll);
        editor.apply();
        updateWidgets();
    }

    private void toggleShuffle() {
        PlayerState.isShuffleEnabled = !PlayerState.isShuffleEnabled;

        preferences.edit().putBoolean("pref_shuffle", PlayerState.isShuffleEnabled).apply();

        // The new shuffle flag has to be set before rebuildShuffleOrder is called.
        PlayerState.rebuildShuffleOrder();
        updateShuffleButton();
        updateWidgets();

    }

    /**
     * Public so the host can resync the icon after PlayerState.isShuffleEnabled changes elsewhere.
     */
    public void updateShuffleButton() {
        if (PlayerState.isShuffleEnabled) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_non_shuffle);
        }
    }

    /**
     * Repeat one is checked first because, in that mode, isRepeatAll is also true.
     */
    private void updateRepeatButton() {
        if (PlayerState.isRepeatOne && PlayerState.isRepeatAll) {
            repeatButton.setImageResource(R.drawable.ic_repeat_one);
        } else if (PlayerState.isRepeatAll) {
            repeatButton.setImageResource(R.drawable.ic_repeat_all);
        } else {
            repeatButton.setImageResource(R.drawable.ic_non_repeat);
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to each of the two widget providers with the ids of its placed
     * widgets. getAppWidgetIds returns an empty array when none are placed. A detached fragment
     * has no context, so it sends nothing.
     */
    private void updateWidgets() {
        if (getContext() != null) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(getContext());

            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getContext(), MusicWidgetProvider.class));

            Intent updateWidget = new Intent(getContext(), MusicWidgetProvider.class);
            updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            getActivity().sendBroadcast(updateWidget);

            widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getContext(), MusicWidgetProvider4x4.class));

            updateWidget = new Intent(getContext(), MusicWidgetProvider4x4.class);
            updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            getActivity().sendBroadcast(updateWidget);
        }
    }

    /**
     * PlayerState is shared static state, so the shuffle and repeat icons are re-read whenever the
     * fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateShuffleButton();
        updateRepeatButton();
    }

    /**
     * progress[0] is the current position and progress[1] the duration. A negative duration keeps
     * the cached value. If nothing is cached yet, the duration is read from the song's file once:
     * with {30000, -1} and cachedDuration 0, AppUtils.getDuration(path) fills the cache, and later
     * ticks reuse it.
     */
    public void updateProgress(long progress[]) {
        if (progress[1] < 0) {
            if (cachedDuration <= 0L) {
                if (PlayerState.playlist.size() > PlayerState.currentIndex && PlayerState.currentIndex >= 0) {
                    cachedDuration = AppUtils.getDuration(PlayerState.playlist.get(PlayerState.currentIndex).getPath());
                }
            }
        } else {
            cachedDuration = progress[1];
        }
        currentDurationText.setText(AppUtils.formatDuration(progress[0]));
        durationText.setText(AppUtils.formatDuration(cachedDuration));
        int realProgress = AppUtils.getProgressPercentage(progress[0], cachedDuration);
        // setProgress here also fires onProgressChanged, which rewrites the current-time label
        // from the bar's position.
        seekBar.setProgress(realProgress);
        progressBar.setProgress(realProgress);
    }

    /**
     * FragmentPagerAdapter creates each page once and then finds it again by its
     * "android:switcher" tag, which is the tag that getFirstPage and getSecondPage look up.
     */
    private class PlaySongPagerAdapter extends FragmentPagerAdapter {

        PlaySongPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case TAB_NOW_PLAYING:
                    fragment = PlaybackFragment.newInstance();
                    break;
                case TAB_QUEUE:
                    fragment = MusicListFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and programmatic updates. It converts the bar's value back to a
        // time using cachedDuration, so a drag shows the target time before the seek is sent.
        currentDurationText.setText(AppUtils.formatDuration(AppUtils.progressToTimer(seekBar.getProgress(), (int) cachedDuration)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Messages go to PlaybackService only once its player is prepared and not still preparing.
        // Message 8 carries the bar's progress as arg1.
        if (!PlaybackService.isPreparing) {
            if (PlaybackService.isPrepared) {
                PlaybackService.messageHandler.sendMessage(PlaybackService.messageHandler.obtainMessage(8, this.seekBar.getProgress(), 0));
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!PlaybackService.isPreparing) {
            if (PlaybackService.isPrepared) {
                // Same guard as onStartTrackingTouch. Message 7 carries the released progress as
                // arg1, and the label is set from that final position.
                PlaybackService.messageHandler.sendMessage(PlaybackService.messageHandler.obtainMessage(7, this.seekBar.getProgress(), 0));
            }
            currentDurationText.setText(AppUtils.formatDuration(AppUtils.progressToTimer(this.seekBar.getProgress(), (int) cachedDuration)));
        }
    }

    @Override
    public void onExistingPlaylistChosen(final long playlistId, final String playlistName, final long songToAdd) {
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.playlist_exist), getString(R.string.msg_overwrite),
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirmed() {
                        // The existing playlist is removed first, then the song is added under the
                        // same name, and MainActivity refreshes its playlist views.
                        MediaLibrary.removePlaylist(getActivity(), playlistId);
                        MediaLibrary.addSongToPlaylist(getActivity(), playlistName, songToAdd);

                        ((MainActivity) getActivity()).refreshPlaylists();
                    }
                });
    }

    @Override
    public void onPlaylistNameChosen(String name, long songToAdd) {
        MediaLibrary.addSongToPlaylist(getActivity(), name, songToAdd);
        ((MainActivity) getActivity()).refreshPlaylists();
    }

    /**
     * Returns true for the three items it handles and false for any other item, so unhandled items
     * are left to other handlers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_equalizer:
                Intent intent;
                int audioSessionId;

                try {
                    intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    // The system equalizer attaches to this player's output.
                    audioSessionId = ((MainActivity) getActivity()).getAudioSessionId();
                    intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
                    // If no installed app handles the system effect panel intent,
                    // startActivityForResult throws ActivityNotFoundException, which is logged and
                    // reported with a toast.
                    startActivityForResult(intent, 666);
                } catch (ActivityNotFoundException exception) {
                    Logger.error(exception.toString());
                    ToastUtils.showToastRes(getActivity(), R.string.msg_not_support_default_equalizer, Toast.LENGTH_SHORT);
                }

                result = true;
                break;
            case R.id.menu_volume:
                showVolumeDialog();
                result = true;
                break;
            case R.id.menu_share:
                // Sharing uses the current song's file path and needs a valid index; the item is
                // still reported as handled when there is none.
                if (PlayerState.currentIndex >= 0 && PlayerState.playlist.size() > 0 && PlayerState.currentIndex < PlayerState.playlist.size()) {
                    DetailedSortItem song = PlayerState.playlist.get(PlayerState.currentIndex);
                    AppUtils.shareSong(getActivity(), song.getPath());
                }
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Shows a dialog whose seek bar maps 0..max onto the music stream volume. The slider and the
     * +/- buttons all change the volume through the listener.
     */
    private void showVolumeDialog() {
        final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_change_volume, null);

        final SeekBar volumeSeekBar = v.findViewById(R.id.seek_bar_volume);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Tracks the volume the stream was last moved to, so each change only adjusts by the
            // difference. For example, going from 5 to 8 sends three raises, then lastVolume
            // becomes 8.
            int lastVolume = currentVolume;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Step the stream volume one unit at a time until it matches the seek bar
                if (progress > lastVolume) {
                    for (int i = 0; i < progress - lastVolume; i++) {
                        // FLAG_REMOVE_SOUND_AND_VIBRATE keeps each step silent, so dragging the
                        // slider plays no feedback sound per step.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                } else {
                    for (int i = 0; i < lastVolume - progress; i++) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                }
                lastVolume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        v.findViewById(R.id.btn_volume_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentVolume = volumeSeekBar.getProgress();
                // The buttons move the seek bar instead of the stream directly, clamped to
                // 0..maxVolume. The listener then applies the change.
                if (currentVolume < maxVolume) {
                    volumeSeekBar.setProgress(currentVolume + 1);
                }
            }
        });

        v.findViewById(R.id.btn_volume_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentVolume = volumeSeekBar.getProgress();
                if (currentVolume > 0) {
                    volumeSeekBar.setProgress(currentVolume - 1);
                }
            }
        });

        Dialog dialog = new AlertDialog.Builder(getActivity(), AppUtils.getDialogTheme(getContext())).setView(v).create();
        // getWindow can return null, so the animation style is set only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();
    }
}
