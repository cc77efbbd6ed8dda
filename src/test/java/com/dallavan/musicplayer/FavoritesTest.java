/*
 * Checks the like button in the player. Its drawable shows whether the playing song is a
 * favourite. Favourites are stored in "pref_list_favorites" as ids, each followed by a comma, and
 * the Favorites tab at position 4 lists them. The second test shows that a stored id is matched
 * whole, never as the tail of a longer id.
 */
package com.dallavan.musicplayer;

import android.widget.ImageView;

import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.PlayerState;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the like button in the player adds and removes the song; the Favorites tab lists them. */
public class FavoritesTest extends PlayerTestBase {

    @Test
    public void likeListsTheSongInFavoritesAndUnlikeRemovesIt() {
        startMain();
        step();
        ImageView like = controller.get().findViewById(R.id.btn_like);

        playSongAt(0); // Alpha
        like.performClick();
        // getCreatedFromResId gives the drawable resource the button now shows.
        assertEquals(R.drawable.ic_btn_like_enable, shadowOf(like.getDrawable()).getCreatedFromResId());
        playSongAt(2); // Charlie
        // Charlie has not been liked, so switching to it turns the icon back to the plain one.
        assertEquals(R.drawable.ic_btn_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        pause();
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(showTab(4)));

        like.performClick(); // unlike Charlie
        step();
        assertEquals(R.drawable.ic_btn_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertEquals(Collections.singletonList("Alpha"), titles(showTab(4)));

        playSongAt(0);
        assertEquals(R.drawable.ic_btn_like_enable, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        pause();
        // Unliking the last favourite leaves an empty string rather than removing the key.
        assertEquals("", AppUtils.getPreferences(app).getString("pref_list_favorites", null));
        // With no favourites, the tab shows only the "No songs" text.
        assertEquals(Collections.singletonList("No songs"), texts(showTab(4).getView()));
    }

    @Test
    public void aLongerIdEndingInTheSameDigitsIsAnotherSong() {
        startMain();
        step();
        ImageView like = controller.get().findViewById(R.id.btn_like);
        playSongAt(0);
        // For example, if Alpha's id is 1, this stores "11,", which belongs to another song.
        String other = "1" + PlayerState.songId + ",";
        AppUtils.getPreferences(app).edit().putString("pref_list_favorites", other).apply();
        // Playing another song and then Alpha again makes the button state be worked out anew with
        // the edited preference.
        playSongAt(1);
        playSongAt(0);
        // "11," must not count as a like for song 1.
        assertEquals(R.drawable.ic_btn_like, shadowOf(like.getDrawable()).getCreatedFromResId());

        like.performClick();
        // Liking appends the id after the entry already there.
        assertEquals(other + PlayerState.songId + ",", AppUtils.getPreferences(app).getString("pref_list_favorites", null));
        like.performClick();
        // Unliking removes only this song's own "id," and leaves the longer id untouched.
        assertEquals(other, AppUtils.getPreferences(app).getString("pref_list_favorites", null));
    }

    private void playSongAt(int position) {
        // Rows of the Songs tab (position 0) are Alpha, Bravo, Charlie and Delta in that order.
        list(showTab(0)).findViewHolderForAdapterPosition(position).itemView.performClick();
        step();
    }

    /** Pauses with the player's button: the art stops spinning, so the lists reload at once. */
    private void pause() {
        controller.get().findViewById(R.id.btn_play_pause).performClick();
        step();
    }
}
