/*
 * Holds push timing and frequency limits in one shared instance. The values start from built-in
 * defaults and update overwrites them from a server map. Times are in milliseconds. currentImpFreq
 * counts shown notifications, and update leaves it alone, so the count survives config refreshes.
 */
package app.config;

import app.net.HttpClient;
import app.push.util.MapUtils;

import java.util.Map;

public class PushConfig {
    public static PushConfig instance = null;

    /**
     * 15 * 60 * 1000 = 900000 ms, which is fifteen minutes.
     */
    public long interval = 15 * 60 * 1000;
    public long standby = 0;
    //通知展示时间间隔
    public long impInterval = 60 * 60 * 1000;
    public long activeDelay = 15 * 60 * 1000;
    public int fgAllowed = 1;
    public long fgDelay = 5 * 60 * 1000;
    public long bgDelay = 2 * 60 * 1000;
    //通知展示次数上限
    public int globalImpFreq = 3;
    //已展示的通知次数
    public int currentImpFreq = 0;

    public static PushConfig getInstance() {
        // Locks on HttpClient.class, so it shares that lock with HttpClient.getInstance.
        synchronized (HttpClient.class) {
            if (instance == null) {
                instance = new PushConfig();
            }
        }
        return instance;
    }

    public long getImpInterval() {
        return impInterval;
    }

    /**
     * Overwrites all eight configurable fields with whatever MapUtils returns for each key, so
     * even a partial map replaces every one of them. currentImpFreq is not reset.
     */
    public void update(Map<String, Object> map) {
        this.interval = MapUtils.getLong(map, "interval");
        this.standby = MapUtils.getLong(map, "standby");
        this.impInterval = MapUtils.getLong(map, "imp_interval");
        this.activeDelay = MapUtils.getLong(map, "active_delay");
        this.fgAllowed = MapUtils.getInt(map, "fg_allowed");
        this.fgDelay = MapUtils.getLong(map, "fg_delay");
        this.bgDelay = MapUtils.getLong(map, "bg_delay");
        this.globalImpFreq = MapUtils.getInt(map, "global_imp_freq");
    }

    @Override
    public String toString() {
        return "interval : " + this.interval + "\n" +
                "standby : " + this.standby + "\n" +
                "imp_interval : " + this.impInterval + "\n" +
                "active_delay : " + this.activeDelay + "\n" +
                "fg_allowed : " + this.fgAllowed + "\n" +
                "fg_delay : " + this.fgDelay + "\n" +
                "bg_delay : " + this.bgDelay + "\n" +
                "global_imp_freq : " + this.globalImpFreq + "\n" +
                "current_imp_freq : " + this.currentImpFreq;
    }
}
