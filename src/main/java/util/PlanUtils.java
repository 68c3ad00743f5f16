package util;

import com.ralbevel.android.weeklyplanner.model.Plan;

import java.util.Arrays;
import java.util.List;

/**
 * Rules on a plan's week days, indexed from 0 for Sunday to 6 for Saturday.
 */
public final class PlanUtils {

    private PlanUtils() {
    }

    public static boolean isInactive(Plan plan) {
        return !plan.isEnabled();
    }

    /**
     * The seven day flags, Sunday first.
     */
    public static List<Boolean> repeatDays(Plan plan) {
        return Arrays.asList(plan.isSunday(), plan.isMonday(), plan.isTuesday(), plan.isWednesday(),
                plan.isThursday(), plan.isFriday(), plan.isSaturday());
    }

    public static boolean hasNoDaySelected(Plan plan) {
        return !repeatDays(plan).contains(true);
    }

    /**
     * Ticks the day with the given index; the other days stay as they are.
     */
    public static void selectDay(Plan plan, int dayIndex) {
        switch (dayIndex) {
            case 0 -> plan.setSunday(true);
            case 1 -> plan.setMonday(true);
            case 2 -> plan.setTuesday(true);
            case 3 -> plan.setWednesday(true);
            case 4 -> plan.setThursday(true);
            case 5 -> plan.setFriday(true);
            case 6 -> plan.setSaturday(true);
        }
    }
}
