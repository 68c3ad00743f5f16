package com.ralbevel.android.weeklyplanner;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.ralbevel.android.weeklyplanner.model.Plan;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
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
     * Runs the main looper, moving its clock on, until the condition holds: the background loads
     * post their results there, some with a delay.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Whether a TextView under the given view shows the text.
     */
    public static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Has the helper's database hand each cursor it makes to the list too, so a test can see
     * which ones are left open.
     */
    public static void recordCursors(SQLiteOpenHelper helper, List<Cursor> cursors) {
        try {
            Field factory = SQLiteDatabase.class.getDeclaredField("mCursorFactory");
            factory.setAccessible(true);
            factory.set(helper.getWritableDatabase(), (SQLiteDatabase.CursorFactory) (db, driver, table, query) -> {
                Cursor cursor = new SQLiteCursor(driver, table, query);
                cursors.add(cursor);
                return cursor;
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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
