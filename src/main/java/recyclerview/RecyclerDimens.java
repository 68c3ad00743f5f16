/*
 * Holds six final static int constants named for fast-scroll and item-touch-helper dimensions;
 * being compile-time constants, their values are inlined wherever they are read.
 */
package recyclerview;

public final class RecyclerDimens {

    final public static int fastscroll_default_thickness = 2131165334;
    final public static int fastscroll_margin = 2131165335;
    final public static int fastscroll_minimum_range = 2131165336;
    final public static int item_touch_helper_max_drag_scroll_per_frame = 2131165349;
    final public static int item_touch_helper_swipe_escape_max_velocity = 2131165350;
    final public static int item_touch_helper_swipe_escape_velocity = 2131165351;
}
