/*
 * Shows the main list of plans, each row with a name, the time, an enable switch and seven weekday
 * letters styled by whether the plan repeats on that day. getView inflates row_main_list and
 * caches its views in a PlanRowHolder, then bindView fills them for the position. Flipping a
 * switch goes through onToggle to the hosting PlanListFragment's setPlanEnabled. On recycled rows
 * the old switch listener is cleared before setChecked runs, and a listener bound to the current
 * plan is attached afterwards, so binding itself reports no toggle.
 */
package app.planner;

import android.content.Context;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ralbevel.android.weeklyplanner.R;
import com.ralbevel.android.weeklyplanner.model.Plan;

import util.DateUtils;
import util.ThemePalette;

import planner.ui.PlanListFragment;

import java.util.Comparator;
import java.util.List;

public class PlanListAdapter extends ArrayAdapter<Plan> {
    public final Context context;
    /**
     * onToggle casts this to PlanListFragment, so any other fragment type throws
     * ClassCastException on the first toggle.
     */
    public final Fragment fragment;

    public static class PlanRowHolder {
        public TextView amPmView;
        public TextView fridayView;
        public TextView hourView;
        public TextView minuteView;
        public TextView mondayView;
        public TextView nameView;
        public TextView saturdayView;
        public TextView sundayView;
        public TextView thursdayView;
        public SwitchCompat toggle;
        public TextView tuesdayView;
        public TextView wednesdayView;
    }

    public PlanListAdapter(Context context, List<Plan> plans, Fragment fragment) {
        super(context, R.layout.row_main_list, plans);
        this.context = context;
        this.fragment = fragment;
        // With notify-on-change on, add, remove and sort refresh the list without an explicit
        // notifyDataSetChanged call.
        setNotifyOnChange(true);
    }

    /**
     * Hands the plan bound to that row and the new switch state to the fragment, which does the
     * update.
     */
    private void onToggle(Plan plan, CompoundButton button, boolean isChecked) {
        ((PlanListFragment) this.fragment).setPlanEnabled(plan, isChecked);
    }

    @Override
    public void add(Plan plan) {
        super.add(plan);
    }

    public final void bindView(PlanListAdapter.PlanRowHolder holder, int position) {
        Plan plan = getItem(position);
        if (plan == null) {
            return;
        }
        holder.nameView.setText(plan.getName());
        if (DateFormat.is24HourFormat(this.context)) {
            holder.hourView.setText(DateUtils.formatHour24(plan.getTime()));
            holder.amPmView.setVisibility(View.INVISIBLE);
        } else {
            holder.hourView.setText(DateUtils.formatHour12(plan.getTime()));
            holder.amPmView.setText(DateUtils.formatAmPm(plan.getTime()));
            holder.amPmView.setVisibility(View.VISIBLE);
        }
        holder.minuteView.setText(DateUtils.formatMinutes(plan.getTime()));
        // setChecked runs before the new listener is attached, so restoring a plan's state during
        // binding does not call onToggle.
        holder.toggle.setChecked(plan.isEnabled());
        // The lambda captures this row's plan, so a recycled row reports toggles for the plan it
        // now shows rather than the earlier one.
        setToggleListener(holder.toggle, plan);
        // Letters go in Sunday-to-Saturday order; each is colored and underlined only when the
        // plan repeats on that day.
        styleDay(holder.sundayView, plan.isSunday());
        styleDay(holder.mondayView, plan.isMonday());
        styleDay(holder.tuesdayView, plan.isTuesday());
        styleDay(holder.wednesdayView, plan.isWednesday());
        styleDay(holder.thursdayView, plan.isThursday());
        styleDay(holder.fridayView, plan.isFriday());
        styleDay(holder.saturdayView, plan.isSaturday());
    }

    public final PlanListAdapter.PlanRowHolder createHolder(View row) {
        PlanListAdapter.PlanRowHolder holder = new PlanListAdapter.PlanRowHolder();
        holder.hourView = row.findViewById(R.id.row_main_list_time_hour);
        holder.minuteView = row.findViewById(R.id.row_main_list_time_minute);
        holder.amPmView = row.findViewById(R.id.row_main_list_time_am_pm);
        holder.toggle = row.findViewById(R.id.row_main_list_toggle_plan);
        holder.nameView = row.findViewById(R.id.row_main_list_plan_name);
        holder.sundayView = row.findViewById(R.id.row_main_list_days_sunday_letter);
        holder.mondayView = row.findViewById(R.id.row_main_list_days_monday_letter);
        holder.tuesdayView = row.findViewById(R.id.row_main_list_days_tuesday_letter);
        holder.wednesdayView = row.findViewById(R.id.row_main_list_days_wednesday_letter);
        holder.thursdayView = row.findViewById(R.id.row_main_list_days_thursday_letter);
        holder.fridayView = row.findViewById(R.id.row_main_list_days_friday_letter);
        holder.saturdayView = row.findViewById(R.id.row_main_list_days_saturday_letter);
        return holder;
    }

    /**
     * Colors come from ThemePalette on each call; the underline bit is set with OR and cleared
     * with AND NOT so the view's other paint flags stay unchanged.
     */
    public final void styleDay(TextView view, boolean enabled) {
        if (enabled) {
            view.setTextColor(ThemePalette.from(this.context).getActiveColor());
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            view.setTextColor(ThemePalette.from(this.context).getInactiveColor());
            view.setPaintFlags(view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    public void remove(Plan plan) {
        super.remove(plan);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PlanListAdapter.PlanRowHolder holder;
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_main_list, parent, false);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            holder = (PlanListAdapter.PlanRowHolder) view.getTag();
            // Detach the old listener so setChecked on a recycled row doesn't fire it
            holder.toggle.setOnCheckedChangeListener(null);
        }
        bindView(holder, position);
        return view;
    }

    /**
     * Removes plans one at a time, so with notify-on-change each removal refreshes the list.
     */
    public void removePlans(List<Plan> plans) {
        for (Plan plan : plans) {
            remove(plan);
        }
    }

    public final void setToggleListener(SwitchCompat toggle, Plan plan) {
        toggle.setOnCheckedChangeListener((button, isChecked) -> onToggle(plan, button, isChecked));
    }

    @Override
    public void sort(Comparator<? super Plan> comparator) {
        super.sort(comparator);
    }

}
