/*
 * Decides when to show a rating dialog and shows it. It keeps one process-wide instance holding
 * the application context, the three thresholds and the dialog options. Launch counts, dates and
 * the tracking switch live in RatePreferences. recordLaunch should run on each launch to feed the
 * counters. showIfNeeded then checks the forced flag or shouldShow and opens RateDialog with the
 * options configured through the chained setters.
 */
package com.dallavan.rate;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Date;

public final class RateManager {
    /**
     * Created lazily by getInstance; showIfNeeded reads it directly, so getInstance must be called
     * first.
     */
    private static RateManager instance;

    /**
     * Holds the application context rather than the caller's, so an activity passed to getInstance
     * is not kept alive by the singleton.
     */
    private final Context appContext;
    /**
     * Filled by the chained setters and handed to RateDialog.create at show time, so setters take
     * effect only if called before showing.
     */
    private final RateOptions options = new RateOptions();
    private int minLaunches = 10;
    private int minDaysInstalled = 10;
    /**
     * Defaults: 10 recorded launches, 10 days since install and 1 day since the last prompt.
     */
    private int minDaysSinceLastPrompt = 1;
    private boolean forced = false;

    private RateManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking creates the instance once; the context is used only on the first call
     * and ignored afterwards.
     */
    public static RateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }
        return instance;
    }

    public static boolean showIfNeeded(Activity activity) {
        // When forced is set, the tracking switch and every threshold are bypassed.
        boolean show = instance.forced || instance.shouldShow();
        if (show) {
            instance.showDialog(activity);
        }
        return show;
    }

    public static boolean isDaysElapsed(long sinceInMs, int days) {
        Date now = new Date();
        long diffInMs = now.getTime() - sinceInMs;
        // The 24L makes the product long before it can overflow: 30 days is 2,592,000,000 ms,
        // which exceeds the int maximum of 2,147,483,647. A date in the future gives a negative
        // difference, so the check fails for any positive day count.
        long daysInMs = days * 24L * 60 * 60 * 1000;
        return diffInMs >= daysInMs;
    }

    /**
     * Each setter returns this so configuration calls can be chained.
     */
    public RateManager setMinLaunches(int value) {
        minLaunches = value;
        return this;
    }

    public RateManager setMinDaysInstalled(int value) {
        minDaysInstalled = value;
        return this;
    }

    public RateManager setMinDaysSinceLastPrompt(int value) {
        minDaysSinceLastPrompt = value;
        return this;
    }

    public RateManager setShowNeutralButton(boolean value) {
        options.setShowNeutralButton(value);
        return this;
    }

    public RateManager setShowTitle(boolean value) {
        options.setShowTitle(value);
        return this;
    }

    public RateManager setShowNegativeButton(boolean value) {
        options.setShowNegativeButton(value);
        return this;
    }

    public RateManager enableTracking() {
        RatePreferences.setTrackingEnabled(appContext, true);
        return this;
    }

    public RateManager enableTrackingAndReset() {
        RatePreferences.setTrackingEnabled(appContext, true);
        // Turns tracking on before resetting the stored tracking data through RatePreferences.
        RatePreferences.resetTracking(appContext);
        return this;
    }

    public RateManager setTrackingEnabled(boolean value) {
        RatePreferences.setTrackingEnabled(appContext, value);
        return this;
    }

    public RateManager setTargetView(View view) {
        options.setTargetView(view);
        return this;
    }

    public RateManager setRateListener(RateListener listener) {
        options.setRateListener(listener);
        return this;
    }

    public RateManager setTitleResource(int value) {
        options.setTitleResource(value);
        return this;
    }

    public RateManager setTitle(String value) {
        options.setTitle(value);
        return this;
    }

    public RateManager setMessageResource(int value) {
        options.setMessageResource(value);
        return this;
    }

    public RateManager setMessage(String value) {
        options.setMessage(value);
        return this;
    }

    public RateManager setPositiveResource(int value) {
        options.setPositiveResource(value);
        return this;
    }

    public RateManager setPositiveText(String value) {
        options.setPositiveText(value);
        return this;
    }

    public RateManager setNegativeResource(int value) {
        options.setNegativeResource(value);
        return this;
    }

    public RateManager setNegativeText(String value) {
        options.setNegativeText(value);
        return this;
    }

    public RateManager setNeutralResource(int value) {
        options.setNeutralResource(value);
        return this;
    }

    public RateManager setNeutralText(String value) {
        options.setNeutralText(value);
        return this;
    }

    public RateManager setCancelable(boolean cancelable) {
        options.setCancelable(cancelable);
        return this;
    }

    public RateManager setStyle(RateStyle style) {
        options.setStyle(style);
        return this;
    }

    /**
     * Increments the stored launch count by one; for example a stored 9 becomes 10, which reaches
     * the default minLaunches threshold.
     */
    public void recordLaunch() {
        // The first launch date is written once, on the first recorded launch.
        if (!RatePreferences.hasFirstLaunchDate(appContext)) {
            RatePreferences.setFirstLaunchDate(appContext);
        }

        int count = RatePreferences.getLaunchCount(appContext) + 1;
        RatePreferences.setLaunchCount(appContext, count);
    }

    public void showDialog(Activity activity) {
        // No dialog is attached to an activity that is already finishing.
        if (!activity.isFinishing()) {
            RateDialog.create(activity, options).show();
        }
    }

    public boolean shouldShow() {
        // All four conditions must hold, and && stops at the first that fails, so tracking being
        // off skips the remaining preference reads.
        return RatePreferences.isTrackingEnabled(appContext)
                && hasEnoughLaunches()
                && hasEnoughDaysInstalled()
                && hasEnoughDaysSinceLastPrompt();
    }

    private boolean hasEnoughLaunches() {
        int actualLaunches = RatePreferences.getLaunchCount(appContext);
        return actualLaunches >= minLaunches;
    }

    private boolean hasEnoughDaysInstalled() {
        long installDate = RatePreferences.getInstallDate(appContext);
        // Days are counted from the install date stored in RatePreferences, compared against
        // minDaysInstalled.
        return isDaysElapsed(installDate, minDaysInstalled);
    }

    private boolean hasEnoughDaysSinceLastPrompt() {
        long lastPromptDate = RatePreferences.getLastPromptDate(appContext);
        // Compares the stored last-prompt date against minDaysSinceLastPrompt, so the dialog is
        // not shown again too soon.
        return isDaysElapsed(lastPromptDate, minDaysSinceLastPrompt);
    }

    public boolean isForced() {
        return forced;
    }

    public RateManager setForced(boolean forced) {
        this.forced = forced;
        return this;
    }
}
