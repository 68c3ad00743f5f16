/*
 * Holds the string resource id whose text AppInitializer matches against provider metadata values.
 */
package startup;

public final class StartupIds {
    public static final int androidx_startup = 0x7f10001d;
}
