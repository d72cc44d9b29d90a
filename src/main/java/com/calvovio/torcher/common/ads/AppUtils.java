/*
 * Static helpers for the ads and rating code: foreground and install checks through system
 * services, a fixed list of apps to promote, and a screen-size test that AppRater uses to skip
 * large screens.
 */
package com.calvovio.torcher.common.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.calvovio.torcher.flashlight.PromoApp;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    public static boolean isAppInForeground(Context context) {
        // Finds a running process whose name equals the package name and whose importance is
        // foreground; a null process list or no match gives false, and a process whose name adds a
        // suffix to the package name never matches.
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only whether the lookup succeeds matters, since the returned info is discarded;
            // NameNotFoundException is the one outcome mapped to false, and other exceptions
            // propagate.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static List<PromoApp> getPromoApps() {
        // Builds a new list on every call, with ten entries in the order written, so callers can
        // change it without affecting later calls.
        List<PromoApp> apps = new ArrayList<PromoApp>();
        apps.add(new PromoApp("com.zenjoy.pipcollage", "PIP Collage Maker", "The most creative Pic-in-Pic Collage", "pipcollage.png"));
        apps.add(new PromoApp("com.brilano.photocollage", "Photo Collage Editor", "#1 Collage Maker in the world", "photocollage.png"));
        apps.add(new PromoApp("com.zenjoy.instasquare", "Insta Square Photo", "No Crop Layout for Instagram", "instasquare.png"));
        apps.add(new PromoApp("com.brilano.photoeditor3", "Photo Editor & Beauty Camrera", "All-in-One Editor & Camera", "photoeditor3.png"));
        apps.add(new PromoApp("com.zenjoy.pip", "PIP Editor & PIP Camera", "Making your photo more stunning than others", "pip.png"));
        apps.add(new PromoApp("com.brilano.filtercamera", "Selfie Camera Pro", "Selfie moments with amazing colourful filters!", "filtercamera.png"));
        apps.add(new PromoApp("com.brilano.photoeditor", "Photo Editor Pro", "Many amazing effects and filters!", "photoeditor.png"));
        apps.add(new PromoApp("net.zenjoy.applock", "AppLock", "Protect Your Privacy. Lock app, hide pictures", "applock.png"));
        apps.add(new PromoApp("com.brilano.music.player", "Music Player Pro", "The best music player and mp3 player!", "player.png"));
        apps.add(new PromoApp("com.brilano.photocollage2", "Pic Grid Collage", "All-in-One classic photo collage editor", "photocollage2.png"));
        return apps;
    }

    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits of screenLayout; the size constants rise from small to
        // extra large, so the test is true for large and extra large, and false for small, normal
        // and an undefined size.
        int layoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
