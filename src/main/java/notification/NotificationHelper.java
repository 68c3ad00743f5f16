/*
 * Posts and clears the app's single notification, a list of plan names. showNotification stores
 * the new name through NotificationDao, reads every stored name back and posts them all under one
 * fixed id, so each call replaces the previous post; dismiss cancels it and empties the store.
 * Light colour and sound are copied from SettingsStore at construction and can be replaced later
 * with updateNotificationSettings, and each distinct pair is posted on a channel of its own. One
 * instance, holding the application context, is shared through getInstance.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralbevel.android.weeklyplanner.R;
import com.ralbevel.android.weeklyplanner.model.Notification;
import com.ralbevel.android.weeklyplanner.model.Plan;
import com.ralbevel.android.weeklyplanner.receiver.NotificationActionReceiver;
import com.ralbevel.android.weeklyplanner.ui.activity.DrawerActivity;

import java.util.List;
import java.util.Objects;

import database.NotificationDao;
import util.Logger;
import util.SettingsStore;

/**
 * The app's one notification. It lists every plan text shown since the last dismiss; the texts are
 * kept with {@link NotificationDao}.
 */
public final class NotificationHelper {

    public static final String TAG = Logger.getTag(NotificationHelper.class);
    public static final String CHANNEL_ID = "weekly_planner_plans";
    public static final int NOTIFICATION_ID = 1;

    /**
     * Set by getInstance on first use and kept for the process; TestSupport clears it between
     * tests.
     */
    public static NotificationHelper instance;
    public final Context context;
    public final NotificationDao notificationDao;
    public int lightColor;
    public Uri soundUri;

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationDao = NotificationDao.getInstance(context);
        SettingsStore settings = SettingsStore.getInstance(context);
        // Copies SettingsStore's current values, which match the stored preferences only if
        // SettingsStore.load ran before this first construction; later changes come in through
        // updateNotificationSettings.
        updateNotificationSettings(settings.getLightColor(), settings.getNotificationSoundUri());
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared instance holds no activity.
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Keeps the plan's name and posts the notification with every text kept so far.
     */
    public void showNotification(Plan plan) {
        Logger.debug(TAG, "Showing notification of plan id " + plan.getId());
        // The name is inserted before reading back, so the list and the count always include this
        // plan.
        notificationDao.insert(new Notification(plan.getName()));
        List<Notification> shown = notificationDao.findAll();

        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        for (Notification notification : shown) {
            inbox.addLine(notification.getNotification());
        }
        Intent open = new Intent(context, DrawerActivity.class);
        Intent dismiss = new Intent(context, NotificationActionReceiver.class)
                .putExtra("NOTIFICATION_ACTION_KEY", "NOTIFICATION_ACTION_DISMISS");
        // With request code 0 and FLAG_UPDATE_CURRENT, every post reuses one pending intent per
        // target and updates its extras instead of making a new one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // createChannel runs first so that on Android 8 and later the channel exists before the
        // post; setLights (1000 ms on, 1000 ms off) and setSound act on older versions, where the
        // channel id is ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createChannel())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(plan.getName())
                .setStyle(inbox)
                .setNumber(shown.size())
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
                .addAction(0, context.getString(R.string.notification_dismiss),
                        PendingIntent.getBroadcast(context, 0, dismiss, flags))
                .setLights(lightColor, 1000, 1000)
                .setSound(soundUri);

        // The same id on each call makes the new post replace the one shown instead of stacking a
        // second notification.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Takes the notification down and forgets the texts it listed.
     */
    public void dismiss() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        // Emptying the store means the next showNotification starts a fresh list with one line.
        notificationDao.deleteAll();
    }

    /**
     * Light colour and sound (null for none) of the notifications posted from now on.
     */
    public void updateNotificationSettings(int lightColor, Uri soundUri) {
        this.lightColor = lightColor;
        this.soundUri = soundUri;
    }

    /**
     * From Android 8 a channel's light and sound can't change once created, so each setting pair
     * has a channel of its own.
     */
    private String createChannel() {
        // Example: an unchanged colour and sound give the same hash and so the same id, and
        // re-creating an existing channel changes nothing; choosing another colour gives a new
        // hash and so a new channel with that light.
        String channelId = CHANNEL_ID + "_" + Objects.hash(lightColor, soundUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(lightColor);
            channel.setSound(soundUri, android.app.Notification.AUDIO_ATTRIBUTES_DEFAULT);
            NotificationManagerCompat.from(context).createNotificationChannel(channel);
        }
        return channelId;
    }
}
