/*
 * Collects app-wide constants: two parallel arrays of theme resources, named numeric codes,
 * package and text values, the sleep-timer limit, and the action strings that notification intents
 * carry. Code compares against these values, so a changed value also changes behavior wherever it
 * is compared.
 */
package com.dallavan.musicplayer.media;

import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

public class ThemeBackgrounds {
    /**
     * Nine entries, indexes 0 to 8. THEME_DIALOG_STYLES has the same count, so an index that is
     * valid for one array is valid for the other.
     */
    public static final int[] THEME_BACKGROUNDS =
            {R.drawable.bg_theme_0,
             R.drawable.bg_theme_1,
             R.drawable.bg_theme_2,
             R.drawable.bg_theme_3,
             R.drawable.bg_theme_4,
             R.drawable.bg_theme_5,
             R.drawable.bg_theme_6,
             R.drawable.bg_theme_7,
             R.drawable.bg_theme_8};

    /**
     * The dialog style for each position, in the same order as THEME_BACKGROUNDS.
     */
    public static final int[] THEME_DIALOG_STYLES =
            {R.style.AlertDialogStyle,
             R.style.AlertDialogStyle1,
             R.style.AlertDialogStyle2,
             R.style.AlertDialogStyle3,
             R.style.AlertDialogStyle4,
             R.style.AlertDialogStyle5,
             R.style.AlertDialogStyle6,
             R.style.AlertDialogStyle7,
             R.style.AlertDialogStyle8};

    /**
     * Several of these constants share a value. STATE_ONE and STATE_ONE_ALT are both 1, and
     * CODE_THREE, CODE_THREE_ALT and ORIENTATION_THREE are all 3. Comparisons cannot tell such
     * constants apart, and one switch cannot use two of them as separate case labels.
     */
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int LIMIT_FIFTY = 50;
    public static final int LIMIT_FIVE = 5;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    public static final int ORIENTATION_THREE = 3;
    public static final boolean ENABLE_FLAG = true;
    public static final int MODE_SEVEN = 7;
    public static final int SORT_ZERO = 0;
    public static final int SORT_ONE = 1;
    public static final int FLAG_EIGHTEEN = 18;
    public static final int FLAG_NINETEEN = 19;
    public static final int FLAG_TWENTY = 20;
    public static final int FLAG_TWENTY_ONE = 21;
    public static final int FLAG_TWENTY_TWO= 22;
    public static final int FLAG_TWENTY_FOUR= 24;
    public static final int FLAG_TWENTY_FIVE= 25;
    public static final int FLAG_THIRTY_TWO = 32;
    public static final int CODE_1111 = 1111;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int STATE_ONE_ALT = 1;
    public static final int STATE_TWO_ALT = 2;
    public static final int CODE_NINE = 9;
    public static final int CODE_TEN = 10;
    /**
     * ID_MINUS_ONE has the same value as the -1 that PlayerState uses when no songId or albumId is
     * set.
     */
    public static final long ID_MINUS_ONE = -1;
    public static final long ID_MINUS_TWO = -2;
    public static final long ID_MINUS_THREE = -3;
    public static final long ID_MINUS_TEN = -10;
    public static final int REQUEST_256 = 256;
    public static final int REQUEST_257= 257;
    public static final int REQUEST_4097 = 4097;
    public static final int REQUEST_4098 = 4098;
    public static final int REQUEST_4105 = 4105;
    public static final int CODE_THREE_ALT = 3;
    public static final int REQUEST_258 = 258;
    public static final int MODE_EIGHT = 8;
    public static final String VIDEO_PLAYER_PACKAGE = "com.recorder.music.bstech.videoplayer";
    public static final String APP_PACKAGE = "com.mp3.music.multimed.exampleapps.musicplayer";
    public static final int CODE_THREE = 3;
    public static final String FEEDBACK_EMAIL = "developer@mail.example";
    public static final String CROSS_APPS_URL = "http://crossapps.example/list/cross_apps.txt";
    /**
     * The upper bound in minutes, three hours, for the sleep-timer seek bar and the plus button in
     * DialogUtils.
     */
    public static final int MAX_TIMER_MINUTES = 180;

    /**
     * NotificationHelper sends PLAY, PAUSE, NEXT, PREVIOUS and STOP to PlaybackService as intent
     * actions, so each string must match what the receiving code compares against.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_PLAY_SHUFFLE = "action_play_shuffle";
    public static final String ACTION_PLAY_SHUFFLE_WIDGET = "action_play_shuffle_widget";
    public static final String ACTION_PLAY_REPEAT_WIDGET = "action_play_repeat_widget";
    public static final String ACTION_TIME_COUNTDOWN = "action_time_countdown";
    public static final String ACTION_INIT_PLAYER = "action_init_player";
}
