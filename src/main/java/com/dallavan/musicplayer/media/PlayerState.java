/*
 * Holds process-wide playback state in mutable static fields, which other classes read and write
 * directly without synchronization. shuffleOrder holds playlist indexes and is derived from the
 * playlist size and currentIndex when rebuildShuffleOrder runs.
 */
package com.dallavan.musicplayer.media;

import com.dallavan.musicplayer.model.DetailedSortItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerState {
    public static boolean isPlaybackActive = false;
    public static List<DetailedSortItem> playlist= new ArrayList<>();
    public static List<Integer> shuffleOrder= new ArrayList<>();
    public static long songId= -1;
    public static long albumId= -1;
    /**
     * -1 means no song is selected.
     */
    public static int currentIndex= -1;
    public static int repeatMode = 0;
    public static String currentSongPath= null;
    public static boolean isRepeatOne= false;
    public static boolean isPaused= true;

    public static boolean isShuffleEnabled = false;
    public static boolean isRepeatAll = false;
    public static boolean isFavoriteMode = false;
    public static long songListId = 0;
    public static int songListType = 0;
    public static String folderPath = null;
    public static boolean songCompleted = false;
    public static boolean restored = false;

    /**
     * With shuffle on, fills shuffleOrder with a random order of 0 to size-1 and then drops
     * currentIndex, so every other song appears exactly once. For example, 4 songs with current 2
     * could give [3, 0, 1]. The Integer cast makes remove() delete that value rather than the
     * element at that position.
     */
    public static void rebuildShuffleOrder() {
        if (PlayerState.isShuffleEnabled) {
            shuffleOrder.clear();
            for (int i = 0; i < playlist.size(); i++) {
                shuffleOrder.add(i);
            }
            Collections.shuffle(shuffleOrder);
            if (currentIndex != -1){
                shuffleOrder.remove((Integer) currentIndex); // the current song is left out of the shuffle order
            }
        } else {
            shuffleOrder.clear();
        }
    }
}
