/*
 * Walks the more-apps panel of MainActivity from opening to closing. It checks the list's size and
 * one row's texts, then clicks that row twice to see both outcomes: first with the app missing,
 * then with it registered in Robolectric's package manager. The panel is then closed once by its
 * back button and once by a back key.
 */
package com.calvovio.torcher.flashlight;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static com.calvovio.torcher.flashlight.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest
{
    @Test
    public void thePanelListsTheTenAppsAndOpensThemOrTheirStorePages()
    {
        MainActivity main = start().get();
        assertFalse(visible(main, R.id.main_more_app_view));
        main.findViewById(R.id.main_more_app_button).performClick();
        assertTrue(visible(main, R.id.main_more_app_view));

        ListView list = (ListView) main.findViewById(R.id.main_more_app_list_view);
        assertEquals(10, list.getAdapter().getCount());
        // Position 9 is the tenth and last row; a null convertView makes the adapter build it
        // fresh.
        View row = list.getAdapter().getView(9, null, list);
        assertEquals("Pic Grid Collage", ((TextView) row.findViewById(R.id.more_app_title)).getText().toString());
        assertEquals("All-in-One classic photo collage editor", ((TextView) row.findViewById(R.id.more_app_description)).getText().toString());

        // The app is not installed yet, so the click opens its store page through a market: URI.
        row.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brilano.photocollage2", store.getDataString());

        // Registering an activity with a MAIN/LAUNCHER filter gives the package manager a launch
        // intent for the package, so the same click now starts the app itself.
        ComponentName installed = new ComponentName("com.brilano.photocollage2", "com.brilano.photocollage2.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(installed, launcher);
        row.performClick();
        assertEquals(installed, shadowOf(main).getNextStartedActivity().getComponent());

        main.findViewById(R.id.main_more_app_back_button).performClick();
        assertFalse(visible(main, R.id.main_more_app_view));
        main.findViewById(R.id.main_more_app_button).performClick();
        // A full press, down then up, closes the panel just as its own back button did.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(visible(main, R.id.main_more_app_view));
    }
}
