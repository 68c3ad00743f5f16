/*
 * Handles a wakeful alarm intent on a background worker thread. It reads the plan, shows its
 * notification, and on KitKat and later moves the plan one week ahead and saves it. Finally it
 * releases the wake lock the receiver took.
 */
package com.ralbevel.android.weeklyplanner.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.ralbevel.android.weeklyplanner.model.Plan;
import com.ralbevel.android.weeklyplanner.receiver.AppAlarmReceiver;

import database.PlanDao;
import notification.NotificationHelper;
import util.DateUtils;
import util.Logger;

public final class NotificationService extends IntentService {

    private static final String LOG_TAG = Logger.getTag(NotificationService.class);

    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    private void rescheduleNextWeek(Plan plan) {
        // Moves the plan's time seven days ahead and stores the updated plan.
        plan.setTime(DateUtils.addDays(plan.getTime(), 7));
        PlanDao.getInstance(this).update(plan);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The plan arrives under the "DTO" extra key, the same key the receiver checks.
        Plan plan = (Plan) intent.getExtras().get("DTO");
        Logger.debug(LOG_TAG, "Sending notification to user of plan id " + plan.getId());
        NotificationHelper.getInstance(this).showNotification(plan);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rescheduleNextWeek(plan);
        }

        // This runs last so the device stays awake while the notification is shown and the plan is
        // saved.
        AppAlarmReceiver.completeWakefulIntent(intent);
    }


}
