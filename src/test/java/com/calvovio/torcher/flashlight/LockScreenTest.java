/*
 * Checks the lock screen offer on MainActivity and its wiring to net.zenjoy.lockscreen: the pop-up
 * and banner, the enable button's animations, the switch in SettingActivity and LockService's
 * answer to screen-off broadcasts. All tests read and write the one LockScreenSettings instance.
 * Tests that need the feature on set it before starting the activity or service, so they see it
 * from their first step. Service starts, service stops and activity launches are only recorded by
 * Robolectric's shadows, which the assertions read back in order.
 */
package com.calvovio.torcher.flashlight;

import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Switch;

import net.zenjoy.lockscreen.LockScreenSettings;
import net.zenjoy.lockscreen.LockService;
import net.zenjoy.lockscreen.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import static com.calvovio.torcher.flashlight.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest
{
    private final LockScreenSettings settings = LockScreenSettings.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void popupOkEnablesTheLockScreenAndStartsTheService()
    {
        MainActivity main = start().get();
        // On a fresh start with the lock screen off, both the pop-up and the banner offer the
        // feature.
        assertTrue(visible(main, R.id.lock_screen_pop_up_view));
        assertTrue(visible(main, R.id.lock_screen_banner_view));

        main.findViewById(R.id.lock_dialog_ok_button).performClick();
        assertTrue(settings.isLockScreenEnabled());
        assertFalse(visible(main, R.id.lock_screen_pop_up_view));
        assertFalse(visible(main, R.id.lock_screen_banner_view));
        // Robolectric records the service start instead of running LockService, so the test checks
        // only that the right component was asked for.
        assertEquals(LockService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void quitHidesThePopupForGood()
    {
        MainActivity main = start().get();
        main.findViewById(R.id.lock_dialog_quit_button).performClick();
        assertFalse(visible(main, R.id.lock_screen_pop_up_view));
        assertFalse(settings.isLockScreenEnabled());

        // Cleared so the second start() begins a new session. Quitting is remembered across it, so
        // the pop-up stays hidden, while the banner still shows because the feature stays off.
        MainActivity.sessionStarted = false;
        MainActivity again = start().get();
        assertFalse(visible(again, R.id.lock_screen_pop_up_view));
        assertTrue(visible(again, R.id.lock_screen_banner_view));
    }

    @Test
    public void enableButtonSlidesInTheSuccessViewAndFadesIt()
    {
        MainActivity main = start().get();
        main.findViewById(R.id.lock_screen_enable_button).performClick();
        assertTrue(settings.isLockScreenEnabled());
        assertFalse(visible(main, R.id.lock_screen_enable_view));
        View success = main.findViewById(R.id.lock_screen_successful_view);
        Animation slide = success.getAnimation();
        assertTrue(slide instanceof TranslateAnimation);
        // Robolectric draws no animation frames: the slide's end is played by hand.
        Animation.AnimationListener listener = ReflectionHelpers.getField(slide, "mListener");
        listener.onAnimationEnd(slide);
        assertTrue(success.getAnimation() instanceof AlphaAnimation);
        // The slide's end chains a 3000 ms fade on the same view.
        assertEquals(3000, success.getAnimation().getDuration());
    }

    @Test
    public void settingsSwitchStopsAndStartsTheService()
    {
        // Set before start() so SettingActivity's switch starts checked.
        settings.setLockScreenEnabled(true);
        MainActivity main = start().get();
        // The click handler is called directly with no view, and Robolectric records the activity
        // it would start.
        main.setting(null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());

        // Built from the recorded intent so SettingActivity gets exactly what MainActivity sent.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        Switch lockSwitch = (Switch) setting.findViewById(R.id.setting_lock_screen_switch);
        assertTrue(lockSwitch.isChecked());
        // Each click toggles both the setting and the service: off stops LockService, on starts it
        // again.
        lockSwitch.performClick();
        assertFalse(settings.isLockScreenEnabled());
        assertEquals(LockService.class.getName(), shadowOf(setting).getNextStoppedService().getComponent().getClassName());
        lockSwitch.performClick();
        assertTrue(settings.isLockScreenEnabled());
        assertEquals(LockService.class.getName(), shadowOf(setting).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenOffBringsTheFlashlightUpWhileEnabled()
    {
        settings.setLockScreenEnabled(true);
        // create() is followed by startCommand with flags 0 and start id 1, as for a first start.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Lets the screen-off broadcast reach LockService's receiver on the main looper.
        idle(0);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shown.getComponent().getClassName());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        settings.setLockScreenEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With the feature off, the same broadcast starts nothing and the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
