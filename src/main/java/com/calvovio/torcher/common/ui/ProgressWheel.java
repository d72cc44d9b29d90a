/*
 * Draws a quarter-circle arc inset from the view's edges and, while spinning, rotates it by
 * redrawing itself on a timer; start and stop only flip a flag and request a draw.
 */
package com.calvovio.torcher.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel whose arc turns while it is spinning.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle = 0;
    private boolean spinning = false;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void spin() {
        startSpinning();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        // Each draw while spinning advances the start angle 12 degrees, wrapping at 360, and
        // schedules the next draw 16 ms later; after stopSpinning the chain ends at the next draw.
        canvas.drawArc(bounds, angle, 90, false, paint);
        if (spinning) {
            angle = (angle + 12) % 360;
            postInvalidateDelayed(16);
        }
    }
}
