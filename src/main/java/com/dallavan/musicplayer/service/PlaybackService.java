/*
 * Runs music playback in a background Android service. It owns one MediaPlayer and drives it from
 * start-command intents, media-session callbacks, headset taps, phone-call state and a message
 * handler, while the playlist, current index and play modes live in static PlayerState fields
 * shared with the rest of the app. Each path that starts a song ends in play(), which either
 * resumes the prepared player or resets, prepares and starts the song at PlayerState.currentIndex,
 * then notifies the MainActivity and LockService handlers and both widgets, saves history and
 * starts a 300 ms progress loop. Completion, next, previous and shuffle first pick an index from
 * the repeat and shuffle flags. onCreate builds the player, session, receivers and static
 * messageHandler, and onDestroy tears them down.
 */
package com.dallavan.musicplayer.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.media.ToastUtils;
import com.dallavan.musicplayer.media.Logger;
import com.dallavan.musicplayer.media.NotificationHelper;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.receiver.MediaButtonIntentReceiver;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider;
import com.dallavan.musicplayer.receiver.MusicWidgetProvider4x4;
import com.dallavan.musicplayer.receiver.NoisyAudioStreamReceiver;
import com.dallavan.musicplayer.receiver.ScreenReceiver;
import com.dallavan.musicplayer.visualizer.AudioVisualizer;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.Collections;

public class PlaybackService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * The what codes this service sends to the MainActivity and LockService handlers; MSG_PROGRESS
     * carries a long[] of {position, duration} in milliseconds as its obj.
     */
    public static final int MSG_SONG_CHANGED = 11;
    public static final int MSG_PAUSED = 12;
    public static final int MSG_PLAYING = 13;
    public static final int MSG_PROGRESS = 14;
    public static final int MSG_CALL_STATE = 15;

    /**
     * Channel that createNotificationChannel registers on Android 8.0 and later.
     */
    public static final String CHANNEL_ID = "music_channel";

    private static final int NOTIFICATION_ID = 111;
    /**
     * Assigned in onCreate and set back to null in onDestroy, so any sender must null-check it; a
     * null value means no service instance is alive.
     */
    public static Handler messageHandler = null;
    /**
     * True from the end of onCreate until onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Set when loading a new song in play() fails and cleared when one loads; while set, a resume
     * shows a toast instead of starting, completion picks no next song and message 9 reports zero
     * progress.
     */
    public static boolean hasPlaybackError = false;
    // Set around prepare(): a seek is sent only once the current song is prepared
    public static boolean isPreparing = false;
    /**
     * True only while the player holds a prepared song; reset before each new data source and when
     * the player is released.
     */
    public static boolean isPrepared = false;
    /**
     * Headset-hook taps counted across calls to onMediaButtonEvent; the count only marks the first
     * tap of a burst, the total decides the action, and the delayed runnable zeroes both.
     */
    private static int mediaKeyTapCount = 0;
    private static int mediaKeyTapTotal = 0;

    public AudioManager audioManager;

    private NoisyAudioStreamReceiver noisyAudioReceiver;
    private MediaButtonIntentReceiver mediaButtonReceiver;
    private ScreenReceiver screenReceiver;
    private MediaPlayer mediaPlayer;
    private CountDownTimer sleepTimer;
    private SharedPreferences preferences;
    private MediaSessionCompat mediaSession;

    /**
     * Handed to clients that bind, giving them the service object itself through LocalBinder.
     */
    private IBinder binder = new LocalBinder();
    /**
     * A no-argument Handler uses the looper of the thread creating the service, so progress
     * updates run on the main thread with the other callbacks.
     */
    private Handler progressHandler = new Handler();

    /**
     * Sends the current position and duration every 300 ms while the player is playing; once it
     * finds the player not playing it does not repost, so the loop ends by itself after a pause or
     * stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                long[] progress = new long[]{mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration()};

                // Broadcast the progress
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(PlaybackService.MSG_PROGRESS, progress));
                }
                // Reposts only inside the playing branch, which is what keeps the loop alive.
                progressHandler.postDelayed(this, 300);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same LocalBinder instance.
        return binder;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate() {
        super.onCreate();

        // Before Lollipop, media buttons reach the app through a registered receiver component; on
        // later versions the media session flags set in setupMediaSession handle them.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName()));
        }

        // A new service has no running sleep timer, so the stored timer settings are cleared to
        // match.
        SharedPreferences.Editor prefEdits = AppUtils.getPreferences(this).edit();
        prefEdits.putBoolean("pref_enable_timer", false);
        prefEdits.putLong("pref_start_time", 0);
        prefEdits.putInt("pref_time_countdown", 0);
        prefEdits.apply();

        preferences = AppUtils.getPreferences(this);

        // The listener is removed with LISTEN_NONE in onDestroy.
        TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (phone != null) {
            phone.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Create the Media Session
        setupMediaSession();

        // Create the Media Player
        setupMediaPlayer();

        /*
         * Handler that receives seek and progress requests and answers
         * with progress messages to the main activity.
         */
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Requests arrive by what code: 7 seeks, 8 stops the progress loop, 9 asks for one
                // progress report, 10 sets looping.
                switch (msg.what) {
                    // Seek Request
                    case 7:
                        // msg.arg1 is converted with the current duration into the position passed
                        // to seekTo.
                        int seekPosition = AppUtils.progressToTimer(msg.arg1, mediaPlayer.getDuration());
                        mediaPlayer.seekTo(seekPosition);

                        // Clearing the flag makes a later play() resume at the new position
                        // instead of reloading the finished song.
                        PlayerState.songCompleted = false;

                        // Restarts the progress loop, which ends on its own when it finds the
                        // player not playing.
                        if (!PlayerState.isPaused) {
                            postProgressUpdates();
                        }

                        long[] progress = new long[]{mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration()};

                        // Broadcast the progress
                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(PlaybackService.MSG_PROGRESS, progress));
                        }
                        break;

                    // Remove progress updates
                    case 8:
                        // Takes out any queued run of the progress loop.
                        progressHandler.removeCallbacks(progressUpdater);
                        break;

                    // After a failed load the player holds no usable song, so zeros are reported
                    // instead of reading its position and duration.
                    case 9:
                        if (mediaPlayer != null) {
                            long[] progressStart = new long[2];
                            if (hasPlaybackError) {
                                progressStart[0] = 0;
                                progressStart[1] = 0;

                            } else {
                                progressStart[0] = mediaPlayer.getCurrentPosition();
                                progressStart[1] = mediaPlayer.getDuration();
                            }

                            // Broadcast the progress
                            if (MainActivity.handler != null) {
                                MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(PlaybackService.MSG_PROGRESS, progressStart));
                            }
                        }
                        break;

                    // msg.obj must be a Boolean; any other type fails the cast.
                    case 10:
                        mediaPlayer.setLooping((Boolean) msg.obj);
                        break;
                }
            }
        };

        // Set only after the player, session and messageHandler exist.
        isRunning = true;

        // Register the IntentReceiver for headphone plugs
        noisyAudioReceiver = new NoisyAudioStreamReceiver();
        // Headphones unplugging broadcasts ACTION_AUDIO_BECOMING_NOISY, handled by this receiver.
        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyAudioReceiver, noisyFilter);

        // Register the IntentReceiver to handle media buttons via BroadcastReceiver
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && mediaButtonReceiver == null) {
            IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonReceiver = new MediaButtonIntentReceiver();
            // Priority 1000 orders this receiver ahead of lower-priority receivers of the ordered
            // media-button broadcast on pre-Lollipop devices.
            mediaFilter.setPriority(1000);

            registerReceiver(mediaButtonReceiver, mediaFilter);
        }

        // One receiver gets both screen-on and screen-off broadcasts.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenFilter);

        // Runs last so the channel exists before any play() can post the foreground notification.
        createNotificationChannel();
    }

    /**
     * On Android 8.0 and later a notification is shown only on a channel that has been created;
     * earlier versions skip this.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // Low importance shows the notification without sound, and vibration is turned off as
            // well.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregister broadcast receiver
        if (noisyAudioReceiver != null) {
            // Each receiver is unregistered only if it was registered in onCreate, matching the
            // same version check for the media-button one.
            unregisterReceiver(noisyAudioReceiver);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && mediaButtonReceiver != null) {
            unregisterReceiver(mediaButtonReceiver);
        }

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        // Tells the lock screen playback is over before the player goes away.
        if (LockService.handler != null) {
            LockService.handler.sendEmptyMessage(MSG_PAUSED);
        }

        // The queued progress update and the sleep timer would use the player released below
        progressHandler.removeCallbacks(progressUpdater);
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }

        // Kept for the close-session broadcast below, which is sent after the player is released
        int audioSessionId = getAudioSessionId();

        // Nulling the player and clearing isPrepared make later reads of these fields see no
        // loaded song.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            isPrepared = false;
        }

        // The visualizer was bound to the player's audio session in play(), so it is released with
        // the player.
        AudioVisualizer.getInstance().release();

        // Static senders now see no service and skip their messages.
        messageHandler = null;
        isRunning = false;

        Logger.log("service onDestroy");

        // Update the app widget
        updateWidgets();

        // Stops call-state callbacks so the listener no longer calls pause() or play() on this
        // destroyed service.
        TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (phone != null) {
            phone.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Releases the session created in setupMediaSession, ending its media-button and transport
        // callbacks.
        mediaSession.release();

        // Uses the session id saved before the player was released, since getAudioSessionId now
        // returns 0.
        Intent audioEffectsIntent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(audioEffectsIntent);

        super.onDestroy();
    }

    // Handles the intents sent to the service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("service onStartCommand");
        handleIntent(intent);

        // If the system kills the service, it is not recreated until another start command
        // arrives.
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        // Intents without an action, including a null intent, are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case "action_play":
                // The shuffle order is rebuilt before playing so shuffle picks use the current
                // playlist.
                PlayerState.rebuildShuffleOrder();
                play();
                break;
            case "action_pause":
                pause();
                break;

            case "action_previous":
                playPrevious();
                break;

            case "action_next":
                playNext();
                break;

            case "action_stop":
                stop();
                break;

            case "action_play_shuffle":
                // Missing extras give a list id of 0 and a null folder path; both are saved with
                // the song history.
                PlayerState.songListId = intent.getLongExtra("song_list_id", 0);
                PlayerState.folderPath = intent.getStringExtra("path_folder");
                playRandomSong();
                break;

            case "action_play_shuffle_widget":
                // Toggles the stored shuffle setting rather than the in-memory flag, then writes
                // the result back so both agree.
                PlayerState.isShuffleEnabled = !preferences.getBoolean("pref_shuffle", false);
                preferences.edit().putBoolean("pref_shuffle", PlayerState.isShuffleEnabled).apply();

                PlayerState.rebuildShuffleOrder();
                updateWidgets();
                break;

            case "action_play_repeat_widget":
                // Cycles none, repeat all, repeat one: from both false it sets repeat all; repeat
                // all alone sets both; both set clears both.
                if (PlayerState.isRepeatAll) {
                    if (PlayerState.isRepeatOne) {
                        PlayerState.isRepeatAll = false;
                        PlayerState.isRepeatOne = false;
                    } else {
                        PlayerState.isRepeatAll = true;
                        PlayerState.isRepeatOne = true;
                    }

                } else {
                    PlayerState.isRepeatAll = true;
                }

                SharedPreferences.Editor prefEdits = preferences.edit();
                prefEdits.putBoolean("pref_repeat_one", PlayerState.isRepeatOne);
                prefEdits.putBoolean("pref_repeat_all", PlayerState.isRepeatAll);
                prefEdits.apply();

                // Looping on the player follows repeat one so the current song repeats without a
                // completion step.
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(PlayerState.isRepeatOne);
                }
                updateWidgets();
                break;

            case "action_time_countdown":
                // The stored countdown is in minutes: 15 gives 900 seconds; a stored 0 cancels the
                // timer.
                startSleepTimer(AppUtils.getPreferences(this).getInt("pref_time_countdown", 0) * 60);
                break;

            case "action_init_player":
                // Loads the current song without starting it, so the player can report a duration
                // and take seeks before the first play.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }

                // The index is checked against the playlist bounds before it is used.
                if (!PlayerState.playlist.isEmpty() && PlayerState.currentIndex >= 0 && PlayerState.currentIndex < PlayerState.playlist.size()) {
                    try {
                        mediaPlayer.setDataSource(PlayerState.playlist.get(PlayerState.currentIndex).getPath());
                        // isPrepared goes true only after prepare() returns; a failure is logged
                        // and leaves it false.
                        isPreparing = true;
                        isPrepared = false;
                        mediaPlayer.prepare();
                        isPrepared = true;
                    } catch (Exception ex) {
                        Logger.log(ex.toString());
                    }
                    // Cleared on both success and failure.
                    isPreparing = false;
                }
                break;
        }
    }

    private void setupMediaSession() {
        // The session is active from creation, so it receives media-button and transport events
        // while the service runs.
        mediaSession = new MediaSessionCompat(this, "MediaNotification");
        mediaSession.setActive(true);
        // Transport controls map straight to the service's play, pause, next, previous and stop
        // methods.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();

            }

            @Override
            public void onSkipToNext() {
                playNext();

            }

            @Override
            public void onSkipToPrevious() {
                playPrevious();

            }

            @Override
            public void onStop() {
                stop();
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // The key event comes from the intent's extras; only the headset hook is handled
                // here.
                Bundle extras = mediaButtonEvent.getExtras();
                KeyEvent keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);

                if (keyEvent != null) {
                    final int keyAction = keyEvent.getAction();

                    Handler handler = new Handler();

                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:

                            // Only ACTION_DOWN counts, so one press and release counts as one tap.
                            if (keyAction == KeyEvent.ACTION_DOWN) {
                                mediaKeyTapCount++;
                                mediaKeyTapTotal++;

                                // A single tap toggles playback, two or more taps skip to the next song
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaKeyTapTotal == 1) {
                                            if (PlayerState.isPaused) {
                                                play();
                                            } else {
                                                pause();
                                            }
                                        }

                                        if (mediaKeyTapTotal >= 2) {
                                            playNext();
                                        }

                                        mediaKeyTapCount = 0;
                                        mediaKeyTapTotal = 0;
                                    }
                                };

                                // The first tap of a burst schedules one decision 500 ms later;
                                // further taps in that window only raise the total. Example: two
                                // quick taps give total 2, so the runnable calls playNext().
                                if (mediaKeyTapCount == 1) {
                                    Logger.logWithTag("MediaSessionCompat", "getKeyCode: " + keyEvent.getKeyCode());
                                    handler.postDelayed(runnable, 500);
                                }
                            }
                            // Handled: the session's default would also toggle or skip on the same taps
                            return true;
                    }
                }

                // Other keys return false and fall back to the session's default handling.
                return false;
            }
        });
        // Asks the session to deliver media buttons and transport controls to the callback above.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    // Configures the Media Player
    private void setupMediaPlayer() {
        // A single player is created here and reused for every song, reset in play() before each
        // new source.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Every natural end of a song goes through onPlaybackCompleted.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                onPlaybackCompleted();
            }
        });
    }

    /**
     * Picks what plays after a song ends, from the repeat and shuffle flags in PlayerState.
     */
    private void onPlaybackCompleted() {
        Logger.log("playCompletedSong");

        // Marking the song completed makes the next play() reload it instead of resuming at its
        // end.
        PlayerState.songCompleted = true;

        // After a failed load nothing further is chosen.
        if (!hasPlaybackError) {
            // Without repeat all and without shuffle, the end of the last song stops playback;
            // with 3 songs this happens when index 2 finishes.
            if (!PlayerState.isRepeatAll && !PlayerState.isShuffleEnabled && PlayerState.currentIndex == PlayerState.playlist.size() - 1) {
                stop();

            } else {
                // If the state is paused, nothing new is started.
                if (!PlayerState.isPaused) {
                    // play() reloads the same index, since songCompleted is now true.
                    if (PlayerState.isRepeatOne) {
                        play();

                    } else {
                        if (PlayerState.isShuffleEnabled) {
                            // Shuffle without repeat all plays each remaining entry of
                            // shuffleOrder once and stops when it is empty.
                            if (!PlayerState.isRepeatAll) {
                                if (PlayerState.shuffleOrder.isEmpty()) {
                                    stop();

                                } else {
                                    PlayerState.currentIndex = PlayerState.shuffleOrder.remove(0);
                                    play();
                                }

                            } else {
                                // Shuffle with repeat all refills the order when it runs out, so
                                // playback goes on.
                                playRandomSong();
                            }

                        } else {
                            playNext();
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells the activity, lock screen and widgets that a new song was loaded or a load failed.
     */
    private void notifyTrackChanged() {
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MSG_SONG_CHANGED);
        }

        if (LockService.handler != null) {
            LockService.handler.sendEmptyMessage(PlaybackService.MSG_SONG_CHANGED);
        }
        updateWidgets();
    }

    /**
     * Both widget providers get fresh views built from their own buildRemoteViews.
     */
    private void updateWidgets() {
        // Update the app-widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this, MusicWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent updateIntent = new Intent(this, MusicWidgetProvider.class);

        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        // updateAppWidget with the provider's ComponentName replaces the views of all that
        // provider's widgets at once.
        RemoteViews remoteViews = MusicWidgetProvider.buildRemoteViews(this);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

        // Update the 4x4 app-widget
        ComponentName thisWidget4x4 = new ComponentName(this, MusicWidgetProvider4x4.class);
        int[] appWidgetIds4x4 = appWidgetManager.getAppWidgetIds(thisWidget4x4);
        Intent updateIntent4x4 = new Intent(this, MusicWidgetProvider4x4.class);

        updateIntent4x4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent4x4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds4x4);

        RemoteViews remoteViews4x4 = MusicWidgetProvider4x4.buildRemoteViews(this);
        appWidgetManager.updateAppWidget(thisWidget4x4, remoteViews4x4);
    }

    /**
     * Draws indices from shuffleOrder, refilling it with a shuffled 0..n-1 when empty. Example: 3
     * songs and an empty order give, say, [2, 0, 1]; index 2 plays and [0, 1] remain.
     */
    private void playRandomSong() {
        int playListSize = PlayerState.playlist.size();
        if (playListSize > 0) {
            if (playListSize > 1) {
                // Refills only when empty, so each song plays once per round before any repeats.
                if (PlayerState.shuffleOrder.isEmpty()) {
                    for (int index = 0; index < playListSize; index++) {
                        PlayerState.shuffleOrder.add(index);
                    }

                    Collections.shuffle(PlayerState.shuffleOrder);
                }
                PlayerState.currentIndex = PlayerState.shuffleOrder.remove(0);

            } else {
                // A one-song playlist always plays index 0 and leaves shuffleOrder untouched.
                PlayerState.currentIndex = 0;
            }

            // Clearing isPaused forces play() down its new-song path.
            PlayerState.isPaused = false;
            play();
        }
    }

    /**
     * Moves to the next index, wrapping only with repeat all; at the last song without it, nothing
     * changes and nothing plays.
     */
    private void playNext() {
        int playListSize = PlayerState.playlist.size();
        if (playListSize > 0) {
            if (PlayerState.isShuffleEnabled) {
                playRandomSong();

            } else {
                // Example: 5 songs at index 4 goes to 0 with repeat all, otherwise returns.
                if (PlayerState.currentIndex < (playListSize - 1)) {
                    PlayerState.currentIndex = PlayerState.currentIndex + 1;

                } else {
                    if (PlayerState.isRepeatAll) {
                        PlayerState.currentIndex = 0;

                    } else {
                        return;
                    }
                }

                PlayerState.isPaused = false;
                play();
            }

        } else {
            // With an empty playlist, a restored last session is tried again; if nothing can be
            // restored only the widgets are refreshed.
            if (MediaLibrary.restoreLastPlayback(this)) {
                playNext();

            } else {
                updateWidgets();
            }
        }
    }

    /**
     * Mirror of playNext: steps back, wrapping from index 0 to the last song only with repeat all.
     */
    private void playPrevious() {
        int playListSize = PlayerState.playlist.size();
        if (playListSize > 0) {
            if (PlayerState.isShuffleEnabled) {
                playRandomSong();

            } else {
                // Shuffle ignores direction and draws a random song.
                if (PlayerState.currentIndex > 0) {
                    PlayerState.currentIndex = PlayerState.currentIndex - 1;

                } else {
                    if (PlayerState.isRepeatAll) {
                        PlayerState.currentIndex = playListSize - 1;

                    } else {
                        return;
                    }
                }

                PlayerState.isPaused = false;
                play();
            }

        } else {
            if (MediaLibrary.restoreLastPlayback(this)) {
                playPrevious();

            } else {
                updateWidgets();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Resumes when the song is paused, not completed and prepared; otherwise loads the song at
     * currentIndex from scratch. Both paths end with a foreground notification and
     * isPlaybackActive set.
     */
    public void play() {
        if (!PlayerState.playlist.isEmpty()) {
            // A player not given the song yet (a new service) plays it as a new song, not a resume
            if (!(PlayerState.isPaused && !PlayerState.songCompleted && isPrepared)) {
                DetailedSortItem songVO = PlayerState.playlist.get(PlayerState.currentIndex);

                try {
                    String track = songVO.getPath();

                    // A playing song is stopped first, and its progress loop removed, before the
                    // player is reset.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        PlayerState.isPaused = true;
                        progressHandler.removeCallbacks(progressUpdater);
                    }

                    // reset() clears the old source, which setDataSource needs before a new one
                    // can be set.
                    mediaPlayer.reset();
                    isPrepared = false;
                    // Set the data source
                    mediaPlayer.setDataSource(track);
                    isPreparing = true;
                    // prepare() loads synchronously, so isPreparing is true only for the span of
                    // this call.
                    mediaPlayer.prepare();
                    isPreparing = false;
                    isPrepared = true;
                    // Start playing
                    mediaPlayer.start();
                    hasPlaybackError = false;
                    // The visualizer is pointed at the audio session of the newly started song.
                    AudioVisualizer.getInstance().init((AudioManager) getSystemService(AUDIO_SERVICE), mediaPlayer.getAudioSessionId());
                    AudioVisualizer.getInstance().setAudioSession(mediaPlayer.getAudioSessionId());

                    // set the repeat one mode
                    if (PlayerState.isRepeatOne) {
                        // Looping is turned on here only; turning it off is left to the repeat
                        // widget action and message 10.
                        mediaPlayer.setLooping(true);
                    }

                    PlayerState.isPaused = false;
                    PlayerState.songCompleted = false;
                    PlayerState.songId = songVO.getId();

                    // Runs after the state is updated so receivers read the new song and flags.
                    notifyTrackChanged();
                    saveSongHistory();
                    postProgressUpdates();

                } catch (Exception e) {
                    // On any failure the state becomes paused with an error, the UI gets zero
                    // progress, and the notification is still posted so the service stays in the
                    // foreground.
                    isPreparing = false;
                    isPrepared = false;
                    if (mediaPlayer.isPlaying()) {
                        notifyTrackChanged();
                    }
                    ToastUtils.showToastRes(this, R.string.cannot_play_song, Toast.LENGTH_SHORT);
                    progressHandler.removeCallbacks(progressUpdater);
                    PlayerState.isPaused = true;
                    notifyTrackChanged();
                    // The foreground notification is posted even on failure, before the method
                    // returns.
                    startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this, mediaSession));
                    long[] progress = new long[]{0, 0};

                    if (MainActivity.handler != null) {
                        MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(MSG_PROGRESS, progress));
                    }

                    // Set last, so a later resume or completion sees the error and does not start
                    // the player.
                    hasPlaybackError = true;
                    PlayerState.isPlaybackActive = false;
                    return;
                }
            } else {
                // play
                if (hasPlaybackError) {
                    // A resume after a failed load only shows this toast and returns.
                    ToastUtils.showToastRes(this, R.string.cannot_play_song, Toast.LENGTH_LONG);
                    return;
                }
                // Resumes from the paused position; the data source is left as it is.
                mediaPlayer.start();
                PlayerState.isPaused = false;
                notifyPlaybackStarted();
                postProgressUpdates();
            }

            // Runs after either path succeeds; the failure path returns before this.
            startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this, mediaSession));
            PlayerState.isPlaybackActive = true;

        } else {
            if (MediaLibrary.restoreLastPlayback(this)) {
                // The restored song is not loaded in the player yet: play it as a new song
                PlayerState.isPaused = false;
                play();

            } else {
                updateWidgets();
            }
        }
    }

    /**
     * Tells the activity, lock screen and widgets that playback resumed.
     */
    private void notifyPlaybackStarted() {
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MSG_PLAYING);
        }

        if (LockService.handler != null) {
            LockService.handler.sendEmptyMessage(PlaybackService.MSG_PLAYING);
        }
        updateWidgets();
    }

    /**
     * Stores recently played ids newest first as a comma-terminated string, with no duplicates,
     * capped at pref_num_of_song_history entries (default 50), and saves where playback stands.
     */
    private void saveSongHistory() {
        // Each entry ends with a comma, so the new id goes in front as "12,".
        String newHistList = PlayerState.playlist.get(PlayerState.currentIndex).getId() + ",";
        String currHistList = preferences.getString("pref_list_history", "");
        if (!"".equals(currHistList)) {
            // Match whole entries only, so that an id is not found inside a longer one
            String paddedHistList = "," + currHistList;
            // Example: history "5,12,7," with id 12 becomes ",5,12,7,", the ",12," entry collapses
            // to ",", giving "5,7,", and the new list is "12,5,7,".
            if (paddedHistList.contains("," + newHistList)) {
                currHistList = paddedHistList.replace("," + newHistList, ",").substring(1);
            }
            newHistList += currHistList;
        }

        // split drops the trailing empty string, so "12,5,7," gives three ids.
        String[] historyIds = newHistList.split(",");
        int maxNumHist = preferences.getInt("pref_num_of_song_history", 50);

        // keep only the latest maxNumHist songs
        if (historyIds.length > maxNumHist) {
            // Rebuilds the string from the first maxNumHist ids, so the oldest entries drop off
            // the end.
            newHistList = "";

            for (int i = 0; i < maxNumHist; i++) {
                newHistList += historyIds[i] + ",";
            }
        }

        // Store the new preference string
        SharedPreferences.Editor editor = preferences.edit();
        // Also saves the list id, folder, song id, index and list type that mark where playback
        // stands.
        editor.putString("pref_list_history", newHistList);
        editor.putLong("song_list_id", PlayerState.songListId);
        editor.putString("path_folder", PlayerState.folderPath);
        editor.putLong("song_id", PlayerState.songId);
        editor.putInt("song_pos", PlayerState.currentIndex);
        editor.putInt("song_type", PlayerState.songListType);
        editor.apply();
    }

    /**
     * Pauses the player if it is playing and always marks the state paused, even when the player
     * was already stopped.
     */
    public void pause() {
        if (!PlayerState.playlist.isEmpty()) {
            // Pause
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                PlayerState.isPaused = true;
                progressHandler.removeCallbacks(progressUpdater);
            }

            // Set the state to paused
            PlayerState.isPaused = true;

            notifyPaused();
            // The notification is refreshed to show the paused state; from Lollipop on,
            // stopForeground(false) then leaves it shown while the service is no longer in the
            // foreground.
            startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this, mediaSession));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stopForeground(false);
            }

            // With an empty playlist only the widgets are refreshed.
            PlayerState.isPlaybackActive = false;

        } else {
            updateWidgets();
        }
    }

    private void notifyPaused() {
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(PlaybackService.MSG_PAUSED);
        }

        if (LockService.handler != null) {
            LockService.handler.sendEmptyMessage(PlaybackService.MSG_PAUSED);
        }
        updateWidgets();
    }

    /**
     * Stops by pausing, so the song stays loaded; unlike pause() it also stops the visualizer and
     * removes the notification.
     */
    public void stop() {
        if (!PlayerState.playlist.isEmpty()) {
            if (mediaPlayer.isPlaying()) {
                // pause() rather than stop() keeps the player prepared; with the song not
                // completed, a later play() resumes it.
                mediaPlayer.pause();
            }

            AudioVisualizer.getInstance().stop();

            PlayerState.isPaused = true;
            progressHandler.removeCallbacks(progressUpdater);

            notifyPaused();
            // true removes the notification along with leaving the foreground.
            stopForeground(true);

            PlayerState.isPlaybackActive = false;
        }
        // Sent whether or not the playlist is empty.
        if (LockService.handler != null) {
            LockService.handler.sendEmptyMessage(PlaybackService.MSG_PAUSED);
        }
    }

    /**
     * Takes seconds; 0 cancels any running timer, any other value replaces it.
     */
    private void startSleepTimer(int sec) {
        if (sec == 0) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
            sleepTimer = null;

        } else {
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }

            // Example: 900 seconds runs a 900000 ms countdown; onTick does nothing, and only
            // onFinish acts.
            sleepTimer = new CountDownTimer(sec * 1000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // When the timer ends, its stored settings are cleared before stop() runs.
                    SharedPreferences.Editor prefEdits = AppUtils.getPreferences(getApplicationContext()).edit();
                    prefEdits.putInt("pref_time_countdown", 0);
                    prefEdits.putLong("pref_start_time", 0);
                    prefEdits.putBoolean("pref_enable_timer", false);
                    prefEdits.apply();

                    stop();
                }
            }.start();
        }
    }

    /**
     * post runs the loop at once, then every 300 ms while playing.
     */
    private void postProgressUpdates() {
        progressHandler.post(progressUpdater);
    }

    /**
     * 0 when no player exists, as after onDestroy.
     */
    public int getAudioSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }

        return 0;
    }

    /**
     * Call handling state: whether playback was paused by a call and should resume, whether a
     * ringing call is in progress, and whether the lock screen was showing when it rang.
     */
    private boolean resumeAfterCall = false;
    private boolean callActive = false;
    private boolean lockScreenOnCall = false;

    /**
     * Pauses playback while the phone rings or a call is active, and resumes it when the phone
     * goes idle if a call paused it.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    callActive = true;
                    // Only a ringing call sets callActive, so idle after an outgoing call does not
                    // reopen the lock screen.
                    lockScreenOnCall = LockService.isShowing;

                    if (LockService.handler != null) {
                        LockService.handler.sendEmptyMessage(MSG_CALL_STATE);
                    }

                    // resumeAfterCall is set only when this pause stops playing music, so music
                    // the user paused stays paused.
                    if (!PlayerState.isPaused) {
                        pause();
                        resumeAfterCall = true;
                    }
                    break;

                // Off-hook follows both an answered and an outgoing call; playback is paused if
                // still playing.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (!PlayerState.isPaused) {
                        pause();
                        resumeAfterCall = true;
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    // The lock screen is reopened only if the lock-screen setting is on, a call
                    // rang, and the lock screen was showing then.
                    if (AppUtils.getPreferences(getApplicationContext()).getBoolean("pref_enable_lock_screen", false) && callActive) {
                        if (lockScreenOnCall) {
                            Intent lockServiceIntent = new Intent(getApplicationContext(), LockService.class);

                            lockServiceIntent.setAction("open_lock_screen");
                            startService(lockServiceIntent);
                            lockScreenOnCall = false;
                        }
                    }

                    // Resumes only playback this listener paused; play() resumes in place since
                    // the song is paused, not completed.
                    if (resumeAfterCall) {
                        play();
                        resumeAfterCall = false;
                    }

                    // Cleared for every idle state, ending the call cycle.
                    callActive = false;
                    break;
            }

            // Hands the state change on to the base listener after handling it here.
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Lets a client in the same process that binds get the running service and call its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }
}
