/*
 * Builds test MP3 files. writeFrames repeats one fixed 417-byte frame, zero after its four header
 * bytes, until the frames last the asked seconds. write runs that raw file through mp3agic to add
 * an ID3v2.4 title, artist and album, and saves the result as name.mp3 in the same folder.
 */
package com.dallavan.musicplayer;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes small tagged MP3 files (MPEG-1 layer III, 128 kbit/s, 44.1 kHz, silent frames). */
public final class Mp3Files {
    /**
     * Bytes per frame at this bit rate and sample rate: 144 × 128000 / 44100 is 417.96, truncated
     * to 417.
     */
    public static final int FRAME_LENGTH = 417;
    public static final double FRAMES_PER_SECOND = 44100.0 / 1152;

    private Mp3Files() {
    }

    /** Raw frames, no tag. */
    public static void writeFrames(File file, double seconds) throws IOException {
        // Example: 4 seconds × 38.28 frames per second is 153.1, which rounds to 153 frames.
        int frames = (int) Math.round(seconds * FRAMES_PER_SECOND);
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
    }

    public static File write(File folder, String name, String title, String artist, String album,
                             double seconds) throws Exception {
        File raw = new File(folder, name + ".raw");
        writeFrames(raw, seconds);
        Mp3File mp3 = new Mp3File(raw.getPath());
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        mp3.setId3v2Tag(tag);
        File file = new File(folder, name + ".mp3");
        mp3.save(file.getPath());
        // Only the .mp3 stays in the folder, so a later media scan of that folder finds one file
        // per song.
        raw.delete();
        return file;
    }
}
