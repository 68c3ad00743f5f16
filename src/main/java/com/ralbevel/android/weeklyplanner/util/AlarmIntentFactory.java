/*
 * Builds the explicit intent that starts NotificationService, with the whole plan under the extra
 * key DTO; the class is never instantiated.
 */
package com.ralbevel.android.weeklyplanner.util;

import android.content.Context;
import android.content.Intent;

import com.ralbevel.android.weeklyplanner.model.Plan;
import com.ralbevel.android.weeklyplanner.notification.NotificationService;

/**
 * Builds the intent that starts {@link NotificationService} for a plan.
 */
public final class AlarmIntentFactory {

    private AlarmIntentFactory() {
    }

    public static Intent create(Context context, Plan plan) {
        // This putExtra overload takes the Plan object itself, so Plan is Parcelable or
        // Serializable.
        return new Intent(context, NotificationService.class).putExtra("DTO", plan);
    }
}
