/*
 * Wraps android.util.Log so every message goes out under the one tag Domino, at debug, warn or
 * error level.
 */
package aku.wannti.semog.banget;

import android.util.Log;

public class AppLog {
    private static final String TAG = "Domino";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
