/*
 * Defines the SharedPreferences key strings that the app uses, so code that writes a value and
 * code that reads it use the same name. Changing a string here leaves values already saved under
 * the old key unreachable.
 */
package com.dallavan.musicplayer.media;

public class PrefKeys {
    /**
     * A boolean that is true while the sleep timer runs. DialogUtils writes it together with
     * KEY_TIME_COUNTDOWN and KEY_START_TIME.
     */
    public static final String KEY_ENABLE_TIMER = "pref_enable_timer";
    public static final String KEY_NUM_OF_SONG_HISTORY = "pref_num_of_song_history";
    public static final String KEY_WALLPAPER = "pref_wallpaper";
    public static final String KEY_WALLPAPER_POS = "pref_wallpaper_pos";
    public static final String KEY_IS_GRID = "pref_is_grid";
    public static final String KEY_FIRST_LAUNCH = "pref_first_launch";
    public static final String KEY_ENABLE_LOCK_SCREEN = "pref_enable_lock_screen";
    public static final String KEY_USE_WALLPAPER = "pref_use_wallpaper";
    public static final String KEY_COLOR_POSITION = "pref_color_position";
    public static final String KEY_COLOR_CODE = "pref_color_code";
    public static final String KEY_CANCEL_ENABLE_LOCK_SCREEN = "pref_cancel_enable_lock_screen";
    /**
     * These two values lack the pref_ prefix that most keys here carry.
     */
    public static final String KEY_PATH_FOLDER = "path_folder";
    public static final String KEY_TITLE = "title";

    public static final String KEY_SHUFFLE = "pref_shuffle";
    public static final String KEY_REPEAT_ONE = "pref_repeat_one";
    public static final String KEY_LIST_FAVORITES = "pref_list_favorites";
    public static final String KEY_LIST_HISTORY = "pref_list_history";
    /**
     * The minutes chosen for the sleep timer, or 0 when it is off. Remaining time is computed from
     * this value and KEY_START_TIME.
     */
    public static final String KEY_TIME_COUNTDOWN = "pref_time_countdown";
    public static final String KEY_LANGUAGE = "pref_language";

    /**
     * Each list type has a pair of keys: one for the sort field and one for the sort order.
     */
    public static final String KEY_SORT_SONG_BY = "pref_sort_song_by";
    public static final String KEY_SORT_SONG_ORDER = "pref_sort_song_order";

    public static final String KEY_SORT_ALBUM_BY = "pref_sort_album_by";
    public static final String KEY_SORT_ALBUM_ORDER = "pref_sort_album_order";

    public static final String KEY_SORT_ARTIST_BY = "pref_sort_artist_by";
    public static final String KEY_SORT_ARTIST_ORDER = "pref_sort_artist_order";

    public static final String KEY_SORT_PLAYLIST_BY = "pref_sort_playlist_by";
    public static final String KEY_SORT_PLAYLIST_ORDER = "pref_sort_playlist_order";

    public static final String KEY_SORT_FOLDER_BY = "pref_sort_folder_by";
    public static final String KEY_SORT_FOLDER_ORDER = "pref_sort_folder_order";

    public static final String KEY_REPEAT_ALL = "pref_repeat_all";
    public static final String KEY_THEME_INDEX = "pref_theme_index";
    public static final String KEY_BUY_PRO_VERSION = "pref_buy_pro_version";

    public static final String KEY_SONG_POS = "song_pos";
    public static final String KEY_SONG_ID = "song_id";
    public static final String KEY_SONG_LIST_ID = "song_list_id";
    public static final String KEY_SONG_TYPE = "song_type";

    /**
     * The next PendingIntent request code. NotificationHelper reads it with a default of 10 and
     * saves the advanced value after each build.
     */
    public static final String KEY_REQ_CODE= "pref_req_code";
    /**
     * The epoch time in milliseconds when the sleep timer was started, or 0 after it is cancelled.
     */
    public static final String KEY_START_TIME = "pref_start_time";
}
