package com.ralbevel.android.weeklyplanner.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.ralbevel.android.weeklyplanner.model.Plan;

import alarm.AlarmScheduler;
import database.PlanDao;
import notification.NotificationHelper;
import util.DateUtils;
import util.Logger;

/**
 * Handles queued alarm intents by notifying the user about the plan, then moving it a week ahead
 * so it repeats weekly.
 */
public class AppAlarmJobIntentService extends JobIntentService {

    public static final String TAG = Logger.getTag(JobIntentService.class);

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void scheduleNotification(Context context, Intent intent) {
        enqueueWork(context, AppAlarmJobIntentService.class, 1, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Intents without a "DTO" extra are ignored. The extra holds the plan ID as an int.
        if (intent.hasExtra("DTO")) {
            Logger.debug(TAG, "Received intent to notify user");
            Context context = this.getApplicationContext();
            int planId = intent.getExtras().getInt("DTO");

            // Get plan by ID
            Plan plan = PlanDao.getInstance(context).findById(planId);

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
