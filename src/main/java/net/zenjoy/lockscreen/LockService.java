/*
 * A started service that holds a screen-off receiver for its whole lifetime and checks the stored
 * setting both when started and on each screen-off, stopping itself when the setting is off.
 */
package net.zenjoy.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.calvovio.torcher.flashlight.MainActivity;

/**
 * While the lock screen is enabled, brings MainActivity up whenever the screen goes off, so that
 * it shows over the lock screen when the device wakes. Stops itself once the setting is off.
 */
public class LockService extends Service
{
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!LockScreenSettings.getInstance(context).isLockScreenEnabled())
            {
                stopSelf();
                return;
            }
            // NEW_TASK is required to start an activity from a service context.
            startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Screen-off is delivered only to receivers registered at run time, so the registration
        // lives here and is undone in onDestroy.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (!LockScreenSettings.getInstance(this).isLockScreenEnabled())
        {
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service if its process is killed while the
        // lock screen is enabled.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
