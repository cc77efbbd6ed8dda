package com.dallavan.host;

import android.content.Context;
import android.content.pm.ProviderInfo;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Stand-in for the phone's media side under Robolectric: registers MediaProvider (the stand-in
 * for Android's media provider) filled from a folder of MP3 files, and makes Robolectric's
 * MediaPlayer know each existing MP3 file's real duration. Robolectric resets both after each
 * test, so a test calls install() before the app queries or plays.
 */
public class MediaHost {

    /**
     * Registers the "media" provider, filled from the MP3 files in mp3Folder (and its
     * subfolders; null for none), and the MediaPlayer's media info. Call before the activity is
     * created. Returns the provider.
     */
    public static MediaProvider install(Context appContext, File mp3Folder) {
        MediaProvider provider = new MediaProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        info.name = MediaProvider.class.getName();
        info.packageName = appContext.getPackageName();
        provider.attachInfo(appContext, info);
        ShadowContentResolver.registerProviderInternal(info.authority, provider);
        if (mp3Folder != null) {
            provider.scan(mp3Folder);
        }

        // Playback then runs with the Robolectric clock: the position grows as the clock goes on
        // and the song completes once its duration has passed.
        ShadowMediaPlayer.setMediaInfoProvider(MediaHost::mediaInfo);
        return provider;
    }

    /** The duration of the file a MediaPlayer was given, prepared at once; null if no MP3 is there. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            File file = new File((String) field.get(dataSource));
            if (file.isFile()) {
                return new ShadowMediaPlayer.MediaInfo((int) new Mp3File(file).getLengthInMilliseconds(), 0);
            }
        } catch (Exception e) {
            System.err.println("MediaHost: no media info for " + dataSource + ": " + e);
        }
        return null;
    }
}
