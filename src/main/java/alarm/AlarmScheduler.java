/*
 * Schedules plan alarms through the system AlarmManager and records each scheduled alarm as an
 * IntentPlan row whose id becomes the PendingIntent request code. scheduleRecurring walks one week
 * of repeat days, starting at the next occurrence of the plan's time, and calls scheduleAlarm for
 * each enabled day. cancelAlarm rebuilds matching PendingIntents from the stored rows so the
 * system can cancel them. restartAlarm cancels before it reschedules.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralbevel.android.weeklyplanner.model.IntentPlan;
import com.ralbevel.android.weeklyplanner.model.Plan;

import util.DateUtils;
import util.IntentFactory;
import util.Logger;
import util.PlanUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import database.IntentPlanDao;
import database.PlanDao;

public final class AlarmScheduler {

    final public static String TAG = Logger.getTag(AlarmScheduler.class);
    public static AlarmScheduler instance;
    final public Context context;
    public AlarmManager alarmManager;
    public IntentPlanDao intentPlanDao;
    public PlanDao planRepository;

    public AlarmScheduler(Context context) {
        this.context = context;
        initServices();
    }

    /**
     * Uses the application context so the shared instance does not keep a caller's context alive;
     * the context of the first call is the one kept.
     */
    public static AlarmScheduler getInstance(Context context) {
        if (instance == null)
            instance = new AlarmScheduler(context.getApplicationContext());
        return instance;
    }

    public final void scheduleAlarm(Plan plan) {
        // Inserting the row first yields a fresh id, so each scheduled occurrence gets its own
        // request code and does not overwrite another plan's or another day's PendingIntent.
        IntentPlan intentPlan = new IntentPlan(plan.getId());
        intentPlan = intentPlanDao.insert(intentPlan);
        PendingIntent pendingIntent = createPendingIntent(intentPlan.getId(), plan);

        AlarmManager.AlarmClockInfo alarmClock = new AlarmManager
                .AlarmClockInfo(plan.getTime().getTime(), pendingIntent);
        alarmManager.setAlarmClock(alarmClock, pendingIntent);
        // Persists the time that scheduleRecurring set on the plan for this occurrence.
        planRepository.update(plan);
    }

    /**
     * Rebuilds each PendingIntent with the stored id and the same intent so AlarmManager can match
     * and cancel it, then removes the rows.
     */
    public void cancelAlarm(Plan plan) {
        List<IntentPlan> planList =
                intentPlanDao.findByPlanId(plan.getId());
        for (IntentPlan intentPlan : planList) {
            Logger.log(TAG, "Canceling alarm of plan id " + plan.getId());
            alarmManager.cancel(createPendingIntent(intentPlan.getId(), plan));
        }
        intentPlanDao.deleteByPlanId(plan.getId());
    }

    public void cancelAlarms(List<Plan> plansToCancel) {
        Logger.log(TAG, "Canceling alarm for list size " + plansToCancel.size());
        for (Plan p : plansToCancel) {
            cancelAlarm(p);
        }
    }

    /**
     * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with those of
     * the new intent.
     */
    public final PendingIntent createPendingIntent(int intentPlanId, Plan plan) {
        return PendingIntent.getBroadcast(context, intentPlanId, IntentFactory.create(context, plan),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public final void initServices() {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intentPlanDao = IntentPlanDao.getInstance(context);
        planRepository = PlanDao.getInstance(context);
    }

    /**
     * Gets next index for checking in {@code days} list
     *
     * @param currentDayIndex current index
     * @param days            list
     * @return next index
     */
    public final int nextDayIndex(int currentDayIndex, List<Boolean> days) {
        // Wraps to the start of the list, e.g. with seven days index 6 gives 0.
        return (currentDayIndex + 1) == days.size() ? 0 : currentDayIndex + 1;
    }

    public void restartAlarm(Plan plan) {
        Logger.log(TAG, "Restarting alarm of plan id " + plan.getId());
        // Cancelling first removes old rows and alarms, so rescheduling does not leave duplicates.
        cancelAlarm(plan);
        scheduleRecurring(plan);
    }

    public void restartAllAlarms() {
        List<Plan> plans = PlanDao.getInstance(context).findAll();
        Logger.log(TAG, "Restarting all " + plans.size() + " alarms");
        for (Plan p : plans) {
            restartAlarm(p);
        }
    }

    public void scheduleRecurring(Plan plan) {
        if (PlanUtils.isInactive(plan)) {
            return;
        }
        Logger.log(TAG, "Setting up alarm for plan id " + plan.getId());

        // Today's date combined with the plan's time of day.
        Calendar calendar = DateUtils.toCalendar(DateUtils.combine(DateUtils.datePart(new Date()),
                DateUtils.timePart(plan.getTime())));
        List<Boolean> repeatingDays = PlanUtils.repeatDays(plan);
        // if the time has already passed, start from the next day
        if (DateUtils.isPast(calendar.getTime())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The loop begins at this day, so an occurrence already past today is skipped.
        int currentDayIndex = DateUtils.getDayIndex(calendar.getTime());
        // iterate over days of the week starting with current day
        for (int i = currentDayIndex; i < repeatingDays.size(); i = nextDayIndex(i, repeatingDays)) {
            if (repeatingDays.get(i)) {
                // Mutates the plan, so after the loop its time is the last scheduled day.
                plan.setTime(calendar.getTime());
                scheduleAlarm(plan);
            }
            // from current + 1 to current again. All days of the week are covered
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            if (nextDayIndex(i, repeatingDays) == currentDayIndex) {
                break; // stop iterating
            }
        }
    }

    /**
     * Schedules at the plan's current time without the inactive or repeat-day checks.
     */
    public void scheduleDayAlarm(Plan recurringPlan) {
        Logger.log(TAG, "Setting up alarm for day for plan id " + recurringPlan.getId());
        scheduleAlarm(recurringPlan);
    }
}
