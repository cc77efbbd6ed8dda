/*
 * Drives the playlists tab (tab index 3), its detail and select screens, and the add-to-playlist
 * dialogs from the song menu and the player panel. Each result is checked two ways: by the rows
 * the UI shows, and by what MediaLibrary reads back for a playlist name through members().
 * Playlists are made by clicking the create button and then calling type() with a name. The detail
 * screen opens from a row, and selectSongs adds songs through the select screen. top() returns
 * whatever fragment fills content_layout, which is how the tests tell which screen is showing.
 */
package com.dallavan.musicplayer;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.dallavan.musicplayer.fragment.PlaylistDetailFragment;
import com.dallavan.musicplayer.fragment.SelectSongFragment;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.model.IndexedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: the Playlists tab, its detail and select screens, and "add to playlist". */
public class PlaylistsTest extends MenuTestBase {

    @Test
    public void createOpenAndAddSongs() {
        startMain();
        step();
        // On tab 3 the create button sits in the tab's own view, so the tab fragment is kept to
        // read its rows again after each action.
        Fragment tab = showTab(3);
        click(tab.getView().findViewById(R.id.btn_create_new));
        type("Road");
        // Only the first two texts of a row (name and song count) are compared, so any further
        // text in the row does not affect the test.
        assertEquals(Arrays.asList("Road", "0 songs"), texts(row(tab, 0)).subList(0, 2));

        click(row(tab, 0));
        Fragment detail = top();
        assertTrue(detail instanceof PlaylistDetailFragment);
        // The detail screen's toolbar title is the playlist name, and it confirms that the row
        // click opened the playlist that was clicked.
        assertEquals("Road", ((Toolbar) detail.getView().findViewById(R.id.toolbar)).getTitle());
        // Rows 0 and 2 of the select screen are Alpha and Charlie in the song order these tests
        // use. After Done, the detail screen is on top again, so the select screen has closed.
        assertTrue(selectSongs(detail, 0, 2) instanceof SelectSongFragment);
        assertEquals(detail, top());
        // The detail screen shows its songs in a child fragment in layout_list_song. If the check
        // fails, the assertion message prints the whole list.
        List<String> shown = texts(list(detail.getChildFragmentManager().findFragmentById(R.id.layout_list_song)));
        assertTrue(shown.toString(), shown.contains("Alpha") && shown.contains("Charlie") && !shown.contains("Bravo"));
        assertEquals(Arrays.asList("Alpha", "Charlie"), members("Road"));

        // Going back to the tab must show the new count of 2 songs, so the tab refreshes its rows
        // when it shows again.
        controller.get().onBackPressed();
        step();
        assertEquals(Arrays.asList("Road", "2 songs"), texts(row(tab, 0)).subList(0, 2));
    }

    @Test
    public void addToPlaylistByNewNameExistingRowAndOverwrite() {
        startMain();
        step();
        Fragment songs = showTab(0);
        // Row 0 of the songs tab is Alpha, so choosing a new name puts Alpha in the new playlist
        // Mix.
        songMenu(songs, 0, R.id.btn_add_to_playlist);
        click(inDialog(R.id.create_new));
        type("Mix");
        assertEquals(Arrays.asList("Alpha"), members("Mix"));

        songMenu(songs, 1, R.id.btn_add_to_playlist);
        // Mix is the only playlist, so row 0 of the dialog's list is Mix. Bravo is added after
        // Alpha.
        pickPlaylist(0);
        assertEquals(Arrays.asList("Alpha", "Bravo"), members("Mix"));
        songMenu(songs, 1, R.id.btn_add_to_playlist);
        pickPlaylist(0);
        // Adding Bravo a second time is refused with a toast, and the members stay as they were.
        assertEquals("The song is already in this playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha", "Bravo"), members("Mix"));

        // A typed name that exists (any case) asks to overwrite: the members become this song.
        songMenu(songs, 2, R.id.btn_add_to_playlist);
        click(inDialog(R.id.create_new));
        type("mix");
        // The first text in the latest dialog is its message. ok() accepts the overwrite, and the
        // result replaces Alpha and Bravo with Charlie rather than adding Charlie to them.
        assertEquals("This playlist already exists", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
        ok();
        // members("Mix") still finds the playlist after typing "mix", so the overwrite keeps the
        // stored name instead of the typed spelling.
        assertEquals(Arrays.asList("Charlie"), members("Mix"));

        // The same from the player, with the song playing.
        click(row(songs, 3));
        // Clicking row 3 starts Delta. The player panel's fragment lives in dragView and has its
        // own add-to-playlist button.
        click(controller.get().getSupportFragmentManager().findFragmentById(R.id.dragView).getView()
                .findViewById(R.id.btn_add_to_playlist));
        click(inDialog(R.id.create_new));
        type("Mix");
        ok();
        assertEquals(Arrays.asList("Delta"), members("Mix"));
        // After two overwrites the tab still shows a single Mix row, so overwriting never adds a
        // second playlist.
        assertEquals(Arrays.asList("Mix"), rowTitles(showTab(3)));
    }

    @Test
    public void duplicateAndBlankNamesRenameAndDelete() {
        startMain();
        step();
        Fragment tab = showTab(3);
        View create = tab.getView().findViewById(R.id.btn_create_new);
        click(create);
        type("Road");
        click(create);
        type("road");
        // The duplicate check ignores case: "road" is refused while "Road" exists.
        assertEquals("This playlist already exists", ShadowToast.getTextOfLatestToast());
        click(create);
        // A name of only spaces counts as empty and is refused.
        type("  ");
        assertEquals("The playlist name cannot be empty", ShadowToast.getTextOfLatestToast());
        click(create);
        type("Mix");
        // Rows are in name order: Mix comes before Road even though Road was made first.
        assertEquals(Arrays.asList("Mix", "Road"), rowTitles(tab));

        playlistMenu(tab, 1, R.id.btn_rename);
        // The rename dialog opens with the current name filled in.
        assertEquals("Road", ((EditText) inDialog(R.id.edit_text)).getText().toString());
        type("Trip");
        assertEquals("Playlist renamed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Mix", "Trip"), rowTitles(tab));

        playlistMenu(tab, 0, R.id.btn_delete);
        ok();
        assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
        // Deleting row 0 (Mix) leaves only Trip, and Trip still has no songs.
        assertEquals(Arrays.asList("Trip"), rowTitles(tab));
        assertEquals(Arrays.asList(), members("Trip"));
        EditText search = tab.getView().findViewById(R.id.edit_search);
        search.setText("i");
        // A search for "i" matches Trip. The search is cleared afterwards so the next delete acts
        // on the unfiltered list.
        assertEquals(Arrays.asList("Trip"), rowTitles(tab));
        search.setText("");
        playlistMenu(tab, 0, R.id.btn_delete);
        ok();
        // With no playlists left, the tab shows its empty layout and MediaLibrary returns an empty
        // list.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.layout_no_item).getVisibility());
        assertTrue(MediaLibrary.getPlaylists(app).isEmpty());
    }

    @Test
    public void selectScreenNeedsASelectionAndSkipsSongsAlreadyIn() {
        startMain();
        step();
        Fragment tab = showTab(3);
        click(tab.getView().findViewById(R.id.btn_create_new));
        type("Road");
        click(row(tab, 0));
        Fragment detail = top();

        selectSongs(detail, 0);
        selectSongs(detail, 0);
        // Adding Alpha again on its own is refused with the already-in toast.
        assertEquals("The song is already in this playlist", ShadowToast.getTextOfLatestToast());
        // With Alpha already in, ticking Alpha and Bravo succeeds and adds only Bravo, so Alpha is
        // not stored twice.
        selectSongs(detail, 0, 1);
        assertEquals("Add to playlist succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha", "Bravo"), members("Road"));
        assertEquals(detail, top());

        // Pressing Done with no rows ticked shows a toast and leaves the select screen on top.
        Fragment select = selectSongs(detail);
        assertEquals("No song selected", ShadowToast.getTextOfLatestToast());
        assertEquals(select, top());
    }

    private Fragment top() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** Opens the select screen from the detail screen, ticks the rows and presses Done. */
    private Fragment selectSongs(Fragment detail, int... rows) {
        ((Toolbar) detail.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_song, 0);
        // step() after each toolbar action lets the screen change finish before top() is read.
        step();
        Fragment select = top();
        for (int position : rows) {
            // Rows are clicked in the order given. A test never clicks the same row twice in one
            // call.
            row(select, position).performClick();
        }
        ((Toolbar) select.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        step();
        return select;
    }

    /** Titles of the playlist's songs as the app reads them. */
    private List<String> members(String name) {
        List<String> titles = new ArrayList<>();
        // Names are matched exactly, with case. An unknown name gives an empty list. If several
        // playlists had the same name, their songs would be joined in list order.
        for (IndexedSortItem playlist : MediaLibrary.getPlaylists(app)) {
            if (playlist.getTitle().equals(name)) {
                for (DetailedSortItem song : MediaLibrary.getPlaylistSongs(app, playlist.getId())) {
                    titles.add(song.getTitle());
                }
            }
        }
        return titles;
    }

    private List<String> rowTitles(Fragment tab) {
        List<String> titles = new ArrayList<>();
        // Takes the first text of every adapter row, which is the playlist name in these rows.
        for (int i = 0; i < list(tab).getAdapter().getItemCount(); i++) {
            titles.add(texts(row(tab, i)).get(0));
        }
        return titles;
    }

    private void playlistMenu(Fragment tab, int position, int button) {
        click(row(tab, position).findViewById(R.id.btn_more));
        click(inDialog(button));
    }

    private void pickPlaylist(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be one the dialog list has shown.
        click(((RecyclerView) inDialog(R.id.rv_playlist)).findViewHolderForAdapterPosition(position).itemView);
    }
}
