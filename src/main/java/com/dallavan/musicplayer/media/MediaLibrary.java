/*
 * Reads songs, albums, artists and playlists from the device's MediaStore audio tables, turns each
 * row into a sort item with fallback labels, and orders most lists by settings read from
 * preferences. It also edits MediaStore playlists and rearranges the in-memory play queue in
 * PlayerState. querySongs is the shared loader that getFavoriteSongs, getHistorySongs and
 * restoreLastPlayback build on, each passing its own selection string. querySongs,
 * getSongsInFolder, getPlaylists, getAlbums and getArtists set a static sortKey and sortReversed
 * on the item class right before Collections.sort, so those static fields decide the order of
 * whatever is sorted next. The queue methods change PlayerState.playlist, shuffleOrder and
 * currentIndex together and then cast the activity to MainActivity, so callers must pass a
 * MainActivity.
 */
package com.dallavan.musicplayer.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.model.CountedSortItem;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.model.IndexedSortItem;
import com.dallavan.musicplayer.model.TaggedSortItem;
import com.dallavan.musicplayer.playback.PlaybackCommands;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and one static map, so every caller shares the same artistAlbumIds and
 * the same sort fields written into the item classes.
 */
public class MediaLibrary
{
    /**
     * Maps an artist name to an album id. getAlbums adds one entry per album row, so an artist
     * with several albums keeps the id of the last album read in name order. Nothing in this class
     * clears it, so entries from earlier scans stay.
     */
    public static HashMap<String, Long> artistAlbumIds = new HashMap();

    /**
     * Looks up one song by its MediaStore id and applies the same title and artist fallbacks as
     * the list loaders. It returns null when the context is null, the id is 0, no row matches or
     * the row has no file path. Unlike querySongs, it does not check that the file exists on disk.
     */
    public static DetailedSortItem getSong(Context context, long songId)
    {
        if (context != null && songId != 0L)
        {
            String[] columns = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED};
            // The id is concatenated into the selection, but as a long it always forms a plain
            // number comparison such as _id=42.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Audio.Media._ID + "=" + songId, null, null);
            // On a miss the else branch closes the cursor, so the cursor is closed on every path
            // that opened one.
            if (cursor != null && cursor.moveToFirst())
            {
                long id =
                        cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String artist = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String filePath = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumId = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                long artistId = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                long duration = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION));
                long dateAdded = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                // All columns are read before the cursor is closed.
                cursor.close();
                // A row with an empty path gives null, and the cursor is already closed by this
                // point.
                if (!TextUtils.isEmpty(filePath))
                {
                    if (TextUtils.isEmpty(title))
                        title = "Song Unknown";
                    if (TextUtils.isEmpty(artist))
                        artist = "Unknown";
                    return new DetailedSortItem(id, title, album,
                            artist, filePath, albumId, artistId, duration, dateAdded);
                }
            }
            else if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Rebuilds the play queue from the list type, list id, song id and position saved in
     * preferences, and returns true only when a non-empty list was loaded. The type picks the
     * loader: 1 favorites, 2 history, 3 playlist, 4 artist, 5 album, 8 folder, and any other
     * non-zero value the whole library.
     */
    public static boolean restoreLastPlayback(Context context)
    {
        boolean res = false;
        if (context != null)
        {
            SharedPreferences pref = AppUtils.getPreferences(context);
            long listId = pref.getLong("song_list_id", 0L);
            int type = pref.getInt("song_type", 0);
            // A missing list id or type (both default to 0) means nothing was saved, so
            // PlayerState is left untouched and false is returned.
            if (listId != 0L && type != 0)
            {
                // The list id and type are stored before loading, so they stay set even when the
                // list turns out empty and false is returned.
                PlayerState.songListId = listId;
                PlayerState.songListType = type;

                long songId = pref.getLong("song_id", 0L);
                // -1 marks an unsaved position. It can never equal a found index, so in that case
                // the first song becomes current.
                int songPos = pref.getInt("song_pos", -1);
                List<DetailedSortItem> songList = null;

                switch (type)
                {
                    case 1:
                        songList = MediaLibrary.getFavoriteSongs(context);
                        break;

                    case 2:
                        songList = MediaLibrary.getHistorySongs(context);
                        break;

                    case 3:
                        songList = getPlaylistSongs(context, listId);
                        break;

                    case 4:
                        // For artist and album lists the saved list id is the artist or album id.
                        songList = querySongs(context, MediaStore.Audio.Media.ARTIST_ID + " = " + listId);
                        break;

                    case 5:
                        songList = querySongs(context, MediaStore.Audio.Media.ALBUM_ID + " = " + listId);
                        break;

                    case 8:
                        // For folders the list comes from the saved folder path, not from the list
                        // id.
                        String path = pref.getString("path_folder", null);
                        // folderPath is set even when the saved path is null. getSongsInFolder
                        // then returns an empty list and nothing is restored.
                        PlayerState.folderPath = path;
                        songList = getSongsInFolder(context, path);
                        break;

                    default:
                        // Any other type reloads the whole library. Because the selection is null,
                        // querySongs also rewrites the per-folder song counts.
                        songList = querySongs(context, null);
                        break;
                }

                // A null list (no favorites or no history stored) or an empty one leaves the queue
                // as it was and returns false.
                if (songList != null && !songList.isEmpty())
                {
                    PlayerState.restored = true;

                    // Songs are appended to whatever PlayerState.playlist already holds.
                    PlayerState.playlist.addAll(songList);

                    // The saved song is searched for by id in the reloaded list, which can differ
                    // from the list that was saved.
                    int pos = -1;
                    for (int i = 0; i < songList.size(); i++)
                    {
                        if (songId == songList.get(i).getId())
                        {
                            pos = i;
                            break;
                        }
                    }

                    if (pos != -1)
                    {
                        PlayerState.songId = songId;
                        // The saved position is used only when it still points at the saved song.
                        // Example: a song saved at position 4 is now found at 3, so songPos 4
                        // differs from pos 3, and playback falls back to index 0 and the first
                        // song's id.
                        if (songPos >= 0 && songPos < songList.size() && songPos == pos)
                            PlayerState.currentIndex = songPos;
                        else
                        {
                            PlayerState.currentIndex = 0;
                            PlayerState.songId = songList.get(0).getId();
                        }
                    }
                    else
                    {
                        // The saved song is no longer in the list, so the first song becomes
                        // current.
                        PlayerState.currentIndex = 0;
                        PlayerState.songId = songList.get(0).getId();
                    }
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Returns the songs whose ids are stored in the comma-separated history preference, in the
     * order of that string rather than the title order of the query. It returns null when no
     * history is stored and an empty list when the context is null.
     */
    public static List<DetailedSortItem> getHistorySongs(Context context)
    {
        List songList = new ArrayList();
        if (context != null)
        {
            SharedPreferences pref = AppUtils.getPreferences(context);
            String songHistory = pref.getString("pref_list_history", "");
            if (TextUtils.isEmpty(songHistory))
                return null;
            // The cap defaults to 50. A longer stored history is cut to the first numOfSongHistory
            // ids and written back, so the preference itself shrinks.
            int numOfSongHistory = pref.getInt("pref_num_of_song_history", 50);
            String[] songsId = songHistory.split(",");
            if (songsId.length > numOfSongHistory)
            {
                // Each id is followed by a comma, which keeps the stored format that the next step
                // relies on. Example with cap 2 and '7,3,9,': the result is '7,3,'.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < numOfSongHistory; i++)
                    sb.append(songsId[i]).append(",");
                songHistory = sb.toString();
                pref.edit().putString("pref_list_history", songHistory).apply();
            }
            // Drops the last character, which the stored format has as a trailing comma, so '7,3,'
            // becomes '7,3' and the IN list has no empty item.
            songHistory = songHistory.substring(0, songHistory.length() - 1);
            // One query fetches all ids at once. Its result comes back in querySongs' sorted
            // order, so the loop below puts it back into history order.
            List foundSongs = querySongs(context, MediaStore.Audio.Media._ID + " IN (" + songHistory + ")");
            songsId = songHistory.split(",");
            // For each id in history order, the matching song is moved from foundSongs into the
            // result. Removing it shortens later searches, and it means an id listed twice yields
            // the song only once. Ids with no playable file find no match, and a token that is not
            // a number is logged and skipped.
            for (String str : songsId)
            {
                try
                {
                    long id = Long.parseLong(str);
                    for (int i = 0; i < foundSongs.size(); i++)
                    {
                        if (((DetailedSortItem) foundSongs.get(i)).getId() == id)
                        {
                            songList.add(foundSongs.get(i));
                            foundSongs.remove(i);
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return songList;
    }

    /**
     * Returns the favorites from the comma-separated preference through one IN query, so they come
     * back in querySongs' sort order. A null context gives an empty list, but an empty favorites
     * string gives null, which restoreLastPlayback treats as nothing to restore.
     */
    public static List<DetailedSortItem> getFavoriteSongs(Context context)
    {
        List songList = null;
        if (context == null)
            songList = new ArrayList();
        else
        {
            SharedPreferences pref = AppUtils.getPreferences(context);
            String songFavorites = pref.getString("pref_list_favorites", "");
            if (!"".equals(songFavorites))
            {
                // Strips the trailing comma the stored list ends with, so '12,40,' becomes
                // '12,40'.
                songFavorites = songFavorites.substring(0, songFavorites.length() - 1);
                songList = querySongs(context, MediaStore.Audio.Media._ID + " IN (" + songFavorites + ")");
            }
        }
        return songList;
    }

    /**
     * Runs one MediaStore audio query with the caller's raw selection and returns the songs whose
     * files exist, sorted by the saved song sort settings. A null selection means the whole
     * library, and only then are the per-folder song counts rebuilt. Any exception is logged and
     * whatever was collected is returned, unsorted if the failure came before the sort.
     */
    public static List<DetailedSortItem> querySongs(Context context, String selection)
    {
        List songList = new ArrayList();
        if (context != null)
        {
            String[] columns = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED};
            Cursor cursor = null;
            try
            {
                // Title order is only the starting order. Collections.sort is stable, so songs
                // that tie under the stored sort key keep this title order.
                cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection,
                        null, MediaStore.Audio.Media.TITLE + " ASC");

                // Folder counts go to a separate preferences store from the one that holds the
                // sort settings, and pref is reassigned to the latter further down.
                SharedPreferences pref = AppUtils.getFolderPreferences(context);
                Map<String, Integer> folderSongCounts = new HashMap();
                if (cursor != null && cursor.moveToFirst())
                {
                    do
                    {
                        long id =
                                cursor.getLong(cursor
                                        .getColumnIndex(MediaStore.Audio.Media._ID));
                        String title = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String album = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String artist = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String filePath = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                        long albumId =
                                cursor.getLong(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        long artistId =
                                cursor.getLong(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                        long duration =
                                cursor.getLong(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.DURATION));
                        long dateAdded =
                                cursor.getLong(cursor
                                        .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                        // Rows whose file no longer exists on disk are dropped, so the list can be
                        // shorter than the cursor.
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists())
                        {
                            if (TextUtils.isEmpty(title))
                                title = "Song Unknown";
                            if (TextUtils.isEmpty(artist))
                                artist = "Unknown";
                            songList.add(new DetailedSortItem(id, title, album,
                                    artist, filePath, albumId, artistId, duration, dateAdded));
                            if (selection == null)
                            {
                                // The folder is the path up to the last slash, so
                                // '/music/rock/a.mp3' counts toward '/music/rock'. A path with no
                                // slash makes substring throw, and the catch turns that into a
                                // logged, partial result.
                                int index = filePath.lastIndexOf("/");
                                String folderName = filePath.substring(0, index);
                                if (folderSongCounts.containsKey(folderName))
                                    folderSongCounts.put(folderName, folderSongCounts.get(folderName) + 1);
                                else
                                    folderSongCounts.put(folderName, 1);
                            }
                        }

                    } while (cursor.moveToNext());
                }
                if (selection == null)
                {
                    // The store is wiped before it is rewritten, so it holds exactly the folders
                    // seen in this scan, with the folder path as key and its song count as value.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.clear();
                    for (Map.Entry<String, Integer> entry : folderSongCounts.entrySet())
                        editor.putInt(entry.getKey(), entry.getValue());
                    // Applied once after the loop, so a scan that finds no songs still clears
                    editor.apply();
                }

                pref = AppUtils.getPreferences(context);
                // The sort fields are static on DetailedSortItem and are set right before sorting
                // because the item comparison reads them. Both default to 0.
                DetailedSortItem.sortKey = pref.getInt("pref_sort_song_by", 0);
                DetailedSortItem.sortReversed = pref.getInt("pref_sort_song_order", 0);
                Collections.sort(songList);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        return songList;
    }

    /**
     * Returns the songs directly inside one folder, not in its subfolders, sorted by the saved
     * song sort settings. The LIKE filter only narrows the rows, and the exact parent-folder check
     * below decides membership. A null context or an empty path gives an empty list.
     */
    public static List<DetailedSortItem> getSongsInFolder(Context context, String path)
    {
        List songList = new ArrayList();
        if (context != null && !TextUtils.isEmpty(path))
        {
            String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
            String[] args = new String[1];
            // The path is bound as an argument and wrapped in %, so any file path that contains it
            // matches. For example, '/music' matches '/music/a.mp3', '/music/rock/b.mp3' and
            // '/old/music/c.mp3'.
            args[0] = "%" + path + "%";
            String[] columns = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED};
            // Rows come back ordered by date added, but the sort at the end replaces that order.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection,
                    args, MediaStore.Audio.Media.DATE_ADDED);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    long id =
                            cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media._ID));
                    String title = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String album = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String filePath = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.DATA));
                    long albumId = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long artistId = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    long duration = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DURATION));
                    long dateAdded = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists())
                    {
                        if (TextUtils.isEmpty(title))
                            title = "Song Unknown";
                        if (TextUtils.isEmpty(artist))
                            artist = "Unknown";

                        int index = filePath.lastIndexOf("/");
                        String folderName = filePath.substring(0, index);
                        // Keeps only files whose parent folder equals path exactly. With path
                        // '/music', '/music/rock/b.mp3' has parent '/music/rock' and is left out,
                        // and a path given with a trailing slash matches nothing.
                        if (path.equals(folderName))
                            songList.add(new DetailedSortItem(id, title, album,
                                    artist, filePath, albumId, artistId, duration, dateAdded));
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
            else if (cursor != null)
                cursor.close();

            // Uses the same sort settings as querySongs, so folder lists and full lists order
            // songs alike.
            SharedPreferences pref = AppUtils.getPreferences(context);
            DetailedSortItem.sortKey = pref.getInt("pref_sort_song_by", 0);
            DetailedSortItem.sortReversed = pref.getInt("pref_sort_song_order", 0);
            Collections.sort(songList);
        }
        return songList;
    }

    /**
     * Deletes the playlist row with the given id and returns the count of deleted rows the
     * resolver reports, or 0 for a null context. The id is bound as an argument, not concatenated.
     */
    public static int removePlaylist(Context context, long playlistId)
    {
        int result = 0;
        if (context != null)
        {
            String selection = MediaStore.Audio.Playlists._ID + "=?";
            String[] bindArgs = new String[]{String.valueOf(playlistId)};
            result = context.getContentResolver().delete(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, selection,
                    bindArgs);
        }
        return result;
    }

    /**
     * Sets the NAME of the playlist with the given id and returns the count of updated rows, which
     * is 0 when the context is null or no playlist has that id. The name is not checked for
     * emptiness or duplicates here.
     */
    public static int renamePlaylist(Context context, long playlistId, String name)
    {
        int result = 0;
        if (context != null)
        {
            ContentResolver res = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
            String selection = MediaStore.Audio.Playlists._ID + "=?";
            String[] bindArgs = new String[]{String.valueOf(playlistId)};
            result = res.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    values, selection, bindArgs);
        }
        return result;
    }

    /**
     * Lists every MediaStore playlist with its member count and date added, sorted by the saved
     * playlist sort settings. Each playlist costs one extra count query on its members URI, so the
     * work grows with the number of playlists.
     */
    public static List<IndexedSortItem> getPlaylists(Context context)
    {
        List playlistList = new ArrayList();
        if (context != null)
        {
            String[] columns = new String[]{MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME,
                    MediaStore.Audio.Playlists.DATE_ADDED};
            ContentResolver res = context.getContentResolver();
            Cursor cursor = res.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, columns, null,
                    null, MediaStore.Audio.Playlists.NAME + " ASC");

            if (cursor != null && cursor.moveToFirst())
            {
                // Column indexes are looked up once before the loop because every row has the same
                // projection.
                int idIndex =
                        cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
                int nameIndex =
                        cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                int dateIndex =
                        cursor.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED);
                do
                {
                    long id = cursor.getLong(idIndex);
                    String name = cursor.getString(nameIndex);
                    // An empty or null name is shown as 'Unknown', while the stored playlist keeps
                    // its real name.
                    if (TextUtils.isEmpty(name))
                        name = "Unknown";
                    long dateAdded = cursor.getLong(dateIndex);
                    // With count(*) as the projection, the count query returns one row whose first
                    // column is the member count. If that query returns no row, the playlist is
                    // listed with 0 songs.
                    String[] countColumns = new String[]{"count(*)"};
                    Cursor countCursor = res.query(
                            MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                            countColumns, null, null, null);
                    int numOfSongs = 0;
                    if (countCursor != null && countCursor.moveToFirst())
                    {
                        numOfSongs = countCursor.getInt(0);
                        countCursor.close();
                    }
                    playlistList.add(new IndexedSortItem(id, name, numOfSongs, dateAdded));
                } while (cursor.moveToNext());
                cursor.close();
            }
            else if (cursor != null)
                cursor.close();

            SharedPreferences pref = AppUtils.getPreferences(context);
            IndexedSortItem.sortKey = pref.getInt("pref_sort_playlist_by", 0);
            IndexedSortItem.sortReversed = pref.getInt("pref_sort_playlist_order", 0);
            Collections.sort(playlistList);
        }
        return playlistList;
    }

    /**
     * Returns a playlist's songs whose files still exist, ordered by title. A null context or a
     * playlist id of 0 or less gives an empty list.
     */
    public static List<DetailedSortItem> getPlaylistSongs(Context context, long playlistId)
    {
        List songList = null;
        if (context == null || playlistId <= 0L)
            songList = new ArrayList();
        else
        {
            songList = new ArrayList();
            // The member table's AUDIO_ID is read as the song id, so these items carry the same
            // ids as the ones built by querySongs.
            String[] columns =
                    new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID,
                            MediaStore.Audio.Playlists.Members.TITLE,
                            MediaStore.Audio.Playlists.Members.ALBUM,
                            MediaStore.Audio.Playlists.Members.ARTIST,
                            MediaStore.Audio.Playlists.Members.DATA,
                            MediaStore.Audio.Playlists.Members.ALBUM_ID,
                            MediaStore.Audio.Playlists.Members.ARTIST_ID,
                            MediaStore.Audio.Playlists.Members.DURATION,
                            MediaStore.Audio.Playlists.Members.DATE_ADDED};
            ContentResolver res = context.getContentResolver();
            // Unlike the other song loaders, this list is not re-sorted, so the query's title
            // order is the final order.
            Cursor cursor = res.query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    columns, null, null,
                    MediaStore.Audio.Playlists.Members.TITLE + " ASC");
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    long id =
                            cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                    String title = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE));
                    String album = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM));
                    String artist = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST));
                    String filePath = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
                    long albumId = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                    long artistId = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID));
                    long duration = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION));
                    long dateAdded = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Playlists.Members.DATE_ADDED));

                    // Members whose file is missing are left out of the result but stay in the
                    // playlist itself.
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists())
                    {
                        if (TextUtils.isEmpty(title))
                            title = "Song Unknown";
                        if (TextUtils.isEmpty(artist))
                            artist = "Unknown";
                        songList.add(new DetailedSortItem(id, title, album,
                                artist, filePath, albumId, artistId, duration, dateAdded));
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
            else if (cursor != null)
                cursor.close();
        }
        return songList;
    }

    /**
     * Lists every album with its artist and song count, sorted by the saved album sort settings,
     * and records each artist's album id in artistAlbumIds along the way. Any exception is logged
     * and the albums read so far are returned.
     */
    public static List<TaggedSortItem> getAlbums(Context context)
    {
        List albumList = new ArrayList();
        if (context != null)
        {
            String[] columns = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
            try
            {
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, null,
                        null, MediaStore.Audio.Albums.ALBUM + " ASC");

                if (cursor != null && cursor.moveToFirst())
                {
                    do
                    {
                        long id =
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));

                        String album =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));

                        if (TextUtils.isEmpty(album))
                            album = "Unknown";
                        String artist =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));

                        if (TextUtils.isEmpty(artist))
                            artist = "Unknown";
                        int numOfSongs =
                                cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));

                        albumList.add(new TaggedSortItem(id, album, artist, numOfSongs, 0L));
                        // The artist used as the key is the fallback 'Unknown' when the name is
                        // empty, so all unnamed albums share that one key.
                        artistAlbumIds.put(artist, id);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
                else if (cursor != null)
                    cursor.close();

                SharedPreferences pref = AppUtils.getPreferences(context);
                TaggedSortItem.sortKey = pref.getInt("pref_sort_album_by", 0);
                TaggedSortItem.sortReversed = pref.getInt("pref_sort_album_order", 0);
                Collections.sort(albumList);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return albumList;
    }

    /**
     * Lists every artist with album and track counts, sorted by the saved artist sort settings. An
     * empty artist name becomes 'Unknown'. Unlike getAlbums, there is no try block, so an
     * exception from the query reaches the caller.
     */
    public static List<CountedSortItem> getArtists(Context context)
    {
        List artistList = new ArrayList();
        if (context != null)
        {
            String[] columns = new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.ArtistColumns.ARTIST,
                    MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS, MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS};
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, columns, null,
                    null, MediaStore.Audio.ArtistColumns.ARTIST + " ASC");
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    long id =
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                    String artist = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST));
                    if (TextUtils.isEmpty(artist))
                        artist = "Unknown";

                    // The album count is passed before the song count, which is the reverse of
                    // their order in the projection.
                    int numOfAlbums = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS));
                    int numOfSongs = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS));
                    artistList.add(new CountedSortItem(id, artist, numOfAlbums,
                            numOfSongs, 0L));

                } while (cursor.moveToNext());
                cursor.close();
            }
            else if (cursor != null)
                cursor.close();

            SharedPreferences pref = AppUtils.getPreferences(context);
            CountedSortItem.sortKey = pref.getInt("pref_sort_artist_by", 0);
            CountedSortItem.sortReversed = pref.getInt("pref_sort_artist_order", 0);
            Collections.sort(artistList);
        }
        return artistList;
    }

    /**
     * Decodes the album art for albumId into a bitmap with default decode options. It returns null
     * when the context is null, the provider has no art for the album, or decoding fails. Every
     * Exception and Error is swallowed, OutOfMemoryError included, so a null result carries no
     * reason.
     */
    public static Bitmap loadAlbumArt(Context context, long albumId)
    {
        Bitmap bm = null;
        if (context != null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();

            try
            {
                // The album id is appended to the album art content URI, so 17 gives
                // .../albumart/17. getAlbumArtUri builds the same URI without opening it.
                Uri uri = Uri.parse("content://media/external/audio/albumart");
                Uri uriWithAlbumId = ContentUris.withAppendedId(uri, albumId);

                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uriWithAlbumId, "r");

                if (pfd != null)
                {
                    bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                    pfd.close();
                }
            }
            catch (Error | Exception e)
            {
            }
        }
        return bm;
    }

    /**
     * Builds the same album art URI as loadAlbumArt but does not query the resolver, so it does
     * not show whether any art exists for the album.
     */
    public static Uri getAlbumArtUri(long albumId)
    {
        return ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"),
                albumId);
    }

    /**
     * Inserts a playlist row with the given name and the current time as its modified date. The
     * returned URI is dropped, so callers get no result. Unlike addSongToPlaylist, no check is
     * made for an existing playlist with the same name.
     */
    public static void createPlaylist(Context context, String playlistName)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, playlistName);
        values.put(MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED,
                System.currentTimeMillis());
        context.getContentResolver().insert(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Adds one song to the playlist named playlistName, first creating the playlist if no name
     * matches ignoring case, and reports the outcome with a toast. A song already in the playlist
     * is not added again, and songId 0 is refused with a toast.
     */
    public static void addSongToPlaylist(Context context, String playlistName,
                                         long songId)
    {
        if (songId == 0L)
            ToastUtils.showToastRes(context, R.string.song_not_exist, Toast.LENGTH_LONG);
        else
        {
            ContentResolver res = context.getContentResolver();
            //check if play list exists
            long playlistId = 0;
            // The name match ignores case, so 'Rock' finds a playlist stored as 'rock'. The first
            // match in cursor order wins.
            String[] projection = new String[]
                    {MediaStore.Audio.Playlists._ID, MediaStore.Audio.PlaylistsColumns.NAME};
            Cursor cursor = res.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    String playlist = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME));
                    if (playlist.equalsIgnoreCase(playlistName))
                    {
                        playlistId = cursor
                                .getLong(cursor
                                        .getColumnIndex(MediaStore.Audio.Playlists._ID));
                        break;
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
            else if (cursor != null)
                cursor.close();
            Uri uri;
            if (playlistId == 0)
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.PlaylistsColumns.NAME, playlistName);
                values.put(MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED,
                        System.currentTimeMillis());
                res.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        values);
                // The insert result is not used. The new id comes from a second lookup by name,
                // which returns 0 if no playlist with that name is found.
                long id = findPlaylistId(context, playlistName);
                uri = MediaStore.Audio.Playlists.Members.getContentUri(
                        "external", id);
                Logger.log("Added Playlist: " + uri);
            }
            else
                uri = MediaStore.Audio.Playlists.Members.getContentUri(
                        "external", playlistId);

            if (uri != null)
            {
                // check audio id available
                String selection = MediaStore.Audio.Playlists.Members.AUDIO_ID
                        + "=?";
                String[] selectionArgs = new String[]{String.valueOf(songId)};
                // A member row with this audio id means the song is already in the playlist, so
                // the user is told and nothing is inserted.
                cursor = res.query(uri, null, selection, selectionArgs, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    ToastUtils.showToastRes(context, R.string.song_available_in_playlist, Toast.LENGTH_SHORT);
                    cursor.close();
                    return;
                }
                if (cursor != null)
                    cursor.close();
                // A second query counts the members. If it returns no row, the method falls
                // through to the failure toast below.
                projection = new String[]{"count(*)"};
                cursor = res.query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    int numOfSongs = cursor.getInt(0);
                    cursor.close();
                    ContentValues values = new ContentValues();
                    // The play order is the current song count, so the song goes after the ones
                    // already in the playlist. For 3 songs the value is 3.
                    values.put(
                            MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                            Long.valueOf(numOfSongs));
                    values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                            songId);
                    res.insert(uri, values);
                    ToastUtils.showToast(context,
                            context.getString(R.string.add_to_playlist_success) + " "
                                    + playlistName + " "
                                    + context.getString(R.string.success), Toast.LENGTH_SHORT);
                    return;
                }
            }
            // Reached when the member URI is null or the count query returned no row.
            ToastUtils.showToastRes(context, R.string.add_to_playlist_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Works like addSongToPlaylist for many songs and shows no toasts. It finds or creates the
     * playlist by name, then appends each song not already in it, with one duplicate check, one
     * count query and one insert per song. Returns true if at least one insert was issued, so a
     * list made only of songs already present returns false.
     */
    public static boolean addSongsToPlaylist(Context context, String playlistName,
                                             List<Long> songIds)
    {
        boolean success = false;
        ContentResolver res = context.getContentResolver();
        //check if play list exists
        long id = 0;
        String[] projection = new String[]
                {MediaStore.Audio.Playlists._ID, MediaStore.Audio.PlaylistsColumns.NAME};
        Cursor cursor = res.query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null,
                null, null);
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                String playlist = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME));
                if (playlist.equalsIgnoreCase(playlistName))
                {
                    id = cursor
                            .getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Playlists._ID));
                    break;
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        else if (cursor != null)
            cursor.close();
        Uri uri;
        if (id == 0)
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.PlaylistsColumns.NAME, playlistName);
            values.put(MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED,
                    System.currentTimeMillis());
            res.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            id = findPlaylistId(context, playlistName);
            uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", id);
            Logger.log("Added Playlist: " + uri);
        }
        else
            uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", id);

        if (uri != null)
        {
            // Each insert raises the count, so play orders keep increasing. For example, with 2
            // members and new songs A and B, A gets play order 2 and B gets 3.
            for (long songId : songIds)
            {
                // check audio id available
                String selection = MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?";
                String[] selectionArgs = new String[]{String.valueOf(songId)};
                cursor = res.query(uri, null, selection, selectionArgs, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    cursor.close();
                    continue;
                }
                if (cursor != null)
                    cursor.close();
                projection = new String[]{"count(*)"};
                cursor = res.query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    int numOfSongs = cursor.getInt(0);
                    cursor.close();
                    ContentValues values = new ContentValues();
                    values.put(
                            MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                            Long.valueOf(numOfSongs));
                    values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                            songId);
                    res.insert(uri, values);
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Scans all playlists for the first name that equals playlistName ignoring case and returns
     * its id. It returns 0 when the context is null or no name matches, and the add methods use
     * that 0 as the id of the members URI they build.
     */
    private static long findPlaylistId(Context context, String playlistName)
    {
        long id = 0;
        if (context == null)
            return id;
        ContentResolver res = context.getContentResolver();
        Cursor cursor = res.query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID,
                        MediaStore.Audio.PlaylistsColumns.NAME}, null,
                null, null);
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                String playlist = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME));
                if (playlist.equalsIgnoreCase(playlistName))
                {
                    id = cursor
                            .getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Playlists._ID));
                    break;
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        else if (cursor != null)
            cursor.close();
        return id;
    }

    /**
     * Deletes every member row of the playlist but keeps the playlist itself. A null context or id
     * 0 does nothing.
     */
    public static void clearPlaylist(Context context, long playlistId)
    {
        if (context != null && playlistId != 0L)
        {
            context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    null, null);
        }
    }

    /**
     * Appends each given song to the end of the play queue, moving it there if it is already
     * queued, and skips the song whose id is the current one. The new position of each appended
     * song is added to shuffleOrder, then MainActivity refreshes its panel and a toast confirms.
     */
    public static void addToQueue(Activity activity, List<DetailedSortItem> songList)
    {
        for (final DetailedSortItem song : songList)
        {
            if (song.getId() != PlayerState.songId)
            {
                for (DetailedSortItem queued : PlayerState.playlist)
                {
                    if (queued.getId() == song.getId())
                    {
                        // As in playNext: a song taken from before the current one moves the
                        // current position back by one, so it still points at the same song.
                        if (PlayerState.playlist.indexOf(queued) < PlayerState.currentIndex)
                            PlayerState.currentIndex--;
                        // shuffleOrder holds queue positions; the last position is removed here and
                        // added back below, so shuffleOrder keeps one entry per queued song.
                        PlayerState.shuffleOrder.remove(Integer.valueOf(PlayerState.playlist.size() - 1));
                        PlayerState.playlist.remove(queued);
                        break;
                    }
                }

                // Example: queue [A,B,C] with B current and songs [A]. A is found before index 1,
                // so currentIndex becomes 0. A is removed, giving [B,C], and is then appended as
                // [B,C,A], with position 2 added to shuffleOrder.
                PlayerState.playlist.add(song);
                PlayerState.shuffleOrder.add(PlayerState.playlist.size() - 1);
            }
        }
        ((MainActivity) activity).refreshPanelSong();
        ToastUtils.showToastRes(activity, R.string.msg_add_to_queue, Toast.LENGTH_SHORT);
    }

    /**
     * Inserts each given song right after the current one, first removing any copy already queued,
     * and skips the current song. Songs are inserted one by one at the same spot, so the last one
     * given plays first: songs [X,Y] give the order current, Y, X.
     */
    public static void playNext(Activity activity, List<DetailedSortItem> songList)
    {
        for (final DetailedSortItem song : songList)
        {
            if (song.getId() != PlayerState.songId)
            {
                // remove song was exist.
                for (int i = 0; i < PlayerState.playlist.size(); i++)
                {
                    if (PlayerState.playlist.get(i).getId() == song.getId())
                    {
                        // Removing a copy that sat before the current song shifts the current song
                        // down by one, so currentIndex follows it.
                        if (i < PlayerState.currentIndex)
                            PlayerState.currentIndex--;
                        PlayerState.shuffleOrder.remove(Integer.valueOf(PlayerState.playlist.size() - 1));
                        PlayerState.playlist.remove(i);
                    }
                }

                // add song to position play next.
                PlayerState.playlist.add(PlayerState.currentIndex + 1, song);

                // fix play order
                for (int i = 0; i < PlayerState.shuffleOrder.size(); i++)
                {
                    // Every queue position after the current one moved up by one because of the
                    // insert, so matching shuffleOrder entries are raised. Example: with
                    // currentIndex 2, entry 3 becomes 4 and entry 1 stays.
                    Integer index = PlayerState.shuffleOrder.get(i);
                    if (index > PlayerState.currentIndex)
                        PlayerState.shuffleOrder.set(i, index + 1);
                }
                // The new song's position goes first in shuffleOrder.
                PlayerState.shuffleOrder.add(0, PlayerState.currentIndex + 1);
            }
        }
        ((MainActivity) activity).refreshPanelSong();
        ToastUtils.showToastRes(activity, R.string.msg_play_next, Toast.LENGTH_SHORT);
    }

    /**
     * Replaces the queue with songList and turns shuffle on in both PlayerState and preferences.
     * It then hands off to PlaybackCommands.playShuffle and expands the player panel.
     * PlayerState.songListId is compared before playShuffle runs, so at that point it still holds
     * the previous list's id.
     */
    public static void playShuffled(Activity activity, List<DetailedSortItem> songList, long listId, int type)
    {
        PlayerState.songListType = type;
        PlayerState.isShuffleEnabled = true;
        AppUtils.getPreferences(activity).edit().putBoolean("pref_shuffle", true).apply();

        // add all song to play list
        PlayerState.playlist.clear();
        PlayerState.playlist.addAll(songList);
        // The old shuffleOrder is kept only when the same list is shuffled again.
        if (PlayerState.songListId != listId)
            PlayerState.shuffleOrder.clear();

        // start shuffled playback of the new list
        PlaybackCommands.playShuffle(activity, listId);
        ((MainActivity) activity).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Takes the same steps as playShuffled, but also records the folder path in PlayerState and
     * starts playback through playShuffleInFolder with that path. restoreLastPlayback also reloads
     * folder lists by path.
     */
    public static void playShuffledFolder(Activity activity, List<DetailedSortItem> songList,
                                          long listId, int type, String path)
    {
        PlayerState.folderPath = path;
        PlayerState.songListType = type;
        PlayerState.isShuffleEnabled = true;
        AppUtils.getPreferences(activity).edit().putBoolean("pref_shuffle", true).apply();

        // add all song to play list
        PlayerState.playlist.clear();
        PlayerState.playlist.addAll(songList);
        // Uses the same list-id check as playShuffled, so shuffling the same folder list again
        // keeps its shuffleOrder.
        if (PlayerState.songListId != listId)
            PlayerState.shuffleOrder.clear();

        // start shuffled playback of the new list
        PlaybackCommands.playShuffleInFolder(activity, listId, path);
        ((MainActivity) activity).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
}
