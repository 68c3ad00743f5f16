/*
 * Renders navigation drawer rows from a list of DrawerItem in three layouts chosen by position:
 * the first two rows, a separator at position 2, and every row after it. getView inflates the
 * right layout for a new row and stores a DrawerHolder as its tag, then bindView fills title and
 * icon and highlights the row the ListView reports as checked. Separator rows get an empty holder
 * and are never bound.
 */
package app.planner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevel.android.weeklyplanner.R;

import compat.ResourceColors;

import drawer.DrawerItem;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    /**
     * Used both to get the layout inflater and to resolve the highlight color.
     */
    public final Context context;

    public DrawerAdapter(Context context, int resource, List<DrawerItem> items) {
        super(context, resource, items);
        this.context = context;
    }

    /**
     * Caches a row's icon and title views so recycled rows skip findViewById; a separator row
     * holds one with both fields null.
     */
    public static class DrawerHolder {
        public ImageView iconView;
        public TextView titleView;
    }

    public final void bindView(DrawerAdapter.DrawerHolder holder, int position, ViewGroup parent) {
        DrawerItem item = getItem(position);
        // A null entry leaves the row's views as they are.
        if (item == null) {
            return;
        }
        holder.titleView.setText(item.getTitle());
        // An icon resource of -1 means no icon, and GONE hides the view without keeping its space.
        if (item.getIconRes() == -1) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setImageResource(item.getIconRes());
            holder.iconView.setVisibility(View.VISIBLE);
        }
        // Casts parent to ListView; its checked position decides the bold title and the active
        // background on the title's RelativeLayout parent, and both branches set typeface and
        // background because a recycled row may carry the other state.
        if (position == ((ListView) parent).getCheckedItemPosition()) {
            holder.titleView.setTypeface(null, Typeface.BOLD);
            if (this.context != null) {
                ((RelativeLayout) holder.titleView.getParent()).setBackgroundColor(ResourceColors.getColor(this.context, R.color.activeTab));
            }
        } else {
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            ((RelativeLayout) holder.titleView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public final DrawerHolder createHolder(View view) {
        DrawerHolder holder = new DrawerHolder();
        holder.iconView = view.findViewById(R.id.row_drawer_icon);
        holder.titleView = view.findViewById(R.id.row_drawer_title);
        return holder;
    }

    // 0: first two entries, 2: separator row, 1: all entries after the separator
    @Override
    public int getItemViewType(int position) {
        // Example: position 1 gives 0, position 2 gives 2, position 5 gives 1.
        if (position == 2) {
            return 2;
        }
        return position <= 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DrawerAdapter.DrawerHolder holder;
        int viewType = getItemViewType(position);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Type 1 picks row_drawer_conf_list, type 2 the separator layout, and type 0
            // row_drawer_list.
            int resourceId = viewType != 1 ? (viewType != 2) ? R.layout.row_drawer_list : R.layout.row_drawer_separator : R.layout.row_drawer_conf_list;
            view = inflater.inflate(resourceId, parent, false);
            if (viewType == 2) {
                holder = new DrawerAdapter.DrawerHolder();
            } else {
                holder = createHolder(view);
            }
            view.setTag(holder);
        } else {
            // ListView only passes back a recycled view of the same view type, so the tag holds
            // the kind of holder made for that type.
            holder = (DrawerAdapter.DrawerHolder) view.getTag();
        }
        if (viewType != 2) {
            bindView(holder, position, parent);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three values getItemViewType returns, since ListView keeps one recycle
        // pool per type.
        return 3;
    }
}
