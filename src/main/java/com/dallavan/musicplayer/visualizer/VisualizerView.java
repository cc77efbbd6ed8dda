/*
 * Draws a waveform: update(byte[]) stores the samples and asks for a redraw, update() only
 * redraws, and onDraw joins each pair of neighbouring samples with a line segment spread over the
 * full width.
 */
package com.dallavan.musicplayer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last captured waveform as a line across the view.
 */
public class VisualizerView extends View {
    private byte[] bytes;
    /**
     * Reused line buffer of four floats (x0, y0, x1, y1) per segment; it is grown only when a
     * longer capture arrives.
     */
    private float[] points;
    private Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    /**
     * Redraws the last captured data.
     */
    public void update() {
        invalidate();
    }

    public void update(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two samples give no segment.
        if (bytes == null || bytes.length < 2) {
            return;
        }

        if (points == null || points.length < bytes.length * 4) {
            points = new float[bytes.length * 4];
        }

        // Waveform samples are unsigned 8-bit, centred on 128
        float halfHeight = getHeight() / 2f;
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = getWidth() * i / (float) (bytes.length - 1);
            // Adding 128 in byte arithmetic recentres the sample: raw 128 gives 0 and the middle
            // line, raw 255 gives 127, just above the bottom edge, and raw 0 gives -128, the top
            // edge.
            points[i * 4 + 1] = halfHeight + ((byte) (bytes[i] + 128)) * halfHeight / 128;
            points[i * 4 + 2] = getWidth() * (i + 1) / (float) (bytes.length - 1);
            points[i * 4 + 3] = halfHeight + ((byte) (bytes[i + 1] + 128)) * halfHeight / 128;
        }
        // Only bytes.length - 1 segments are drawn, so a larger buffer left from a longer capture
        // adds no stale lines.
        canvas.drawLines(points, 0, (bytes.length - 1) * 4, paint);
    }
}
