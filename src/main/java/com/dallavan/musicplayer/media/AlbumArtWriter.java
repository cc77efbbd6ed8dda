/*
 * Writes an album's cover bitmap as a JPEG through the media content provider and can delete that
 * cover again. saveArtwork first resolves the album's art Uri with MediaLibrary and writes to it
 * through the ContentResolver. If that throws an IOException, it writes the JPEG to a file named
 * by timestamp under external storage and inserts a provider row that points at the file.
 * ensureFileExists creates the parent directories and an empty file for both paths. deleteArtwork
 * removes the file behind the art Uri, then the provider row.
 */
package com.dallavan.musicplayer.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dallavan.musicplayer.model.TaggedSortItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class AlbumArtWriter {

    private static final String TAG = AlbumArtWriter.class.getName();
    private static final Uri ALBUM_ART_URI = Uri
            .parse("content://media/external/audio/albumart");
    /**
     * Configured once in the static block below and shared by every use of this class.
     */
    private static final BitmapFactory.Options DECODE_OPTIONS = new BitmapFactory.Options();


    static {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha channel.
        DECODE_OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
        DECODE_OPTIONS.inDither = false;
    }

    /**
     * Returns true only when one of the two paths fully wrote a quality-75 JPEG. A null bitmap
     * returns false and writes nothing.
     */
    public static boolean saveArtwork(Context context, Bitmap bitmap, long albumId) {
        boolean succeeded = false;
        Logger.info(TAG, "Writing artwork for " + albumId);
        if (bitmap != null) {
            ContentResolver resolver = context.getContentResolver();
            String data;
            try {
                Uri uri = MediaLibrary.getAlbumArtUri(albumId);
                data = UriUtils.getPathFromUri(context, uri);
                // An empty path skips file creation, and the write goes straight to the provider
                // Uri.
                if(!TextUtils.isEmpty(data)){
                    ensureFileExists(data);
                }
                // openOutputStream reports a Uri it cannot open with FileNotFoundException, which
                // is an IOException, so control moves to the fallback below.
                OutputStream os = resolver.openOutputStream(uri);
                boolean successCompress= bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
                os.close();
                succeeded = successCompress;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // The file probably doesn't exist yet: try saving in a common directory
                Logger.info(TAG, "Unable to save bitmap for " + albumId +
                        " - file probably doesnt exist yet");
                // The file name is the current time in milliseconds, so each fallback attempt
                // makes a new file rather than reusing an old one.
                data = Environment.getExternalStorageDirectory()
                        + "/Android/data/com.android.providers.media/albumthumbs/" +
                        String.valueOf(System.currentTimeMillis());
                if (ensureFileExists(data)) {
                    FileOutputStream os=null;
                    try {
                        os= new FileOutputStream(data);
                        // In this case, bitmap can't be null
                        if (bitmap.getConfig() == null) {
                            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                        }
                        boolean successCompress= bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);

                        os.close();

                        if(successCompress) {
                            // The row links album_id to the file path in the _data column, so the
                            // provider can serve the file for that album.
                            ContentValues values = new ContentValues();
                            values.put("album_id", albumId);
                            values.put(MediaStore.MediaColumns.DATA, data);
                            resolver.insert(ALBUM_ART_URI, values);
                            succeeded = true;
                        }else{
                            // Removing the file after a failed compress leaves no stray file
                            // behind; no row is inserted in this case.
                            File f= new File(data);
                            f.delete();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Logger.error(TAG, "error creating file "+ex);

                    }
                }
            }
        }
        return succeeded;
    }

    /**
     * Returns true if the file already existed or was just created. It returns false when
     * createNewFile throws, or reports false because the file appeared in the meantime.
     */
    private static boolean ensureFileExists(String path) {
        File file = new File(path);
        boolean succeeded=false;
        if (file.exists()) {
            succeeded=true;
        } else {
            // Make sure the parent directory exists.
            file.getParentFile().mkdirs();
            try{
                succeeded= file.createNewFile();
            }catch(IOException ioe){
                ioe.printStackTrace();
                Logger.error(TAG, "File creation failed " + ioe);
            }
        }
        return succeeded;
    }

    /**
     * Removes the artwork file first, if the album has one, then the provider row for the same
     * album id.
     */
    public static void deleteArtwork(Context context, TaggedSortItem album){
        String data = UriUtils.getPathFromUri(context, MediaLibrary.getAlbumArtUri(album.getId()));
        if(!TextUtils.isEmpty(data)){
            File f= new File(data);
            if(f.exists()){
                f.delete();
            }
        }
        // The provider row is deleted even when no file path resolved or no file existed.
        context.getContentResolver().delete(MediaLibrary.getAlbumArtUri(album.getId()), null, null);
    }

    /**
     * Calls deleteArtwork once per album, in list order.
     */
    public static void deleteArtworks(Context context, List<TaggedSortItem> albumList){
        for(TaggedSortItem album: albumList){
            deleteArtwork(context, album);
        }
    }
}
