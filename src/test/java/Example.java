/*
 * Runs the SDK end to end inside Robolectric. It registers the lifecycle tracker, sets the shared
 * key and gives the package a launcher activity. It then posts the device parameters to a local
 * push server and turns the answer's config and news into notifications. The answer and the
 * downloads it triggers finish on HttpClient's executor and report through the main looper, so the
 * main looper is pumped until everything settles. Each shown notification is then printed and the
 * first one is clicked; results are printed, not asserted.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.config.DeviceInfo;
import app.config.PushConfig;
import app.core.SdkConfig;
import app.net.ApiCallback;
import app.net.HttpClient;
import app.notify.NotificationHelper;
import app.state.AppState;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: does a host app's part, with Robolectric as the Android host and stubs/PushServer as
 * the push server. Run it with: mvn -q test -Dtest=Example [-Danswer=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();
    private boolean answered;

    /**
     * A shallow copy: nested values such as an imp_trackers JSONArray stay org.json objects, which
     * is the form TrackerReporter acts on.
     */
    private static Map<String, Object> copy(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    private String text(View view, String id) {
        // Ids are resolved by name in the app's own package, as AppUtils.getResourceId does, and
        // the TextView's text is read back.
        return ((TextView) view.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()))).getText().toString();
    }

    @Test
    public void run() throws Exception {
        app.registerActivityLifecycleCallbacks(new AppState());
        SdkConfig.secretKey = "example-secret-1";
        // Without a MAIN/LAUNCHER activity, getLaunchIntentForPackage returns null and the click
        // at the end would start nothing.
        ComponentName launcher = new ComponentName(app, "app.push.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The server is given the same key that the SDK decrypts answers with.
        HttpServer server = PushServer.start(8765, new File(System.getProperty("answer", "stubs/push.json")),
                SdkConfig.secretKey, new File("stubs"));

        Map<String, Object> params = DeviceInfo.getInstance().buildParams(app, "example");
        System.out.println("buildParams: " + params);
        System.out.println("getAppList: " + DeviceInfo.getInstance().getAppList());
        System.out.println("getDeviceId: " + DeviceInfo.getInstance().getDeviceId());
        HttpClient.getInstance().post("http://127.0.0.1:8765/push", params, new ApiCallback() {
            @Override
            public void onSuccess(Object json) {
                answered = true;
                try {
                    // Config is applied before the news loop, so the notification gates see the
                    // server's values.
                    PushConfig.getInstance().update(copy(((JSONObject) json).getJSONObject("config")));
                    System.out.println("PushConfig:\n" + PushConfig.getInstance());
                    JSONArray news = ((JSONObject) json).getJSONArray("news");
                    for (int i = 0; i < news.length(); i++) {
                        NotificationHelper.prepareNotification(app, copy(news.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    System.out.println("bad answer: " + e);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                answered = true;
                System.out.println("onError: " + errorCode + " " + message);
            }
        });

        // Runs the main looper until the answer, the logos and the trackers are done.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpClient.getInstance().executor;
        // answered alone is not enough, because the success callback queues logo downloads and
        // tracker requests on the same executor. The loop therefore also waits until no task is
        // active or queued, giving up after 50 rounds of 100 ms, about 5 seconds.
        for (int i = 0; i < 50 && !(answered && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()); i++) {
            // idle runs the messages posted to the main looper, including the callback that
            // delivers the answer itself.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        for (StatusBarNotification notification : shown) {
            // The custom RemoteViews are inflated into a throwaway parent so the texts can be read
            // back.
            View view = notification.getNotification().contentView.apply(app, new FrameLayout(app));
            System.out.println("notification " + notification.getId() + ": " + text(view, "dpush_title") + " / " + text(view, "dpush_content"));
        }
        if (shown.length > 0) {
            // Sending the PendingIntent and then idling lets the receiver run and record the
            // launch that getNextStartedActivity returns.
            shown[0].getNotification().contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(app).getNextStartedActivity();
            System.out.println("click opened " + opened.getComponent().getClassName() + " with data " + opened.getStringExtra("data"));
        }
        server.stop(0);
    }
}
