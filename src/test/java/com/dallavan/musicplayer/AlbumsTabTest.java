/*
 * Drives the Albums tab at pager position 1 under Robolectric. The first test adds an Echo song by
 * Ann Berg on Second Album, then checks the listed titles and artist, a search, a Z–A sort, and
 * that tapping a row opens that album's songs. The second test opens a row's menu, answers the
 * ACTION_GET_CONTENT pick with a red PNG, and checks the art stored for First Album. It then
 * deletes the art for both albums. The static helpers sortBy and rowTexts are shared with the
 * other tab tests.
 */
package com.dallavan.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dallavan.musicplayer.fragment.SongListFragment;
import com.dallavan.musicplayer.media.AlbumArtWriter;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.model.TaggedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7 (issue 6): the Albums tab lists, searches, sorts and opens albums; the album menu changes
 * the art (its shuffle and queue items: QueueTest).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTabTest extends PlayerTestBase {

    @Test
    public void albumsAreListedSearchedSortedAndOpened() throws Exception {
        // Second Album then holds Charlie, Delta and Echo, and Echo sits in its own folder,
        // scanned apart from the others.
        ArtistsTabTest.addEchoByAnnBergOnSecondAlbum(this);
        startMain();
        step();
        Fragment albums = showTab(1);
        assertEquals(Arrays.asList("First Album", "Second Album"), rowTexts(albums, R.id.album_title));
        // Row 0 is First Album, whose songs Alpha and Bravo are both by Ann Berg.
        assertEquals("Ann Berg", rowTexts(albums, R.id.album_artist).get(0));

        EditText search = albums.getView().findViewById(R.id.edit_search);
        // The upper-case "SEC" still matches "Second Album", so the search must ignore case.
        search.setText("SEC");
        assertEquals(Collections.singletonList("Second Album"), rowTexts(albums, R.id.album_title));
        // The search is cleared first so the sort is checked on the whole list, not on the
        // filtered one.
        search.setText("");
        sortBy(albums, R.id.menu_sort_title_za);
        assertEquals(Arrays.asList("Second Album", "First Album"), rowTexts(albums, R.id.album_title));

        // After the Z–A sort, position 0 is Second Album, so this opens it.
        list(albums).findViewHolderForAdapterPosition(0).itemView.performClick();
        step();
        Fragment songs = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertEquals("Second Album", ((SongListFragment) songs).getTitle());
        // Echo appears even though it lives in a folder scanned on its own, so the album's songs
        // are gathered by album and not by folder.
        assertEquals(Arrays.asList("Charlie", "Delta", "Echo"), titles(songs));
    }

    @Test
    public void albumMenuChangesTheAlbumArt() throws Exception {
        startMain();
        step();
        Fragment albums = showTab(1);
        long albumId = MediaLibrary.getAlbums(app).get(0).getId(); // First Album
        // The album starts without art, so the later non-null result can only come from the menu.
        assertNull(MediaLibrary.loadAlbumArt(app, albumId));

        list(albums).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_action).performClick();
        step();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_album_art).performClick();
        step();
        // The change-art button starts an activity for a result, and the test answers that request
        // itself.
        ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A 6 by 4 image has distinct sides, so swapped width and height would fail the checks
        // below.
        Bitmap image = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = temp.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's Uri is returned as if a picker had chosen it.
        shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        step();

        Bitmap art = MediaLibrary.loadAlbumArt(app, albumId);
        assertEquals(6, art.getWidth());
        assertEquals(4, art.getHeight());
        // The centre pixel (3, 2) is checked against thresholds rather than exact values, so small
        // changes to the stored colour still pass.
        assertTrue(Color.red(art.getPixel(3, 2)) > 200 && Color.green(art.getPixel(3, 2)) < 50);

        // Second Album, which has no art, goes first: First Album's art is deleted all the same.
        List<TaggedSortItem> both = MediaLibrary.getAlbums(app);
        AlbumArtWriter.deleteArtworks(app, Arrays.asList(both.get(1), both.get(0)));
        assertNull(MediaLibrary.loadAlbumArt(app, albumId));
    }

    /**
     * Opens the sort popup with the sort button, then calls the popup's item listener directly
     * with the chosen item, as a tap on that item would.
     */
    static void sortBy(Fragment fragment, int itemId) {
        fragment.getView().findViewById(R.id.btn_sort).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The text of that view in each row the fragment's list shows. */
    static List<String> rowTexts(Fragment fragment, int textId) {
        // list() lays the rows out; a position without a laid-out row would give a null view
        // holder here.
        RecyclerView list = list(fragment);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
