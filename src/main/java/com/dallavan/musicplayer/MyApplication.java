/*
 * Runs once when the app process starts, before any activity. On the very first launch it writes
 * default values for the lock-screen and grid preferences. It then initializes the shared
 * Universal Image Loader singleton with a light configuration that the rest of the app's image
 * loading relies on.
 */
package com.dallavan.musicplayer;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.dallavan.musicplayer.media.AppUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MyApplication extends Application {
    public static final boolean DEBUG_MODE = false;
    public static final String PACKAGE_ID = "com.mp3.music.multimed.sampledev.musicplayer";

    @Override
    public void onCreate() {
        // The framework's own setup runs first, so the Application is fully initialized before app
        // code reads preferences through it.
        super.onCreate();

        SharedPreferences preferences = AppUtils.getPreferences(this);

        // The flag reads as true while the key is absent, so only a fresh install takes this
        // branch; writing false afterwards keeps later launches from overwriting values the user
        // has since changed.
        if (preferences.getBoolean("pref_first_launch", true)) {
            preferences.edit().putBoolean("pref_enable_lock_screen", false).apply();
            preferences.edit().putBoolean("pref_is_grid", true).apply();
            // The first-launch flag is queued last, after both defaults, and each apply writes to
            // disk asynchronously.
            preferences.edit().putBoolean("pref_first_launch", false).apply();
        }

        // ImageLoader must be initialized before any screen asks ImageLoader.getInstance() to
        // display an image, and doing it here guarantees that order.
        configureLightImageLoader();
    }

    private void configureImageLoader() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .displayer(new FadeInBitmapDisplayer(400))
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        builder
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(6)
                .diskCacheSize(50 * 1048576)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options);

        ImageLoader.getInstance().init(builder.build());
    }

    public void configureLightImageLoader() {
        // By default, images fade in over 200 ms and are kept in neither the memory cache nor the
        // disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        // Priority 3 runs loader threads below Thread.NORM_PRIORITY (5), and LIFO order loads the
        // most recently requested image first, which suits fast-scrolling lists.
        builder
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options);

        // The configuration goes to the process-wide singleton, so it applies to every ImageLoader
        // use in the app.
        ImageLoader.getInstance().init(builder.build());
    }
}
