/*
 * Turns horizontal drags into a whole-step position from 0 to max and paints a bar filled in
 * proportion to it. Touch moves change the position, notify the listener and redraw, while setMax
 * and setVolumePercent change it without notifying.
 */
package com.calvovio.torcher.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel dragged sideways in max steps across its width; it draws its filled part up to where it
 * stands.
 */
public class HorizontalWheel extends View {

    private final Paint paint = new Paint();
    private int max = 100;
    private int position = 100;
    private float lastX;
    private WheelVolumeListener listener;

    public HorizontalWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int steps) {
        max = steps;
        position = Math.min(position, max);
        invalidate();
    }

    public void setVolumePercent(float percent) {
        position = Math.round(percent * max);
        invalidate();
    }

    public float getVolumePercent() {
        return position / (float) max;
    }

    public void setOnWheelVolumeChangeListener(WheelVolumeListener wheelVolumeListener) {
        listener = wheelVolumeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each step spans width/max pixels but at least one, e.g. 500 px over 100 steps gives
            // 5 px; steps truncates toward zero, so a 12 px move is 2 steps.
            float stepWidth = Math.max(1f, getWidth() / (float) max);
            int steps = (int) ((event.getX() - lastX) / stepWidth);
            // Clamped to 0..max, so dragging past an edge leaves the wheel at that end.
            int newPosition = Math.max(0, Math.min(max, position + steps));
            // lastX moves only by the whole steps taken, so the 2 px left over from a 12 px move
            // carry into the next move instead of being lost.
            lastX += steps * stepWidth;
            if (newPosition != position) {
                position = newPosition;
                invalidate();
                if (listener != null) {
                    listener.onVolumeChanged(getVolumePercent());
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF546E7A);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFFFFC107);
        canvas.drawRect(0, 0, getWidth() * getVolumePercent(), getHeight(), paint);
    }
}
