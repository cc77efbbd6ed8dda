/*
 * Tests the rate prompt that back shows at the root screen, the exit dialog that follows it, and
 * the buy-pro prompt shown on resume. The prompt conditions live in RatePreferences, which the
 * tests set directly. RateManager.shouldShow reads those conditions. After each button click,
 * settle() runs its handler before the stored values are checked.
 */
package com.dallavan.musicplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.rate.RateManager;
import com.dallavan.rate.RatePreferences;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the rate prompt and the exit dialog on back at the root, the buy-pro prompt on resume. */
public class RatePromptTest extends AppTestBase {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * RateManager counts days from new Date() (the machine's clock), the app stores dates from
     * System.currentTimeMillis() (Robolectric's clock, which starts near 1970): start that at now.
     */
    @Before
    public void clockAtNow() {
        SystemClock.setCurrentTimeMillis(new Date().getTime());
    }

    /** Nine launches recorded and installed ten days ago: the tenth start makes the prompt due. */
    private MainActivity startWhenDue() {
        RatePreferences.setLaunchCount(app, 9);
        RatePreferences.setInstallDate(app, new Date().getTime() - 10 * DAY);
        return startMain();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // An AlertDialog shows its message text in the view with id android.R.id.message.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void backAtRootShowsRatePromptWhenDueAndLaterLeadsToTheExitDialog() {
        MainActivity activity = startWhenDue();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.rate_prompt_message), message(latest()));
        // The neutral button ("later") stores a last prompt date. Because the prompt waits a full
        // day after that date, the next back gives the exit dialog instead.
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(RatePreferences.getLastPromptDate(app) > 0);

        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit_prompt_message), message(latest()));
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the exit dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateNowOpensTheStoreAndRateNowOrNoThanksStopTracking() {
        MainActivity activity = startWhenDue();
        activity.onBackPressed();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button opens the store page built from the app's own package name and turns
        // tracking off.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(RatePreferences.isTrackingEnabled(app));

        // Tracking is turned back on so the prompt shows again. The negative button ("no thanks")
        // turns tracking off too, and after that back goes straight to the exit dialog.
        RatePreferences.setTrackingEnabled(app, true);
        activity.onBackPressed();
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(RatePreferences.isTrackingEnabled(app));
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit_prompt_message), message(latest()));
    }

    @Test
    public void promptNeedsTenLaunchesTenDaysNoLaterWithinADayAndTracking() {
        RateManager rate = RateManager.getInstance(app);
        long now = new Date().getTime();
        for (int i = 0; i < 10; i++) {
            rate.recordLaunch();
        }
        // Without an install date the first recorded launch (today) counts.
        assertFalse(rate.shouldShow());
        RatePreferences.setInstallDate(app, now - 10 * DAY);
        assertTrue(rate.shouldShow());
        RatePreferences.setLaunchCount(app, 9);
        // Nine launches are not enough even with ten days gone.
        assertFalse(rate.shouldShow());
        RatePreferences.setLaunchCount(app, 10);
        RatePreferences.setInstallDate(app, now - 9 * DAY);
        // Nine days are not enough even with ten launches, so both limits are met only at ten.
        assertFalse(rate.shouldShow());

        RatePreferences.setInstallDate(app, now - 10 * DAY);
        RatePreferences.setLastPromptDate(app, now - DAY / 2);
        // A prompt half a day ago blocks the prompt. Exactly one day ago allows it, so the wait is
        // at least a full day.
        assertFalse(rate.shouldShow());
        RatePreferences.setLastPromptDate(app, now - DAY);
        assertTrue(rate.shouldShow());
        RatePreferences.setTrackingEnabled(app, false);
        // With tracking off, the prompt never shows, whatever the counts are.
        assertFalse(rate.shouldShow());
    }

    @Test
    public void buyProShowsOnEveryThirdResumeUntilNoThanks() {
        startMain();
        controller.pause().resume();
        Dialog before = ShadowDialog.getLatestDialog();
        // startMain is resume 1, and the two pause/resume calls make resumes 2 and 3. Only the
        // third resume brings a new dialog.
        controller.pause().resume();
        AlertDialog buyPro = latest();
        assertNotSame(before, buyPro);
        assertTrue(buyPro.isShowing());
        buyPro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The buy-pro link is a fixed store page, not built from this app's package. Choosing it
        // leaves the buy-pro prompt date at 0.
        assertEquals("market://details?id=com.example.musicplayer",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertEquals(0, RatePreferences.getBuyProPromptDate(app));

        for (int i = 0; i < 3; i++) {
            // Three more resumes show the prompt again.
            controller.pause().resume();
        }
        assertNotSame(buyPro, latest());
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // "No thanks" stores a buy-pro prompt date.
        assertTrue(RatePreferences.getBuyProPromptDate(app) > 0);

        Dialog noThanks = latest();
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
        }
        // After that, three more resumes show no new dialog, so the latest dialog is still the
        // same one.
        assertSame(noThanks, latest());
    }
}
