/*
 * Shows a three-button rating prompt; the two final answers write one flag in the "apprater"
 * preferences through dontShowAgain, while "Later" leaves the preferences untouched, so the prompt
 * may come again.
 */
package com.calvovio.torcher.common.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app. "Rate" and "No thanks" set dont_show_again in the "apprater"
 * preferences that AppRater and MainActivity read; "Later" only closes the dialog.
 */
public class RateDialog {

    public static void show(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this flashlight, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store is opened, so it is already stored
                        // if starting the market activity fails, for example when no app handles
                        // market links.
                        dontShowAgain(context);
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dontShowAgain(context);
                    }
                })
                .setNeutralButton("Later", null)
                .show();
    }

    private static void dontShowAgain(Context context) {
        // commit writes synchronously, so the flag is on disk before the click handler returns.
        context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putBoolean("dont_show_again", true).commit();
    }
}
