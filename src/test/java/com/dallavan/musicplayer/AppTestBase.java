/*
 * Before each test, this base puts static player, activity, service and sort state back to their
 * starting values and writes four MP3 files into a fresh temporary folder. It then installs the
 * media provider over that folder and creates a service host. Subclasses call startMain to launch
 * MainActivity and settle or advance to let pending work run. They use showTab to switch pages and
 * list, texts and findFirst to read what the views show. playback and player reach into the
 * running PlaybackService, player by reflection on its mediaPlayer field.
 */
package com.dallavan.musicplayer;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.host.MediaHost;
import com.dallavan.host.MediaProvider;
import com.dallavan.host.ServiceHost;
import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.fragment.MainFragment;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.model.CountedSortItem;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.model.IndexedSortItem;
import com.dallavan.musicplayer.model.MetaSortItem;
import com.dallavan.musicplayer.model.TaggedSortItem;
import com.dallavan.musicplayer.service.LockService;
import com.dallavan.musicplayer.service.PlaybackService;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric on four MP3 files the test writes (two albums, two artists, one
 * of them in a subfolder), with the host's media provider and service host installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    /**
     * TemporaryFolder gives each test its own folder and deletes it afterwards, so files written
     * by one test never appear in another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    protected File music;
    protected MediaProvider media;
    protected ServiceHost services;
    protected ActivityController<MainActivity> controller;

    @Before
    public void setUpHost() throws Exception {
        // The statics are reset before anything else, so state left by an earlier test in the same
        // class loader cannot leak into this setup or into the activity.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        music = temp.newFolder("music");
        // Alpha and Bravo by Ann Berg on First Album, and Charlie by Carl Dunn on Second Album, go
        // in music. Delta goes in music/more, so the Folders tab later shows "more" with 1 song
        // and "music" with 3.
        Mp3Files.write(music, "alpha", "Alpha", "Ann Berg", "First Album", 4);
        Mp3Files.write(music, "bravo", "Bravo", "Ann Berg", "First Album", 6);
        Mp3Files.write(music, "charlie", "Charlie", "Carl Dunn", "Second Album", 5);
        File more = new File(music, "more");
        more.mkdirs();
        Mp3Files.write(more, "delta", "Delta", "Carl Dunn", "Second Album", 3);
        // media is kept so tests can scan more folders later, as addEchoByAnnBergOnSecondAlbum
        // does.
        media = MediaHost.install(app, music);
        services = new ServiceHost(app);
    }

    /** Static state outlives a test in Robolectric's class loader: back to the initial values. */
    private static void resetStatics() throws Exception {
        // The queue is emptied, ids and indexes go to -1, the player is paused, and shuffle and
        // repeat are off.
        PlayerState.isPlaybackActive = false;
        PlayerState.playlist = new ArrayList<>();
        PlayerState.shuffleOrder = new ArrayList<>();
        PlayerState.songId = -1;
        PlayerState.albumId = -1;
        PlayerState.currentIndex = -1;
        PlayerState.repeatMode = 0;
        PlayerState.currentSongPath = null;
        PlayerState.isRepeatOne = false;
        PlayerState.isPaused = true;
        PlayerState.isShuffleEnabled = false;
        PlayerState.isRepeatAll = false;
        PlayerState.isFavoriteMode = false;
        PlayerState.songListId = 0;
        PlayerState.songListType = 0;
        PlayerState.folderPath = null;
        PlayerState.songCompleted = false;
        PlayerState.restored = false;
        // The activity's static instance and handler are cleared so a test never reaches the
        // previous test's activity.
        MainActivity.instance = null;
        MainActivity.handler = null;
        MainActivity.isVisible = false;
        MainActivity.pendingPlaylistSongsAdded = false;
        PlaybackService.messageHandler = null;
        PlaybackService.isRunning = false;
        PlaybackService.hasPlaybackError = false;
        PlaybackService.isPreparing = false;
        PlaybackService.isPrepared = false;
        LockService.isShowing = false;
        LockService.handler = null;
        MediaLibrary.artistAlbumIds = new HashMap<>();
        // Each chained assignment sets both sortKey and sortReversed to 0. Without it, a Z–A sort
        // chosen in one test would still apply in the next.
        DetailedSortItem.sortKey = DetailedSortItem.sortReversed = 0;
        TaggedSortItem.sortKey = TaggedSortItem.sortReversed = 0;
        CountedSortItem.sortKey = CountedSortItem.sortReversed = 0;
        IndexedSortItem.sortKey = IndexedSortItem.sortReversed = 0;
        MetaSortItem.sortKey = MetaSortItem.sortReversed = 0;
        // Each name is split at its last dot into a class and a static field. For example,
        // "com.dallavan.rate.RateManager.instance" gives class com.dallavan.rate.RateManager and
        // field instance.
        for (String name : new String[]{"com.dallavan.rate.RateManager.instance",
                "com.dallavan.musicplayer.visualizer.AudioVisualizer.instance"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            // setAccessible lets the field be written even if it is not public.
            field.setAccessible(true);
            // The receiver is null because the field is static.
            field.set(null, null);
        }
    }

    /** MainActivity as Android starts it, with the services it starts running. */
    protected MainActivity startMain() {
        // setup() runs the activity through create, start, resume and visible, as a launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Settling here lets services started during launch finish their work before the test
        // looks at anything.
        settle();
        return controller.get();
    }

    /** Runs the main looper and delivers started services until nothing is left to do. */
    protected void settle() {
        services.deliver();
    }

    /** Lets the clock run (the player plays on), then settles. */
    protected void advance(long millis) {
        // idleFor moves the main looper's clock forward and runs messages that fall due within
        // that time. For example, ten calls of advance(50) cover 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected PlaybackService playback() {
        return services.service(PlaybackService.class);
    }

    protected MediaPlayer player() throws Exception {
        // A NoSuchFieldException here means the service has no field with that name.
        Field field = playback().getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(playback());
    }

    protected MainFragment mainFragment() {
        // The cast holds only while MainFragment fills content_layout. After a song list replaces
        // it, this throws, which is why ArtistsTabTest presses back before calling showTab again.
        return (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** Shows the tab at that position and returns its fragment. */
    protected Fragment showTab(int position) {
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        // Passing false switches pages without a scroll animation.
        pager.setCurrentItem(position, false);
        settle();
        // The fragment is read after settling, so it reflects the work the page switch queued.
        return mainFragment().getFragmentAt(position);
    }

    /** The list of a fragment's view, laid out so its rows exist. */
    protected static RecyclerView list(Fragment fragment) {
        // The search is depth-first, so a view with several lists yields the first one in child
        // order.
        RecyclerView list = findFirst(fragment.getView(), RecyclerView.class);
        // Measuring at exactly 1080 by 1920 px and laying out binds a view holder for every row
        // that fits in that height. The short test lists all fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children, and so is a null
        // view.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons and edit fields, contribute their text as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, which gives the layout order of the collected
        // texts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static <T extends View> T findFirst(View view, Class<T> type) {
        // The view itself is tested before its children, so a match at the root wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // No match gives null, and list() would then fail when it measures.
        return null;
    }
}
