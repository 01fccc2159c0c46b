/*
 * Drives NotificationHelper against a local server that records every requested path. The server
 * answers /logo.png with a 4x4 PNG and any other path with the path's own bytes. setUp resets
 * every shared static the helper reads (the HttpClient and PushConfig singletons, the last show
 * time and AppState), so each test starts with default gates and the app in the background. The
 * tests cover the full prepare path, each gate that refuses a notification, and the click that
 * opens the launcher activity.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.PushConfig;
import app.net.HttpClient;
import app.net.HttpClientTest;
import app.state.AppState;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    /**
     * Server threads append while the test thread reads, hence a copy-on-write list.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        HttpClient.instance = null;
        PushConfig.instance = null;
        NotificationHelper.lastShowTime = 0;
        AppState.foreground = false;
        AppState.lastChangeTime = 0;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpClientTest.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // Any other path answers with its own text, which is not an image;
            // gatesRefuseTheNotification relies on this for /page.html.
            HttpClientTest.answer(exchange, 200, path.equals("/logo.png") ? png.toByteArray() : path.getBytes());
        });
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Map<String, Object> item(int newsId) {
        Map<String, Object> item = new HashMap<>();
        // news_id doubles as the notification id that the tests look notifications up by.
        item.put("news_id", newsId);
        item.put("title", "Title " + newsId);
        item.put("desc", "Desc " + newsId);
        item.put("logo", base + "/logo.png");
        // Set an hour ahead, so only the item given an explicit past expire fails that gate.
        item.put("expire", System.currentTimeMillis() + 3600000);
        // A JSONArray, the only tracker form TrackerReporter acts on.
        item.put("imp_trackers", new JSONArray().put(base + "/imp/" + newsId));
        return item;
    }

    private View find(View root, String id) {
        return root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    @Test
    public void preparedNotificationShowsTheItemAndReportsItsTracker() throws Exception {
        NotificationHelper.prepareNotification(app, item(7));
        // Two executor tasks: the logo download and the tracker request for /imp/7.
        HttpClientTest.settle(2);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals(app.getResources().getIdentifier("dpush_notification_type", "layout", app.getPackageName()),
                notification.contentView.getLayoutId());
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Title 7", ((TextView) find(view, "dpush_title")).getText().toString());
        assertEquals("Desc 7", ((TextView) find(view, "dpush_content")).getText().toString());
        // A drawable on the icon shows that the downloaded PNG was decoded into the notification.
        assertNotNull(((ImageView) find(view, "dpush_icon")).getDrawable());
        assertTrue(requested.toString(), requested.contains("/imp/7"));
    }

    @Test
    public void gatesRefuseTheNotification() throws Exception {
        Map<String, Object> notAnImage = item(1);
        notAnImage.put("logo", base + "/page.html");
        NotificationHelper.prepareNotification(app, notAnImage);
        // The HTML page cannot be decoded as an image, so item 1 is never shown.
        HttpClientTest.settle(1);

        // Item 2 passes every gate because lastShowTime was reset to 0, and showing it sets the
        // time that refuses item 3.
        NotificationHelper.showNotification(app, logo, item(2));
        NotificationHelper.showNotification(app, logo, item(3)); // inside imp_interval
        // A zero interval removes the time gate, so item 4 is refused only by the cap of one shown
        // notification.
        PushConfig.getInstance().impInterval = 0;
        PushConfig.getInstance().globalImpFreq = 1;
        NotificationHelper.showNotification(app, logo, item(4)); // the cap is reached
        PushConfig.getInstance().globalImpFreq = 3;
        Map<String, Object> expired = item(5);
        expired.put("expire", System.currentTimeMillis() - 1000);
        // With the cap raised to 3, only the past expire refuses item 5.
        NotificationHelper.showNotification(app, logo, expired);
        PushConfig.getInstance().fgAllowed = 0;
        NotificationHelper.showNotification(app, logo, item(6));
        PushConfig.getInstance().fgAllowed = 1;
        AppState.lastChangeTime = System.currentTimeMillis();
        NotificationHelper.showNotification(app, logo, item(7)); // went to the background just now
        AppState.foreground = true;
        // With the app in the foreground and fgAllowed 1, item 8 passes even though the state
        // changed just now.
        NotificationHelper.showNotification(app, logo, item(8));
        // Exactly two notifications, ids 2 and 8, prove that each call in between was refused.
        assertEquals(2, shadowOf(manager).size());
        assertNotNull(shadowOf(manager).getNotification(2));
        assertNotNull(shadowOf(manager).getNotification(8));
    }

    @Test
    public void clickOpensTheLaunchActivityWithTheItemData() throws Exception {
        ComponentName launcher = new ComponentName(app, "app.push.Main");
        // A MAIN/LAUNCHER activity must exist, or the receiver finds no launch intent and starts
        // nothing.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Map<String, Object> item = item(9);
        // Showing directly with a ready bitmap skips the logo download, so no settle is needed.
        NotificationHelper.showNotification(app, logo, item);
        shadowOf(manager).getNotification(9).contentIntent.send();
        // Idling lets the delivery triggered by the PendingIntent run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // The data extra is the whole item rendered as JSON text.
        assertEquals(new JSONObject(item).toString(), started.getStringExtra("data"));
        // The PendingIntent must be immutable, and from API 31 Android requires mutability to be
        // declared explicitly.
        assertTrue(shadowOf(shadowOf(manager).getNotification(9).contentIntent).isImmutable());
    }
}
