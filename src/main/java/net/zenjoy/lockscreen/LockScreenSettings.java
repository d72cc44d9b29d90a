/*
 * Reads and writes two booleans in the private "lock_screen" preferences, with apply, so writes
 * return at once.
 */
package net.zenjoy.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored lock-screen choices: enabled (off until set) and whether to show the popup that
 * offers it (on until set).
 */
public class LockScreenSettings
{
    private final SharedPreferences prefs;

    private LockScreenSettings(Context context)
    {
        prefs = context.getApplicationContext().getSharedPreferences("lock_screen", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper over the same preferences file, taken from the application
     * context, so instances can be created freely.
     */
    public static LockScreenSettings getInstance(Context context)
    {
        return new LockScreenSettings(context);
    }

    public boolean isLockScreenEnabled()
    {
        // LockService checks this when started and on every screen-off.
        return prefs.getBoolean("enabled", false);
    }

    public void setLockScreenEnabled(boolean enabled)
    {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }

    public boolean shouldShowPopup()
    {
        return prefs.getBoolean("show_popup", true);
    }

    public void setShowPopup(boolean showPopup)
    {
        prefs.edit().putBoolean("show_popup", showPopup).apply();
    }
}
