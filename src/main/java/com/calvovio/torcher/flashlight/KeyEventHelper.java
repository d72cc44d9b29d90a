/*
 * Listens for the system's volume-changed broadcast while started and turns each one into an up or
 * down callback by comparing the new stream value with the previous one.
 */
package com.calvovio.torcher.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports volume key presses between start and stop, through the volume change that each press
 * makes.
 */
public class KeyEventHelper
{
    static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    public interface KeyEventListener
    {
        void onVolumeUp();

        void onVolumeDown();
    }

    private final Context context;
    /**
     * May be replaced or cleared at any time; with null the broadcast is read and ignored.
     */
    private KeyEventListener listener;
    private boolean started = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Missing extras read as 0; equal values, such as a press at the top of the range, are
            // reported as up.
            int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
            int previous = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
            if (listener == null)
            {
                return;
            }
            if (volume < previous)
            {
                listener.onVolumeDown();
            }
            else
            {
                listener.onVolumeUp();
            }
        }
    };

    public KeyEventHelper(Context context)
    {
        this.context = context;
    }

    public void setListener(KeyEventListener listener)
    {
        this.listener = listener;
    }

    public void start()
    {
        // The started flag makes start and stop idempotent; unregistering a receiver that is not
        // registered would throw IllegalArgumentException.
        if (!started)
        {
            context.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
            started = true;
        }
    }

    public void stop()
    {
        if (started)
        {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }
}
