package util;

import android.util.Log;

/**
 * The app's log calls: one tag per class, info and debug levels.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * The class's simple name, cut to the 23 characters that older Android versions allow.
     */
    public static String getTag(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return name.length() > 23 ? name.substring(0, 23) : name;
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
