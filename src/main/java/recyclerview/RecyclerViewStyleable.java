/*
 * Pairs a twelve-entry int array with index constants into it. RecyclerView holds three
 * android.R.attr values followed by nine RecyclerAttrs values, and each RecyclerView_* constant
 * gives the position of one entry.
 */
package recyclerview;

public final class RecyclerViewStyleable {

    /**
     * Each RecyclerView_* constant is an index into the RecyclerView array below. For example,
     * RecyclerView_spanCount = 10 selects RecyclerAttrs.spanCount.
     */
    final public static int RecyclerView_android_clipToPadding = 1;
    final public static int RecyclerView_android_descendantFocusability = 2;
    /**
     * This constant is declared out of numeric order but holds index 0, matching the first
     * element, android.R.attr.orientation.
     */
    final public static int RecyclerView_android_orientation = 0;
    final public static int RecyclerView_fastScrollEnabled = 3;
    final public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    final public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    final public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    final public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    /**
     * layoutManager gets index 8 because the three android entries and the five fastScroll entries
     * at 3 to 7 come before it.
     */
    final public static int RecyclerView_layoutManager = 8;
    final public static int RecyclerView_reverseLayout = 9;
    final public static int RecyclerView_spanCount = 10;
    final public static int RecyclerView_stackFromEnd = 11;
    /**
     * Reordering entries breaks the index constants above.
     */
    final public static int[] RecyclerView = {
            android.R.attr.orientation, android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability, RecyclerAttrs.fastScrollEnabled,
            RecyclerAttrs.fastScrollHorizontalThumbDrawable, RecyclerAttrs.fastScrollHorizontalTrackDrawable,
            RecyclerAttrs.fastScrollVerticalThumbDrawable, RecyclerAttrs.fastScrollVerticalTrackDrawable,
            RecyclerAttrs.layoutManager, RecyclerAttrs.reverseLayout,
            RecyclerAttrs.spanCount, RecyclerAttrs.stackFromEnd
    };
}
