package com.dallavan.ringdroid;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.musicplayer.media.ToastUtils;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's ringtone cutter. Started with ACTION_EDIT and the song path in the "file_name" extra;
 * Save copies the MP3 frames that start between the start and end times into a new file beside
 * the song, registers it in the media provider as a ringtone and finishes with RESULT_OK.
 */
public class RingdroidEditActivity extends Activity {
    /**
     * Layer III bitrates in kbit/s by bitrate index, for MPEG 1 and for MPEG 2 / 2.5.
     */
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /**
     * Index 0 is free format and never used, because readHeader rejects it.
     */
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Sample rates by the header's version bits (0 MPEG 2.5, 1 reserved, 2 MPEG 2, 3 MPEG 1).
     */
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, {0, 0, 0},
            {22050, 24000, 16000}, {44100, 48000, 32000}};
    /**
     * Ends default to this many seconds, or to the song's length when it is shorter.
     */
    private static final double MAX_DEFAULT_SECONDS = 30;

    private File songFile;
    /**
     * The whole song is held in memory. Saving copies byte ranges from here.
     */
    private byte[] data;
    /**
     * The song's frames in file order, each {offset, length, samples, sample rate}.
     */
    private List<int[]> frames = new ArrayList<>();
    private double lengthSeconds;

    private EditText startEdit;
    private EditText endEdit;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);

        // The extra must be set, because a null path makes the File constructor throw.
        songFile = new File(getIntent().getStringExtra("file_name"));
        readFrames();

        String baseName = songFile.getName();
        int dot = baseName.lastIndexOf('.');
        // dot > 0 keeps a name like ".mp3" whole. "song.mp3" becomes "song".
        if (dot > 0) {
            baseName = baseName.substring(0, dot);
        }

        ((TextView) findViewById(R.id.ringdroid_file_name)).setText(songFile.getName());
        ((TextView) findViewById(R.id.ringdroid_length)).setText(
                getString(R.string.ringdroid_length, formatSeconds(lengthSeconds)));
        startEdit = findViewById(R.id.ringdroid_start);
        endEdit = findViewById(R.id.ringdroid_end);
        nameEdit = findViewById(R.id.ringdroid_name);
        startEdit.setText(formatSeconds(0));
        // A 12.5 s song gets an end of 12.50, and longer songs get 30.00.
        endEdit.setText(formatSeconds(Math.min(lengthSeconds, MAX_DEFAULT_SECONDS)));
        nameEdit.setText(getString(R.string.ringdroid_default_name, baseName));

        findViewById(R.id.ringdroid_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static String formatSeconds(double seconds) {
        // Locale.US always writes a dot as the decimal separator, which Double.parseDouble reads
        // back.
        return String.format(Locale.US, "%.2f", seconds);
    }

    /**
     * Reads the whole song and lists its frames. A file that cannot be read, or has no Layer III
     * frames, leaves the list empty.
     */
    private void readFrames() {
        try {
            // The length is cast to int, so the whole file must fit in one array.
            data = new byte[(int) songFile.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(songFile));
            in.readFully(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file counts as having no frames, and save reports it as not an MP3.
            data = new byte[0];
        }

        int pos = 0;
        // An ID3v2 tag: "ID3", version, flags, then its size in four 7-bit bytes, not counting
        // the 10-byte header or the 10-byte footer that flag 0x10 adds.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Size bytes 00 00 02 01 give 2 * 128 + 1 = 257, so frames are searched from offset
            // 267. A size past the end of the file finds no frames.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14
                    | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            if ((data[5] & 0x10) != 0) {
                pos += 10;
            }
        }

        // -1 until the first frame is accepted. It also marks which frame is first for the Info
        // check.
        int expected = -1;
        while (pos + 4 <= data.length) {
            int[] frame = readHeader(pos);
            // A frame right after the previous one is taken as is; after skipped bytes the next
            // header (or the end of the file) must follow too, so stray sync bits in other data
            // are not taken for frames.
            if (frame != null && (pos == expected || pos + frame[1] == data.length
                    || readHeader(pos + frame[1]) != null)) {
                // A first frame that is a Xing/Info header holds no audio: neither timed nor copied.
                if (expected != -1 || !isInfoFrame(pos)) {
                    frames.add(frame);
                    // An MPEG 1 frame at 44100 Hz adds 1152 / 44100, about 0.0261 s.
                    lengthSeconds += (double) frame[2] / frame[3];
                }
                pos += frame[1];
                // The next header is expected exactly here.
                expected = pos;
            } else {
                // Resynchronises one byte at a time.
                pos++;
            }
        }
    }

    /**
     * Returns {offset, length, samples, sample rate} for an MPEG 1/2/2.5 Layer III frame header
     * at pos whose frame fits in the file, or null.
     */
    private int[] readHeader(int pos) {
        // readHeader(pos + frame[1]) may look past the end of the file.
        if (pos + 4 > data.length) {
            return null;
        }
        int b1 = data[pos + 1] & 0xff;
        int b2 = data[pos + 2] & 0xff;
        // 11 sync bits
        if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0) {
            return null;
        }
        // Bits in byte 1 are version (2 bits), layer (2) and a protection bit. Byte 2 holds
        // bitrate (4), rate (2), padding (1) and a private bit.
        int version = (b1 >> 3) & 3;
        int layer = (b1 >> 1) & 3;
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        // Layer bits 01 are Layer III; free-format (0) and bad (15) bitrates are not read.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int sampleRate = SAMPLE_RATES[version][rateIndex];
        int samples = version == 3 ? 1152 : 576;
        // Bytes per frame: samples / 8 * bitrate / sample rate, plus one padding byte when set.
        int length = samples / 8 * bitrate / sampleRate + ((b2 >> 1) & 1);
        // A truncated last frame is not listed.
        if (pos + length > data.length) {
            return null;
        }
        return new int[]{pos, length, samples, sampleRate};
    }

    /**
     * Whether the frame at pos is a Xing/Info header: "Xing" or "Info" right after its side
     * information (32 bytes for MPEG 1, 17 for MPEG 2 / 2.5; 17 and 9 for mono).
     */
    private boolean isInfoFrame(int pos) {
        boolean mpeg1 = ((data[pos + 1] >> 3) & 3) == 3;
        // Channel mode bits 11 mean single channel. The offset and the tag read stay inside the
        // frame readHeader accepted.
        boolean mono = ((data[pos + 3] >> 6) & 3) == 3;
        int tag = pos + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        if (tag + 4 > data.length) {
            return false;
        }
        String name = new String(data, tag, 4, StandardCharsets.US_ASCII);
        return name.equals("Xing") || name.equals("Info");
    }

    private void save() {
        // Empty when the file could not be read or holds no Layer III frames.
        if (frames.isEmpty()) {
            ToastUtils.showToastRes(this, R.string.ringdroid_msg_not_mp3, Toast.LENGTH_SHORT);
            return;
        }
        double start;
        double end;
        try {
            start = Double.parseDouble(startEdit.getText().toString().trim());
            end = Double.parseDouble(endEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtils.showToastRes(this, R.string.ringdroid_msg_bad_times, Toast.LENGTH_SHORT);
            return;
        }

        // A frame is copied when it starts at or after start and before end.
        List<int[]> cut = new ArrayList<>();
        double time = 0;
        double seconds = 0;
        int size = 0;
        for (int[] frame : frames) {
            double frameSeconds = (double) frame[2] / frame[3];
            // Only a frame's start time counts. With start 1.0 and end 2.0 at 44100 Hz, MPEG 1,
            // frames 39 to 76 are copied: 38 frames, about 0.99 s.
            if (time >= start && time < end) {
                cut.add(frame);
                seconds += frameSeconds;
                size += frame[1];
            }
            time += frameSeconds;
        }
        // Covers an end not after the start and a start past the end of the song.
        if (end <= start || cut.isEmpty()) {
            ToastUtils.showToastRes(this, R.string.ringdroid_msg_bad_times, Toast.LENGTH_SHORT);
            return;
        }

        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtils.showToastRes(this, R.string.ringdroid_msg_no_name, Toast.LENGTH_SHORT);
            return;
        }
        File outFile = new File(songFile.getParentFile(), name + ".mp3");
        // Never overwrites, so the song itself or an earlier cut is kept.
        if (outFile.exists()) {
            ToastUtils.showToastRes(this, R.string.ringdroid_msg_file_exists, Toast.LENGTH_SHORT);
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(outFile);
            for (int[] frame : cut) {
                out.write(data, frame[0], frame[1]);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial file so a retry under the same name is not blocked.
            outFile.delete();
            ToastUtils.showToastRes(this, R.string.ringdroid_msg_save_failed, Toast.LENGTH_SHORT);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // Equal to the bytes written, because every selected frame is copied in full.
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.Audio.Media.DURATION, (long) (seconds * 1000));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        // Registered as a ringtone with the duration of the copied frames, not of the times typed.
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        ToastUtils.showToast(this, getString(R.string.ringdroid_msg_saved, outFile.getName()), Toast.LENGTH_SHORT);
        // Callers started with ACTION_EDIT see RESULT_OK only after a file was written and
        // registered.
        setResult(RESULT_OK);
        finish();
    }
}
