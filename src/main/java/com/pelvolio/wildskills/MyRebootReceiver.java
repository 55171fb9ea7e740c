/*
 * On any received broadcast, starts the Reboot service with the extra "caller" set to
 * "RebootReceiver", using the receiving context.
 */
package com.pelvolio.wildskills;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyRebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, Reboot.class);
        startIntent.putExtra("caller", "RebootReceiver");
        context.startService(startIntent);
    }
}
