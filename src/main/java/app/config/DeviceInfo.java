/*
 * Collects device, app and OS attributes into a map with short keys for use as request parameters,
 * and also exposes the installed app list and a status string. One shared instance is used.
 * buildParams stores the Context on that instance, so getAppList and getDeviceId, which read the
 * stored context, need buildParams to have run first.
 */
package app.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.util.AppInfo;
import app.util.SystemInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfo {
    public static DeviceInfo instance = null;
    /**
     * Stays null until buildParams assigns it on the shared instance.
     */
    public Context context;

    public static DeviceInfo getInstance() {
        synchronized (DeviceInfo.class) {
            if (null == instance) {
                instance = new DeviceInfo();
            }
        }
        return instance;
    }

    /**
     * Joins the installed app list with commas. An empty list returns a single space instead,
     * which also keeps joinList from being handed an empty list.
     */
    public String getAppList() {
        List<String> list = SystemInfo.getAppList(context);
        if (list.size() > 0) {
            return this.joinList(list, ',');
        } else {
            return " ";
        }
    }

    /**
     * Appends each item followed by the separator, then drops the last character. For example, [a,
     * b] with ',' builds "a,b," and returns "a,b". With no items there is nothing to trim, so
     * callers pass at least one item.
     */
    public final String joinList(List list, char sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(sep);
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    public Map<String, Object> buildParams(Context context, String imp_badge_id) {

        // Sets the context on the shared instance rather than on this, so later getAppList and
        // getDeviceId calls use it.
        instance.context = context;
        Map<String, Object> map = new HashMap<>();
        map.put("ipb", imp_badge_id);
        //app包名
        map.put("pk", AppInfo.getPackageName(context));
        //app名称
        map.put("pn", AppInfo.getAppLabel(context));
        //app版本
        map.put("pv", AppInfo.getVersionName(context));

        //平台
        map.put("o", "android");
        //系统版本
        map.put("ov", SystemInfo.getOsVersion());
        //IMEI
        map.put("im", SystemInfo.getImei(context));
        map.put("imm", "");
        //android id
        map.put("aid", SystemInfo.getAndroidId(context));
        //mac地址
        map.put("mc", SystemInfo.getMacAddress());
        //user agent
        map.put("ua", SystemInfo.getUserAgent(context));
        //network type
        map.put("net", SystemInfo.getNetworkType(context));
        //ip
        map.put("ip", SystemInfo.getIpAddress());
        //屏幕尺寸
        map.put("sh", SystemInfo.getScreenHeight(context) + "");
        // Numeric screen values become strings by concatenation, so a height of 1920 becomes
        // "1920".
        map.put("sw", SystemInfo.getScreenWidth(context) + "");
        map.put("sd", SystemInfo.getScreenDensity(context) + "");
        //运营商
        map.put("so", SystemInfo.getSimOperator(context));
        //brand
        map.put("db", Build.BRAND);
        //device
        map.put("dm", Build.MODEL);

        return map;
    }

    /**
     * Returns AppInfo's notifications-enabled value for the stored context, falling back to "0"
     * when that value is null or empty.
     */
    public String getDeviceId() {
        String result = AppInfo.getNotificationsEnabled(this.context);
        if (TextUtils.isEmpty(result)) {
            result = "0";
        }
        return result;
    }
}
