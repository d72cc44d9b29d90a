/*
 * Resets static flags of MainActivity and AdManager and turns ad fill off before calling
 * super.onCreate, so the app's own startup runs on that cleared state.
 */
package com.calvovio.torcher.flashlight;

import com.calvovio.torcher.common.ads.AdManager;
import com.google.android.gms.ads.AdRequest;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's application for every test and the start command: it tells Robolectric's
 * MediaPlayer about the app's sounds so that they load, and gives each test the static state of
 * a new process.
 */
public class TestFlashLightApplication extends FlashLightApplication
{
    @Override
    public void onCreate()
    {
        // Every data source reports a 100 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity.sessionStarted = false;
        MainActivity.ignorePageChange = true;
        MainActivity.instance = null;
        AdManager.adLoading = false;
        AdManager.backupLoading = false;
        AdManager.showRequested = false;
        AdManager.adOpened = false;
        AdManager.adsEnabled = false;
        AdManager.shownThisCycle = false;
        // readyAd is not reachable from here, so reflection clears it.
        ReflectionHelpers.setStaticField(AdManager.class, "readyAd", null);
        AdRequest.setFill(false);
        super.onCreate();
    }
}
