/*
 * Reacts to broadcasts fired by a push notification's action buttons. It acts only when the
 * NOTIFICATION_ACTION_KEY extra holds the dismiss action, and in that case asks the shared
 * NotificationHelper to dismiss the notification. Any other action value is logged and then
 * ignored.
 */
package com.ralbevel.android.weeklyplanner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.Logger;

import java.util.Objects;

import notification.NotificationHelper;

/**
 * <tt>BroadcastReceiver</tt> that is triggered by the <tt>Action</tt> of a push notification.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    // #################################################################################################################
    //  Members
    // #################################################################################################################

    public static final String TAG = Logger.getTag(NotificationActionReceiver.class);

    // #################################################################################################################
    //  Methods
    // #################################################################################################################

    @Override
    public void onReceive(Context context, Intent intent) {
        // Check if intent has notification action key
        if (intent.hasExtra("NOTIFICATION_ACTION_KEY")) {
            // Logged before the value is checked, so this line also shows up for actions that are
            // then ignored.
            Logger.debug(TAG, "Received intent with NOTIFICATION_ACTION_KEY");

            // Check which action got received
            if (Objects.equals(intent.getStringExtra("NOTIFICATION_ACTION_KEY"), "NOTIFICATION_ACTION_DISMISS")) {
                // Objects.equals returns false instead of throwing when the extra is present but
                // getStringExtra returns null, so that case reaches neither this log line nor the
                // dismiss call.
                Logger.debug(TAG, "Action is NOTIFICATION_ACTION_DISMISS");
                // Dismiss the notification
                NotificationHelper.getInstance(context)
                        .dismiss();
            }
        }
    }
}
