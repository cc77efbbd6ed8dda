/*
 * The large home-screen widget. It reuses MusicWidgetProvider's builder with the 4x4 layout, so
 * that layout needs the same view ids, and both sizes show the same PlayerState.
 */
package com.dallavan.musicplayer.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

/**
 * The large (4x4) home-screen widget; same controls as MusicWidgetProvider in a bigger layout.
 */
public class MusicWidgetProvider4x4 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The same views go to every 4x4 instance.
        appWidgetManager.updateAppWidget(appWidgetIds, buildRemoteViews(context));
    }

    /**
     * Public so that code outside the class can rebuild the large widget's views for a refresh.
     */
    public static RemoteViews buildRemoteViews(Context context) {
        return MusicWidgetProvider.buildRemoteViews(context, R.layout.widget_music_4x4);
    }
}
