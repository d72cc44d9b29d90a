/*
 * Robolectric tests of the brightness level: drags on HorizontalWheel are stored in FlashSettings
 * and mapped to a pager page, and the monitor in FlashLightApplication blinks the white screen
 * faster on higher pages and holds it steady at the top.
 */
package com.calvovio.torcher.flashlight;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvovio.torcher.common.ui.HorizontalWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calvovio.torcher.flashlight.AppDriver.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LevelTest
{
    private final FlashLightApplication app = (FlashLightApplication) RuntimeEnvironment.getApplication();

    private static void drag(View wheel, float fromX, float toX)
    {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp; the wheel compares only x, so the single MOVE
        // carries the whole drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** Sets the wheel as a drag would and lets updateControls move the pager. */
    private static void setLevel(MainActivity main, float percent)
    {
        ((HorizontalWheel) main.findViewById(R.id.main_hw_wheel)).setVolumePercent(percent);
        FlashSettings.getInstance(main).setVolumePercent(percent);
        // The focus change makes MainActivity refresh its controls from the stored percent;
        // idle(0) runs what that posts.
        main.onWindowFocusChanged(true);
        idle(0);
    }

    @Test
    public void draggingTheWheelStoresThePercentAndMovesThePager()
    {
        MainActivity main = start().get();
        HorizontalWheel wheel = (HorizontalWheel) main.findViewById(R.id.main_hw_wheel);
        assertEquals(0, main.levelPager.getCurrentItem());

        // The first page change of the process is silent.
        drag(wheel, wheel.getWidth(), 0);
        assertEquals(0F, FlashSettings.getInstance(main).getVolumePercent(), 0F);
        assertEquals(10, main.levelPager.getCurrentItem());
        assertFalse(app.edgeSound.isPlaying());

        drag(wheel, 0, wheel.getWidth() / 2f);
        float percent = FlashSettings.getInstance(main).getVolumePercent();
        assertEquals(wheel.getVolumePercent(), percent, 0F);
        // The page is round((1 - percent) * 10): percent 0.5 gives page 5.
        assertEquals(Math.round((1 - percent) * 10), main.levelPager.getCurrentItem());
        assertTrue(app.tickSound.isPlaying());

        drag(wheel, 0, wheel.getWidth());
        assertEquals(1F, FlashSettings.getInstance(main).getVolumePercent(), 0F);
        assertEquals(0, main.levelPager.getCurrentItem());
        assertTrue(app.edgeSound.isPlaying());
    }

    @Test
    public void pagesZeroAndTenAreOnlyForTheExactEnds()
    {
        MainActivity main = start().get();
        // Under plain rounding 0.97 would give page 0 and 0.03 page 10.
        setLevel(main, 0.97F);
        assertEquals(1, main.levelPager.getCurrentItem());
        setLevel(main, 0.03F);
        assertEquals(9, main.levelPager.getCurrentItem());
    }

    /** Counts how often the white screen changes over two seconds. */
    private static int blinks(MainActivity main)
    {
        int changes = 0;
        boolean shown = visible(main, R.id.main_fl_white);
        // 50 ticks of MONITOR_TICK_MS make the two seconds.
        for (int tick = 0; tick < 50; tick++)
        {
            idle(FlashLightApplication.MONITOR_TICK_MS);
            if (visible(main, R.id.main_fl_white) != shown)
            {
                shown = !shown;
                changes++;
            }
        }
        return changes;
    }

    @Test
    public void theMonitorBlinksBelowTheTopAndHoldsTheLightSteadyAtIt()
    {
        // CAMERA is granted without a flash, so openCamera opens no camera.
        grantCamera(false);
        MainActivity main = start().get();
        // With the default percent of 1 the light is steady from the start, so nothing toggles.
        assertEquals(0, blinks(main));

        // 0.7 maps to page 3, toggling every 8 ticks, and 0.2 to page 8, every 3 ticks: about 6
        // against 16 changes in two seconds.
        setLevel(main, 0.7F);
        int slow = blinks(main);
        setLevel(main, 0.2F);
        int fast = blinks(main);
        assertTrue(slow > 0);
        assertTrue(fast > slow);

        setLevel(main, 1F);
        // One tick lets the monitor reach the steady branch and restore the light.
        idle(FlashLightApplication.MONITOR_TICK_MS);
        assertTrue(visible(main, R.id.main_fl_white));
        assertEquals(0, blinks(main));

        // With the light switched off, no level brings it back.
        setLevel(main, 0.5F);
        // From here the switch is off, so every tick takes the monitor's light-off return,
        // whatever the level.
        main.findViewById(R.id.main_switch_button).performClick();
        assertEquals(0, blinks(main));
        assertFalse(visible(main, R.id.main_fl_white));
        setLevel(main, 1F);
        assertEquals(0, blinks(main));
        assertFalse(visible(main, R.id.main_fl_white));

        // Switched on again below the top, it blinks until the monitor stops.
        setLevel(main, 0.5F);
        main.findViewById(R.id.main_switch_button).performClick();
        assertTrue(blinks(main) > 0);
        // After stopMonitor no tick is queued, so the screen stays as it was.
        app.stopMonitor();
        assertEquals(0, blinks(main));
    }
}
