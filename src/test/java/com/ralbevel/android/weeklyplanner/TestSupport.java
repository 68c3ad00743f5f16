package com.ralbevel.android.weeklyplanner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.ralbevel.android.weeklyplanner.model.Plan;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import alarm.AlarmScheduler;
import database.IntentPlanDao;
import database.NotificationDao;
import database.PlanDao;
import notification.NotificationHelper;
import startup.AppInitializer;
import util.DateUtils;
import util.SettingsStore;

/**
 * Shared steps of the Robolectric tests.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The singletons outlive a test in the same JVM, holding its context: clear them so the next
     * test's application starts afresh.
     */
    public static void resetSingletons() {
        AppInitializer.sInstance = null;
        WorkManagerImpl.setDelegate(null);
        try {
            Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            workManager.setAccessible(true);
            workManager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PlanDao.instance = null;
        IntentPlanDao.instance = null;
        NotificationDao.instance = null;
        AlarmScheduler.instance = null;
        SettingsStore.instance = null;
        NotificationHelper.instance = null;
    }

    /**
     * Runs the main looper until the condition holds, as the background loads post their results
     * there.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * An enabled plan at the given time of day, ticked on the given day indexes (0 is Sunday).
     */
    public static Plan plan(String name, int hour, int minute, int... days) {
        Plan plan = new Plan(name, DateUtils.buildTime(hour, minute), false, false, false, false, false, false, false);
        for (int day : days) {
            util.PlanUtils.selectDay(plan, day);
        }
        return plan;
    }
}
