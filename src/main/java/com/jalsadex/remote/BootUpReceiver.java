/*
 * Switches its own component on and off through the package manager, and launches the main
 * activity in a new task when the boot-completed broadcast arrives. isEnabled, enable and disable
 * all address the same component name, so the state read back is the one last set.
 */
package com.jalsadex.remote;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Starts JalsaDex when the device has booted. The receiver is enabled only while the auto_boot
 * setting is on (JalsaDex.onResume calls enable or disable); it is declared disabled.
 */
public class BootUpReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent start = new Intent(context, JalsaDex.class);
            // A receiver's context has no activity task of its own, so starting an activity from
            // it needs FLAG_ACTIVITY_NEW_TASK.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }

    public static boolean isEnabled(Context context)
    {
        // Only an explicit enabled setting counts; the default state, which follows the manifest,
        // reads as not enabled.
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, BootUpReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static void enable(Context context)
    {
        setState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disable(Context context)
    {
        setState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setState(Context context, int state)
    {
        // DONT_KILL_APP keeps the running app process alive while the setting changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootUpReceiver.class),
                state, PackageManager.DONT_KILL_APP);
    }
}
