/*
 * Shows a push notification with a downloaded image only after several gates pass: a recent state
 * change while in the background, spacing since the last notification, a cap on the shown count,
 * expiry, and a server on/off switch. prepareNotification starts the image download, and
 * BitmapListener then calls showNotification on the pool thread. Each shown notification updates
 * lastShowTime and PushConfig.currentImpFreq, which feed the next gate checks, and is reported
 * through TrackerReporter.
 */
package app.notify;

import app.config.PushConfig;
import app.net.HttpClient;
import app.state.AppState;
import app.push.tracker.TrackerReporter;
import app.push.util.AppUtils;
import app.push.util.MapUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.domob.sdk.DPushNotificationReceiver;

import java.util.Map;

import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Time of the last shown notification, in seconds since the epoch. The starting value of 0
     * lets the first one pass the spacing check.
     */
    public static long lastShowTime = 0;

    public static void showNotificationWithImage(Context context, Bitmap bitmap, Map params) {
        NotificationHelper.showNotification(context, bitmap, params);
    }

    public static void prepareNotification(Context context, Map<String, Object> params) {
        try {
            // The "logo" entry must hold an image URL. A missing entry throws inside the try, and
            // nothing is shown.
            HttpClient.getInstance().download(params.get("logo").toString(), new BitmapListener(context, params));
        } catch (Exception e) {

        }
    }

    public static void showNotification(Context context, Bitmap bitmap, Map<String, Object> params) {

        String notification_style_name = "dpush_notification_type";
        String notification_title_view = "dpush_title";
        String notification_content_view = "dpush_content";
        String notification_image_view = "dpush_icon";

        // Every check below compares in seconds, so millisecond inputs are divided by 1000.
        long current_seconds = System.currentTimeMillis() / 1000;

        // Skips when the app state changed less than 30 s ago and the app is not in the
        // foreground. For example, lastChangeTime 1000000000 ms is 1000000 s; at 1000020 s the gap
        // is 20, so a background app shows nothing.
        if(Math.abs(current_seconds - AppState.lastChangeTime / 1000) < 30 && !AppState.foreground) {
            return;
        }

        // The default impInterval of 3600000 ms gives 3600 s, so with lastShowTime 5000 nothing is
        // shown before 8600 s.
        if(current_seconds - lastShowTime < PushConfig.getInstance().getImpInterval() / 1000){
            return;
        }

        // With the default cap of 3, the fourth attempt is dropped. currentImpFreq rises by one
        // for each notification shown below.
        if(PushConfig.getInstance().currentImpFreq >= PushConfig.getInstance().globalImpFreq){
            return;
        }

        // expire is a millisecond timestamp. Once the current second passes it, the push is
        // discarded.
        if(current_seconds > MapUtils.getLong(params, "expire") / 1000){
            return;
        }


        // A fg_allowed of 0 from the server config suppresses every notification here.
        if(PushConfig.getInstance().fgAllowed == 0){
            return;
        }

        // Resources are looked up by name at runtime, so the host app must ship this layout and
        // the three view IDs.
        int layoutId = AppUtils.getResourceId(context, "layout", notification_style_name);
        int titleViewId = AppUtils.getResourceId(context, "id", notification_title_view);
        int contentViewId = AppUtils.getResourceId(context, "id", notification_content_view);
        int imageViewId = AppUtils.getResourceId(context, "id", notification_image_view);

        //消息通知栏
        //定义NotificationManager 用于管理
        //地址：Context.NOTIFICATION_SERVICE
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "domob_push_channel_id";
        String CHANNEL_NAME = "notification";

        Notification.Builder builder = null;

        // Android O and later require a channel. Re-creating one with the same ID is allowed, so
        // this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
            builder.setGroupSummary(false).setGroup("group");
        } else {
            builder = new Notification.Builder(context.getApplicationContext());
        }

        RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);
        //标题
        contentView.setTextViewText(titleViewId, MapUtils.getString(params, "title"));
        //内容
        contentView.setTextViewText(contentViewId, MapUtils.getString(params, "desc"));
        //图标
        contentView.setImageViewBitmap(imageViewId, bitmap);

        //Intent 用于待激活组件
        //putExtra 用于组数，可设置新建通知栏时传入对应参数
        Intent intent = new Intent(context, DPushNotificationReceiver.class);
        // The whole params map reaches the receiver as a JSON string under "data". The click
        // PendingIntent below uses news_id + 1 as its request code, so each news ID gets its own
        // intent, and FLAG_UPDATE_CURRENT refreshes that intent's extras on repeats.
        intent.putExtra("data", new JSONObject(params).toString());

        //PendingIntent 设置待激活组件在intent之后
        //地址：requestCode + 1
        //flags：FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
        PendingIntent pendIntent = PendingIntent.getBroadcast(context,
                MapUtils.getInt(params, "news_id") + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //contentView 接收事件，在响应点击事件中调用
        contentView.setOnClickPendingIntent(layoutId, pendIntent);

        // The host app's launcher icon serves as the small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(pendIntent)
                .setAutoCancel(true)
                .setOngoing(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        //新建栏目
        Notification notification = null;
        // Older platforms build with getNotification, and newer ones use build with a default
        // priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //JELLY_BEAN返回通知
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            notification = builder.build();
        } else {
            //SDK较低返回通知
            notification = builder.getNotification();
        }
        //声音、振动、指示灯
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        //点击后自动取消
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The custom RemoteViews are set directly on the built notification, replacing the
        // builder's default layout.
        notification.contentView = contentView;

        // news_id is the notification ID, so a push with the same ID replaces the earlier one
        // instead of stacking.
        notificationManager.notify(MapUtils.getInt(params, "news_id"), notification);
        // The counters update only after notify, so gated attempts do not count toward spacing or
        // the cap.
        lastShowTime = System.currentTimeMillis() / 1000;
        PushConfig.getInstance().currentImpFreq += 1;
        //上报曝光链接
        TrackerReporter.reportImpTrackers(params);
    }
}
