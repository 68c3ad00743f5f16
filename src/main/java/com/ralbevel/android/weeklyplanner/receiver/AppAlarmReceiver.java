/*
 * Receives the alarm broadcast. If it carries a plan under "DTO", it starts the notification work
 * as a wakeful service, keeping the device awake until that service completes the intent.
 */
package com.ralbevel.android.weeklyplanner.receiver;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.ralbevel.android.weeklyplanner.model.Plan;
import com.ralbevel.android.weeklyplanner.util.AlarmIntentFactory;

import util.Logger;

public class AppAlarmReceiver extends WakefulBroadcastReceiver {

    private static final String LOG_TAG = Logger.getTag(AppAlarmReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a plan extra are ignored.
        if (intent.hasExtra("DTO")) {
            Logger.debug(LOG_TAG, "Received intent to notify user");
            Plan plan = (Plan) intent.getExtras().getSerializable("DTO");
            startWakefulService(context, AlarmIntentFactory.create(context, plan));
        }
    }

}
