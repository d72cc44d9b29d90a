/*
 * Static helpers shared by the Robolectric tests; time moves only through idle, which advances the
 * main looper's clock and runs what falls due.
 */
package com.calvovio.torcher.flashlight;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would in the tests: starts MainActivity, gives it a camera, lets time
 * pass.
 */
class AppDriver
{
    static ActivityController<MainActivity> start()
    {
        // setup creates, starts and resumes the activity and makes it visible; the focus event and
        // idle(0) then run the work that depends on them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        idle(0);
        return controller;
    }

    /** Grants CAMERA; with flash, the device has a torch too. */
    static void grantCamera(boolean flash)
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The tests call this before start, so the activity sees the grant and the feature from
        // its first launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
    }

    static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean visible(MainActivity activity, int id)
    {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String flashMode()
    {
        // Valid only after openCamera succeeded; camera is null otherwise.
        return FlashLightApplication.app.camera.getParameters().getFlashMode();
    }
}
