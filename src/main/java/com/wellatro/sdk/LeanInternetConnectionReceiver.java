/*
 * Starts the sync service for stored bug reports whenever a broadcast arrives while the device is
 * connected; broadcasts without connectivity are ignored.
 */
package com.wellatro.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellatro.utils.ConnectionUtils;

public class LeanInternetConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectionUtils.isConnected(context)) {
            SyncService.startService(context);
        }

    }
}
