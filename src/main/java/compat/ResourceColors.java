/*
 * Static wrappers over AndroidX resource lookups, so callers fetch colours, colour state lists and
 * drawables one way on every API level.
 */
package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/**
 * Colours, colour state lists and drawables from resources, on every Android version.
 */
public final class ResourceColors {

    private ResourceColors() {
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // AppCompatResources also inflates selector colour lists and vector drawables on versions
        // whose framework lookup can't.
        return AppCompatResources.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
