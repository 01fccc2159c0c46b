/*
 * Sends one download per impression tracker URL through the shared HttpClient and discards both
 * the body and any failure code.
 */
package app.push.tracker;

import app.net.HttpClient;
import app.net.StreamListener;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;

/**
 * Reports a news item's impression: requests each URL of its "imp_trackers" and ignores the answer.
 */
public class TrackerReporter {
    private static final StreamListener IGNORE = new StreamListener() {
        @Override
        public void onSuccess(InputStream is) {
        }

        @Override
        public void onFailure(int code) {
        }
    };

    public static void reportImpTrackers(Map item) {
        Object trackers = item.get("imp_trackers");
        // Only an org.json JSONArray counts; a missing key or a java.util.List produces no
        // requests at all.
        if (!(trackers instanceof JSONArray)) {
            return;
        }
        JSONArray urls = (JSONArray) trackers;
        for (int i = 0; i < urls.length(); i++) {
            HttpClient.getInstance().download(urls.optString(i), IGNORE);
        }
    }
}
