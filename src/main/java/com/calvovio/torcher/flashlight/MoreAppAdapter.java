/*
 * Adapts a list of PromoApp to rows of an inflated item layout, filling title, description and an
 * icon decoded from assets, and wiring a click that launches the app or opens its store listing.
 */
package com.calvovio.torcher.flashlight;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovio.torcher.common.ads.AppUtils;
import com.crash.report.CrashReporter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The more-apps list: a row a promo app. A tap opens the app when it is installed, else its store
 * page.
 */
public class MoreAppAdapter extends BaseAdapter
{
    private final Context context;
    private List<PromoApp> apps = new ArrayList<PromoApp>();

    public MoreAppAdapter(Context context, List<PromoApp> apps)
    {
        this.context = context;
        setApps(apps);
    }

    public void setApps(List<PromoApp> apps)
    {
        // A null list becomes empty, so getCount and getView never see null; a given list is kept
        // by reference.
        this.apps = apps == null ? new ArrayList<PromoApp>() : apps;
    }

    @Override
    public int getCount()
    {
        return apps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses a recycled row when the list view offers one, so every field and the click
        // listener are set again for this position.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false);
        final PromoApp app = apps.get(position);
        ((TextView) row.findViewById(R.id.more_app_title)).setText(app.title);
        ((TextView) row.findViewById(R.id.more_app_description)).setText(app.description);
        // The stream is closed by try-with-resources; an unreadable icon file is logged and the
        // row is still returned.
        try (InputStream in = context.getAssets().open(app.icon))
        {
            ((ImageView) row.findViewById(R.id.more_app_icon)).setImageBitmap(BitmapFactory.decodeStream(in));
        }
        catch (IOException e)
        {
            CrashReporter.getInstance().logger.log(e);
        }
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openApp(app.packageName);
            }
        });
        return row;
    }

    private void openApp(String packageName)
    {
        Intent intent = null;
        // An installed app may still have no launch intent, so a null intent from either branch
        // falls back to the store page for that package.
        if (AppUtils.isPackageInstalled(context, packageName))
        {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent == null)
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        context.startActivity(intent);
    }
}
