package comparator;

import com.ralbevel.android.weeklyplanner.model.Plan;

import java.util.Comparator;

import util.DateUtils;

/**
 * Orders plans by their time of day, whatever their dates.
 */
public class PlanComparator implements Comparator<Plan> {

    @Override
    public int compare(Plan first, Plan second) {
        return DateUtils.timePart(first.getTime()).compareTo(DateUtils.timePart(second.getTime()));
    }
}
