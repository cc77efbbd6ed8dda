/*
 * Animates the bars with a Runnable that reposts itself on the view's queue. setPlaying starts or
 * stops it, each run picks new random heights and invalidates, and onDraw turns the heights into
 * rectangles.
 */
package com.dallavan.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Three vertical bars that change height every 150 ms while playing and stand still otherwise.
 */
public class WaveBar extends View {
    private static final long FRAME_DELAY = 150;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Fractions of the view height; these starting values show until the first frame runs.
     */
    private final float[] heights = {0.5f, 0.9f, 0.7f};
    private boolean playing;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < heights.length; i++) {
                // Each new height is from 0.2 up to, but not including, 1.0, so a bar never
                // vanishes.
                heights[i] = 0.2f + random.nextFloat() * 0.8f;
            }
            invalidate();
            if (playing) {
                // Stops reposting once playing is false.
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public WaveBar(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public WaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Removing any pending frame first keeps a second setPlaying(true) from starting a second
        // loop at double the rate.
        removeCallbacks(frame);
        if (playing) {
            post(frame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars and gaps share the width equally, and each bar grows up from the bottom edge.
        float barWidth = getWidth() / (heights.length * 2f - 1);
        for (int i = 0; i < heights.length; i++) {
            // With width 100 the bar width is 100 / 5 = 20, so the bars start at 0, 40 and 80.
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - heights[i]), left + barWidth, getHeight(), paint);
        }
    }
}
