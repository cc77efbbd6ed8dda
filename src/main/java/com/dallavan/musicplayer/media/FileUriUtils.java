/*
 * Returns a Uri for a file. On Android N and later it is a FileProvider content Uri under this
 * app's authority; earlier versions get a plain file Uri.
 */
package com.dallavan.musicplayer.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUriUtils {

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.dallavan.musicplayer.provider",
                    file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
