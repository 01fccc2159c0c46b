/*
 * Checks DeviceInfo against Robolectric's device. It covers the exact parameter keys and the
 * values that can be predicted, the installed-package list, and how a refused IMEI and the
 * notification setting show up.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The singleton is cleared so state gathered by an earlier test's buildParams cannot leak
        // into this one.
        DeviceInfo.instance = null;
    }

    @Test
    public void buildParamsHoldsTheDeviceFacts() {
        Map<String, Object> params = DeviceInfo.getInstance().buildParams(app, "badge");
        // The sets must be exactly equal, so any added or dropped key fails.
        assertEquals(new HashSet<>(Arrays.asList("ipb", "pk", "pn", "pv", "o", "ov", "im", "imm", "aid", "mc",
                "ua", "net", "ip", "sh", "sw", "sd", "so", "db", "dm")), params.keySet());
        assertEquals("badge", params.get("ipb"));
        assertEquals(app.getPackageName(), params.get("pk"));
        assertEquals("android", params.get("o"));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.heightPixels + "", params.get("sh"));
        assertEquals(metrics.widthPixels + "", params.get("sw"));
        // Numbers are compared as text built with + "", so a density of 1.0 must arrive as "1.0".
        assertEquals(metrics.density + "", params.get("sd"));
        assertEquals(Build.BRAND, params.get("db"));
        assertEquals(Build.MODEL, params.get("dm"));
    }

    @Test
    public void appListJoinsTheInstalledPackages() {
        for (String name : new String[] {"com.example.one", "com.example.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        DeviceInfo.getInstance().buildParams(app, "");
        // The app's own package is in the expected set because Robolectric installs it as well.
        assertEquals(new HashSet<>(Arrays.asList(app.getPackageName(), "com.example.one", "com.example.two")),
                new HashSet<>(Arrays.asList(DeviceInfo.getInstance().getAppList().split(",", -1))));
    }

    @Test
    public void deviceIdFollowsNotificationsAndARefusedImeiIsEmpty() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("", DeviceInfo.getInstance().buildParams(app, "").get("im"));
        // getDeviceId follows the notification setting. The next assertion flips that setting
        // without calling buildParams again, so the value must be read at call time.
        assertEquals("0", DeviceInfo.getInstance().getDeviceId());
        shadowOf(notifications).setNotificationsEnabled(true);
        assertEquals("1", DeviceInfo.getInstance().getDeviceId());
    }
}
