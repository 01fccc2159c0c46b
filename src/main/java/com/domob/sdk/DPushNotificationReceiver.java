/*
 * Bridges the notification's broadcast to an activity start. When the package declares no launcher
 * activity, the click is silently dropped.
 */
package com.domob.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the click on a push notification and opens the host app's launch activity, passing on
 * the news item's "data".
 */
public class DPushNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        // NEW_TASK is needed because the start comes from a receiver's Context and not from an
        // activity.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("data", intent.getStringExtra("data"));
        context.startActivity(launch);
    }
}
