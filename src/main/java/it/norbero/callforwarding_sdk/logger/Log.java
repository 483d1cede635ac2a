/*
 * Sends debug messages to the Android log and exposes a constant encryption flag that is always
 * true.
 */
package it.norbero.callforwarding_sdk.logger;

public class Log {

    private static final boolean ENCRYPTION_ENABLED = true;

    public static boolean isEncryptionEnabled() {
        return ENCRYPTION_ENABLED;
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
