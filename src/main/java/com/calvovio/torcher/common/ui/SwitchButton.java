/*
 * Keeps a boolean in isOn and mirrors it in the text and background color through setSwitchState,
 * which every state change passes through.
 */
package com.calvovio.torcher.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * An on/off switch: a tap flips it and tells the listener; setSwitchState does not.
 */
public class SwitchButton extends TextView {

    public interface SwitchListener {
        void onSwitchChanged(boolean isOn);
    }

    private boolean isOn;
    private SwitchListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Starts OFF before any listener can be set, so creation never reports a change.
        setSwitchState(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told after the flip, so it receives the new state.
                setSwitchState(!isOn);
                if (listener != null) {
                    listener.onSwitchChanged(isOn);
                }
            }
        });
    }

    /**
     * State, text and color are set together, so they cannot disagree.
     */
    public void setSwitchState(boolean on) {
        isOn = on;
        setText(on ? "ON" : "OFF");
        setBackgroundColor(on ? 0xFF2E7D32 : 0xFFB71C1C);
    }

    public void setOnSwitchListener(SwitchListener switchListener) {
        listener = switchListener;
    }
}
