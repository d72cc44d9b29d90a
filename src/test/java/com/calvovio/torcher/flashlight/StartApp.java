/*
 * Runs one of two paths, chosen by the push system property, then a common tail. Each path leaves
 * an activity and a one-line summary; the tail prints the summary, draws the activity's decor view
 * into a bitmap and saves it. Both paths idle the main looper for 2000 ms before reading state, so
 * posted work has run by then.
 */
package com.calvovio.torcher.flashlight;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import co.ronash.pushe.DialogPush;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: Robolectric hosts the app, runs MainActivity through its whole start (or,
 * with -Dpush='json', plays the push service's part for DialogPush), prints what the screen shows
 * and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // Null when -Dpush is not given, which selects the MainActivity path.
        String push = System.getProperty("push");
        Activity activity;
        String line;
        if (push != null)
        {
            DialogPush.setJson(new JSONObject(push));
            activity = Robolectric.buildActivity(DialogPush.class).setup().get();
            AppDriver.idle(2000);
            // shown() adds only the texts of visible views, so a push without a title or button
            // leaves those parts out.
            line = "push: " + shown(activity, R.id.ptitle) + shown(activity, R.id.matn_bala)
                    + shown(activity, R.id.matn) + shown(activity, R.id.ads_btn)
                    + " | toast: " + ShadowToast.getTextOfLatestToast()
                    + " | started: " + shadowOf(activity).getNextStartedActivity()
                    + " | finishing: " + activity.isFinishing();
        }
        else
        {
            MainActivity main = AppDriver.start().get();
            activity = main;
            AppDriver.idle(2000);
            FlashSettings settings = FlashSettings.getInstance(main);
            // The checks run in order. If the stored light is off, the result is off. Otherwise a
            // ready camera gives torch, and failing that a visible white view gives white screen.
            // A camera-less session with the white view hidden prints on (dark).
            String light = !settings.isLightOn() ? "off"
                    : FlashLightApplication.app.cameraReady ? "on (torch)"
                    : main.findViewById(R.id.main_fl_white).getVisibility() == View.VISIBLE ? "on (white screen)" : "on (dark)";
            line = "light " + light + " | level page " + main.levelPager.getCurrentItem()
                    + " | sound " + (settings.isSoundOn() ? "on" : "off");
        }
        System.out.println(line);
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, which an unmeasured decor view would
        // give, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream creates no folders,
        // so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String shown(Activity activity, int id)
    {
        View view = activity.findViewById(id);
        // Missing or hidden views give an empty string so the summary can be joined without
        // checks; a shown view is assumed to be a TextView.
        return view == null || view.getVisibility() != View.VISIBLE ? "" : "[" + ((TextView) view).getText() + "] ";
    }
}
