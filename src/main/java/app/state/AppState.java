/*
 * Keeps a foreground flag for the whole process, plus the wall-clock time it last changed, updated
 * from activity resume and pause callbacks; other lifecycle events are ignored. The fields are
 * static, so every registered instance writes the same state and readers need no reference to an
 * instance.
 */
package app.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether the host app is in the foreground, and since when (epoch milliseconds). The host
 * app registers it: application.registerActivityLifecycleCallbacks(new AppState()).
 */
public class AppState implements Application.ActivityLifecycleCallbacks {
    public static boolean foreground = false;
    public static long lastChangeTime = 0;

    private static void change(boolean foreground) {
        AppState.foreground = foreground;
        AppState.lastChangeTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Moving between two activities pauses one before resuming the next, so the flag briefly
        // reads false and lastChangeTime moves twice.
        change(true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        change(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
