/*
 * Shows interstitial ads when the main activity asks for one, trying five ad units in a fixed
 * order. Two parallel chains use the same five units. The preload chain is started by
 * showInterstitial when nothing is ready, and it shows the first ad that loads behind a fullscreen
 * overlay after a delay. The backup chain is started by loadBackupAd and after every close, and it
 * only fills the single readyAd slot for the next request. Static flags shared by all listeners
 * decide whether a loaded ad is shown, parked or dropped. Both init methods must run, and
 * MainActivity.instance must be set, before any show, load or hide call.
 */
package com.calvovio.torcher.common.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.crash.report.CrashReporter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calvovio.torcher.flashlight.MainActivity;

public class AdManager {

    /**
     * Both chains try these ids in this order: each chain starts at unit 1, and unit 5 is the last
     * fallback.
     */
    public static String adUnitId1;
    public static String adUnitId2;
    public static String adUnitId3;
    public static String adUnitId4;
    public static String adUnitId5;
    /**
     * Set when showInterstitial starts the preload chain, and cleared when a preload unit loads,
     * when the last preload unit fails, or when an ad opens or closes.
     */
    public static boolean adLoading = false;
    /**
     * Keeps loadBackupAd from starting a second backup chain while one runs; chain listeners clear
     * it when a unit loads or when the last unit fails.
     */
    public static boolean backupLoading = false;
    /**
     * Set by showInterstitial and consumed by the first preload unit that loads; once it is
     * cleared, a preload ad that loads later is dropped, neither shown nor parked.
     */
    public static boolean showRequested = false;
    /**
     * True between an ad's onAdOpened and onAdClosed; while it is true, showInterstitial only sets
     * showRequested, and showAd parks the ad instead of showing it.
     */
    public static boolean adOpened = false;
    public static boolean adsEnabled = false;
    /**
     * Once true, showAd parks every further ad; in this class it is only ever set to true, by a
     * show, an open or a close.
     */
    public static boolean shownThisCycle = false;
    /**
     * Milliseconds between showing the loading overlay and calling show(); with 800 the spinner
     * runs for about 0.8 s first.
     */
    public static int showDelayMs = 800;
    /**
     * Preload chain, used only when a show is requested and no loaded ad is parked; its ad is
     * shown on load or parked in readyAd.
     */
    private static InterstitialAd preloadAd1;
    private static InterstitialAd preloadAd2;
    private static InterstitialAd preloadAd3;
    private static InterstitialAd preloadAd4;
    private static InterstitialAd preloadAd5;
    /**
     * Backup chain, which loads in the background only to fill readyAd; its ads are shown later
     * through showInterstitial, never on their own load.
     */
    private static InterstitialAd chainAd1;
    private static InterstitialAd chainAd2;
    private static InterstitialAd chainAd3;
    private static InterstitialAd chainAd4;
    private static InterstitialAd chainAd5;
    /**
     * Single slot for a loaded ad that has not been shown; the backup chain and held-back ads fill
     * it, and the delayed runnable in showInterstitial takes it and clears it.
     */
    private static InterstitialAd readyAd;
    /**
     * Built with the no-argument constructor in the static initializer, so it binds to the Looper
     * of the thread that first touches this class, and that thread must have one; every delayed
     * show is posted here, which lets cancelAd drop them all at once.
     */
    private static Handler handler;

    static {
        adUnitId1 = "ca-app-pub-0000000000000000/0000000001";
        adUnitId2 = "ca-app-pub-0000000000000000/0000000002";
        adUnitId3 = "ca-app-pub-0000000000000000/0000000003";
        adUnitId4 = "ca-app-pub-0000000000000000/0000000004";
        adUnitId5 = "ca-app-pub-0000000000000000/0000000005";
        handler = new Handler();
    }

    /**
     * No load is cancelled here, so a chain already loading keeps calling its listeners
     * afterwards; clearing showRequested and the posted shows keeps them from showing an ad.
     */
    public static void cancelAd() {
        try {
            adLoading = false;
            showRequested = false;
            // Passing null removes every pending runnable on this handler, that is all delayed
            // shows posted by showInterstitial and the preload listeners.
            handler.removeCallbacksAndMessages(null);
            hideAdView();
        } catch (Exception ex) {
            CrashReporter.getInstance().logger.log(ex);
        }
    }

    /**
     * The three flags allow at most one show per cycle; an ad they hold back hides the overlay and
     * is kept in readyAd for the next request. Exceptions from show() hide the overlay and are
     * reported instead of escaping the handler callback.
     */
    private static void showAd(InterstitialAd showingAd) {
        try {
            if (adsEnabled && !adOpened && !shownThisCycle) {
                showingAd.show();
                shownThisCycle = true;
            } else {
                hideAdView();
                readyAd = showingAd;
            }
        } catch (Exception ex) {
            hideAdView();
            CrashReporter.getInstance().logger.log(ex);
        }
    }

    /**
     * Called from every preload onAdOpened and every chain onAdOpened; clearing showRequested
     * stops a preload unit that loads later from showing, and shownThisCycle makes showAd park any
     * show posted before the open.
     */
    private static void markAdOpened() {
        adOpened = true;
        showRequested = false;
        adLoading = false;
        shownThisCycle = true;
    }

    /**
     * Called from every onAdClosed; it hides the overlay and starts the backup chain so readyAd is
     * refilled, and loadBackupAd skips that when an ad is already parked or a backup load is
     * running.
     */
    private static void markAdClosed() {
        adOpened = false;
        adLoading = false;
        shownThisCycle = true;
        hideAdView();
        loadBackupAd();
    }

    /**
     * Reverses the overlay and spinner started before a delayed show; each path that ends without
     * show() calls it, so the overlay is not left on screen.
     */
    public static void hideAdView() {
        MainActivity.instance.fullscreenLoadAdView.setVisibility(View.GONE);
        MainActivity.instance.adProgressWheel.stopSpinning();
    }

    /**
     * With ads disabled or an ad open, only showRequested is set. Otherwise a parked ad that
     * reports isLoaded is shown after the delay, and a missing or not-yet-loaded one makes the
     * preload chain start at unit 1.
     */
    public static void showInterstitial() {
        showRequested = true;
        if (adsEnabled && !adOpened) {
            if (readyAd != null && readyAd.isLoaded()) {
                MainActivity.instance.fullscreenLoadAdView.setVisibility(View.VISIBLE);
                MainActivity.instance.adProgressWheel.spin();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // readyAd is read when the runnable runs, not when it is posted; clearing
                        // it keeps the same ad from being shown twice, and showAd puts it back if
                        // it is held back.
                        InterstitialAd showingAd = readyAd;
                        readyAd = null;
                        showAd(showingAd);
                    }
                }, showDelayMs);
            } else {
                // For example, with readyAd null, units 1 and 2 fail and unit 3 loads;
                // preloadAd3's listener sees showRequested, shows the overlay and calls
                // showAd(preloadAd3) 800 ms later.
                adLoading = true;
                preloadAd1.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Starts at unit 1 only when no ad is parked and no backup load is running, so repeated closes
     * do not stack loads; the chain then walks units 1 to 5 until one lands in readyAd.
     */
    public static void loadBackupAd() {
        if (readyAd == null && !backupLoading) {
            backupLoading = true;
            chainAd1.loadAd(new AdRequest.Builder().build());
        }
    }

    // Each ad unit falls back to the next one when it fails to load.
    public static void initAdChain(Activity activity) {
        // Must run before loadBackupAd, which calls chainAd1.loadAd directly; running it again
        // replaces all five ads and their listeners.
        chainAd1 = new InterstitialAd(activity);
        chainAd1.setAdUnitId(adUnitId1);
        chainAd2 = new InterstitialAd(activity);
        chainAd2.setAdUnitId(adUnitId2);
        chainAd3 = new InterstitialAd(activity);
        chainAd3.setAdUnitId(adUnitId3);
        chainAd4 = new InterstitialAd(activity);
        chainAd4.setAdUnitId(adUnitId4);
        chainAd5 = new InterstitialAd(activity);
        chainAd5.setAdUnitId(adUnitId5);
        // Listeners 1 to 4 share one pattern: a load parks the ad in readyAd, and open and close
        // feed the shared flags because a parked chain ad is later shown through showInterstitial.
        chainAd1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                readyAd = chainAd1;
                backupLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                chainAd2.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                backupLoading = false;
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                backupLoading = false;
                markAdClosed();
            }
        });
        chainAd2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                readyAd = chainAd2;
                backupLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                chainAd3.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                backupLoading = false;
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                backupLoading = false;
                markAdClosed();
            }
        });

        chainAd3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                readyAd = chainAd3;
                backupLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                chainAd4.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                backupLoading = false;
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                backupLoading = false;
                markAdClosed();
            }
        });

        chainAd4.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                readyAd = chainAd4;
                backupLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                chainAd5.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                backupLoading = false;
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                backupLoading = false;
                markAdClosed();
            }
        });

        chainAd5.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                readyAd = chainAd5;
                backupLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Last unit, with no further fallback: readyAd stays as it was and backupLoading
                // is cleared, so the next loadBackupAd starts again from unit 1.
                backupLoading = false;
                adOpened = false;
                adLoading = false;
            }

            @Override
            public void onAdOpened() {
                adLoading = false;
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                backupLoading = false;
                markAdClosed();
            }
        });
    }

    public static void initPreloadChain(final Activity activity) {

        // Must run before showInterstitial, which calls preloadAd1.loadAd directly.
        preloadAd1 = new InterstitialAd(activity);
        preloadAd1.setAdUnitId(adUnitId1);

        preloadAd2 = new InterstitialAd(activity);
        preloadAd2.setAdUnitId(adUnitId2);

        preloadAd3 = new InterstitialAd(activity);
        preloadAd3.setAdUnitId(adUnitId3);

        preloadAd4 = new InterstitialAd(activity);
        preloadAd4.setAdUnitId(adUnitId4);

        preloadAd5 = new InterstitialAd(activity);
        preloadAd5.setAdUnitId(adUnitId5);

        // Preload listeners 1 to 4 are alike: a load acts only if a show is still requested, and a
        // failure loads the next unit.
        preloadAd1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // If the request was cancelled or already consumed, this loaded ad is dropped; it
                // is neither shown nor parked.
                if (showRequested) {
                    MainActivity.instance.fullscreenLoadAdView.setVisibility(View.VISIBLE);
                    MainActivity.instance.adProgressWheel.spin();
                    showRequested = false;
                    // Rechecked because ads may have been disabled or an ad opened while this unit
                    // loaded; in that case the ad is parked in readyAd instead of shown.
                    if (adsEnabled && !adOpened) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Shows this unit's own ad rather than readyAd; showAd still parks
                                // it if an ad opened or one was shown during the delay.
                                showAd(preloadAd1);
                            }
                        }, showDelayMs);
                    } else {
                        hideAdView();
                        readyAd = preloadAd1;
                    }
                }
                adLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                preloadAd2.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                markAdClosed();
            }
        });

        preloadAd2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showRequested) {
                    MainActivity.instance.fullscreenLoadAdView.setVisibility(View.VISIBLE);
                    MainActivity.instance.adProgressWheel.spin();
                    showRequested = false;
                    if (adsEnabled && !adOpened) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAd(preloadAd2);
                            }
                        }, showDelayMs);
                    } else {
                        hideAdView();
                        readyAd = preloadAd2;
                    }
                }
                adLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                preloadAd3.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                markAdClosed();
            }
        });

        preloadAd3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showRequested) {
                    MainActivity.instance.fullscreenLoadAdView.setVisibility(View.VISIBLE);
                    MainActivity.instance.adProgressWheel.spin();
                    showRequested = false;
                    if (adsEnabled && !adOpened) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAd(preloadAd3);
                            }
                        }, showDelayMs);
                    } else {
                        hideAdView();
                        readyAd = preloadAd3;
                    }
                }
                adLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                preloadAd4.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                markAdClosed();
            }
        });

        preloadAd4.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showRequested) {
                    MainActivity.instance.fullscreenLoadAdView.setVisibility(View.VISIBLE);
                    MainActivity.instance.adProgressWheel.spin();
                    showRequested = false;
                    if (adsEnabled && !adOpened) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAd(preloadAd4);
                            }
                        }, showDelayMs);
                    } else {
                        hideAdView();
                        readyAd = preloadAd4;
                    }
                }
                adLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                preloadAd5.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                markAdClosed();
            }
        });

        preloadAd5.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showRequested) {
                    MainActivity.instance.fullscreenLoadAdView.setVisibility(View.VISIBLE);
                    MainActivity.instance.adProgressWheel.spin();
                    showRequested = false;
                    if (adsEnabled && !adOpened) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAd(preloadAd5);
                            }
                        }, showDelayMs);
                    } else {
                        hideAdView();
                        readyAd = preloadAd5;
                    }
                }
                adLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // All five preload units failed, so the request is dropped, the overlay is hidden
                // and the backup chain starts, which lets a later request use readyAd.
                showRequested = false;
                adLoading = false;
                hideAdView();
                loadBackupAd();
            }

            @Override
            public void onAdOpened() {
                markAdOpened();
            }

            @Override
            public void onAdClosed() {
                markAdClosed();
            }
        });
    }

}
