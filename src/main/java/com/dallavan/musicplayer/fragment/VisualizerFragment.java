/*
 * Hosts a full-screen VisualizerView and attaches it to the AudioVisualizer singleton once the
 * layout is inflated. After that, the singleton drives what the view draws.
 */
package com.dallavan.musicplayer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.musicplayer.visualizer.AudioVisualizer;
import com.dallavan.musicplayer.visualizer.VisualizerView;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

public class VisualizerFragment extends Fragment {
    private VisualizerView visualizerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visuslizer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        visualizerView = view.findViewById(R.id.visualizer_full_view);
        bindVisualizer();
    }

    /**
     * Public so it can be called again to reattach. Before onViewCreated the field is null, and
     * that null is still passed to the singleton, but update runs only on a real view.
     */
    public void bindVisualizer() {
        AudioVisualizer.getInstance().setVisualizerView(visualizerView);
        if (visualizerView != null) {
            visualizerView.update();
        }
    }
}
