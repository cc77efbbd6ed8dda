package com.dallavan.rate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the rate and buy-pro prompts remember, kept in their own preferences file. Dates are
 * epoch milliseconds; 0 means never.
 */
public final class RatePreferences {
    /**
     * A separate private file, so clearing the app's main settings does not touch these keys.
     */
    private static final String PREF_FILE_NAME = "lib_rate_prefs";
    private static final String KEY_TRACKING_ENABLED = "tracking_enabled";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_LAST_PROMPT_DATE = "last_prompt_date";
    private static final String KEY_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String KEY_BUY_PRO_PROMPT_DATE = "buy_pro_prompt_date";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * On until the user rates or declines.
     */
    public static boolean isTrackingEnabled(Context context) {
        // Defaults to true, so a fresh install is tracked.
        return getPreferences(context).getBoolean(KEY_TRACKING_ENABLED, true);
    }

    public static void setTrackingEnabled(Context context, boolean enabled) {
        // apply updates memory at once and writes to disk in the background.
        getPreferences(context).edit().putBoolean(KEY_TRACKING_ENABLED, enabled).apply();
    }

    /**
     * Starts counting again: no launches, installed today, never prompted.
     */
    public static void resetTracking(Context context) {
        // Leaves the tracking flag, the first launch date and the buy-pro date as they are.
        getPreferences(context).edit()
                .putInt(KEY_LAUNCH_COUNT, 0)
                .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                .remove(KEY_LAST_PROMPT_DATE)
                .apply();
    }

    /**
     * Until a reset or setInstallDate stores one, the first recorded launch stands for the
     * install date.
     */
    public static long getInstallDate(Context context) {
        // Returns 0 when neither date has been stored.
        return getPreferences(context).getLong(KEY_INSTALL_DATE, getPreferences(context).getLong(KEY_FIRST_LAUNCH_DATE, 0));
    }

    public static void setInstallDate(Context context, long date) {
        getPreferences(context).edit().putLong(KEY_INSTALL_DATE, date).apply();
    }

    public static int getLaunchCount(Context context) {
        return getPreferences(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, int count) {
        getPreferences(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    /**
     * When the user last chose "later" in the rate dialog.
     */
    public static long getLastPromptDate(Context context) {
        return getPreferences(context).getLong(KEY_LAST_PROMPT_DATE, 0);
    }

    public static void setLastPromptDate(Context context, long date) {
        getPreferences(context).edit().putLong(KEY_LAST_PROMPT_DATE, date).apply();
    }

    /**
     * Lets callers store the first launch date only once, since setFirstLaunchDate overwrites.
     */
    public static boolean hasFirstLaunchDate(Context context) {
        return getPreferences(context).contains(KEY_FIRST_LAUNCH_DATE);
    }

    /**
     * Stores now as the first launch date.
     */
    public static void setFirstLaunchDate(Context context) {
        getPreferences(context).edit().putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis()).apply();
    }

    /**
     * When the buy-pro dialog was last dismissed with its negative button.
     */
    public static long getBuyProPromptDate(Context context) {
        return getPreferences(context).getLong(KEY_BUY_PRO_PROMPT_DATE, 0);
    }

    public static void markBuyProDismissed(Context context) {
        getPreferences(context).edit().putLong(KEY_BUY_PRO_PROMPT_DATE, System.currentTimeMillis()).apply();
    }
}
