package resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import compat.ResourceColors;

/**
 * Resolves color state lists and drawables from resource IDs.
 */
@SuppressLint("RestrictedAPI")
public final class ResourceCompat {

    /**
     * Returns a {@link ColorStateList} for the given {@code resId}.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        // Delegates to ResourceColors, which NewPlanActivity also uses for drawables, so callers
        // of either helper resolve color state lists the same way.
        return ResourceColors.getColorStateList(context, resId);
    }

    /**
     * Returns a {@link Drawable} for the given {@code resId}.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
