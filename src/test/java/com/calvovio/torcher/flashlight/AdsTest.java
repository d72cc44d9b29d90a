/*
 * Robolectric tests of the ad flow in MainActivity through AdManager's static flags: banner
 * fallbacks, the loading overlay with its spinner, and one interstitial per cycle, with and
 * without ad fill.
 */
package com.calvovio.torcher.flashlight;

import com.calvovio.torcher.common.ads.AdManager;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimerTask;

import static com.calvovio.torcher.flashlight.AppDriver.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /**
     * The banner slots that bannersShown counts; with fill exactly one is expected visible.
     */
    private static final int[] BANNERS = {R.id.adViewInterA, R.id.adViewInterB, R.id.adViewInterC, R.id.adViewInterD, R.id.adViewInterE};

    private static int bannersShown(MainActivity main)
    {
        int shown = 0;
        for (int id : BANNERS)
        {
            shown += visible(main, id) ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void withoutFillEveryChainRunsOutAndLeavesNothingShown()
    {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // A second of main-looper time lets every load attempt run its course without fill.
        idle(1000);
        assertEquals(0, bannersShown(main));
        assertFalse(visible(main, R.id.fullscreen_load_ad_view));
        assertFalse(main.adProgressWheel.isSpinning());
        assertFalse(AdManager.adLoading);
        assertFalse(AdManager.backupLoading);
        assertFalse(AdManager.shownThisCycle);

        // Destroying the screen stops its banner timer.
        controller.pause().stop().destroy();
        // An empty task whose only use is to probe whether adTimer was cancelled, since
        // Timer.schedule throws IllegalStateException on a cancelled timer.
        TimerTask tick = new TimerTask()
        {
            @Override
            public void run()
            {
            }
        };
        assertThrows(IllegalStateException.class, () -> main.adTimer.schedule(tick, 0));
    }

    @Test
    public void aCancelledOrDisabledShowHidesTheOverlayAndKeepsTheAd()
    {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // Fill is turned on after start, so only the loads triggered below can succeed.
        AdRequest.setFill(true);

        // Cancelled while the chain loads, and while the show waits: no ad opens.
        AdManager.showInterstitial();
        AdManager.cancelAd();
        idle(1000);
        assertFalse(AdManager.shownThisCycle);
        AdManager.showInterstitial();
        // idle(0) runs the pending load, so the second cancel hits the show that waits for
        // showDelayMs.
        idle(0);
        AdManager.cancelAd();
        idle(1000);
        assertFalse(AdManager.shownThisCycle);

        // Ads disabled while the show waits: the overlay goes and the ad waits for the next request.
        AdManager.showInterstitial();
        idle(0);
        // Pausing the activity is what disables ads here; the ready ad must survive in AdManager's
        // private readyAd field, read by reflection.
        controller.pause();
        idle(AdManager.showDelayMs);
        assertFalse(visible(main, R.id.fullscreen_load_ad_view));
        assertFalse(main.adProgressWheel.isSpinning());
        assertNotNull(ReflectionHelpers.getStaticField(AdManager.class, "readyAd"));
        controller.resume();
        AdManager.showInterstitial();
        idle(AdManager.showDelayMs);
        assertTrue(AdManager.shownThisCycle);
    }

    @Test
    public void withFillTheFirstBannerShowsAloneAndOneInterstitialPerCycle()
    {
        // Fill is on before start, so the first banner loads during setup.
        AdRequest.setFill(true);
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        assertEquals(1, bannersShown(main));
        assertTrue(visible(main, R.id.adViewInterA));

        // The overlay with the spinning wheel stands until the interstitial opens and closes.
        assertTrue(visible(main, R.id.fullscreen_load_ad_view));
        assertTrue(main.adProgressWheel.isSpinning());
        idle(AdManager.showDelayMs);
        assertFalse(visible(main, R.id.fullscreen_load_ad_view));
        assertFalse(main.adProgressWheel.isSpinning());
        assertTrue(AdManager.shownThisCycle);
        assertFalse(AdManager.adOpened);

        // A pause and resume inside the same cycle must not bring back the overlay or a second
        // interstitial.
        controller.pause().resume();
        idle(AdManager.showDelayMs);
        assertFalse(visible(main, R.id.fullscreen_load_ad_view));
        assertTrue(AdManager.shownThisCycle);
    }
}
