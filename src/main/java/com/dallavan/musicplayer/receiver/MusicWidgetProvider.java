/*
 * Builds the home-screen widget's RemoteViews from the static PlayerState and pushes them to every
 * placed instance. Both widget sizes share the package-level builder, which differs between them
 * only in the layout id. Each control is a PendingIntent that starts PlaybackService with one of
 * the ThemeBackgrounds actions. The service then handles the action and changes PlayerState. The
 * icons and text reflect PlayerState only at the moment the views are built.
 */
package com.dallavan.musicplayer.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.media.ThemeBackgrounds;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.service.PlaybackService;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

/**
 * The small (4x1) home-screen widget: current song, previous, play/pause, next, shuffle and repeat.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews serves every instance, because the content depends only on PlayerState.
        appWidgetManager.updateAppWidget(appWidgetIds, buildRemoteViews(context));
    }

    /**
     * This public overload lets code outside the class build the small layout's views for a
     * refresh.
     */
    public static RemoteViews buildRemoteViews(Context context) {
        return buildRemoteViews(context, R.layout.widget_music);
    }

    /**
     * Fills a widget layout from PlayerState. Both widget layouts use the same view ids.
     */
    static RemoteViews buildRemoteViews(Context context, int layoutId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // These placeholders stay when currentIndex is out of range, e.g. -1, or 3 with three
        // songs.
        String title = context.getString(R.string.widget_no_song);
        String artist = "";
        if (PlayerState.currentIndex >= 0 && PlayerState.currentIndex < PlayerState.playlist.size()) {
            DetailedSortItem song = PlayerState.playlist.get(PlayerState.currentIndex);
            // An empty title keeps the no-song text, while a missing artist shows the
            // unknown-artist string.
            if (!TextUtils.isEmpty(song.getTitle())) {
                title = song.getTitle();
            }
            artist = TextUtils.isEmpty(song.getArtist()) ? context.getString(R.string.widget_unknown_artist) : song.getArtist();
        }
        views.setTextViewText(R.id.widget_title, title);
        views.setTextViewText(R.id.widget_artist, artist);

        // The service sets isPaused before it refreshes the widgets, so the icon follows it.
        if (PlayerState.isPaused) {
            // The button always offers the opposite of the current state: when paused it shows
            // play and sends ACTION_PLAY, and when playing it shows pause and sends ACTION_PAUSE.
            views.setImageViewResource(R.id.widget_play_pause, R.drawable.ic_play_arrow);
            views.setOnClickPendingIntent(R.id.widget_play_pause, createServiceAction(context, ThemeBackgrounds.ACTION_PLAY));
        } else {
            views.setImageViewResource(R.id.widget_play_pause, R.drawable.ic_pause_white);
            views.setOnClickPendingIntent(R.id.widget_play_pause, createServiceAction(context, ThemeBackgrounds.ACTION_PAUSE));
        }

        views.setImageViewResource(R.id.widget_shuffle, PlayerState.isShuffleEnabled ? R.drawable.ic_shuffle : R.drawable.ic_non_shuffle_white);

        // Repeat-one is only set together with repeat-all.
        if (PlayerState.isRepeatOne && PlayerState.isRepeatAll) {
            // If isRepeatOne is true but isRepeatAll is false, this falls through to the no-repeat
            // icon.
            views.setImageViewResource(R.id.widget_repeat, R.drawable.ic_repeat_one);
        } else if (PlayerState.isRepeatAll) {
            views.setImageViewResource(R.id.widget_repeat, R.drawable.ic_repeat_all);
        } else {
            views.setImageViewResource(R.id.widget_repeat, R.drawable.ic_non_repeat_white);
        }

        views.setOnClickPendingIntent(R.id.widget_previous, createServiceAction(context, ThemeBackgrounds.ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.widget_next, createServiceAction(context, ThemeBackgrounds.ACTION_NEXT));
        views.setOnClickPendingIntent(R.id.widget_shuffle, createServiceAction(context, ThemeBackgrounds.ACTION_PLAY_SHUFFLE_WIDGET));
        views.setOnClickPendingIntent(R.id.widget_repeat, createServiceAction(context, ThemeBackgrounds.ACTION_PLAY_REPEAT_WIDGET));
        return views;
    }

    /**
     * The action alone tells these intents apart, so one request code serves them all.
     */
    private static PendingIntent createServiceAction(Context context, String action) {
        // FLAG_UPDATE_CURRENT keeps any existing PendingIntent for the same action and refreshes
        // its extras instead of making a new one.
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
