/*
 * Ten int constants with no behaviour, declared alphabetically with rising values. Nine of them
 * appear in RecyclerViewStyleable.RecyclerView at indices 3 to 11.
 */
package recyclerview;

/**
 * RecyclerViewStyleable.RecyclerView lists these values by name.
 */
public final class RecyclerAttrs {

    final public static int fastScrollEnabled = 2130969033;
    final public static int fastScrollHorizontalThumbDrawable = 2130969034;
    final public static int fastScrollHorizontalTrackDrawable = 2130969035;
    final public static int fastScrollVerticalThumbDrawable = 2130969036;
    final public static int fastScrollVerticalTrackDrawable = 2130969037;
    final public static int layoutManager = 2130969185;
    /**
     * The RecyclerViewStyleable.RecyclerView array does not contain this value.
     */
    final public static int recyclerViewStyle = 2130969471;
    final public static int reverseLayout = 2130969477;
    final public static int spanCount = 2130969538;
    final public static int stackFromEnd = 2130969548;
}
