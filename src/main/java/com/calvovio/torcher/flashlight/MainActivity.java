/*
 * Runs a flashlight screen. It switches the camera torch on and off, or a white full-screen layout
 * when no camera is ready, from a swipe switch, the volume keys and camera-permission results. It
 * keeps an 11-page level pager in step with a horizontal wheel, cycles five banner ads and offers
 * a lock-screen feature. Light, sound and volume state live in the shared FlashSettings object:
 * turnOnLight and turnOffLight do the hardware side, and updateControls repaints every control
 * from the stored settings. The wheel, switches and white layout are first bound by
 * initVolumeWheel, which onResume calls once per session, and onStop tears that session down when
 * the app leaves the foreground.
 */
package com.calvovio.torcher.flashlight;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crash.report.CrashReporter;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calvovio.torcher.common.ads.AdManager;
import com.calvovio.torcher.common.ads.AppRater;
import com.calvovio.torcher.common.ads.AppUtils;
import com.calvovio.torcher.common.ads.RateDialog;
import com.calvovio.torcher.common.ui.HorizontalWheel;
import com.calvovio.torcher.common.ui.ProgressWheel;
import com.calvovio.torcher.common.ui.SwitchButton;
import com.calvovio.torcher.common.ui.WheelVolumeListener;

import java.util.Timer;
import java.util.TimerTask;

import net.zenjoy.lockscreen.LockScreenSettings;
import net.zenjoy.lockscreen.LockService;
import net.zenjoy.lockscreen.SettingActivity;

public class MainActivity extends Activity implements View.OnClickListener
{


    /**
     * Layout shown as the light when the camera is not ready. It stays null until initVolumeWheel
     * runs, which is why the turn-on, turn-off and onStop paths check it for null.
     */
    private FrameLayout whiteScreenLayout;
    /**
     * The wheel's percent (0 to 1) is the stored volume percent, and updateControls maps it in
     * reverse onto the pager page.
     */
    private HorizontalWheel volumeWheel;
    /**
     * Eleven level pages (0 to 10), moved only by updateControls; onPageSelected plays the page
     * sounds.
     */
    ViewPager levelPager;
    private SwitchButton mainSwitch;
    private ToggleButton soundSwitch;
    private ToggleButton lightSwitch;
    /**
     * Delivers volume-key presses. It is started in onResume when a session begins and stopped in
     * onStop when the app leaves the foreground.
     */
    private KeyEventHelper keyEventHelper;
    MoreAppAdapter moreAppAdapter = null;
    ListView moreAppListView = null;
    private ImageButton moreAppButton;
    public View moreAppView;
    public View fullscreenLoadAdView;
    public ProgressWheel adProgressWheel;
    /**
     * The five ad views form a fallback chain. The timer loads A, each failed load loads the next
     * view, and E ends the chain; a successful load hides all five and then shows only the view
     * that loaded.
     */
    public AdView interAdViewA = null;
    public AdView interAdViewB = null;
    public AdView interAdViewC = null;
    public AdView interAdViewD = null;
    public AdView interAdViewE = null;
    /**
     * Its thread runs adTimerTask at once and then every 40000 ms, as scheduled in initAds;
     * onDestroy cancels it.
     */
    Timer adTimer = new Timer();
    TimerTask adTimerTask = new TimerTask()
    {

        @Override
        public void run()
        {

            // This runs on the timer thread, so it only posts message code 1. The handler was
            // created on the main thread with the activity, so the ad load runs there.
            Message message = new Message();
            message.what = 1;
            adHandler.sendMessage(message);
        }
    };
    Handler adHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            if (msg.what == 1)
            {
                // onPause clears adsEnabled and onResume sets it, so ticks while the screen is
                // paused load nothing.
                if (AdManager.adsEnabled)
                {
                    interAdViewA.loadAd(new AdRequest.Builder()
                            .build());
                }
            }
            super.handleMessage(msg);
        }
    };

    private View lockPopUpView;

    private SurfaceHolder previewHolder;

    /**
     * Static, so it outlives a single activity instance within the process. It marks that the
     * one-time session setup in onResume has run, and onStop resets it when the whole app goes to
     * the background.
     */
    public static boolean sessionStarted = false;

    /**
     * Points at the most recently created activity; onCreate sets it.
     */
    public static MainActivity instance = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        fullscreenLoadAdView = findViewById(R.id.fullscreen_load_ad_view);
        adProgressWheel = (ProgressWheel) findViewById(R.id.adProgressWheel);
        adProgressWheel.startSpinning();
        levelPager = (ViewPager) findViewById(R.id.main_level_viewpager);
        levelPager.setAdapter(new LevelPagerAdapter(this));
        levelPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // ignorePageChange starts true, so the first page selection plays no sound and
                // clears the flag. Later selections play a sound only when sound is on: the edge
                // sound at pages 0 and 10, the tick sound at pages 1 to 9.
                if (ignorePageChange)
                {
                    ignorePageChange = false;
                }
                else
                {
                    if (FlashSettings.getInstance(MainActivity.this).isSoundOn())
                    {
                        if (position == 0 || position == 10)
                            FlashLightApplication.app.edgeSound.start();
                        else
                            FlashLightApplication.app.tickSound.start();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        keyEventHelper = new KeyEventHelper(this);
        keyEventHelper.setListener(new KeyEventHelper.KeyEventListener()
        {
            @Override
            public void onVolumeUp()
            {
                // Both volume keys only switch the light off and do nothing when it is already
                // off. The stored flag is flipped before turnOffLight so that updateControls
                // paints the switches off.
                if (FlashSettings.getInstance(MainActivity.this).isLightOn())
                {
                    FlashSettings.getInstance(MainActivity.this).setLightOn(!FlashSettings.getInstance(MainActivity.this).isLightOn());
                    if (FlashSettings.getInstance(MainActivity.this).isSoundOn())
                    {
                        FlashLightApplication.app.offSound.start();
                    }
                    turnOffLight();
                    updateControls();
                }
            }

            @Override
            public void onVolumeDown()
            {
                if (FlashSettings.getInstance(MainActivity.this).isLightOn())
                {
                    FlashSettings.getInstance(MainActivity.this).setLightOn(!FlashSettings.getInstance(MainActivity.this).isLightOn());
                    if (FlashSettings.getInstance(MainActivity.this).isSoundOn())
                    {
                        FlashLightApplication.app.offSound.start();
                    }
                    turnOffLight();
                    updateControls();
                }
            }
        });

        moreAppButton = (ImageButton) findViewById(R.id.main_more_app_button);
        moreAppButton.setOnClickListener(this);
        findViewById(R.id.main_more_app_back_button).setOnClickListener(this);

        lockPopUpView = findViewById(R.id.lock_screen_pop_up_view);
        findViewById(R.id.lock_dialog_quit_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Quit clears the show-popup setting, so updateLockScreen no longer shows this
                // popup. OK also enables the lock screen, and updateLockScreen then starts
                // LockService and hides the banner.
                LockScreenSettings.getInstance(MainActivity.this).setShowPopup(false);
                lockPopUpView.setVisibility(View.GONE);

            }
        });
        findViewById(R.id.lock_dialog_ok_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LockScreenSettings.getInstance(MainActivity.this).setShowPopup(false);
                LockScreenSettings.getInstance(MainActivity.this).setLockScreenEnabled(true);
                updateLockScreen();
                lockPopUpView.setVisibility(View.GONE);
                FlurryAgent.logEvent("LockScreen OK button clicked.");
            }
        });

        lockBannerView = findViewById(R.id.lock_screen_banner_view);
        lockScreenEnableView = findViewById(R.id.lock_screen_enable_view);
        lockScreenSuccessfulView = findViewById(R.id.lock_screen_successful_view);
        findViewById(R.id.lock_screen_enable_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Enabling from the banner hides the enable button and slides the success view in;
                // once the slide ends, the success view fades out over 3 s. The banner itself
                // stays until the next updateLockScreen call hides it.
                LockScreenSettings.getInstance(MainActivity.this).setLockScreenEnabled(true);
                lockScreenEnableView.setVisibility(View.INVISIBLE);
                Animation slideIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_right);
                slideIn.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        try
                        {
                            Animation fadeOut = new AlphaAnimation(1, 0);//Change alpha from fully visible to invisible
                            fadeOut.setInterpolator(new AccelerateInterpolator());
                            fadeOut.setDuration(3000);
                            lockScreenSuccessfulView.startAnimation(fadeOut);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                lockScreenSuccessfulView.startAnimation(slideIn);
                FlurryAgent.logEvent("LockScreen Enable button clicked.");
            }
        });
        initAds();
        initMoreApps();
    }

    /**
     * Returns true only when a request was posted, which happens on API 23 and up when CAMERA is
     * not granted; below 23 it always returns false. The answer arrives in
     * onRequestPermissionsResult under the given code, and the toast appears only when the system
     * asks for a rationale.
     */
    private boolean requestCameraPermission(int code)
    {
        boolean permissionDenied = false;
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)
            {
                permissionDenied = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA))
                {
                    Toast.makeText(getApplicationContext(), "Please give us Camera permission", Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        code);
            }
        }
        return permissionDenied;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from onResume: a grant opens the camera and turns the light on with the on
        // sound, while a denial stores the light as off so the switch shows off. Code 2 comes from
        // the main switch: a grant toggles the stored light state, and a denial changes nothing.
        // An empty grantResults array counts as a denial.
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    FlashLightApplication.app.openCamera();
                    if (FlashSettings.getInstance(this).isSoundOn())
                    {
                        FlashLightApplication.app.onSound.start();
                    }
                    FlashLightApplication.app.lightRequested = true;
                    turnOnLight();
                    updateControls();
                }
                else
                {
                    FlashSettings.getInstance(this).setLightOn(false);
                    updateControls();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    FlashLightApplication.app.openCamera();
                    // The switch's isOn value is not kept across the request, so the stored state
                    // is inverted instead. For example, stored off becomes on.
                    setLightState(!FlashSettings.getInstance(this).isLightOn());
                }
                break;
        }
    }

    private void initMoreApps()
    {
        moreAppView = findViewById(R.id.main_more_app_view);
        moreAppListView = (ListView) findViewById(R.id.main_more_app_list_view);
        // The adapter starts with no list; the promo apps are set and shown right after.
        moreAppAdapter = new MoreAppAdapter(this, null);
        moreAppListView.setAdapter(moreAppAdapter);
        moreAppAdapter.setApps(AppUtils.getPromoApps());
        moreAppAdapter.notifyDataSetChanged();
    }

    private void initAds()
    {
        bindAdViews();
        AdManager.initAdChain(this);
        // A delay of 0 makes the first tick post at once, and after that one tick follows every 40
        // s.
        adTimer.scheduleAtFixedRate(adTimerTask, 0, 40000);
    }



    private class LevelPagerAdapter extends PagerAdapter
    {
        Context context;

        public LevelPagerAdapter(Context context)
        {
            super();
            this.context = context;
        }

        @Override
        public int getCount()
        {
            // Fixed at 11 pages, matching pages 0 to 10 used by updateControls and onPageSelected.
            return 11;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup pager, int index, Object object)
        {
            pager.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup pager, final int index)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the view is added to the pager explicitly below,
            // before being returned.
            View pageView = inflater.inflate(R.layout.item_level_page, null, false);
            ImageView iv = (ImageView) pageView.findViewById(R.id.level_image_view);
            // The page index selects the matching ic_level image; getCount limits the index to 0
            // to 10, so every page gets one.
            if (index == 0)
            {
                iv.setImageResource(R.mipmap.ic_level_0);
            }
            if (index == 1)
            {
                iv.setImageResource(R.mipmap.ic_level_1);
            }
            if (index == 2)
            {
                iv.setImageResource(R.mipmap.ic_level_2);
            }

            if (index == 3)
            {
                iv.setImageResource(R.mipmap.ic_level_3);
            }

            if (index == 4)
            {
                iv.setImageResource(R.mipmap.ic_level_4);
            }

            if (index == 5)
            {
                iv.setImageResource(R.mipmap.ic_level_5);
            }

            if (index == 6)
            {
                iv.setImageResource(R.mipmap.ic_level_6);
            }

            if (index == 7)
            {
                iv.setImageResource(R.mipmap.ic_level_7);
            }

            if (index == 8)
            {
                iv.setImageResource(R.mipmap.ic_level_8);
            }

            if (index == 9)
            {
                iv.setImageResource(R.mipmap.ic_level_9);
            }

            if (index == 10)
            {
                iv.setImageResource(R.mipmap.ic_level_10);
            }


            pager.addView(pageView);
            return pageView;
        }
    }

    /**
     * Called before a loaded view is shown, so at most one ad view is visible at a time.
     */
    private void hideAds()
    {
        interAdViewA.setVisibility(View.INVISIBLE);
        interAdViewB.setVisibility(View.INVISIBLE);
        interAdViewC.setVisibility(View.INVISIBLE);
        interAdViewD.setVisibility(View.INVISIBLE);
        interAdViewE.setVisibility(View.INVISIBLE);
    }

    private View lockBannerView;
    private View lockScreenEnableView;
    private View lockScreenSuccessfulView;

    /**
     * When the lock screen is enabled, each call starts LockService and hides the banner.
     * Otherwise the popup is shown if still wanted, and the banner is reset to its enable button
     * with the success view hidden.
     */
    public void updateLockScreen()
    {
        if (LockScreenSettings.getInstance(this).isLockScreenEnabled())
        {
            startService(new Intent(MainActivity.this, LockService.class));
            lockBannerView.setVisibility(View.GONE);
        }
        else
        {
            if (LockScreenSettings.getInstance(this).shouldShowPopup())
            {
                lockPopUpView.setVisibility(View.VISIBLE);
            }
            lockScreenEnableView.setVisibility(View.VISIBLE);
            lockScreenSuccessfulView.setVisibility(View.INVISIBLE);
            lockBannerView.setVisibility(View.VISIBLE);
        }
    }

    // Each ad view falls back to loading the next one when it fails.
    private void bindAdViews()
    {

        // The five views come from the layout. Each listener below refers to the next view, so all
        // five are looked up before any listener is set.
        interAdViewA = (AdView) findViewById(R.id.adViewInterA);
        interAdViewB = (AdView) findViewById(R.id.adViewInterB);
        interAdViewC = (AdView) findViewById(R.id.adViewInterC);
        interAdViewD = (AdView) findViewById(R.id.adViewInterD);
        interAdViewE = (AdView) findViewById(R.id.adViewInterE);

        // For example, if A fails and B loads, B is shown alone. If all five fail, all stay
        // invisible until the next timer tick starts again at A.
        interAdViewA.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {
                super.onAdLoaded();
                hideAds();
                interAdViewA.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                interAdViewA.setVisibility(View.INVISIBLE);
                interAdViewB.loadAd(new AdRequest.Builder()
                        .build());
            }


        });

        interAdViewB.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {
                super.onAdLoaded();
                hideAds();
                interAdViewB.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                interAdViewB.setVisibility(View.INVISIBLE);
                interAdViewC.loadAd(new AdRequest.Builder()
                        .build());
            }


        });

        interAdViewC.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {
                super.onAdLoaded();
                hideAds();
                interAdViewC.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                interAdViewC.setVisibility(View.INVISIBLE);
                interAdViewD.loadAd(new AdRequest.Builder()
                        .build());
            }


        });

        interAdViewD.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {
                super.onAdLoaded();
                hideAds();
                interAdViewD.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                interAdViewD.setVisibility(View.INVISIBLE);
                interAdViewE.loadAd(new AdRequest.Builder()
                        .build());
            }


        });


        interAdViewE.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {
                super.onAdLoaded();
                hideAds();
                interAdViewE.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                // E has no next view, so its failure only hides it and the chain stops.
                interAdViewE.setVisibility(View.INVISIBLE);
            }


        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops further ticks from posting ad loads after the activity is gone.
        adTimer.cancel();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Ads stop loading while the screen is not resumed; onResume turns them back on.
        AdManager.adsEnabled = false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AppRater.maybeShowRate(this);
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        // Teardown runs only when the whole app has left the foreground. Resetting sessionStarted
        // makes the next onResume redo the setup. The light goes off before the camera closes,
        // because turnOffLight takes the stopPreview path only while the camera is ready.
        if (!AppUtils.isAppInForeground(this))
        {
            FlurryAgent.onEndSession(this);
            keyEventHelper.stop();
            sessionStarted = false;
            AdManager.shownThisCycle = false;
            FlashLightApplication.app.stopMonitor();
            turnOffLight();
            FlashLightApplication.app.closeCamera();
            try
            {
                // release can throw, for example when the lock is not held; the exception is
                // logged and the rest of the teardown still runs.
                FlashLightApplication.app.wakeLock.release();
            }
            catch (Exception e)
            {
                CrashReporter.getInstance().logger.log(e);
            }
            if (whiteScreenLayout != null)
            {
                whiteScreenLayout.setKeepScreenOn(false);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Asked once per session, so the resume after the permission dialog asks no more. The
        // result is ignored and openCamera is still called. If a request was posted, the light is
        // switched on later from onRequestPermissionsResult with code 1.
        if (!sessionStarted)
        {
            requestCameraPermission(1);
        }
        // The camera is opened on every resume, even while a permission request is pending.
        FlashLightApplication.app.openCamera();
        AdManager.adsEnabled = true;
        if (!sessionStarted)
        {
            sessionStarted = true;
            AdManager.cancelAd();
            FlurryAgent.onStartSession(this);
            FlurryAgent.logEvent("Application Launched.");
            keyEventHelper.start();
            // This has to run before setKeepScreenOn and updateControls, because it binds
            // whiteScreenLayout, the wheel and the switches that they use.
            initVolumeWheel();
            FlashLightApplication.app.wakeLock.acquire();
            whiteScreenLayout.setKeepScreenOn(true);
            FlashLightApplication.app.startMonitor();
            // A light stored as off is flipped to on and switched on, with the on sound if sound
            // is on. A light already stored as on is not switched on here; only the controls are
            // repainted.
            if (!FlashSettings.getInstance(this).isLightOn())
            {
                FlashSettings.getInstance(this).setLightOn(!FlashSettings.getInstance(this).isLightOn());
                if (FlashSettings.getInstance(this).isSoundOn())
                {
                    FlashLightApplication.app.onSound.start();
                }

                FlashLightApplication.app.lightRequested = true;
                turnOnLight();
            }
            updateControls();
            AdManager.initPreloadChain(this);

            // The interstitial is shown only when none is open, none has been shown this
            // foreground cycle and the screen is not large; onStop clears shownThisCycle.
            if (!AdManager.adOpened && !AdManager.shownThisCycle && !AppUtils.isLargeScreen(this))
            {
                AdManager.showInterstitial();
            }
        }
        // The lock-screen views are refreshed on every resume, and a failure is logged so that the
        // resume still completes.
        try
        {
            updateLockScreen();
        }
        catch (Exception e)
        {
            CrashReporter.getInstance().logger.log(e);
        }
    }

    private void initVolumeWheel()
    {
        whiteScreenLayout = (FrameLayout) findViewById(R.id.main_fl_white);
        volumeWheel = (HorizontalWheel) findViewById(R.id.main_hw_wheel);
        // The wheel's maximum is set before the stored percent is applied to it.
        volumeWheel.setMax(300);
        volumeWheel.setVolumePercent(FlashSettings.getInstance(this).getVolumePercent());
        volumeWheel.setOnWheelVolumeChangeListener(new WheelVolumeListener()
        {
            @Override
            public void onVolumeChanged(float percent)
            {
                // The setting is written only when the wheel's percent differs from it. At exactly
                // 1 the application's levelValue and levelOffset are reset to 0, and the controls
                // are repainted on every callback.
                if (FlashSettings.getInstance(MainActivity.this).getVolumePercent() != volumeWheel.getVolumePercent())
                {
                    FlashSettings.getInstance(MainActivity.this).setVolumePercent(volumeWheel.getVolumePercent());
                    if (isVolumeMax())
                    {
                        FlashLightApplication.app.levelValue = 0;
                        FlashLightApplication.app.levelOffset = 0;
                    }
                }
                updateControls();
            }
        });
        mainSwitch = (SwitchButton) findViewById(R.id.main_switch_button);
        // The switch starts on; updateControls later sets it from the stored light state.
        mainSwitch.setSwitchState(true);
        mainSwitch.setOnSwitchListener(new SwitchButton.SwitchListener()
        {

            @Override
            public void onSwitchChanged(boolean isOn)
            {
                // If a permission request was posted, the change waits for result code 2, which
                // toggles the stored state. Otherwise the switch's value is applied at once.
                boolean requested = requestCameraPermission(2);
                if (!requested)
                {
                    setLightState(isOn);
                }
            }
        });
        soundSwitch = (ToggleButton) findViewById(R.id.main_sound_switch);
        soundSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FlashSettings.getInstance(MainActivity.this).setSoundOn(!FlashSettings.getInstance(MainActivity.this).isSoundOn());
                updateControls();
            }
        });
        lightSwitch = (ToggleButton) findViewById(R.id.main_light_switch);
    }

    /**
     * The sound plays before the light changes. The state is stored afterwards, and updateControls
     * then repaints from it. lightRequested is set only on the on path; the off path leaves it as
     * it was.
     */
    private void setLightState(boolean isLightOn)
    {
        if (isLightOn)
        {
            if (FlashSettings.getInstance(this).isSoundOn())
            {
                FlashLightApplication.app.onSound.start();
            }

            FlashLightApplication.app.lightRequested = true;
            turnOnLight();
        }
        else
        {
            if (FlashSettings.getInstance(this).isSoundOn())
            {
                FlashLightApplication.app.offSound.start();
            }

            turnOffLight();
        }
        FlashSettings.getInstance(this).setLightOn(isLightOn);
        updateControls();
    }

    public boolean isVolumeMin()
    {
        // Exact float comparisons, so only percents of exactly 0 or 1 count as the ends; every
        // other value counts as mid.
        return FlashSettings.getInstance(this).getVolumePercent() == 0F;
    }

    public boolean isVolumeMax()
    {
        return FlashSettings.getInstance(this).getVolumePercent() == 1F;
    }

    public boolean isVolumeMid()
    {
        return isVolumeMin() == false && isVolumeMax() == false;
    }

    private void updateControls()
    {
        try
        {
            // Maps the wheel to a page in reverse: wheel 1 gives page 0 and wheel 0 gives page 10.
            // Inside the range, 0 < p <= 0.15 gives page 1, 0.95 < p < 1 gives page 9, and
            // anything else gives round(p*10). For example, wheel 0.62 gives p 0.38 and page 4; p
            // 0.04 gives page 1 instead of 0; p 0.97 gives page 9 instead of 10. Pages 0 and 10
            // are kept for the exact ends.
            float pagePercent = 1f - volumeWheel.getVolumePercent();
            if (pagePercent == 0)
            {
                levelPager.setCurrentItem(0);
            }
            else if (pagePercent == 1)
            {
                levelPager.setCurrentItem(10);
            }
            else
            {
                if (pagePercent > 0 && pagePercent <= 0.15)
                {
                    levelPager.setCurrentItem(1);
                }
                else if (pagePercent > 0.95 && pagePercent < 1)
                {
                    levelPager.setCurrentItem(9);
                }
                else
                {
                    levelPager.setCurrentItem(Math.round(pagePercent * 10));
                }
            }

            mainSwitch.setSwitchState(FlashSettings.getInstance(this).isLightOn());
            // The more-apps button shows selected while the light is off.
            moreAppButton.setSelected(!FlashSettings.getInstance(this).isLightOn());
            lightSwitch.setChecked(FlashSettings.getInstance(this).isLightOn());
            soundSwitch.setChecked(FlashSettings.getInstance(this).isSoundOn());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CrashReporter.getInstance().logger.log(e);
        }
    }


    /**
     * Synchronized on the activity together with turnOffLight. When the camera is ready, API 23
     * and up first attach the preview to the SurfaceView and start it, then the light is marked
     * on. Without a ready camera, the white layout is shown instead.
     */
    private synchronized void turnOnLight()
    {
        Thread.yield();
        if (FlashLightApplication.app.cameraReady)
        {
            Camera camera = FlashLightApplication.app.camera;
            if (Build.VERSION.SDK_INT >= 23)
            {
                try
                {
                    // The holder and its callback are set up once and reused on later turn-ons.
                    if (previewHolder == null)
                    {
                        previewHolder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
                        SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
                        {
                            @Override
                            public void surfaceCreated(SurfaceHolder holder)
                            {
                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
                            {

                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder holder)
                            {

                            }
                        };
                        previewHolder.addCallback(surfaceCallback);
                    }
                    // A preview failure is logged, and the light is still marked on afterwards.
                    camera.setPreviewDisplay(previewHolder);
                    camera.startPreview();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    CrashReporter.getInstance().logger.log(e);
                }
            }
            FlashLightApplication.app.markLightOn();

        }
        else
        {
            // runOnUiThread lets this be called from any thread; on the UI thread it runs at once.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (whiteScreenLayout != null)
                    {
                        whiteScreenLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private synchronized void turnOffLight()
    {
        if (FlashLightApplication.app.cameraReady)
        {
            // With a camera, turning off only stops the preview through the application; the white
            // layout is left as it is.
            FlashLightApplication.app.stopPreview();

        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (whiteScreenLayout != null)
                    {
                        whiteScreenLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Repaints on every focus change, such as when the permission dialog closes.
        updateControls();
    }



    /**
     * Static, so it is true only until the first page selection in the process; later activity
     * instances start with it false.
     */
    public static boolean ignorePageChange = true;

    /**
     * Public entry points for callers outside this screen; each one goes through the synchronized
     * turn methods.
     */
    public void lightOn()
    {
        turnOnLight();
    }

    /**
     * Reapplies the light from lightRequested, which only the turn-on paths in this screen set.
     */
    public void restoreLight()
    {
        if (FlashLightApplication.app.lightRequested)
        {
            turnOnLight();
        }
        else
        {
            turnOffLight();
        }
    }

    public void ensureLightOn()
    {
        if (FlashLightApplication.app.lightRequested)
        {
            turnOnLight();
        }
        else
        {
            // Opens the camera before turning off, so turnOffLight can take the camera path
            // instead of hiding the white layout.
            if (!FlashLightApplication.app.cameraReady)
            {
                FlashLightApplication.app.openCamera();
            }
            turnOffLight();
        }
    }

    public void lightOff()
    {
        turnOffLight();
    }

    @Override
    public void onClick(View v)
    {
        // Shows or hides the more-apps panel; ids not listed here are ignored.
        switch (v.getId())
        {
            case R.id.main_more_app_button:
                FlurryAgent.logEvent("Click more apps button.");
                moreAppView.setVisibility(View.VISIBLE);
                break;

            case R.id.main_more_app_back_button:
                moreAppView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the more-apps panel. Otherwise the first back press shows the rate
        // dialog once, unless it was opted out, and commit stores that synchronously. Later
        // presses open the home screen instead of finishing this activity.
        if (moreAppView.getVisibility() == View.VISIBLE)
        {
            moreAppView.setVisibility(View.INVISIBLE);
        }
        else
        {
            SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
            if (prefs.getBoolean("first_back", true) && !prefs.getBoolean("dont_show_again", false))
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("first_back", false);
                editor.commit();
                RateDialog.show(this);
            }
            else
            {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            }
        }
    }

    /**
     * Opens SettingActivity; the View argument is not used.
     */
    public void setting(View view)
    {
        startActivity(new Intent(this, SettingActivity.class));
    }
}
