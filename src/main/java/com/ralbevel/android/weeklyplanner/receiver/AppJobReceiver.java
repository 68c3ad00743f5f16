package com.ralbevel.android.weeklyplanner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ralbevel.android.weeklyplanner.worker.AppAlarmWorker;

/**
 * <tt>BroadcastReceiver</tt> that receives a <tt>Plan</tt> database ID as extra of the
 * <tt>Intent</tt> and enqueues an <tt>AppAlarmWorker</tt> for the specific <tt>Plan</tt>.
 */
public class AppJobReceiver extends BroadcastReceiver {

    // #################################################################################################################
    //  Methods
    // #################################################################################################################

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is enqueued without a DTO extra. If DTO holds something other than an int,
        // getInt returns 0 and work is enqueued for plan id 0.
        if (intent.getExtras() != null && intent.hasExtra("DTO")) {
            // Retrieve associated plan id
            final int id = intent.getExtras().getInt("DTO");

            // Create worker data
            final Data workerData = new Data.Builder()
                    .putInt("planId", id)
                    .build();
            // Create a worker request
            final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AppAlarmWorker.class)
                    .setInputData(workerData)
                    .build();
            // Enqueue new worker for executing the AppAlarm
            WorkManager.getInstance(context).enqueue(workRequest);
        }
    }
}
