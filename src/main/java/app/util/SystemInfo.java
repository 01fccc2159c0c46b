/*
 * Each method queries the system at call time and caches nothing. Lookups that can be refused or
 * find nothing (device id, Wi-Fi address, active network, IPv4 address) return "" instead of
 * throwing. The screen getters report raw pixels and the density scale of the current resources.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facts about the device, read through Android's own services and the JDK's network interfaces.
 */
public class SystemInfo {
    public static List<String> getAppList(Context context) {
        // Only package names are kept, and flag 0 requests no extra PackageInfo fields. Under
        // Robolectric the list includes the app itself, as DeviceInfoTest expects.
        List<String> list = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            list.add(info.packageName);
        }
        return list;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns "" when the device id is refused: without READ_PHONE_STATE, or always on newer Android.
     */
    public static String getImei(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The hardware address of wlan0 as aa:bb:cc:dd:ee:ff, or "" when there is none.
     */
    public static String getMacAddress() {
        try {
            // A missing wlan0 and an interface with no hardware address both end in the same empty
            // result.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // For a Byte, %02x prints the unsigned value, so -1 becomes ff. Each octet gets a
                // trailing colon and the substring drops the last one: {0x0a, -1} gives 0a:ff: and
                // then 0a:ff.
                sb.append(String.format("%02x:", b));
            }
            return sb.substring(0, sb.length() - 1);
        } catch (SocketException e) {
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * The active network's type name, such as WIFI or MOBILE, or "" when there is none.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /**
     * The first IPv4 address of the device's interfaces that is not a loopback one, or "".
     */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the JDK returns them and the
            // first match wins, so with both Wi-Fi and mobile data up either may be reported. IPv6
            // addresses are skipped, so a device with only IPv6 gets "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "";
    }

    public static int getScreenHeight(Context context) {
        // Heights, widths and density come from the resources' current display metrics; density is
        // the scale factor, dpi divided by 160, such as 2.0 for 320 dpi.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getSimOperator(Context context) {
        // Unlike getImei, no exception is caught here.
        return telephony(context).getSimOperator();
    }

    private static TelephonyManager telephony(Context context) {
        // Returns the service unchecked; getImei relies on its getDeviceId call throwing
        // SecurityException when refused.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
