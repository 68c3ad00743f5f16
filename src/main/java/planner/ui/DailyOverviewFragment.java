/*
 * Builds the tabbed week view. onCreateView inflates the layout and setupViews does the wiring. It
 * fills the ViewPager from a DayPagerAdapter and opens it at today's page. It then links the
 * TabLayout both ways, so swiping a page moves the tab indicator and tapping a tab moves the
 * pager.
 */
package planner.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.planner.DayPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.ralbevel.android.weeklyplanner.R;

import util.DateUtils;

import java.util.Date;

/**
 * Fragment that shows the days of the week
 * in a view pager with tabs.
 */
public class DailyOverviewFragment extends Fragment {
    private ViewPager    viewPager;
    private TabLayout    tabLayout;

    public DailyOverviewFragment() { }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup      container,
        Bundle         bundle
    ) {
        super.onCreate(bundle);

        View view = inflater.inflate(
            R.layout.fragment_daily_overview,
            container,
            false
        );

        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        viewPager = view.findViewById(
            R.id.fragment_daily_overview_view_pager
        );

        DayPagerAdapter pagerAdapter = new DayPagerAdapter(
            getChildFragmentManager(),
            getActivity()
        );

        viewPager.setAdapter(pagerAdapter);
        // The start page is whatever DateUtils.getDayIndex returns for the current date, so that
        // index must be a valid adapter position. The jump happens before the tabs are attached.
        viewPager.setCurrentItem(
            DateUtils.getDayIndex(new Date()),
            true
        );
        tabLayout = view.findViewById(
            R.id.fragment_daily_overview_tab_layout
        );

        // setupWithViewPager also builds the tabs from the adapter's page titles. The tab listener
        // below handles the opposite direction, from tab to page.
        viewPager.addOnPageChangeListener(
            new TabLayout.TabLayoutOnPageChangeListener(tabLayout)
        );

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(
            new TabLayout.OnTabSelectedListener() {
                public void onTabReselected(TabLayout.Tab tab) { }
                public void onTabUnselected(TabLayout.Tab tab) { }
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition(), true);
                }
        });
    }
}
