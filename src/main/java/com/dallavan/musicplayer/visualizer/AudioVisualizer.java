package com.dallavan.musicplayer.visualizer;

import android.media.AudioManager;
import android.media.audiofx.Visualizer;

/**
 * One shared android.media.audiofx.Visualizer on the player's audio session. It hands the
 * captured waveform to the attached VisualizerView. Where the platform cannot create a
 * Visualizer, it stays off and playback goes on without it.
 */
public class AudioVisualizer {
    private static AudioVisualizer instance;

    private Visualizer visualizer;
    private VisualizerView visualizerView;
    private AudioManager audioManager;
    /**
     * -1 means no session. It only changes after a Visualizer was created.
     */
    private int audioSession = -1;

    public static AudioVisualizer getInstance() {
        if (instance == null) {
            instance = new AudioVisualizer();
        }
        return instance;
    }

    /**
     * Creates the Visualizer on the given session when there is none yet.
     */
    public void init(AudioManager audioManager, int audioSession) {
        this.audioManager = audioManager;
        // An existing Visualizer is kept even when the session differs. setAudioSession does the
        // move.
        if (visualizer == null) {
            createVisualizer(audioSession);
        }
    }

    /**
     * Moves the Visualizer to another session if needed and turns the capture on.
     */
    public void setAudioSession(int audioSession) {
        // Also retries after a failed creation, because the session then stays -1.
        if (visualizer == null || audioSession != this.audioSession) {
            release();
            createVisualizer(audioSession);
        }
        if (visualizer != null) {
            visualizer.setEnabled(true);
        }
    }

    /**
     * The view may be null, which detaches the current one.
     */
    public void setVisualizerView(VisualizerView visualizerView) {
        this.visualizerView = visualizerView;
    }

    public void stop() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        // The next setAudioSession will always create a new Visualizer, even for the same session.
        audioSession = -1;
    }

    private void createVisualizer(int audioSession) {
        try {
            visualizer = new Visualizer(audioSession);
            // Index 1 of the range is the largest capture size the platform allows.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Waveform only, no FFT, at half the highest capture rate.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                    // Nothing to draw while no music is playing
                    if (visualizerView != null && audioManager != null && audioManager.isMusicActive()) {
                        // Reads the view at capture time, so detaching with null stops updates
                        // from the next capture.
                        visualizerView.update(waveform);
                    }
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            // Set only once all setup calls succeeded.
            this.audioSession = audioSession;
        } catch (RuntimeException e) {
            // No audio effect support here: leave the visualizer off
            if (visualizer != null) {
                // Construction may have succeeded before a later call threw.
                visualizer.release();
            }
            visualizer = null;
        }
    }
}
