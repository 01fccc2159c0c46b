/*
 * Converts loosely typed map values to long, int or String, with fixed fallbacks instead of
 * exceptions.
 */
package app.push.util;

import java.util.Map;

/**
 * Typed reads from the maps that hold the server's config and news items.
 */
public class MapUtils {
    /**
     * A Number's value or a String parsed; 0 when the key is missing or holds no number.
     */
    public static long getLong(Map map, String key) {
        Object value = map.get(key);
        // A Double 2.9 truncates to 2, and " 12 " trims to 12. A missing key becomes the text
        // null, which fails parsing and yields 0.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getInt(Map map, String key) {
        // The cast keeps only the low 32 bits, so 4294967297 gives 1.
        return (int) getLong(map, key);
    }

    /**
     * The value's text, "" when the key is missing.
     */
    public static String getString(Map map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }
}
