/*
 * Checks how DialogPush turns a push's JSON into a dialog or an action. Keys such as title, matn
 * and ads_btn_title fill views, while web, toast and ads_type keys act without showing text. Each
 * case sets the JSON statically and then builds a new DialogPush, so the JSON is in place before
 * the activity is created and each call replaces the previous one.
 */
package com.calvovio.torcher.flashlight;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.ronash.pushe.DialogPush;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    private static DialogPush push(String json) throws Exception
    {
        DialogPush.setJson(new JSONObject(json));
        return Robolectric.buildActivity(DialogPush.class).setup().get();
    }

    private static String text(DialogPush dialog, int id)
    {
        TextView view = (TextView) dialog.findViewById(id);
        // A hidden view gives null rather than its text, so the assertions can tell a hidden view
        // from one showing empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void dialogShowsItsFilledViewsOnly() throws Exception
    {
        DialogPush dialog = push("{\"type\":\"dialog\",\"title\":\"Hi\",\"matn\":\"Body\",\"ads_btn_title\":\"Open\"}");
        assertEquals("Hi", text(dialog, R.id.ptitle));
        assertEquals("Body", text(dialog, R.id.matn));
        assertEquals("Open", text(dialog, R.id.ads_btn));
        // There is no matn_bala key, so that view stays hidden; the image and icon views have no
        // keys either and are gone.
        assertNull(text(dialog, R.id.matn_bala));
        assertEquals(View.GONE, dialog.findViewById(R.id.ads_img).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.picon).getVisibility());
        assertFalse(dialog.isFinishing());

        // With no url and no app for it, the button closes the dialog.
        shadowOf(dialog.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.ads_btn).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void webOpensTheLinkAndOtherKeysActWithoutADialog() throws Exception
    {
        DialogPush web = push("{\"type\":\"web\",\"url\":\"https://example.org\"}");
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org", view.getDataString());
        // A web push starts the view intent and finishes at once without waiting for input.
        assertTrue(web.isFinishing());

        DialogPush other = push("{\"toast_text\":\"Hello\",\"ads_type\":\"banner\"}");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // The ads_type value is stored under myads in the Prefs file.
        assertEquals("banner", other.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("myads", null));

        DialogPush empty = push("{}");
        // With no keys the layout is never set, so even the title view is not found, and nothing
        // is started.
        assertNull(empty.findViewById(R.id.ptitle));
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
