/*
 * Static helpers that turn theme attributes into color ints or ColorStateLists and mix colors.
 * Attribute lookups go through AttrResolver and then getColorFromValue, which prefers a resource
 * reference over inline data. The blend helpers scale the overlay's alpha and composite it over
 * the base through ColorMath.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import attr.AttrResolver;

import compat.ResourceColors;

import graphics.ColorMath;

public class ThemeColors {
    public static int resolveThemeColor(Context context, int attr, int fallback) {
        TypedValue value = AttrResolver.resolve(context, attr);
        // A missing attribute yields the caller's fallback instead of failing.
        return value != null ? getColorFromValue(context, value) : fallback;
    }

    public static int resolveColorByName(Context context, int theme, String attrName) {
        TypedValue value = AttrResolver.resolveRequired(context, theme, attrName);
        return getColorFromValue(context, value);
    }

    public static int resolveViewColor(View view, int attr) {
        TypedValue value = AttrResolver.resolveForView(view, attr);
        return getColorFromValue(view.getContext(), value);
    }

    /**
     * Resolves against the view's context theme through resolveThemeColor, not through
     * AttrResolver.resolveForView as resolveViewColor does.
     */
    public static int resolveViewColorOr(View view, int attr, int fallback) {
        return resolveThemeColor(view.getContext(), attr, fallback);
    }

    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedValue value = AttrResolver.resolve(context, attr);
        if (value == null) {
            return null;
        }
        if (value.resourceId != 0) {
            return ResourceColors.getColorStateList(context, value.resourceId);
        }
        // Without a resource reference, inline data of 0 also yields null, so a fully transparent
        // inline color gives no list.
        return value.data != 0 ? ColorStateList.valueOf(value.data) : null;
    }

    public static boolean isLightColor(int color) {
        // Transparent counts as not light whatever its luminance; otherwise light means luminance
        // above 0.5.
        return color != Color.TRANSPARENT && ColorMath.luminance(color) > 0.5;
    }

    public static int applyAlpha(int color, int alpha) {
        // Scales the existing alpha instead of replacing it: alpha 128 with 255 stays 128, while
        // 128 with 128 gives 16384 / 255, truncated to 64.
        return ColorMath.withAlpha(color, Color.alpha(color) * alpha / 255);
    }

    public static int compositeColors(int background, int foreground) {
        // ColorMath.composite takes the foreground first, so the arguments are swapped here.
        return ColorMath.composite(foreground, background);
    }

    public static int blendColors(int base, int blend, float ratio) {
        // Example: blend alpha 255 with ratio 0.25 rounds 63.75 to 64, and that alpha is then
        // composited over base.
        int blendAlpha = Math.round(Color.alpha(blend) * ratio);
        int blendWithAlpha = ColorMath.withAlpha(blend, blendAlpha);
        return compositeColors(base, blendWithAlpha);
    }

    public static int blendViewColors(View view, int baseAttr, int blendAttr, float ratio) {
        int base = resolveViewColor(view, baseAttr);
        int blend = resolveViewColor(view, blendAttr);
        return blendColors(base, blend, ratio);
    }

    // A resource reference wins over an inline color value
    public static int getColorFromValue(Context context, TypedValue value) {
        return value.resourceId != 0 ? ResourceColors.getColor(context, value.resourceId) : value.data;
    }
}
