/*
 * Reads the host app's package name, display label, version name and notification permission from
 * Android's package and notification services on every call, caching nothing.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the host app, read from its Context.
 */
public class AppInfo {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppLabel(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * Returns "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "1" when the app may post notifications, else "0".
     */
    public static String getNotificationsEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager.areNotificationsEnabled needs API level 24 or later.
        return manager.areNotificationsEnabled() ? "1" : "0";
    }
}
