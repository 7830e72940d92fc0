/*
 * Custom view that draws a pie from an array of counts. onDraw sums them, then sweeps each slice
 * clockwise from the top in proportion to its count, cycling through eight colors. setParts swaps
 * in the array and invalidates, so the next draw uses it.
 */
package com.so.fast.dark.messenger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie chart with one slice per part, each slice's sweep proportional to its share of the total.
 */
public class FastPieView extends View {

    /**
     * Slice i gets color i mod 8, so a ninth part repeats the first color.
     */
    private static final int[] COLORS = new int[]{
            0xFF2196F3, 0xFFFF9800, 0xFF4CAF50, 0xFFE91E63, 0xFF9C27B0, 0xFF00BCD4, 0xFFFFEB3B, Color.GRAY
    };

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    /**
     * Starts empty so that nothing is drawn before setParts. The array is kept by reference, so
     * later changes to it show only after another invalidate.
     */
    private long[] parts = new long[0];

    public FastPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParts(long[] parts) {
        this.parts = parts;
        invalidate();
    }

    /**
     * Draws nothing while the total is 0.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        long total = 0;
        for (long part : parts) {
            total += part;
        }
        if (total == 0) {
            return;
        }

        // Fills the padded area without squaring it, so a non-square view draws an ellipse.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Canvas angles start at 3 o'clock and run clockwise, so -90 puts the first slice at 12
        // o'clock.
        float startAngle = -90;
        for (int i = 0; i < parts.length; i++) {
            // Uses float math: parts 1, 1 and 2 give total 4 and sweeps of 90, 90 and 180 degrees.
            float sweepAngle = 360f * parts[i] / total;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
            startAngle += sweepAngle;
        }
    }
}
