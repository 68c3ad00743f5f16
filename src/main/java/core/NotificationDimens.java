/*
 * Holds twenty-two int constants and nothing else. The class is final and has no methods, so it
 * serves only to group the values under one name.
 */
package core;

/**
 * Values form two consecutive runs: compat_* from 2131165275 to 2131165281, and notification_*
 * from 2131165956 to 2131165970. All are distinct constants, so they are inlined into callers and
 * can serve as switch labels.
 */
public final class NotificationDimens {

    /**
     * Each compat_* value is the one above it plus one, so the seven names sit at offsets 0 to 6
     * from 2131165275. Every value is written out, so inserting a name here shifts none of the
     * others.
     */
    final public static int compat_button_inset_horizontal_material = 2131165275;
    final public static int compat_button_inset_vertical_material = 2131165276;
    final public static int compat_button_padding_horizontal_material = 2131165277;
    final public static int compat_button_padding_vertical_material = 2131165278;
    final public static int compat_control_corner_material = 2131165279;
    final public static int compat_notification_large_icon_max_height = 2131165280;
    final public static int compat_notification_large_icon_max_width = 2131165281;
    /**
     * The second run starts here. The gap from 2131165281 to 2131165956 means stepping through
     * compat_* values never reaches a notification_* one.
     */
    final public static int notification_action_icon_size = 2131165956;
    final public static int notification_action_text_size = 2131165957;
    final public static int notification_big_circle_margin = 2131165958;
    final public static int notification_content_margin_start = 2131165959;
    final public static int notification_large_icon_height = 2131165960;
    final public static int notification_large_icon_width = 2131165961;
    final public static int notification_main_column_padding_top = 2131165962;
    final public static int notification_media_narrow_margin = 2131165963;
    final public static int notification_right_icon_size = 2131165964;
    final public static int notification_right_side_padding_top = 2131165965;
    final public static int notification_small_icon_background_padding = 2131165966;
    final public static int notification_small_icon_size_as_large = 2131165967;
    final public static int notification_subtext_size = 2131165968;
    final public static int notification_top_pad = 2131165969;
    /**
     * The last value is 2131165970, which is 2131165956 plus 14, matching the fifteen
     * notification_* names.
     */
    final public static int notification_top_pad_large_text = 2131165970;
}
