/*
 * Creates the shared sounds and a partial wake lock at process start and exposes them, with the
 * camera, through the static app field. Camera access goes through synchronized methods that open,
 * switch the flash mode of and release one Camera instance. Between startMonitor and stopMonitor a
 * main-thread Runnable reschedules itself every MONITOR_TICK_MS and reads the stored light state
 * and the wheel and pager of MainActivity.instance to hold the light steady, restore it or toggle
 * it.
 */
package com.calvovio.torcher.flashlight;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.crash.report.CrashReporter;

/**
 * Holds what the flashlight shares across screens: the sounds, the wake lock, the camera and the
 * strobe monitor that drives the light from the level.
 */
public class FlashLightApplication extends Application
{
    /**
     * Milliseconds between two ticks of the monitor.
     */
    static final int MONITOR_TICK_MS = 40;

    public static FlashLightApplication app;

    public MediaPlayer onSound;
    public MediaPlayer offSound;
    public MediaPlayer tickSound;
    public MediaPlayer edgeSound;
    public PowerManager.WakeLock wakeLock;
    public Camera camera;
    public boolean cameraReady = false;
    public boolean lightRequested = false;
    /**
     * Monitor ticks since the light last changed while blinking.
     */
    public int levelValue = 0;
    /**
     * Light changes while blinking: odd means the light is off.
     */
    public int levelOffset = 0;

    private final Handler monitorHandler = new Handler(Looper.getMainLooper());
    /**
     * True once the monitor has left the light steadily on at the top of the wheel.
     */
    private boolean steady = false;

    /**
     * Keeps the stored light steadily on at the top of the wheel; below it each page blinks at its
     * own rate, page 1 slowest and page 10 fastest. Runs on the main thread until stopMonitor.
     */
    private final Runnable monitor = new Runnable()
    {
        @Override
        public void run()
        {
            // Rescheduling comes first, so every early return below still leaves the next tick
            // queued; only removeCallbacks ends the loop.
            monitorHandler.postDelayed(this, MONITOR_TICK_MS);
            MainActivity activity = MainActivity.instance;
            if (activity == null)
            {
                return;
            }
            if (!FlashSettings.getInstance(FlashLightApplication.this).isLightOn())
            {
                // The user switched the light off: it must not come back from restoreLight.
                steady = false;
                // A pending restore request is dropped once, handing control to ensureLightOn;
                // later ticks with the light off do nothing.
                if (lightRequested)
                {
                    lightRequested = false;
                    activity.ensureLightOn();
                }
                return;
            }
            if (activity.isVolumeMax())
            {
                // The stored light is on, so it is asked to come on and then left steady.
                if (!steady)
                {
                    steady = true;
                    lightRequested = true;
                    activity.restoreLight();
                }
                return;
            }
            steady = false;
            // The pager is read as at least page 1, so the toggle interval 11 - page runs from 10
            // ticks (400 ms) on page 1 down to 1 tick on page 10; page 5 toggles every 6 ticks,
            // 240 ms.
            int page = Math.max(1, activity.levelPager.getCurrentItem());
            levelValue++;
            if (levelValue >= 11 - page)
            {
                levelValue = 0;
                levelOffset++;
                // The parity flips on each toggle, so the light goes off, then on, then off;
                // neither counter is reset by startMonitor.
                if (levelOffset % 2 == 1)
                {
                    activity.lightOff();
                }
                else
                {
                    activity.lightOn();
                }
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before anything else, so code reading the static app sees this instance from the
        // start.
        app = this;
        onSound = MediaPlayer.create(this, R.raw.on);
        offSound = MediaPlayer.create(this, R.raw.off);
        tickSound = MediaPlayer.create(this, R.raw.tick);
        edgeSound = MediaPlayer.create(this, R.raw.edge);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "torcher:light");
    }

    /**
     * Opens the back camera when CAMERA is granted and the device has a flash; cameraReady tells
     * whether the torch can be used.
     */
    public synchronized void openCamera()
    {
        if (cameraReady)
        {
            return;
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            return;
        }
        try
        {
            camera = Camera.open();
            // Camera.open returns null when there is no back camera; a thrown RuntimeException is
            // logged and also leaves cameraReady false.
            cameraReady = camera != null;
        }
        catch (RuntimeException e)
        {
            CrashReporter.getInstance().logger.log(e);
        }
    }

    public synchronized void closeCamera()
    {
        if (camera != null)
        {
            camera.release();
            camera = null;
        }
        cameraReady = false;
    }

    public synchronized void markLightOn()
    {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void stopPreview()
    {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.stopPreview();
    }

    private void setFlashMode(String mode)
    {
        // Read-modify-write of the parameters; the callers hold the instance lock, so two mode
        // changes cannot interleave. camera must be open.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    public void startMonitor()
    {
        // Removing any queued run first keeps a second start from running two loops at once.
        monitorHandler.removeCallbacks(monitor);
        steady = false;
        monitorHandler.post(monitor);
    }

    public void stopMonitor()
    {
        monitorHandler.removeCallbacks(monitor);
    }
}
