/*
 * Decides whether to open the rating dialog, counting calls in private preferences and requiring a
 * started session, no open ad and a screen that is not large.
 */
package com.calvovio.torcher.common.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvovio.torcher.flashlight.MainActivity;

public class AppRater {
    public static void maybeShowRate(Context context) {
        // shouldShowRate runs first, so the counter advances on every call even when the later
        // checks fail.
        if (shouldShowRate(context) && MainActivity.sessionStarted
                && !AdManager.adOpened && !AppUtils.isLargeScreen(context)) {
            RateDialog.show(context);
        }
    }

    private static boolean shouldShowRate(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        long launch_count = prefs.getLong("running_count", 0);
        boolean showRate = false;

        // Increment launch counter unless the user opted out
        if (!prefs.getBoolean("dont_show_again", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("running_count", launch_count + 1);
            editor.commit();
            // The first call stores 1 and gives false; from the second call on, it gives true.
            if (launch_count + 1 >= 2) {
                showRate = true;
            }
        }
        return showRate;
    }

}
