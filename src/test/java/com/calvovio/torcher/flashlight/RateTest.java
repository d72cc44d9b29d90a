/*
 * Checks when MainActivity asks for a rating: on the first back press, and through AppRater from
 * the second launch on, until a final answer stops it. Each test answers the dialog with one of
 * its three buttons and then relaunches through comeBack. comeBack clears the recorded dialog
 * first, so only a newly shown one is seen.
 */
package com.calvovio.torcher.flashlight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.calvovio.torcher.flashlight.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateTest
{
    private static AlertDialog shownDialog()
    {
        // The latest recorded dialog may already be dismissed; only one still showing counts as
        // asked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void answer(int button)
    {
        // Throws a NullPointerException when no dialog is showing, so callers answer only where a
        // dialog is expected.
        shownDialog().getButton(button).performClick();
        idle(0);
    }

    /** Leaves for another screen of the app and comes back: a launch that AppRater counts. */
    private static void comeBack(ActivityController<MainActivity> controller)
    {
        // Without this reset, a dialog from an earlier launch would still be the latest and could
        // be taken for a new one.
        ShadowAlertDialog.reset();
        controller.pause().stop().restart().resume();
        idle(0);
    }

    @Test
    public void firstBackPressAsksAndTheNextGoesHome()
    {
        MainActivity main = start().get();
        main.onBackPressed();
        assertNotNull(shownDialog());
        answer(DialogInterface.BUTTON_NEUTRAL);

        // After the first answer, the next back press skips the dialog and starts the home screen
        // instead.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void appRaterAsksFromTheSecondLaunchUntilRateIsChosen()
    {
        ActivityController<MainActivity> controller = start();
        // The first launch never asks; comeBack gives the second launch, which does.
        assertNull(shownDialog());
        comeBack(controller);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.calvovio.torcher.flashlight", store.getDataString());

        comeBack(controller);
        // After Rate, neither a later launch nor a back press asks again.
        assertNull(shownDialog());
        controller.get().onBackPressed();
        assertNull(shownDialog());
    }

    @Test
    public void laterAsksAgainAndNoThanksStopsIt()
    {
        ActivityController<MainActivity> controller = start();
        comeBack(controller);
        answer(DialogInterface.BUTTON_NEUTRAL);
        comeBack(controller);
        answer(DialogInterface.BUTTON_NEGATIVE);
        comeBack(controller);
        // Later lets the next launch ask again; No thanks stops it for good.
        assertNull(shownDialog());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensAreNotAsked()
    {
        ActivityController<MainActivity> controller = start();
        comeBack(controller);
        assertNull(shownDialog());
    }
}
