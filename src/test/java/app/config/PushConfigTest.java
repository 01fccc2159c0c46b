/*
 * Checks that PushConfig.update accepts Integer, Long and numeric String values alike, and that
 * toString prints each setting as a "key : value" line.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PushConfigTest {
    @Test
    public void updateReadsNumbersAndNumericStrings() {
        Map<String, Object> map = new HashMap<>();
        map.put("interval", 1000);
        map.put("imp_interval", 7200000L);
        map.put("fg_allowed", "0");
        map.put("global_imp_freq", "5");
        // Cleared so the untouched field shows the singleton's defaults, not an earlier test's
        // updates.
        PushConfig.instance = null;
        PushConfig config = PushConfig.getInstance();
        config.update(map);
        assertEquals(1000, config.interval);
        assertEquals(7200000, config.getImpInterval());
        assertEquals(0, config.fgAllowed);
        assertEquals(5, config.globalImpFreq);
        // activeDelay had no key in the map and keeps its default of 0.
        assertEquals(0, config.activeDelay);
        assertTrue(config.toString(), config.toString().contains("imp_interval : 7200000\n"));
    }
}
