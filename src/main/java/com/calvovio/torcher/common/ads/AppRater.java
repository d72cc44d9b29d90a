package com.calvovio.torcher.common.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvovio.torcher.flashlight.MainActivity;

public class AppRater {
    public static void maybeShowRate(Context mContext) {
        // shouldShowRate runs first and counts a launch even when a later condition fails.
        if (shouldShowRate(mContext) && MainActivity.sessionStarted
                && !AdManager.adOpened && !AppUtils.isLargeScreen(mContext)) {
            RateDialog.show(mContext);
        }
    }

    /**
     * Each call writes count + 1 and returns true from the second call on: stored 1 becomes 2, and
     * 2 >= 2. After dont_show_again is set, the counter stays unchanged and the result is false.
     */
    private static boolean shouldShowRate(Context mContext) {
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);

        long launch_count = prefs.getLong("running_count", 0);
        boolean showRate = false;

        // Increment launch counter unless the user opted out
        if (!prefs.getBoolean("dont_show_again", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("running_count", launch_count + 1);
            editor.commit();
            if (launch_count + 1 >= 2) {
                showRate = true;
            }
        }
        return showRate;
    }

}
