/*
 * Builds analytics trackers lazily and caches one per tracker name in a static map. It also
 * applies the user's analytics preference as the app-wide opt-out.
 */
package com.ralbevel.android.weeklyplanner.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralbevel.android.weeklyplanner.R;

import java.util.HashMap;

public final class AnalyticsUtils {
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
    }

    private static HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    /**
     * Synchronized on the class, so concurrent first calls for one name create a single tracker.
     */
    synchronized public static Tracker getTracker(Context context, TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.setDryRun(false);
            Tracker tracker = analytics.newTracker(R.xml.app_tracker);
            tracker.enableAdvertisingIdCollection(true);

            trackers.put(trackerId, tracker);
        }

        return trackers.get(trackerId);
    }

    public static void updateOptOut(Context context) {
        // Opt-out is the negation of the preference, so enabled analytics gives opt-out false.
        GoogleAnalytics.getInstance(context)
                .setAppOptOut(!PreferenceHelper.getInstance(context).isAnalyticsEnabled());
    }
}
