/*
 * Robolectric tests of AlarmScheduler against the shadow AlarmManager, plus PlanDao's day lookup
 * and time-of-day order. Each test inserts plans, runs the scheduling call and compares the sorted
 * trigger times of all scheduled alarms with the next occurrence of each ticked day, computed
 * separately by nextOccurrence. The fields take their singletons from getInstance when each test
 * instance is built, and tearDown clears them so the next test binds to a fresh application.
 */
package alarm;

import static com.ralbevel.android.weeklyplanner.TestSupport.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ralbevel.android.weeklyplanner.TestSupport;
import com.ralbevel.android.weeklyplanner.model.Plan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import database.IntentPlanDao;
import database.PlanDao;
import util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmScheduler scheduler = AlarmScheduler.getInstance(context);
    private final PlanDao plans = PlanDao.getInstance(context);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * The first moment after now that falls on the given day index at hour:minute.
     */
    private static long nextOccurrence(int day, int hour, int minute) {
        // Starts at today's hour:minute and steps one day at a time until the moment is strictly
        // after now and falls on the wanted day. Example: today is Wednesday (3) and day 3 at
        // 00:00 is asked for; today's midnight has passed, so the loop moves seven days on to next
        // Wednesday.
        Calendar candidate = Calendar.getInstance();
        candidate.set(Calendar.HOUR_OF_DAY, hour);
        candidate.set(Calendar.MINUTE, minute);
        candidate.set(Calendar.SECOND, 0);
        candidate.set(Calendar.MILLISECOND, 0);
        while (candidate.getTimeInMillis() <= System.currentTimeMillis()
                || candidate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY != day) {
            candidate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return candidate.getTimeInMillis();
    }

    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // Sorted so the comparison ignores the order in which the alarms were set.
        Collections.sort(times);
        return times;
    }

    private void assertScheduledOn(int hour, int minute, int... days) {
        List<Long> expected = new ArrayList<>();
        for (int day : days) {
            expected.add(nextOccurrence(day, hour, minute));
        }
        Collections.sort(expected);
        // Whole lists are compared, so an extra or a missing alarm fails as surely as a wrong
        // time.
        assertEquals(expected, alarmTimes());
    }

    @Test
    public void eachTickedDayGetsItsNextOccurrenceBeforeOrAfterTheTimeToday() {
        int today = DateUtils.getDayIndex(new Date());
        // Three days ahead, so it is never the same day as today.
        int later = (today + 3) % 7;
        // 23:59 is still ahead today, 00:00 already past.
        for (int hour : new int[]{23, 0}) {
            int minute = hour == 23 ? 59 : 0;
            Plan plan = plans.insert(plan("Gym", hour, minute, today, later));
            scheduler.scheduleRecurring(plan);

            assertScheduledOn(hour, minute, today, later);
            // One stored intent row for each of the two ticked days.
            assertEquals(2, IntentPlanDao.getInstance(context).findByPlanId(plan.getId()).size());

            // The loop reuses the scheduler, so cancelling has to clear both the alarms and the
            // rows before the second pass asserts an exact list.
            scheduler.cancelAlarm(plan);
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            assertTrue(IntentPlanDao.getInstance(context).findByPlanId(plan.getId()).isEmpty());
        }
    }

    @Test
    public void aStoredTimeDaysAwayStillGivesTheNextOccurrences() {
        Plan plan = plans.insert(plan("Piano", 7, 30, 1, 4));
        for (int shift : new int[]{-10, 10}) {
            // The stored date is ten days before and then ten days after now; the expected alarms
            // depend only on the time of day and the ticked days, Monday and Thursday.
            plan.setTime(DateUtils.addDays(DateUtils.buildTime(7, 30), shift));
            // The second pass also expects exactly two alarms, so restarting has to replace the
            // first pass's alarms rather than add to them.
            scheduler.restartAlarm(plan);
            assertScheduledOn(7, 30, 1, 4);
        }
    }

    @Test
    public void aDisabledPlanGetsNoAlarm() {
        Plan plan = plan("Off", 8, 0, 2);
        plan.setEnabled(false);
        scheduler.scheduleRecurring(plans.insert(plan));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void restartAllAlarmsSchedulesEveryEnabledPlan() {
        plans.insert(plan("Run", 6, 0, 0, 3));
        Plan off = plan("Off", 8, 0, 2);
        off.setEnabled(false);
        plans.insert(off);

        scheduler.restartAllAlarms();

        assertScheduledOn(6, 0, 0, 3);
    }

    @Test
    public void plansAreFoundByDayAndListedByTimeOfDay() {
        plans.insert(plan("Late", 21, 0, 1));
        plans.insert(plan("Early", 6, 15, 1, 2));
        Plan noon = plan("Noon", 12, 0, 2);
        // Noon's date is moved three days back, yet it still sorts between the 06:15 and 21:00
        // plans, so lists are ordered by time of day alone.
        noon.setTime(DateUtils.addDays(noon.getTime(), -3));
        plans.insert(noon);

        assertEquals(List.of("Early", "Late"), names(plans.findByDay(1)));
        assertEquals(List.of("Early", "Noon"), names(plans.findByDay(2)));
        assertTrue(plans.findByDay(0).isEmpty());
        assertEquals(List.of("Early", "Noon", "Late"), names(plans.findAll()));
        // Index 1 is Noon, ticked only on Tuesday (2).
        assertFalse(plans.findAll().get(1).isMonday());
    }

    private static List<String> names(List<Plan> list) {
        List<String> names = new ArrayList<>();
        for (Plan plan : list) {
            names.add(plan.getName());
        }
        return names;
    }
}
