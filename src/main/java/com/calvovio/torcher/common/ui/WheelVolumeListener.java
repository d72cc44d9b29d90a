/*
 * Callback contract between HorizontalWheel and whoever reacts to its drags.
 */
package com.calvovio.torcher.common.ui;

public interface WheelVolumeListener {
    /**
     * Called on each change that the user makes, with the new percent from 0 to 1.
     */
    void onVolumeChanged(float percent);
}
