/*
 * Drives each reminder entry point under Robolectric and checks what it leaves behind: the alarm
 * firing into the worker, a broadcast to the job receiver, the wakeful receiver starting
 * NotificationService, and the job intent service. For each path the tests check the posted
 * notification, the plan's time moved a week on and the alarm set again. The fields hold the
 * application context, the plan DAO and shadows of the alarm and notification managers. Each test
 * stores its plans through the DAO before triggering a path and waits for background results
 * through idleUntil. TestSupport.resetSingletons runs after every test.
 */
package com.ralbevel.android.weeklyplanner.notification;

import static com.ralbevel.android.weeklyplanner.TestSupport.idleUntil;
import static com.ralbevel.android.weeklyplanner.TestSupport.plan;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralbevel.android.weeklyplanner.TestSupport;
import com.ralbevel.android.weeklyplanner.model.Plan;
import com.ralbevel.android.weeklyplanner.receiver.AppAlarmReceiver;
import com.ralbevel.android.weeklyplanner.receiver.AppJobReceiver;
import com.ralbevel.android.weeklyplanner.service.AppAlarmJobIntentService;
import com.ralbevel.android.weeklyplanner.worker.AppAlarmWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import alarm.AlarmScheduler;
import database.IntentPlanDao;
import database.NotificationDao;
import database.PlanDao;
import notification.NotificationHelper;
import util.DateUtils;

/**
 * Each reminder path from the entry point that the system calls.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlanDao plans = PlanDao.getInstance(context);
    /**
     * Shadow over the real AlarmManager service: getScheduledAlarms lists what the code under test
     * has set, and fireAlarm triggers one of them.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Inserts a plan at 09:00 on today's day index, so the expected next time is that same 09:00
     * seven days on; insert hands back the stored plan, whose id the tests read back.
     */
    private Plan storedPlan(String name) {
        return plans.insert(plan(name, 9, 0, DateUtils.getDayIndex(new Date())));
    }

    /**
     * Reads the text lines of the notification posted under NotificationHelper.NOTIFICATION_ID;
     * tests compare them with plan names, one line per shown plan.
     */
    private CharSequence[] shownLines() {
        Notification notification = notifications.getNotification(NotificationHelper.NOTIFICATION_ID);
        return notification.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES);
    }

    @Test
    public void theAlarmRunsTheWorkerThatNotifiesAndSchedulesAWeekOn() throws Exception {
        Plan plan = storedPlan("Swim");
        AlarmScheduler.getInstance(context).scheduleRecurring(plan);
        // A plan ticked on a single day gets exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Waits until the fired alarm's work has both posted a notification and left an alarm
        // scheduled again.
        idleUntil(() -> notifications.size() == 1 && !alarms.getScheduledAlarms().isEmpty());

        assertArrayEquals(new CharSequence[]{"Swim"}, shownLines());
        // Expected next time is today's 09:00 plus seven days, so a Monday 09:00 plan moves to the
        // next Monday 09:00; the stored time and the alarm's trigger must both equal it.
        Date weekOn = DateUtils.addDays(DateUtils.buildTime(9, 0), 7);
        assertEquals(weekOn, plans.findById(plan.getId()).getTime());
        assertEquals(weekOn.getTime(), alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void anUnknownPlanFailsTheWorkAndPostsNothing() throws Exception {
        // The extra is the id 404, and this test stores no plan before the broadcast, so the
        // worker has no plan to find.
        context.sendBroadcast(new Intent(context, AppJobReceiver.class).putExtra("DTO", 404));
        WorkManager workManager = WorkManager.getInstance(context);
        idleUntil(() -> {
            try {
                // The work is looked up by the tag equal to the worker's class name; exactly one
                // entry in FAILED state ends the wait, and exceptions from get() are rethrown as
                // AssertionError so the lambda can fail the test.
                List<WorkInfo> infos = workManager.getWorkInfosByTag(AppAlarmWorker.class.getName()).get();
                return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.FAILED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, notifications.size());
    }

    @Test
    public void theWakefulReceiverStartsTheServiceThatNotifiesAndMovesThePlan() {
        Plan plan = storedPlan("Yoga");
        Date time = plan.getTime();
        // On this path the plan object itself travels as the extra, while the job paths pass only
        // its id.
        context.sendBroadcast(new Intent(context, AppAlarmReceiver.class).putExtra("DTO", plan));
        // Peeking leaves the queued service start in place for getNextStartedService below.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Robolectric records service starts without running them, so the service is built and its
        // onHandleIntent is called directly with the started intent.
        Robolectric.buildService(NotificationService.class, started).create().get().onHandleIntent(started);

        assertArrayEquals(new CharSequence[]{"Yoga"}, shownLines());
        // The stored time moves exactly seven days from the time read before the broadcast.
        assertEquals(DateUtils.addDays(time, 7), plans.findById(plan.getId()).getTime());
    }

    @Test
    public void theJobServiceNotifiesShiftsThePlanAndSetsItsAlarm() {
        Plan plan = storedPlan("Read");
        Date time = plan.getTime();
        Intent intent = new Intent().putExtra("DTO", plan.getId());
        // The work is enqueued through the public entry point, then onHandleWork runs on a built
        // service with the same intent, on the test thread.
        AppAlarmJobIntentService.scheduleNotification(context, intent);
        Robolectric.buildService(AppAlarmJobIntentService.class).create().get().onHandleWork(intent);

        assertArrayEquals(new CharSequence[]{"Read"}, shownLines());
        Date weekOn = DateUtils.addDays(time, 7);
        assertEquals(weekOn, plans.findById(plan.getId()).getTime());
        // No alarm was set earlier in this test, so the first scheduled alarm is the one the
        // service set.
        assertEquals(weekOn.getTime(), alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void everyLookupClosesItsCursor() {
        List<Cursor> cursors = new ArrayList<>();
        // recordCursors is handed each DAO and the one shared list, which the assertions below
        // read as the cursors those DAOs opened.
        TestSupport.recordCursors(plans, cursors);
        TestSupport.recordCursors(IntentPlanDao.getInstance(context), cursors);
        TestSupport.recordCursors(NotificationDao.getInstance(context), cursors);
        Plan plan = storedPlan("Read");
        Intent intent = new Intent().putExtra("DTO", plan.getId());
        Robolectric.buildService(AppAlarmJobIntentService.class).create().get().onHandleWork(intent);
        AlarmScheduler.getInstance(context).restartAllAlarms();
        plans.findByDay(DateUtils.getDayIndex(new Date()));
        // A lookup for an id that no plan has gives null and must still close its cursor.
        assertNull(plans.findById(404));

        // The count pins how many cursors the steps above open together; adding or removing a
        // lookup on these paths changes it.
        assertEquals(6, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void oneNotificationListsTheTextsUntilItsDismissActionTakesItDown() throws Exception {
        NotificationHelper helper = NotificationHelper.getInstance(context);
        // 0xFFFF0000 is opaque red in ARGB, and the null sound must yield a channel with no sound.
        helper.updateNotificationSettings(0xFFFF0000, null);
        helper.showNotification(plan("Tea", 16, 0, 1));
        // A second plan adds a line to the same notification instead of posting another one.
        helper.showNotification(plan("Walk", 17, 0, 1));

        assertEquals(1, notifications.size());
        // Lines come in the order the plans were shown.
        assertArrayEquals(new CharSequence[]{"Tea", "Walk"}, shownLines());
        Notification notification = notifications.getNotification(NotificationHelper.NOTIFICATION_ID);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertEquals(0xFFFF0000, channel.getLightColor());
        assertNull(channel.getSound());

        // Sending the first action's pending intent must take the notification down and leave no
        // stored notification rows.
        notification.actions[0].actionIntent.send();
        idleUntil(() -> notifications.size() == 0);
        assertTrue(NotificationDao.getInstance(context).findAll().isEmpty());
    }
}
