/*
 * Holds the key, shared across the whole process, that the push server's answers are decrypted
 * with.
 */
package app.core;

/**
 * SDK-wide settings. The host app sets secretKey, the key of the push server's answers, before
 * any request.
 */
public class SdkConfig {
    public static String secretKey;

    public static String getSecretKey() {
        return secretKey;
    }
}
