package util;

/**
 * SQLite keeps booleans as integers: 0 is false, any other value true.
 */
public final class IntBooleans {

    private IntBooleans() {
    }

    public static boolean toBoolean(int value) {
        return value != 0;
    }
}
