/*
 * A started service shows a full-screen overlay window above the keyguard with the current song, a
 * clock and playback controls. An ACTION_OPEN_LOCK_SCREEN intent prepares the window parameters,
 * inflates the layout and attaches it. The overlay is detached by a drag right past a third of the
 * screen width, a call-state message, or service destruction. While it is attached, a static
 * Handler takes playback messages to refresh the song info and play/pause icon, and a time-tick
 * receiver refreshes the clock. Controls send playback commands or flip the shared PlayerState
 * shuffle and repeat flags, save them to preferences and refresh the home-screen widgets.
 */
package com.dallavan.musicplayer.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.media.Logger;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.playback.PlaybackCommands;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider4x4;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.VideoController;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/*
* Lock Screen for android user
* */
public class LockService extends Service implements View.OnClickListener {
    /**
     * Intent actions handled by onStartCommand; any other action is ignored.
     */
    public static final String ACTION_OPEN_LOCK_SCREEN = "open_lock_screen";
    public static final String ACTION_STOP_FOREGROUND = "stop_foreground";
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    LayoutInflater layoutInflater = null;
    /**
     * Package-visible, like layoutInflater, so the native ad callbacks can reach the ad holder; it
     * is null whenever no overlay is attached, which those callbacks check.
     */
    View lockScreenView = null;
    /**
     * Static flag set only after a successful attach and cleared on detach, so it can be read
     * without a service instance.
     */
    public static boolean isShowing = false;
    /**
     * Static so other code can send messages here; it is created in onCreate and set to null in
     * onDestroy, so a later read of it may give null.
     */
    public static Handler handler;
    private RelativeLayout foregroundLayout = null;
    /**
     * Width in pixels, read in setupViews; slideTo uses a third of it as the dismiss threshold.
     */
    private int screenWidth = 0;
    private AnimationDrawable slideAnimation;
    private TextView titleView;
    private TextView artistView;
    private ImageView playPauseButton, thumbnailView, shuffleButton, repeatButton;
    private TextView timeView, dateView;
    private BroadcastReceiver timeTickReceiver;
    private SimpleDateFormat dateFormat, timeFormat;
    private SharedPreferences preferences;
    private ImageView slideImage;


    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("Lock Service onCreate()");

        // The toggle methods write the shuffle and repeat flags to these preferences.
        preferences = AppUtils.getPreferences(getApplicationContext());

        // A song change refreshes the song info, pause and play the play/pause icon, and a call
        // removes the overlay; other codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The no-argument Handler uses the looper of the thread that ran onCreate, the
                // main thread, so these calls may change views directly.
                switch (msg.what) {
                    case PlaybackService.MSG_SONG_CHANGED:
                        updateSongInfo();
                        break;
                    case PlaybackService.MSG_PAUSED:
                        updatePlayPauseIcon();
                        break;
                    case PlaybackService.MSG_PLAYING:
                        updatePlayPauseIcon();
                        break;
                    case PlaybackService.MSG_CALL_STATE:
                        detachLockScreenView();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null or unknown action falls through to the return and does nothing.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_OPEN_LOCK_SCREEN:
                    openLockScreen();
                    break;
                case ACTION_STOP_FOREGROUND:
                    stopSelf();
                    break;
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // show the overlay again.
        return START_NOT_STICKY;
    }


    /*
    * open lock screen
    * */
    private void openLockScreen() {
        // Both fields are null before the first open and again after detachLockScreenView. So an
        // open while the overlay is up does nothing, and one after a dismiss builds the overlay
        // anew.
        if (windowManager == null && lockScreenView == null) {
            Logger.debug("xxxxxxxxx","openLockScreen");
            prepareWindow();
            inflateView();
            attachLockScreenView();
        }
    }


    /*
    * prepare slide lock screen view to show
    * */
    private void prepareWindow() {
        int windowType;
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older versions fall back
        // to TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // A full-screen translucent window that can show over the keyguard and dismiss it;
        // FLAG_NOT_FOCUSABLE keeps key input away from it while touches still reach it.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );


        // Locks the overlay to portrait whatever the device rotation.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Adds translucent status to the keyguard, show-when-locked and not-focusable flags set
            // above on KitKat and later.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
    }


    /*
    * inflate slide lock screen view from xml
    * */
    private void inflateView() {
        // The ad callbacks reuse this same inflater instance through the package-visible field.
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (lockScreenView == null) {
            // Inflated with no parent, because the window manager, not a view group, becomes its
            // container.
            lockScreenView = layoutInflater.inflate(R.layout.view_lockscreen, null);
        }
    }


    /*
    * add view to window
    * setup all view items
    * show slide lock screen view
    * */
    private void attachLockScreenView() {
            try {
                if (windowManager != null && lockScreenView != null && layoutParams != null) {
                    lockScreenView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return false;
                        }
                    });
                    // The window is added before the views are wired and the receiver is
                    // registered. So if addView throws, no receiver is left registered and
                    // isShowing stays false.
                    windowManager.addView(lockScreenView, layoutParams);
                    setupViews();
                    timeTickReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            updateTime();
                        }
                    };

                    // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered
                    // in code, as here; detachLockScreenView unregisters it.
                    registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                    isShowing = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the pref_cancel_enable_lock_screen preference is set to true and
                // the service stops; onDestroy then runs detachLockScreenView, which removes the
                // view only if it has a parent.
                AppUtils.getPreferences(getApplicationContext())
                        .edit().putBoolean("pref_cancel_enable_lock_screen", true).apply();
                stopSelf();
            }
    }


    private void updateTime() {
        // Posting to the view moves the update onto its UI thread; setupViews must have created
        // both formats before the first call.
        lockScreenView.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                dateView.setText(dateFormat.format(now));
                timeView.setText(timeFormat.format(now));
            }
        });
    }

    /**
     * Returns true only if a view was set up and is now let go; calling it again, as onDestroy
     * does after a slide-away, returns false.
     */
    private boolean detachLockScreenView() {
        if (windowManager != null && lockScreenView != null) {
            Logger.debug("Lock Service detachLockScreenView()");

            // The receiver field is cleared after unregistering it, so a later detach does not
            // unregister it again.
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }

            // Stops the frame animation started in setupViews along with the view it runs on.
            if (slideAnimation != null && slideAnimation.isRunning()){
                slideAnimation.stop();
            }

            // A view whose addView failed has no parent and is not removed.
            if (lockScreenView.getParent() != null) {
                windowManager.removeView(lockScreenView);
            }
            // Clearing both fields turns later updateSongInfo and updatePlayPauseIcon calls into
            // no-ops and lets openLockScreen build the overlay again.
            lockScreenView = null;
            windowManager = null;
            isShowing = false;

            return true;
        }
        return false;
    }


    private void setupViews() {
        // Horizontal drags on this foreground layer drive the slide-to-dismiss gesture.
        foregroundLayout = lockScreenView.findViewById(R.id.lockscreen_forground_layout);
        foregroundLayout.setOnTouchListener(slideTouchListener);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        slideImage = lockScreenView.findViewById(R.id.slide_raw);
        startSlideAnimation();

        titleView = lockScreenView.findViewById(R.id.song_title);
        artistView = lockScreenView.findViewById(R.id.song_artist);
        thumbnailView = lockScreenView.findViewById(R.id.song_thumbnail);

        playPauseButton = lockScreenView.findViewById(R.id.btn_play_pause);

        dateView = lockScreenView.findViewById(R.id.text_date);
        timeView = lockScreenView.findViewById(R.id.text_time);
        shuffleButton = lockScreenView.findViewById(R.id.btn_shuffle);
        repeatButton = lockScreenView.findViewById(R.id.btn_repeat);

        // Both formats use the device locale, and the time is 24-hour hours and minutes; they must
        // exist before updateTime below.
        dateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        updateTime();

        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        // This id is the same view as playPauseButton; the next and previous buttons are looked up
        // only here, to attach the click listener.
        lockScreenView.findViewById(R.id.btn_play_pause).setOnClickListener(this);
        lockScreenView.findViewById(R.id.btn_next_song).setOnClickListener(this);
        lockScreenView.findViewById(R.id.btn_pre_song).setOnClickListener(this);

        // Fills the title, artist, art and play/pause icon, then the shuffle and repeat icons from
        // the current PlayerState flags.
        updateSongInfo();
        refreshShuffleIcon();
        refreshRepeatIcon();
    }


    void populateContentAd(NativeContentAd nativeContentAd,
                                          NativeContentAdView adView) {
        // Each asset view is registered with the ad view first, then read back through its getter
        // and filled.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown; with no images the image view is left as inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space in the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // The ad is bound last, after every asset view above is registered and filled.
        adView.setNativeAd(nativeContentAd);
    }


    void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                              NativeAppInstallAdView adView) {
        VideoController videoController = nativeAppInstallAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                 super.onVideoEnd();
            }
        });

        // Asset views, including the media view at appinstall_media, are registered before their
        // contents are set.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        adView.setMediaView(adView.findViewById(R.id.appinstall_media));

        ((TextView)adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button)adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView)adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Price, store and star rating are optional: a null value hides its view with INVISIBLE,
        // keeping its space, and a non-null value shows it.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView)adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView)adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar)adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Bound last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }


    private void placeholder(){}

    /**
     * Tracks one drag at a time; all four fields are reset on ACTION_UP so the next gesture starts
     * from zero.
     */
    private View.OnTouchListener slideTouchListener = new View.OnTouchListener() {
        private float touchDownX = 0;
        private float foregroundStartX = 0;
        private float currentX = 0;
        private int deltaX = 0;

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // foregroundStartX records where the layer sat when the finger went down.
                    touchDownX = e.getX();
                    foregroundStartX = foregroundLayout.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The finger's offset is added to the layer's start position: with touchDownX
                    // 50, raw X 250 and start 0, deltaX is 200 and the layer moves to 200.
                    deltaX = (int) (e.getRawX() - touchDownX);
                    // Moves apply only while the layer is at or right of 0, and the clamp below
                    // stops it going left, so the layer can only be dragged right.
                    if (foregroundLayout.getX() >= 0) {
                        foregroundLayout.setX((int) (foregroundStartX + deltaX));

                        if (foregroundLayout.getX() < 0) {
                            foregroundLayout.setX(0);
                        }

                        // currentX keeps the last position applied and is what ACTION_UP hands to
                        // slideTo; a tap with no move leaves it 0, which animates back to 0.
                        currentX = foregroundLayout.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    foregroundLayout.setX(currentX);
                    foregroundLayout.setY(0);
                    slideTo(currentX);

                    touchDownX = 0;
                    foregroundStartX = 0;
                    deltaX = 0;
                    currentX = 0;
                    break;
            }
            // Returning true consumes every event, which the layer needs in order to keep getting
            // MOVE and UP after DOWN.
            return true;
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next_song:
                PlaybackCommands.next(this);
                break;
            case R.id.btn_play_pause:
                // The choice reads PlayerState.isPaused; this method does not change the icon,
                // which updatePlayPauseIcon sets when the handler gets MSG_PAUSED or MSG_PLAYING.
                if (PlayerState.isPaused) {
                    PlaybackCommands.play(this);
                } else {
                    PlaybackCommands.pause(this);
                }
                break;
            case R.id.btn_pre_song:
                PlaybackCommands.previous(this);
                break;
            case R.id.btn_repeat:
                toggleRepeat();
                break;
            case R.id.btn_shuffle:
                toggleShuffle();
                break;
            default:
                break;
        }
    }

    private void toggleShuffle() {
        // The flipped flag is saved under pref_shuffle, and rebuildShuffleOrder runs on the new
        // flag before the icon and widgets are refreshed.
        PlayerState.isShuffleEnabled = !PlayerState.isShuffleEnabled;
        preferences.edit().putBoolean("pref_shuffle", PlayerState.isShuffleEnabled).apply();
        PlayerState.rebuildShuffleOrder();
        refreshShuffleIcon();
        updateWidgets();
    }


    /**
     * Reads shuffleButton, which exists only after setupViews has run.
     */
    public void refreshShuffleIcon() {
        if (PlayerState.isShuffleEnabled) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_non_shuffle_white);
        }
    }


    private void refreshRepeatIcon() {
        // The repeat-one icon shows only when both flags are set; isRepeatOne alone falls through
        // to the no-repeat icon.
        if (PlayerState.isRepeatOne && PlayerState.isRepeatAll) {
            repeatButton.setImageResource(R.drawable.ic_repeat_one);
        } else if (PlayerState.isRepeatAll) {
            repeatButton.setImageResource(R.drawable.ic_repeat_all);
        } else {
            repeatButton.setImageResource(R.drawable.ic_non_repeat_white);
        }
    }

    /**
     * Cycles none, then all, then all plus one, then none. From all alone, both flags become true,
     * the repeat-one icon is set and message code 10 is sent with true. From none, only
     * isRepeatAll is set and no message is sent.
     */
    private void toggleRepeat() {
        if (PlayerState.isRepeatAll) {
            if (PlayerState.isRepeatOne) {
                PlayerState.isRepeatAll = false;
                PlayerState.isRepeatOne = false;
                repeatButton.setImageResource(R.drawable.ic_non_repeat_white);
                PlaybackService.messageHandler.sendMessage(
                        PlaybackService.messageHandler.obtainMessage(10, false));
            } else {
                PlayerState.isRepeatAll = true;
                PlayerState.isRepeatOne = true;
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
                PlaybackService.messageHandler.sendMessage(
                        PlaybackService.messageHandler.obtainMessage(10, true));
            }
        } else {
            PlayerState.isRepeatAll = true;
            repeatButton.setImageResource(R.drawable.ic_repeat_all);
        }

        // Both flags are written in one editor and applied asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_repeat_one", PlayerState.isRepeatOne);
        editor.putBoolean("pref_repeat_all", PlayerState.isRepeatAll);
        editor.apply();

        updateWidgets();
    }


    private void updateWidgets() {
        // Each widget provider gets an ACTION_APPWIDGET_UPDATE broadcast with its current widget
        // ids; with no widgets placed the array is empty.
        ComponentName provider = new ComponentName(getApplicationContext(), MusicWidgetProvider.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] widgetIds = widgetManager.getAppWidgetIds(provider);
        Intent intent = new Intent(getApplicationContext(), MusicWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        getApplicationContext().sendBroadcast(intent);

        int[] widgetIds4x4 = widgetManager.getAppWidgetIds(
                new ComponentName(this, MusicWidgetProvider4x4.class));
        Intent intent4x4 = new Intent(this, MusicWidgetProvider4x4.class);
        intent4x4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent4x4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds4x4);
        getApplicationContext().sendBroadcast(intent4x4);
    }


    private void updateSongInfo() {
        // Guards against handler messages that arrive while no overlay is attached.
        if (windowManager == null || lockScreenView == null) {
            return;
        }

        // With an empty playlist only the two texts are reset; the thumbnail and play/pause icon
        // keep their last state.
        if (PlayerState.playlist.isEmpty()) {
            titleView.setText(R.string.no_song_selected);
            artistView.setText(R.string.no_artist);

        } else {
            // Assumes currentIndex is within the playlist bounds.
            DetailedSortItem song = PlayerState.playlist.get(PlayerState.currentIndex);
            titleView.setText(song.getTitle());
            artistView.setText(song.getArtist());
            // The old art is cleared first; loadImageSync then blocks the calling thread, the main
            // thread here, until it returns.
            thumbnailView.setImageBitmap(null);
            Bitmap thumbnail;
            long albumId = song.getAlbumId();
            thumbnail = ImageLoader.getInstance().loadImageSync(MediaLibrary.getAlbumArtUri(albumId).toString());

            // When no bitmap comes back, the ic_splash drawable is shown instead.
            if (thumbnail == null) {
                thumbnailView.setImageResource(R.drawable.ic_splash);
            } else {
                thumbnailView.setImageBitmap(thumbnail);
            }

            updatePlayPauseIcon();
        }
    }


    private void updatePlayPauseIcon() {
        if (windowManager == null || lockScreenView == null) {
            return;
        }

        // The icon shows the action a tap would take: play while paused, pause while playing.
        if (PlayerState.isPaused) {
            playPauseButton.setImageResource(R.drawable.btn_control_play);
        } else {
            playPauseButton.setImageResource(R.drawable.btn_control_pause);
        }
    }


    private void startSlideAnimation() {
        // The slide_raw background must be an animation drawable for this cast to hold;
        // detachLockScreenView stops the animation.
        slideImage.setBackgroundResource(R.drawable.slide_raw);
        slideAnimation = (AnimationDrawable) slideImage.getBackground();
        slideAnimation.start();
    }


    private void slideTo(float startX) {
        // screenWidth / 3 is integer division. With 1080 pixels the threshold is 360: a release at
        // 300 animates back to 0 over 300 ms, and one at 400 animates to 1080 and then detaches
        // the overlay.
        if (startX < screenWidth / 3) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(
                    foregroundLayout,
                    "translationX",
                    startX,
                    0);
            animation.setDuration(300);
            animation.start();
        } else {
            ObjectAnimator animation = ObjectAnimator.ofFloat(
                    foregroundLayout,
                    "translationX",
                    startX,
                    screenWidth);
            animation.setDuration(300);
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The overlay is removed only once the slide has finished; the service itself
                    // keeps running.
                    detachLockScreenView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animation.start();
        }
    }


    @Override
    public void onDestroy() {
        Logger.debug("Lock Service onDestroy()");

        // The static handler reference is dropped before the overlay is detached and the service
        // is torn down.
        handler = null;
        detachLockScreenView();
        super.onDestroy();
    }
}
