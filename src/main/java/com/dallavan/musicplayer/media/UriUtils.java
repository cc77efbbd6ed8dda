package com.dallavan.musicplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Looks up file paths behind content URIs.
 */
public class UriUtils {

    /**
     * The _data column (the file path) of a content URI's first row, or null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        // Only the first row is read.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
