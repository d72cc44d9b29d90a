/*
 * Checks the flashlight session in MainActivity under Robolectric. Each test drives the activity
 * through AppDriver helpers, clicks, a volume broadcast or permission results. It then reads the
 * outcome from FlashSettings, from the shared FlashLightApplication (camera, wake lock, sounds)
 * and from the visible views. Within a test, the application instance and the FlashSettings
 * singleton carry state from one step to the next, so later assertions see what earlier clicks
 * left. Static session state in MainActivity is reset only when the application is created, so the
 * restart and leave checks clear or inspect it by hand.
 */
package com.calvovio.torcher.flashlight;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static com.calvovio.torcher.flashlight.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightTest
{
    /**
     * The cast holds only while Robolectric's application is a FlashLightApplication; the tests
     * read its camera, wake lock and sound fields directly.
     */
    private final FlashLightApplication app = (FlashLightApplication) RuntimeEnvironment.getApplication();

    private FlashSettings settings()
    {
        return FlashSettings.getInstance(app);
    }

    @Test
    public void sessionStartTurnsTheWhiteScreenOnWithoutACamera()
    {
        MainActivity main = start().get();
        assertTrue(settings().isLightOn());
        // No grantCamera call comes first, so the session has no camera and the white view is the
        // light, kept on and backed by the held wake lock.
        assertFalse(app.cameraReady);
        assertTrue(visible(main, R.id.main_fl_white));
        assertTrue(main.findViewById(R.id.main_fl_white).getKeepScreenOn());
        assertTrue(app.wakeLock.isHeld());
        assertTrue(((ToggleButton) main.findViewById(R.id.main_light_switch)).isChecked());
        assertEquals("ON", ((android.widget.TextView) main.findViewById(R.id.main_switch_button)).getText());
    }

    @Test
    public void mainSwitchDrivesTheTorchAndTheStateOutlivesARestart()
    {
        // Called before start() so its camera setup is in place when the session begins.
        grantCamera(true);
        MainActivity main = start().get();
        assertTrue(app.cameraReady);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertFalse(visible(main, R.id.main_fl_white));

        // The session starts with the light on, so the first click turns it off and the second
        // turns it back on. The off sound plays because sound starts enabled.
        main.findViewById(R.id.main_switch_button).performClick();
        assertFalse(settings().isLightOn());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertTrue(app.offSound.isPlaying());

        main.findViewById(R.id.main_switch_button).performClick();
        assertTrue(settings().isLightOn());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        // A new process keeps the stored state and brings the torch back on.
        app.closeCamera();
        // Both flags outlive start() inside one test. TestFlashLightApplication clears
        // sessionStarted only when the application is created, so without these lines the second
        // start would join the old session instead of beginning a new one.
        app.lightRequested = false;
        MainActivity.sessionStarted = false;
        start();
        // Lets the work queued by the second start run before the torch is checked.
        idle(100);
        assertTrue(settings().isLightOn());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }

    @Test
    public void soundSwitchTurnsTheSoundsOffAndOn()
    {
        // Even with grantCamera(false), the last assertion shows the light here is the white view,
        // not a torch.
        grantCamera(false);
        MainActivity main = start().get();
        ToggleButton sound = (ToggleButton) main.findViewById(R.id.main_sound_switch);
        assertTrue(sound.isChecked());

        sound.performClick();
        assertFalse(settings().isSoundOn());
        assertFalse(sound.isChecked());
        // The light is on at this point, so this click turns it off, and no off sound plays
        // because sound was just switched off. The next click turns it on again with the on sound.
        main.findViewById(R.id.main_switch_button).performClick();
        assertFalse(app.offSound.isPlaying());

        sound.performClick();
        assertTrue(settings().isSoundOn());
        main.findViewById(R.id.main_switch_button).performClick();
        assertTrue(app.onSound.isPlaying());
        assertTrue(visible(main, R.id.main_fl_white));
    }

    @Test
    public void volumeKeyTurnsTheLightOffOnlyWhileTheSessionRuns()
    {
        MainActivity main = start().get();
        // A single step down while the session runs turns the stored light off and updates the
        // white view and the button text together.
        pressVolumeDown();
        assertFalse(settings().isLightOn());
        assertFalse(visible(main, R.id.main_fl_white));
        assertEquals("OFF", ((android.widget.TextView) main.findViewById(R.id.main_switch_button)).getText());

        // A press while the light is off leaves it off.
        pressVolumeDown();
        assertFalse(settings().isLightOn());
    }

    private void pressVolumeDown()
    {
        // The volume extras say the stream went from 5 to 4, one step down. idle(0) then lets
        // Robolectric deliver the broadcast on the main looper before the caller asserts.
        app.sendBroadcast(new Intent(KeyEventHelper.VOLUME_CHANGED_ACTION)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 4)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 5));
        idle(0);
    }

    @Test
    public void cameraPermissionResults()
    {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        String[] camera = {android.Manifest.permission.CAMERA};
        // The start itself already asked for the camera permission.
        assertEquals(camera[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Code 2 denied: nothing changes.
        main.onRequestPermissionsResult(2, camera, denied);
        assertTrue(settings().isLightOn());
        // Code 1 denied: the stored light goes off.
        main.onRequestPermissionsResult(1, camera, denied);
        assertFalse(settings().isLightOn());
        // The resume after the permission dialog doesn't ask again.
        Object asked = shadowOf(main).getLastRequestedPermission();
        controller.pause().resume();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());

        // Code 1 granted: the camera opens and the torch comes on.
        grantCamera(true);
        main.onRequestPermissionsResult(1, camera, granted);
        assertTrue(app.cameraReady);
        assertTrue(app.lightRequested);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        // Code 2 granted: the stored state flips.
        main.onRequestPermissionsResult(2, camera, granted);
        assertTrue(settings().isLightOn());
        main.onRequestPermissionsResult(2, camera, granted);
        assertFalse(settings().isLightOn());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    }

    @Test
    public void leavingTheAppTurnsEverythingOffButAnotherScreenDoesNot()
    {
        grantCamera(true);
        ActivityController<MainActivity> controller = start();
        // With Robolectric's default process list the app still looks in front. This stop
        // therefore counts as moving to another screen, and the camera and wake lock stay.
        controller.pause().stop();
        assertTrue(app.cameraReady);
        assertTrue(app.wakeLock.isHeld());
        controller.restart().resume();

        // An empty process list makes the next stop look like leaving the app, which releases the
        // camera and wake lock and ends the session.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        controller.pause().stop();
        assertFalse(app.cameraReady);
        assertNull(app.camera);
        assertFalse(app.wakeLock.isHeld());
        assertFalse(MainActivity.sessionStarted);
        View white = controller.get().findViewById(R.id.main_fl_white);
        assertFalse(white.getKeepScreenOn());

        // The key helper and the monitor have stopped.
        pressVolumeDown();
        // The long idle gives any still-running monitor time to react; the stored light staying on
        // and the camera staying null show that neither did.
        idle(2000);
        assertTrue(settings().isLightOn());
        assertNull(app.camera);
    }
}
