package util;

import android.content.Context;

import com.ralbevel.android.weeklyplanner.R;

import compat.ResourceColors;

/**
 * The day-letter colours of the theme that SettingsStore holds.
 */
public final class ThemePalette {

    /**
     * Active colour of each theme, in the order of the theme entries.
     */
    private static final int[] ACTIVE_COLORS = {R.color.day_active_indigo, R.color.day_active_teal};

    private final int activeColor;
    private final int inactiveColor;

    private ThemePalette(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    public static ThemePalette from(Context context) {
        int theme = SettingsStore.getInstance(context).getTheme();
        return new ThemePalette(ResourceColors.getColor(context, ACTIVE_COLORS[theme]),
                ResourceColors.getColor(context, R.color.day_inactive));
    }

    public int getActiveColor() {
        return activeColor;
    }

    public int getInactiveColor() {
        return inactiveColor;
    }
}
