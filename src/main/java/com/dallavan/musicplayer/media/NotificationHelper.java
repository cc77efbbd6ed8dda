/*
 * Builds the playback notification for the song at PlayerState.currentIndex and updates the media
 * session with that song's title, artist, cover and play state. The cover is loaded synchronously
 * through ImageLoader from the album art Uri, with the app icon as a fallback. Each PendingIntent
 * takes a new request code from a counter. That counter is loaded from preferences and saved back
 * after each build, so it keeps rising across calls and restarts. The notification buttons send
 * ThemeBackgrounds action strings to PlaybackService.
 */
package com.dallavan.musicplayer.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.service.PlaybackService;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NotificationHelper {

    /**
     * The next PendingIntent request code. It is reloaded from KEY_REQ_CODE at the start of every
     * build, so this initial 10 only matters before the first build.
     */
    private static int requestCode = 10;

    /**
     * Needs a non-empty playlist and a currentIndex inside it, because get() is called with no
     * bounds check. loadImageSync blocks until the image has loaded or failed.
     */
    public static Notification buildNotification(Context context, MediaSessionCompat mediaSession){
        requestCode= AppUtils.getPreferences(context).getInt(PrefKeys.KEY_REQ_CODE, 10);
        int playbackState= PlayerState.isPaused?PlaybackStateCompat.STATE_PAUSED:PlaybackStateCompat.STATE_PLAYING;
        DetailedSortItem currSong= PlayerState.playlist.get(PlayerState.currentIndex);
        String songTitle= currSong.getTitle();
        if(TextUtils.isEmpty(songTitle)){
            songTitle= "Song Unknown";
        }
        Bitmap bitmap= ImageLoader.getInstance().loadImageSync(MediaLibrary.getAlbumArtUri(currSong.getAlbumId()).toString());

        if(bitmap == null){
            bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app);
        }

        String songArtist= currSong.getArtist();
        if(TextUtils.isEmpty(songArtist)){
            songArtist= "Unknown";
        }

        // The bitmap is null only if both the cover and the app icon fail to decode; the metadata
        // is then sent without art.
        if(bitmap != null){
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, songTitle)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songArtist)
                    .build());
        }else {
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, songTitle)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songArtist)
                    .build());
        }

        // The position is unknown and the speed is 1.0. The action flags tell media controllers
        // which transport commands this session accepts.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .build());

        Intent intent= new Intent(context, MainActivity.class);
        intent.setAction("action_expanded_panel");
        // Each PendingIntent takes the current code and then increments it, so one build uses five
        // codes. Starting at 10: the content intent gets 10, previous 11, play or pause 12, next
        // 13, cancel 14, and 15 is saved.
        PendingIntent pendingNotify= PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;
        // On Android O and later a notification needs a channel id; this one uses music_channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "music_channel");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // The raw title and artist are used here, not the fallbacks set in the metadata, so empty
        // values show as blank text in the notification.
        builder.setContentTitle(currSong.getTitle())
                .setContentText(currSong.getArtist())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(pendingNotify)
                .addAction(R.drawable.ic_previous_white, "", createServiceAction(context, ThemeBackgrounds.ACTION_PREVIOUS));

        builder.setLargeIcon(bitmap);

        if(PlayerState.isPaused){
            builder.addAction(R.drawable.ic_play_arrow, "", createServiceAction(context, ThemeBackgrounds.ACTION_PLAY));
        }else {
            builder.addAction(R.drawable.ic_pause_white, "", createServiceAction(context, ThemeBackgrounds.ACTION_PAUSE));
        }

        builder.addAction(R.drawable.ic_next_white, "", createServiceAction(context, ThemeBackgrounds.ACTION_NEXT))
                .setShowWhen(false);

        // Compact view shows actions 1 and 2, which are play or pause and next, given that
        // previous is added first.
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(1, 2)
                .setShowCancelButton(true)
                .setCancelButtonIntent(createServiceAction(context, ThemeBackgrounds.ACTION_STOP)));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.ic_song_notifcation);
        }else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // The advanced counter is saved so that the next build continues from here.
        AppUtils.getPreferences(context).edit().putInt(PrefKeys.KEY_REQ_CODE, requestCode).apply();
        return builder.build();
    }

    /**
     * Builds a PendingIntent that starts PlaybackService with the given action, and uses up one
     * request code.
     */
    private static PendingIntent createServiceAction(Context context, String action) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, requestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
