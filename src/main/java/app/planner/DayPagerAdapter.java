/*
 * Supplies a seven-page pager where each page is a new DayOverviewFragment told its index through
 * the "PAGE_NUMBER" argument, and each tab title is a localized weekday name. The constructor
 * loads all seven titles from string resources once, so getPageTitle only reads the cached fields.
 * Position 0 maps to Sunday and position 6 to Saturday, and the fragment receives that same index.
 */
package app.planner;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralbevel.android.weeklyplanner.R;

import util.Logger;

import planner.ui.DayOverviewFragment;

public class DayPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = Logger.getTag(DayPagerAdapter.class);

    public String mondayTitle;
    public String tuesdayTitle;
    public String wednesdayTitle;
    public String thursdayTitle;
    public String fridayTitle;
    public String saturdayTitle;
    public String sundayTitle;

    public DayPagerAdapter(FragmentManager fragmentManager, Context context) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state, while neighbouring pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        loadTitles(context);
    }

    @Override
    public int getCount() {
        // Fixed at seven, one page per weekday, matching the positions 0 through 6 that
        // getPageTitle maps.
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return this.sundayTitle;
            case 1:
                return this.mondayTitle;
            case 2:
                return this.tuesdayTitle;
            case 3:
                return this.wednesdayTitle;
            case 4:
                return this.thursdayTitle;
            case 5:
                return this.fridayTitle;
            case 6:
                return this.saturdayTitle;
        }
        // Any position outside 0 to 6 gets no title.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new DayOverviewFragment();
        Bundle bundle = new Bundle();
        // Example: the fourth page passes 3, which getPageTitle labels with the Wednesday string.
        bundle.putInt("PAGE_NUMBER", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs from the constructor, and being final it cannot be overridden by a subclass whose
     * fields are not yet set.
     */
    public final void loadTitles(Context context) {
        Resources resources = context.getResources();
        this.sundayTitle = resources.getString(R.string.sunday);
        this.mondayTitle = resources.getString(R.string.monday);
        this.tuesdayTitle = resources.getString(R.string.tuesday);
        this.wednesdayTitle = resources.getString(R.string.wednesday);
        this.thursdayTitle = resources.getString(R.string.thursday);
        this.fridayTitle = resources.getString(R.string.friday);
        this.saturdayTitle = resources.getString(R.string.saturday);
    }
}
