package com.dallavan.musicplayer;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.a.a.a.b.a.h;
import com.a.a.b.a.d;
import com.a.a.b.a.g;
import com.a.a.b.c.c;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.dallavan.musicplayer.media.AppUtils;

public class MyApplication extends Application {
    public static final boolean DEBUG_MODE = false;
    public static final String PACKAGE_ID = "com.mp3.music.multimed.sampledev.musicplayer";

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences preferences = AppUtils.getPreferences(this);

        // Defaults are written once, on the first launch, since the flag's default is true until
        // it is set to false.
        if (preferences.getBoolean("pref_first_launch", true)) {
            // Three separate apply() calls; each commit is asynchronous, and all three happen in
            // memory at once.
            preferences.edit().putBoolean("pref_enable_lock_screen", false).apply();
            preferences.edit().putBoolean("pref_is_grid", true).apply();
            preferences.edit().putBoolean("pref_first_launch", false).apply();
        }

        // Only the light configuration is applied; configureImageLoader is defined but not called
        // here.
        configureLightImageLoader();
    }

    private void configureImageLoader() {
        e_2.a_2 builder = new e_2.a_2(this);
        c_2 options = new c_2.a_2()
                .d(false)
                .b(false)
                .a(new c(400))
                .e(true)
                .a(true)
                .a(Bitmap.Config.RGB_565)
                .a(d.EXACTLY)
                .d();

        builder
                .b(3)
                .a()
                .a(new h())
                .b(new com.a.a.a.a.b.c())
                .a(6)
                .f(50 * 1048576)
                .a(g.LIFO)
                .a(options);

        d_2.a().a(builder.c());
    }

    public void configureLightImageLoader() {
        c_2 options = new c_2.a_2()
                .a(new c(200))
                .d(false)
                .b(false)
                .d();

        e_2.a_2 builder = new e_2.a_2(this);
        builder
                .b(3)
                .a()
                .a(g.LIFO)
                .a(options);

        d_2.a().a(builder.c());
    }
}
