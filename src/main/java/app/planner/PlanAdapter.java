/*
 * Lists plans for a day overview, each row showing the name, the time split into hour, minute and
 * an optional AM/PM marker, and a check mark for enabled plans. getView inflates row_day_overview
 * for new rows and caches their views in a PlanHolder tag, and bindPlan refills them for the
 * current position. add and sort also call notifyDataSetChanged so the list redraws after each
 * change.
 */
package app.planner;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevel.android.weeklyplanner.R;
import com.ralbevel.android.weeklyplanner.model.Plan;

import util.DateUtils;

import java.util.Comparator;
import java.util.List;

public class PlanAdapter extends ArrayAdapter<Plan> {
    public final Context context;

    public PlanAdapter(Context context) {
        // Only the layout is given, so the adapter starts empty and is filled through add or
        // addPlans.
        super(context, R.layout.row_day_overview);
        this.context = context;
    }

    public static class PlanHolder {
        public TextView amPmView;
        public ImageView checkView;
        public TextView hourView;
        public TextView minuteView;
        public TextView titleView;
    }

    @Override
    public void add(Plan plan) {
        super.add(plan);
        // Each single add triggers a refresh, so addPlans refreshes once per plan.
        notifyDataSetChanged();
    }

    public final void bindPlan(PlanHolder holder, int position) {
        Plan planItem = getItem(position);
        if (planItem == null) {
            return;
        }
        holder.titleView.setText(planItem.getName());
        // Reads the device's 12/24-hour setting on every bind, so a changed setting shows on the
        // next redraw.
        if (DateFormat.is24HourFormat(this.context)) {
            holder.hourView.setText(DateUtils.formatHour24(planItem.getTime()));
            // INVISIBLE keeps the AM/PM slot's space in the layout, unlike GONE.
            holder.amPmView.setVisibility(View.INVISIBLE);
        } else {
            holder.hourView.setText(DateUtils.formatHour12(planItem.getTime()));
            holder.amPmView.setVisibility(View.VISIBLE);
            holder.amPmView.setText(DateUtils.formatAmPm(planItem.getTime()));
        }
        holder.minuteView.setText(DateUtils.formatMinutes(planItem.getTime()));
        // Both branches set visibility because a recycled row may still show the previous plan's
        // check state.
        if (planItem.isEnabled()) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }
    }

    public void addPlans(List<Plan> plans) {
        // Example: a list of three plans makes three add calls and three change notices.
        for (Plan planItem : plans) {
            add(planItem);
        }
    }

    public final PlanAdapter.PlanHolder createHolder(View view) {
        PlanAdapter.PlanHolder holder = new PlanAdapter.PlanHolder();
        holder.hourView = view.findViewById(R.id.row_day_overview_time_hour);
        holder.minuteView = view.findViewById(R.id.row_day_overview_time_minute);
        holder.amPmView = view.findViewById(R.id.row_day_overview_time_am_pm);
        holder.titleView = view.findViewById(R.id.row_day_overview_plan_title);
        holder.checkView = view.findViewById(R.id.row_day_overview_check);
        return holder;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PlanAdapter.PlanHolder holder;
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_day_overview, parent, false);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            // A recycled row already carries the holder stored when it was inflated.
            holder = (PlanAdapter.PlanHolder) view.getTag();
        }
        bindPlan(holder, position);
        return view;
    }

    @Override
    public void sort(Comparator<? super Plan> comparator) {
        super.sort(comparator);
        notifyDataSetChanged();
    }
}
