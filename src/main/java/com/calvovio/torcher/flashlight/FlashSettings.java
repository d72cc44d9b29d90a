/*
 * Reads and writes three values in the private "flash_settings" preferences; every getter supplies
 * its default when the key was never written.
 */
package com.calvovio.torcher.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored flashlight state: light on (off until set), sound on (on until set) and the wheel's
 * percent from 0 to 1 (1 until set).
 */
public class FlashSettings
{
    private final SharedPreferences prefs;

    private FlashSettings(Context context)
    {
        // The application context is used, so a FlashSettings built from an activity does not hold
        // that activity.
        prefs = context.getApplicationContext().getSharedPreferences("flash_settings", Context.MODE_PRIVATE);
    }

    /**
     * The preferences file is shared, so each call may return a new view of it.
     */
    public static FlashSettings getInstance(Context context)
    {
        return new FlashSettings(context);
    }

    public boolean isLightOn()
    {
        return prefs.getBoolean("light_on", false);
    }

    public void setLightOn(boolean lightOn)
    {
        // apply updates the in-memory value at once and writes to disk in the background, so an
        // immediate read sees the new value.
        prefs.edit().putBoolean("light_on", lightOn).apply();
    }

    public boolean isSoundOn()
    {
        return prefs.getBoolean("sound_on", true);
    }

    public void setSoundOn(boolean soundOn)
    {
        prefs.edit().putBoolean("sound_on", soundOn).apply();
    }

    public float getVolumePercent()
    {
        return prefs.getFloat("volume_percent", 1F);
    }

    public void setVolumePercent(float percent)
    {
        prefs.edit().putFloat("volume_percent", percent).apply();
    }
}
