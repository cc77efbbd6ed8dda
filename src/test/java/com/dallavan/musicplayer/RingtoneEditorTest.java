/*
 * Tests the ringtone editor: the length and default fields it shows for a song, the file it cuts
 * between a start and an end in seconds, and the inputs it refuses. open() starts
 * RingdroidEditActivity with an edit intent that carries the file path. save() fills start, end
 * and name, then clicks save. The cut file is measured by its frames and duration, and the
 * ringtone rows in MediaStore are counted.
 */
package com.dallavan.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.ringdroid.RingdroidEditActivity;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the ringtone editor cuts a shorter copy of a song. */
public class RingtoneEditorTest extends AppTestBase {
    /**
     * An MPEG-1 Layer III frame holds 1152 samples, so at 44100 Hz a frame lasts about 0.026122 s.
     */
    private static final double FRAME_SECONDS = 1152 / 44100.0;

    @Test
    public void cutsTheFramesFromStartToEndIntoARingtone() throws Exception {
        Activity editor = open(new File(music, "bravo.mp3"));
        assertEquals("bravo.mp3", text(editor, R.id.ringdroid_file_name));
        // The expected length is the number of frames written for bravo.mp3 (6 ×
        // FRAMES_PER_SECOND, rounded) times the frame time, formatted to two decimals in the US
        // locale.
        String length = String.format(Locale.US, "%.2f", Math.round(6 * Mp3Files.FRAMES_PER_SECOND) * FRAME_SECONDS);
        assertEquals("Length: " + length + " s", text(editor, R.id.ringdroid_length));
        // The defaults are start 0.00, end equal to the whole length, and the file's base name
        // followed by " ringtone".
        assertEquals(Arrays.asList("0.00", length, "bravo ringtone"),
                Arrays.asList(text(editor, R.id.ringdroid_start), text(editor, R.id.ringdroid_end), text(editor, R.id.ringdroid_name)));

        save(editor, "2", "5", "cut");

        File cut = new File(music, "cut.mp3");
        // Within half a frame: one frame more or less fails.
        assertEquals(3000, new Mp3File(cut).getLengthInMilliseconds(), FRAME_SECONDS * 500);
        assertEquals("Ringtone saved: cut.mp3", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        // Exactly one MediaStore row is marked as a ringtone. It points at the cut file and stores
        // a duration of about 3000 ms.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_RINGTONE + "=1", null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(cut.getPath(), cursor.getString(0));
            assertEquals(3000, cursor.getLong(1), FRAME_SECONDS * 500);
        }
    }

    @Test
    public void endDefaultsToAtMost30sAndBadInputWritesNothing() throws Exception {
        File untagged = new File(music, "long.mp3");
        Mp3Files.writeFrames(untagged, 40);
        // For this file the default end stops at 30.00 rather than at the end of the song.
        assertEquals("30.00", text(open(untagged), R.id.ringdroid_end));

        Activity editor = open(new File(music, "bravo.mp3"));
        save(editor, "3", "3", "cut");
        assertEquals("The end must be after the start and within the song", ShadowToast.getTextOfLatestToast());
        save(editor, "4", "2", "cut");
        assertEquals("The end must be after the start and within the song", ShadowToast.getTextOfLatestToast());
        save(editor, "7", "9", "cut");
        // An end equal to the start, an end before the start, and a range past the end of
        // bravo.mp3 all get the same toast.
        assertEquals("The end must be after the start and within the song", ShadowToast.getTextOfLatestToast());
        long alphaLength = new File(music, "alpha.mp3").length();
        save(editor, "1", "2", "alpha");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        // A name that is already taken is refused, and alpha.mp3 keeps its size. The editor stays
        // open after every refused save.
        assertEquals(alphaLength, new File(music, "alpha.mp3").length());
        assertFalse(editor.isFinishing());

        File notes = new File(music, "notes.mp3");
        try (FileWriter out = new FileWriter(notes)) {
            out.write("not a song, only some text to be read as one");
        }
        save(open(notes), "0", "1", "cut");
        // A text file named .mp3 is refused when saving.
        assertEquals("This file is not an MP3 file", ShadowToast.getTextOfLatestToast());

        assertFalse(new File(music, "cut.mp3").exists());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media.IS_RINGTONE + "=1", null, null)) {
            // No failed save wrote cut.mp3 or added a ringtone row.
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void leavesTheInfoFrameOutOfTheLengthAndTheCut() throws Exception {
        // A LAME-style song: an "Info" frame (after 17 bytes of mono side information) that gives
        // the frame count, then the audio frames.
        File audio = new File(music, "audio.raw");
        Mp3Files.writeFrames(audio, 6);
        byte[] frames = Files.readAllBytes(audio.toPath());
        ByteBuffer info = ByteBuffer.wrap(Arrays.copyOf(frames, Mp3Files.FRAME_LENGTH));
        // The Info tag starts 21 bytes into the frame: the 4-byte frame header plus the 17 bytes
        // of side information.
        info.position(21);
        // The flags value 1 says a frame count follows. The count is written big-endian (the
        // ByteBuffer default) as the number of audio frames.
        info.put("Info".getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt(frames.length / Mp3Files.FRAME_LENGTH);
        File song = new File(music, "lame.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(info.array());
            out.write(frames);
        }

        Activity editor = open(song);
        // The length counts only the audio frames and leaves out the Info frame.
        String length = String.format(Locale.US, "%.2f", frames.length / Mp3Files.FRAME_LENGTH * FRAME_SECONDS);
        assertEquals("Length: " + length + " s", text(editor, R.id.ringdroid_length));
        save(editor, "0", "3", "cut");

        byte[] cut = Files.readAllBytes(new File(music, "cut.mp3").toPath());
        // The cut starts at the first audio frame and has no Info frame, so it equals the start of
        // the audio bytes.
        assertArrayEquals(Arrays.copyOf(frames, cut.length), cut);
        // The cut's frame count times the frame time must be within half a frame of 3000 ms.
        assertEquals(3000, cut.length / Mp3Files.FRAME_LENGTH * FRAME_SECONDS * 1000, FRAME_SECONDS * 500);
    }

    /** The editor as the song menu's "cut" starts it. */
    private static Activity open(File song) {
        Intent intent = new Intent(Intent.ACTION_EDIT).putExtra("file_name", song.getPath());
        // setup() takes the activity through create, start and resume, so its fields are filled
        // before the test reads them.
        return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
    }

    private static void save(Activity editor, String start, String end, String name) {
        ((EditText) editor.findViewById(R.id.ringdroid_start)).setText(start);
        ((EditText) editor.findViewById(R.id.ringdroid_end)).setText(end);
        ((EditText) editor.findViewById(R.id.ringdroid_name)).setText(name);
        // Nothing waits after the click, so a test reads the toast and the files right after save
        // returns.
        editor.findViewById(R.id.ringdroid_save).performClick();
    }

    private static String text(Activity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }
}
