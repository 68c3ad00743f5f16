package planner.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.planner.PlanAdapter;

import com.ralbevel.android.weeklyplanner.R;
import com.ralbevel.android.weeklyplanner.model.Plan;

import database.PlanDao;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment that shows a simple list of the
 * entries for a specific day of the week.
 */
public class DayOverviewFragment extends Fragment {
    private PlanAdapter adapter;
    private RelativeLayout emptyLayout;
    private ProgressBar progressBar;

    public DayOverviewFragment() { }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup      container,
        Bundle         bundle
    ) {
        View view = inflater.inflate(
            R.layout.comp_day_overview_main,
            container,
            false
        );

        // Both setup calls must run before the loader below is built, because it captures
        // emptyLayout, progressBar and adapter as they are at construction.
        setupList(view);
        setupProgress(view);

        Context ctx = view.getContext();
        PlanDao planRepo = PlanDao.getInstance(ctx);

        // Without arguments no loader is started and the list is left as inflated.
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing page number loads day
            // 0.
            int dayOfWeek = args.getInt("PAGE_NUMBER");
            new DayOverviewLoader(
                emptyLayout,
                progressBar,
                planRepo,
                adapter
            ).load(dayOfWeek);
        }

        return view;
    }

    private void setupList(View view) {
        ListView listView = view
            .findViewById(R.id.comp_day_overview_main_list);

        emptyLayout = view
            .findViewById(R.id.comp_day_overview_main_empty_list_layout);

        listView.setEmptyView(emptyLayout);

        adapter = new PlanAdapter(view.getContext());
        listView.setAdapter(adapter);
    }

    private void setupProgress(View view) {
        progressBar = view
            .findViewById(R.id.comp_day_overview_main_loading);
    }

    /**
     * Loads the plans for a specific day and
     * places them in the adapter.
     */
    public static class DayOverviewLoader {
        /**
         * The references are weak so the background query does not keep the views, the adapter or
         * the DAO reachable.
         */
        private final WeakReference<RelativeLayout> layoutRef;
        private final WeakReference<PlanAdapter> adapterRef;
        private final WeakReference<ProgressBar> barRef;
        private final WeakReference<PlanDao> repoRef;

        public DayOverviewLoader(
            RelativeLayout emptyLayout,
            ProgressBar loadingLayout,
            PlanDao planRepo,
            PlanAdapter planAdapter
        ) {
            this.layoutRef  = new WeakReference<>(emptyLayout);
            this.barRef     = new WeakReference<>(loadingLayout);
            this.repoRef    = new WeakReference<>(planRepo);
            this.adapterRef = new WeakReference<>(planAdapter);
        }

        /**
         * Must be called on the UI thread because it changes view visibility first. shutdown()
         * only refuses new tasks, so the query already submitted still runs and the one-off thread
         * then ends.
         */
        public void load(int dayOfWeek) {
            layoutRef.get().setVisibility(View.GONE);
            barRef.get().setVisibility(View.VISIBLE);

            // Query the database on a background thread
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                queryPage(dayOfWeek);
            });
            executor.shutdown();
        }

        /**
        * Queries the plans for the day and hands them to the UI thread.
        * @param dayOfWeek The day of the week.
        */
        private void queryPage(int dayOfWeek) {
            // Runs on the executor thread. The result is posted to the main looper because views
            // and the adapter may only be touched there.
            List<Plan> planForDay = repoRef.get().findByDay(
                dayOfWeek
            );

            // Show in the UI the results
            Handler uiThread =
                new Handler(Looper.getMainLooper());

            uiThread.post(() -> {
                showResults(planForDay);
            });
        }

        /**
         * Runs on the main thread, and does nothing once the views or the adapter are gone. An
         * empty result shows the empty layout, and any other result is appended to the adapter.
         * The progress bar is hidden in both cases.
         */
        private void showResults(List<Plan> planForDay) {
            RelativeLayout layout = layoutRef.get();
            PlanAdapter adapter = adapterRef.get();
            ProgressBar bar = barRef.get();
            if (layout == null || adapter == null || bar == null) {
                return;
            }
            if (planForDay.isEmpty()) {
                layout
                    .setVisibility(View.VISIBLE);
            } else {
                adapter
                    .addPlans(planForDay);
            }

            bar
                .setVisibility(View.GONE);
        }
    }
}
