/*
 * Starts the main activity under Robolectric and checks that ad space stays empty while the app is
 * used. It waits for tabs 1 and 0 to load, taps the first row of tab 0 until a song is set, then
 * scans the whole view tree for ad holders and remove-ads labels. Last, it opens the theme screen
 * from tab 7 and checks that no dialog appeared and no activity started.
 */
package com.dallavan.musicplayer;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.fragment.ChangeThemeFragment;
import com.dallavan.musicplayer.media.PlayerState;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: with the ad stand-in no ad ever comes; the banner, native and interstitial slots stay empty. */
public class AdsTest extends AppTestBase {

    /**
     * A depth-first walk that collects every view with the id, since several list rows can each
     * hold a view with the same id and findViewById returns only one.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), and re-reads the list through
     * mainFragment().getFragmentAt each round so a newer view for the tab is picked up; fails
     * unless the count is exactly rows.
     */
    private RecyclerView loaded(int tab, int rows) throws InterruptedException {
        RecyclerView list = list(showTab(tab));
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() < rows; i++) {
            Thread.sleep(10);
            settle();
            list = list(mainFragment().getFragmentAt(tab));
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void adSlotsStayEmptyWhileListsPlayerAndScreensWork() throws Exception {
        MainActivity activity = startMain();
        ViewGroup banner = activity.findViewById(R.id.layout_ads_banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        loaded(1, 2);
        // Tapping the first row should start playback; the loop below treats songId -1 as no song
        // set yet.
        loaded(0, 4).findViewHolderForAdapterPosition(0).itemView.performClick();
        for (int i = 0; i < 500 && PlayerState.songId == -1; i++) {
            Thread.sleep(10);
            settle();
        }
        assertNotEquals(-1, PlayerState.songId);

        View window = activity.getWindow().getDecorView();
        List<View> holders = new ArrayList<>();
        collect(window, R.id.native_ad_holder, holders);
        // At least three holders must exist, so the emptiness check below cannot pass on a tree
        // that has none.
        assertTrue(holders.size() >= 3);
        for (View holder : holders) {
            assertEquals(0, ((ViewGroup) holder).getChildCount());
        }
        List<View> removeAds = new ArrayList<>();
        collect(window, R.id.text_remove_ads, removeAds);
        for (View label : removeAds) {
            // GONE and INVISIBLE both pass.
            assertNotEquals(View.VISIBLE, label.getVisibility());
        }

        // The interstitial before the theme screen never shows; the screen opens.
        Fragment settings = showTab(7);
        // The newest dialog before the click; any dialog shown by the click would replace it.
        Object dialog = ShadowDialog.getLatestDialog();
        settings.getView().findViewById(R.id.change_theme).performClick();
        settle();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // No activity was started, so nothing opened in front of the app.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof ChangeThemeFragment);
    }
}
