/*
 * Holds seventeen int constants and no methods or instance state. The values rise in the same
 * order as the alphabetical names, from alpha at 2130968625 up to ttcIndex at 2130969754.
 */
package core;

/**
 * Static final ints are inlined into the code that reads them, so a changed value applies only
 * where callers are rebuilt.
 */
public final class FontAttrs {

    final public static int alpha = 2130968625;
    final public static int font = 2130969075;
    /**
     * fontProviderAuthority through fontWeight take ten consecutive values, 2130969077 to
     * 2130969086. The value just before the run, 2130969076, is unused here, so font at 2130969075
     * sits one step below it.
     */
    final public static int fontProviderAuthority = 2130969077;
    final public static int fontProviderCerts = 2130969078;
    final public static int fontProviderFetchStrategy = 2130969079;
    final public static int fontProviderFetchTimeout = 2130969080;
    final public static int fontProviderPackage = 2130969081;
    final public static int fontProviderQuery = 2130969082;
    final public static int fontProviderSystemFontFamily = 2130969083;
    final public static int fontStyle = 2130969084;
    final public static int fontVariationSettings = 2130969085;
    final public static int fontWeight = 2130969086;
    final public static int lStar = 2130969176;
    final public static int nestedScrollViewStyle = 2130969395;
    final public static int queryPatterns = 2130969465;
    final public static int shortcutMatchRequired = 2130969510;
    final public static int ttcIndex = 2130969754;
}
