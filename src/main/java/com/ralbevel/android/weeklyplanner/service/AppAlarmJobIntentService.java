package com.ralbevel.android.weeklyplanner.service;

import android.content.Context;
import android.content.Intent;

import c.g.e.e;

import com.ralbevel.android.weeklyplanner.model.Plan;

import planner.lib.app.core.alarm.AlarmScheduler;
import planner.lib.app.core.data.PlanRepository;
import planner.lib.app.core.notification.NotificationHelper;
import planner.lib.app.core.util.DateUtils;
import planner.lib.app.core.util.Logger;

/**
 * Handles queued alarm intents by notifying the user about the plan, then moving it a week ahead
 * so it repeats weekly.
 */
public class AppAlarmJobIntentService extends e {

    public static final String TAG = Logger.getTag(e.class);

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void scheduleNotification(Context context, Intent intent) {
        e.d(context, AppAlarmJobIntentService.class, 1, intent);
    }

    @Override
    public void g(Intent intent) {
        // Intents without a "DTO" extra are ignored. The extra holds the plan ID as an int.
        if (intent.hasExtra("DTO")) {
            Logger.debug(TAG, "Received intent to notify user");
            Context context = this.getApplicationContext();
            if (intent.hasExtra("DTO")) {
                int planId = intent.getExtras().getInt("DTO");

                // Get plan by ID
                Plan plan = PlanRepository.getInstance(context).getPlan(planId);

                // A plan missing from the repository gets no notification and no new alarm, so its
                // weekly repeat stops here.
                if (plan != null) {
                    // Send a local notification to the user
                    NotificationHelper.getInstance(this).showNotification(plan);
                    // Shift plan to next week
                    shiftPlanTime(plan);
                }
            }
        }
    }

    /**
     * Moves the plan's time 7 days ahead and refreshes its alarm.
     *
     * @param plan the plan to shift
     */
    public final void shiftPlanTime(Plan plan) {
        // Shift date
        plan.setTime(DateUtils.addDays(plan.getTime(), 7));

        // Refresh alarms
        AlarmScheduler.getInstance(this).scheduleAlarm(plan);
    }

}
