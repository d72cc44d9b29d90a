/*
 * Shows one switch for the lock screen; each change is stored first and then starts or stops
 * LockService to match.
 */
package net.zenjoy.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.calvovio.torcher.flashlight.R;

/**
 * The lock-screen settings: a switch stored in LockScreenSettings that starts or stops LockService.
 */
public class SettingActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Switch lockSwitch = (Switch) findViewById(R.id.setting_lock_screen_switch);
        // The initial state is set before the listener is attached, so opening the screen neither
        // writes the setting nor starts the service.
        lockSwitch.setChecked(LockScreenSettings.getInstance(this).isLockScreenEnabled());
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Stored before the service call, so LockService, which stops itself when the
                // setting is off, reads the new value.
                LockScreenSettings.getInstance(SettingActivity.this).setLockScreenEnabled(isChecked);
                Intent service = new Intent(SettingActivity.this, LockService.class);
                if (isChecked)
                {
                    startService(service);
                }
                else
                {
                    stopService(service);
                }
            }
        });
    }
}
