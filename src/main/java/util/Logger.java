package util;

import android.util.Log;

/**
 * The app's log calls: one tag per class, info and debug levels.
 */
public final class Logger {

    private Logger() {
    }

    public static String getTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
