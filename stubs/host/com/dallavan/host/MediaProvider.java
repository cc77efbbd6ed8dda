/*
 * Answers the media URIs from an in-memory SQLite database, but differs from Android's media
 * provider in ways a caller can hit: there are no *_key columns, getType gives null, deleting a
 * song leaves its file, and album art is never extracted on demand.
 */
package com.dallavan.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for Android's media provider (authority "media"), which Robolectric does not have.
 * A small SQLite database whose tables and views carry the MediaStore column names answers the
 * MediaStore URIs the app uses: audio/media[/#], audio/albums[/#], audio/artists[/#],
 * audio/playlists[/#], audio/playlists/#/members[/#] and audio/albumart[/#] (the album art files
 * live in the app's files folder and are read and written through openFile). The volume name
 * (external, internal) is not told apart. Filled by scan() from a folder of MP3 files.
 */
public class MediaProvider extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUMS_ID = 4, ARTISTS = 5,
            ARTISTS_ID = 6, PLAYLISTS = 7, PLAYLISTS_ID = 8, MEMBERS = 9, MEMBERS_ID = 10,
            ALBUMART = 11, ALBUMART_ID = 12;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBERS_ID);
        MATCHER.addURI("media", "*/audio/albumart", ALBUMART);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUMART_ID);
    }

    /** The audio columns besides _id, also shown on each playlist member. */
    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, "
            + "artist, album, artist_id, album_id, duration, year, track, date_added, "
            + "date_modified, is_music, is_ringtone, is_notification, is_alarm, is_podcast";

    /**
     * Android's audio rows and views also carry title_key, artist_key and album_key, which are
     * absent here, so a projection or sort order naming them fails with an SQLite error.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                    + "_display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, "
                    + "artist TEXT, album TEXT, artist_id INTEGER, album_id INTEGER, "
                    + "duration INTEGER, year INTEGER, track INTEGER, date_added INTEGER, "
                    + "date_modified INTEGER, is_music INTEGER DEFAULT 0, "
                    + "is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, "
                    + "is_alarm INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)",
            "CREATE TABLE album_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)",
            "CREATE TABLE artist_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                    + "_data TEXT, date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)",
            "CREATE VIEW albums AS SELECT audio.album_id AS _id, audio.album_id AS album_id, "
                    + "album, MIN(artist) AS artist, COUNT(*) AS numsongs, "
                    + "MIN(year) AS minyear, MAX(year) AS maxyear, "
                    + "album_art._data AS album_art FROM audio LEFT JOIN album_art "
                    + "ON album_art.album_id = audio.album_id GROUP BY audio.album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, "
                    + "COUNT(DISTINCT album_id) AS number_of_albums, "
                    + "COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id",
            "CREATE VIEW playlist_members AS SELECT audio_playlists_map._id AS _id, audio_id, "
                    + "playlist_id, play_order, " + AUDIO_COLUMNS + " FROM audio_playlists_map "
                    + "JOIN audio ON audio._id = audio_playlists_map.audio_id",
            "CREATE TRIGGER playlists_cleanup DELETE ON playlists BEGIN "
                    + "DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
            "CREATE TRIGGER audio_cleanup DELETE ON audio BEGIN "
                    + "DELETE FROM audio_playlists_map WHERE audio_id = old._id; END"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No name: the database lives in memory, so each provider starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        String table;
        switch (match) {
            case AUDIO: case AUDIO_ID: table = "audio"; break;
            case ALBUMS: case ALBUMS_ID: table = "albums"; break;
            case ARTISTS: case ARTISTS_ID: table = "artists"; break;
            case MEMBERS: case MEMBERS_ID: table = "playlist_members"; break;
            default: table = writeTable(uri, match);
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection,
                where(uri, match, selection), args(uri, match, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        values = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (match == AUDIO || match == PLAYLISTS) {
            if (!values.containsKey("date_added")) {
                values.put("date_added", now);
            }
            if (match == AUDIO) {
                fillIds(values, true);
            }
        } else if (match == MEMBERS) {
            values.put("playlist_id", uri.getPathSegments().get(3));
        } else if (match != ALBUMART) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = helper.getWritableDatabase().insertWithOnConflict(writeTable(uri, match), null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        values = new ContentValues(values);
        if (match == AUDIO || match == AUDIO_ID) {
            fillIds(values, false);
        }
        int count = helper.getWritableDatabase().update(writeTable(uri, match), values,
                where(uri, match, selection), args(uri, match, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        // Only the rows go: Android's media provider also deletes a song's file from disk when its
        // audio row is deleted, while here the MP3 file stays.
        int count = helper.getWritableDatabase().delete(writeTable(uri, match),
                where(uri, match, selection), args(uri, match, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Android's media provider returns MIME types here, such as vnd.android.cursor.dir/audio
        // for audio/media; this stub returns null for every URI.
        return null;
    }

    /**
     * Album art only (albumart/#). Reading needs a stored art file; writing makes the file (in
     * the app's files folder) and its row when the album has none yet.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ALBUMART_ID) {
            throw new FileNotFoundException("No file at " + uri);
        }
        long albumId = ContentUris.parseId(uri);
        String path = getArtPath(albumId);
        if (mode.contains("w")) {
            if (path == null) {
                path = artFile(albumId).getPath();
                setArtPath(albumId, path);
            }
            new File(path).getParentFile().mkdirs();
            notifyChange(uri);
        } else if (path == null || !new File(path).exists()) {
            // When Android's provider finds no stored art, it tries to extract it from the album's
            // songs; this stub fails instead, so art exists only where scan() saved a tag picture
            // or a caller wrote one.
            throw new FileNotFoundException("No album art for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Adds every MP3 file under the folder (subfolders too) as a song: title, artist and album
     * from its ID3v2 or ID3v1 tag (else the file name and "&lt;unknown&gt;"), the duration from
     * its frames, and the tag's picture as its album's art. Returns the number of songs added.
     */
    public int scan(File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                count += scan(file);
            } else if (file.getName().toLowerCase().endsWith(".mp3") && addSong(file)) {
                count++;
            }
        }
        return count;
    }

    private boolean addSong(File file) {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (Exception e) {
            System.err.println("MediaProvider: skipping " + file + ": " + e);
            return false;
        }
        ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", "audio/mpeg");
        values.put("title", orElse(tag == null ? null : tag.getTitle(), name.substring(0, name.lastIndexOf('.'))));
        values.put("artist", orElse(tag == null ? null : tag.getArtist(), MediaStore.UNKNOWN_STRING));
        values.put("album", orElse(tag == null ? null : tag.getAlbum(), MediaStore.UNKNOWN_STRING));
        values.put("duration", mp3.getLengthInMilliseconds());
        values.put("year", leadingNumber(tag == null ? null : tag.getYear()));
        values.put("track", leadingNumber(tag == null ? null : tag.getTrack()));
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("is_music", 1);
        fillIds(values, true);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        byte[] image = tag instanceof ID3v2 ? ((ID3v2) tag).getAlbumImage() : null;
        long albumId = values.getAsLong("album_id");
        if (image != null && getArtPath(albumId) == null) {
            File art = artFile(albumId);
            art.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(art)) {
                out.write(image);
                setArtPath(albumId, art.getPath());
            } catch (IOException e) {
                System.err.println("MediaProvider: no art for " + file + ": " + e);
            }
        }
        return true;
    }

    /**
     * Puts album_id and artist_id for the album and artist names in the values (a new id for a
     * name not seen before), as the media scanner does. A new song without them gets
     * "&lt;unknown&gt;".
     */
    private void fillIds(ContentValues values, boolean isNew) {
        if (isNew || values.containsKey("album")) {
            String album = orElse(values.getAsString("album"), MediaStore.UNKNOWN_STRING);
            values.put("album", album);
            values.put("album_id", nameId("album_names", "album", album));
        }
        if (isNew || values.containsKey("artist")) {
            String artist = orElse(values.getAsString("artist"), MediaStore.UNKNOWN_STRING);
            values.put("artist", artist);
            values.put("artist_id", nameId("artist_names", "artist", artist));
        }
    }

    private long nameId(String table, String column, String name) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(table, new String[]{"_id"}, column + "=?", new String[]{name},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(column, name);
        return db.insert(table, null, values);
    }

    private String getArtPath(long albumId) {
        Cursor cursor = helper.getReadableDatabase().query("album_art", new String[]{"_data"},
                "album_id=?", new String[]{String.valueOf(albumId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void setArtPath(long albumId, String path) {
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", path);
        helper.getWritableDatabase().insertWithOnConflict("album_art", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private File artFile(long albumId) {
        return new File(new File(getContext().getFilesDir(), "albumthumbs"), albumId + ".jpg");
    }

    /** The table written for a URI; albums and artists are views made from the songs. */
    private static String writeTable(Uri uri, int match) {
        switch (match) {
            case AUDIO: case AUDIO_ID: return "audio";
            case PLAYLISTS: case PLAYLISTS_ID: return "playlists";
            case MEMBERS: case MEMBERS_ID: return "audio_playlists_map";
            case ALBUMART: case ALBUMART_ID: return "album_art";
            default: throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    /** The caller's selection, narrowed to the row or playlist the URI names. */
    private static String where(Uri uri, int match, String selection) {
        String id;
        switch (match) {
            case AUDIO_ID: case ALBUMS_ID: case ARTISTS_ID: case PLAYLISTS_ID: id = "_id=?"; break;
            case MEMBERS: id = "playlist_id=?"; break;
            case MEMBERS_ID: id = "playlist_id=? AND _id=?"; break;
            case ALBUMART_ID: id = "album_id=?"; break;
            default: return selection;
        }
        return selection == null || selection.isEmpty() ? id : id + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        String[] ids;
        switch (match) {
            case AUDIO_ID: case ALBUMS_ID: case ARTISTS_ID: case PLAYLISTS_ID: case ALBUMART_ID:
                ids = new String[]{uri.getLastPathSegment()};
                break;
            case MEMBERS:
                ids = new String[]{uri.getPathSegments().get(3)};
                break;
            case MEMBERS_ID:
                ids = new String[]{uri.getPathSegments().get(3), uri.getLastPathSegment()};
                break;
            default:
                return selectionArgs;
        }
        if (selectionArgs == null) {
            return ids;
        }
        String[] all = Arrays.copyOf(ids, ids.length + selectionArgs.length);
        System.arraycopy(selectionArgs, 0, all, ids.length, selectionArgs.length);
        return all;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /** The number a tag's year or track starts with ("2004", "3/12"), or null. */
    private static Integer leadingNumber(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.trim().replaceFirst("^(\\d+).*$", "$1");
        return digits.matches("\\d+") ? Integer.valueOf(digits) : null;
    }
}
