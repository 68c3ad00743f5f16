/*
 * Runs in the background when a plan's alarm is due, using the plan id passed in the work input
 * data. It loads that plan through PlanDao, shows its notification, and then schedules the alarm
 * one week later. A missing id or an unknown plan ends the work as a failure, so no notification
 * is shown and nothing is rescheduled.
 */
package com.ralbevel.android.weeklyplanner.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralbevel.android.weeklyplanner.model.Plan;

import alarm.AlarmScheduler;
import database.PlanDao;
import notification.NotificationHelper;
import util.DateUtils;
import util.Logger;

import java.util.Date;

public class AppAlarmWorker extends Worker {
    public static final String TAG = Logger.getTag(AppAlarmWorker.class);
    public final Context context;

    public AppAlarmWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public Result doWork() {
        // An absent "planId" key yields -1, which the next check treats as invalid.
        int id = getInputData().getInt("planId", -1);


        if (id == -1) {
            Logger.log(TAG, "Received an invalid plan ID");
            return Result.failure();
        }

        Plan plan = PlanDao.getInstance(context).findById(id);

        if (plan == null) {
            Logger.log(TAG, "Invalid plan to notify with id: " + id);
            return Result.failure();
        }

        // The notification is shown before rescheduling, using the plan as loaded, before its time
        // is changed.
        NotificationHelper.getInstance(context).showNotification(plan);
        reschedulePlan(plan);

        return Result.success();
    }

    // Moves the plan one week ahead and schedules its next alarm.
    public final void reschedulePlan(Plan plan) {

        // Only the hour and minute of the stored time are kept; for a plan at 08:30, buildTime(8,
        // 30) is called and the result is then pushed seven days ahead.
        Date date = DateUtils.buildTime(DateUtils.getHour(plan.getTime()), DateUtils.getMinute(plan.getTime()));

        date = DateUtils.addDays(date, 7);

        // The new time is set only on this in-memory Plan, which is then handed to the scheduler.
        plan.setTime(date);
        AlarmScheduler.getInstance(context).scheduleDayAlarm(plan);

    }
}
