/*
 * Lists every stored plan and lets the user select several of them for deletion. After the view
 * exists, PlanLoadTask reads all plans on a background thread. Back on the main thread it builds a
 * fresh PlanListAdapter through showPlans. A broadcast receiver repeats that load whenever a plan
 * is added or updated. A long press starts a modal action mode whose listener gathers the checked
 * plans. PlanDeleteTask then removes those plans from the database and cancels their alarms off
 * the main thread. Finally it updates the adapter, the dialog, the add button and the drawer on
 * the main thread.
 */
package planner.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import alarm.AlarmScheduler;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.planner.PlanListAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralbevel.android.weeklyplanner.R;
import com.ralbevel.android.weeklyplanner.model.Plan;

import util.IntentFactory;
import util.Logger;

import database.PlanDao;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment that lists all plans and allows
 * deleting several of them at once.
 */
public class PlanListFragment extends Fragment {

    private static final String TAG = Logger
        .getTag(PlanListFragment.class);

    // used to delay finishing a delete
    private final Handler handler = new Handler();
    /**
     * Holds the current selection mode so that onPause can close it. It is cleared in
     * onDestroyActionMode.
     */
    private ActionMode actionMode;
    /**
     * showProgressDialog builds this once, and it is reused for every later delete. PlanDeleteTask
     * shows and dismisses it.
     */
    private ProgressDialog progressDialog;

    private RelativeLayout emptyLayout;
    private ProgressBar loadingBar;
    private PlanListAdapter planAdapter;
    private BroadcastReceiver updateReceiver;
    private AlarmScheduler reminders;
    private FloatingActionButton addButton;
    private DrawerLayout drawerLayout;
    private PlanDao planRepo;
    private ListView listView;

    public PlanListFragment() { }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle bundle
    ) {
        return inflater.inflate(
            R.layout.fragment_plan_list,
            container, false
        );
    }

    /**
     * The order matters. PlanLoadTask needs planRepo from initRepos, and load() dereferences
     * emptyLayout and loadingBar, which setupButtons assigns through setupListView. Those views
     * are found via getView(), which is only non-null from onViewCreated onward.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initRepos();
        registerUpdateReceiver();
        setupButtons();
        new PlanLoadTask(
            this,
            emptyLayout,
            loadingBar,
            planRepo
        ).load();
    }

    /**
     * Unregisters the receiver added in registerUpdateReceiver, but only if one was created and
     * getActivity() is not null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Context ctx = getActivity();
        if (updateReceiver != null && ctx != null) {
            ctx.unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Finishing the mode calls onDestroyActionMode. Unless a delete is running, that unlocks the
     * drawer and shows the add button again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void initRepos() {
        planRepo = PlanDao.getInstance(getActivity());
        reminders = AlarmScheduler.getInstance(getActivity());
    }

    /**
     * Called on the main thread by PlanLoadTask. Every load builds a new adapter that replaces the
     * previous one. Nothing changes when getActivity() is null.
     */
    public void showPlans(List<Plan> plans) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            planAdapter =
                new PlanListAdapter(
                    activity,
                    plans,
                    this
                );

            listView.setAdapter(planAdapter);
        }
    }

    /**
     * Only the add and update actions trigger a full reload. Deletes are not in the filter,
     * because PlanDeleteTask removes those rows from the adapter directly. The receiver is
     * unregistered in onDestroyView.
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(
            "com.ralbevel.android.weeklyplanner.ACTION_ON_DATABASE_ADD_PLAN"
        );
        filter.addAction(
            "com.ralbevel.android.weeklyplanner.ACTION_ON_DATABASE_UPDATE_PLAN"
        );

        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadPlans();
            }
        };

        Context ctx = getActivity();
        if (ctx != null) {
            ctx.registerReceiver(updateReceiver, filter);
        }
    }

    /**
     * The add button and drawer are looked up in the window's root view, not in this fragment's
     * layout. findViewById returns null when the host lacks them, which is why every later use
     * checks for null.
     */
    private void setupButtons() {
        View view = getView();
        if (view == null) { return; }

        View rootView   = view.getRootView();
        addButton       = rootView
            .findViewById(R.id.activity_drawer_add_button);
        drawerLayout    = getView()
            .getRootView()
            .findViewById(R.id.drawer_layout);

        setupListView();
    }

    private void setupListView() {
        View view = getView();
        if (view == null) { return; }

        emptyLayout =
            view.findViewById(R.id.fragment_plan_list_empty_list_layout);

        loadingBar =
            view.findViewById(R.id.fragment_plan_list_loading);

        listView =
            view.findViewById(R.id.fragment_plan_list);

        listView.setOnItemClickListener(createItemClickListener());
        listView.setEmptyView(emptyLayout);
        // In this mode a long press starts the action mode driven by createChoiceListener, and
        // each check change is reported to it.
        listView.setChoiceMode(
            ListView.CHOICE_MODE_MULTIPLE_MODAL
        );

        listView.setMultiChoiceModeListener(createChoiceListener());

        Activity activity = getActivity();
        if (activity != null) {
            LayoutInflater inflater =
                activity.getLayoutInflater();

            // The footer is added as not selectable, so it can be neither clicked nor checked.
            listView.addFooterView(
                createFooter(inflater),
                null,
                false
            );
        }
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return this::onPlanClicked;
    }

    /**
     * Returns the listener that handles selecting
     * and deleting several plans at once.
     */
    private AbsListView.MultiChoiceModeListener createChoiceListener() {
        // deleting, checkedCount and selectedPlans live for one action mode. onPrepareActionMode
        // creates them and onDestroyActionMode resets them.
        return new AbsListView.MultiChoiceModeListener() {
            private boolean deleting = false;
            private Integer checkedCount;
            private List<Plan>  selectedPlans;

            public boolean onActionItemClicked(ActionMode mode, MenuItem item){
                actionMode = mode;

                int actionId = item.getItemId();
                if (actionId == R.id.action_delete) {
                    deleting = true;

                    // This must run first so that progressDialog is non-null when it is passed to
                    // the task.
                    showProgressDialog();

                    new PlanDeleteTask(
                            progressDialog,
                            planRepo,
                            reminders,
                            handler,
                            planAdapter,
                            addButton,
                            drawerLayout
                    ).deleteAsync(selectedPlans);
                    // finish() nulls selectedPlans in this listener, but the task keeps its own
                    // reference to the same list. Because deleting is true, the button stays
                    // hidden and the drawer stays locked until onDeleteDone restores them.
                    actionMode.finish();

                    return true;
                }

                return false;
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                if (getActivity() != null) {
                    getActivity().getMenuInflater()
                        .inflate(R.menu.activity_main_choice_mode_actions, menu);
                }

                return true;
            }

            public void onDestroyActionMode(ActionMode mode) {
                if (!deleting) {
                    if (drawerLayout != null) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                    if (addButton != null) {
                        addButton.show();
                    }
                }

                actionMode = null;
                checkedCount = null;
                selectedPlans = null;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                if (drawerLayout != null) {
                    // Keep the drawer closed while selecting.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }

                if (addButton != null) {
                    addButton.hide();
                }

                // This can run more than once per mode. The first call starts the count at 0, and
                // later calls only restore the title. Returning false reports that the menu was
                // not changed.
                deleting = false;
                actionMode = mode;
                if (checkedCount == null) {
                    checkedCount = 0;
                } else {
                    actionMode.setTitle(checkedCount + "");
                }

                if (selectedPlans == null) {
                    selectedPlans = new LinkedList<>();
                }

                return false;
            }

            // pos is the adapter position of the toggled row. For example, checking two rows and
            // then unchecking one leaves the title at "1". remove drops the first element equal to
            // the plan.
            public void onItemCheckedStateChanged(ActionMode mode, int pos, long id, boolean checked) {
                actionMode = mode;
                Plan plan = planAdapter.getItem(pos);
                if (checked) {
                    selectedPlans.add(plan);
                    checkedCount++;
                } else {
                    selectedPlans.remove(plan);
                    checkedCount -= 1;
                }

                actionMode.setTitle(checkedCount + "");
            }
        };
    }

    /**
     * The old adapter is emptied, and then the load builds and installs a new adapter through
     * showPlans.
     */
    private void reloadPlans() {
        if (
            planAdapter != null &&
            planAdapter.getCount() > 0
        ) {
            planAdapter.clear();
        }

        new PlanLoadTask(
            this,
            emptyLayout,
            loadingBar,
            planRepo
        ).load();
    }

    private void onPlanClicked(
            AdapterView<?> parent, View view, int position, long id) {
        Logger.log(TAG, "Main List on click");

        Plan plan = (Plan) parent.getItemAtPosition(position);
        openPlan(plan);
    }

    /**
     * This only builds the dialog and sets its message. It does not show it, because
     * PlanDeleteTask.deleteAsync calls show(). The message is set only while an activity is
     * attached.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);

            Context ctx = getActivity();
            if (ctx != null) {
                progressDialog.setMessage(
                        ctx.getString(R.string.progress_removing)
                );
            }
        }
    }

    /**
     * Enables or disables the plan, updates its alarm
     * and stores it.
     */
    public void setPlanEnabled(Plan plan, boolean isChecked) {
        plan.setEnabled(isChecked);

        // The alarm is changed first, and then the plan is written through planRepo on the calling
        // thread.
        if (isChecked) {
            reminders.scheduleRecurring(plan);
        } else {
            reminders.cancelAlarm(plan);
        }

        planRepo.update(plan);
    }

    /**
     * Inflating without a parent is what the lint suppression covers. The cast requires the footer
     * layout's root to be a RelativeLayout.
     */
    @SuppressLint("InflateParams")
    private RelativeLayout createFooter(
        LayoutInflater inflater
    ) {
        View view = inflater.inflate(
            R.layout.plan_list_view_footer,
            null
        );

        return (RelativeLayout) view;
    }

    /**
     * Opens the plan in the detailed form.
     */
    private void openPlan(Plan plan) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(
                IntentFactory.createPlanIntent(getActivity(), plan)
            );
        }
    }

    /**
     * All references are weak, so a pending query does not keep the fragment or its views alive.
     * load() must be called on the main thread while the views still exist, because it touches
     * them before starting the query.
     */
    public static class PlanLoadTask {
        private final WeakReference<PlanDao>            repoRef;
        private final WeakReference<ProgressBar>        barRef;
        private final WeakReference<PlanListFragment>   fragmentRef;
        private final WeakReference<RelativeLayout>     layoutRef;

        public PlanLoadTask(
            PlanListFragment planListFragment,
            RelativeLayout  emptyLayout,
            ProgressBar     loadingBar,
            PlanDao   planDao
        ) {
            this.fragmentRef    = new WeakReference<>(planListFragment);
            this.layoutRef      = new WeakReference<>(emptyLayout);
            this.barRef         = new WeakReference<>(loadingBar);

            this.repoRef        = new WeakReference<>(planDao);
        }

        public void load() {
            layoutRef.get().setVisibility(View.GONE);
            barRef.get().setVisibility(View.VISIBLE);

            // Each call gets its own one-thread executor. shutdown() lets the submitted query
            // finish, after which the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                loadPlans();
            });
            executor.shutdown();
        }

        private void loadPlans() {
            // findAll runs on the worker thread. Its result is then posted to the main looper,
            // because only the main thread may touch views.
            final List<Plan> plans = repoRef.get().findAll();
            Handler uiThread = new Handler(Looper.getMainLooper());
            uiThread.post(() -> {
                onPlansLoaded(plans);
            });
        }

        /**
         * Main thread. Nothing is shown once the fragment or its views are gone. The empty layout
         * is shown only for an empty result and otherwise stays hidden from load().
         */
        private void onPlansLoaded(List<Plan> plans) {
            PlanListFragment fragment = fragmentRef.get();
            ProgressBar bar = barRef.get();
            RelativeLayout layout = layoutRef.get();
            if (fragment == null || bar == null || layout == null) {
                return;
            }
            fragment.showPlans(plans);
            bar.setVisibility(View.GONE);

            if (plans.isEmpty()) {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs a delete in four steps. deleteAsync shows the dialog, and deleteSync deletes the rows
     * and cancels their alarms on a worker thread. finishDelete, on the main thread, schedules
     * onDeleteDone. onDeleteDone updates the adapter, dismisses the dialog, and restores the add
     * button and drawer.
     */
    public static class PlanDeleteTask {
        private final WeakReference<PlanDao>                repoRef;
        private final WeakReference<AlarmScheduler>         schedulerRef;
        private final WeakReference<Handler>                handlerRef;
        private final WeakReference<ProgressDialog>         dialogRef;
        private final WeakReference<PlanListAdapter>        planAdapterRef;
        private final WeakReference<FloatingActionButton>   buttonRef;
        private final WeakReference<DrawerLayout>           drawerRef;

        public PlanDeleteTask(
            ProgressDialog dialog,
            PlanDao planDao,
            AlarmScheduler scheduler,
            Handler uiHandler,
            PlanListAdapter planAdapter,
            FloatingActionButton addButton,
            DrawerLayout layout
        ) {
            this.dialogRef          = new WeakReference<>(dialog);
            this.repoRef            = new WeakReference<>(planDao);
            this.schedulerRef       = new WeakReference<>(scheduler);
            this.handlerRef         = new WeakReference<>(uiHandler);
            this.planAdapterRef     = new WeakReference<>(planAdapter);
            this.buttonRef          = new WeakReference<>(addButton);
            this.drawerRef          = new WeakReference<>(layout);
        }

        public void deleteAsync(List<Plan> selectedPlans) {
            dialogRef.get().show();

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                deleteSync(selectedPlans);
            });
            executor.shutdown();
        }

        /**
         * The database rows are deleted before the alarms for the same plans are cancelled, and
         * both happen before any UI work is posted.
         */
        private void deleteSync(List<Plan> selectedPlans) {
            repoRef.get().deleteList(selectedPlans);
            schedulerRef
                .get()
                .cancelAlarms(selectedPlans);

            // Continue on the UI thread
            Handler uiThread = new Handler(Looper.getMainLooper());
            uiThread.post(() -> {
                finishDelete(selectedPlans);
            });
        }

        /**
         * The 500 passed to postDelayed is in milliseconds. If the dialog has already been
         * collected, nothing is scheduled and the UI is left unchanged.
         */
        private void finishDelete(List<Plan> selectedPlans) {
            // Finish after a short delay while the dialog stays shown
            if (dialogRef.get() != null) {
                handlerRef.get().postDelayed(
                    () -> onDeleteDone(selectedPlans),
                    500
                );
            }
        }

        private void onDeleteDone(List<Plan> selectedPlans) {
            // This removes the deleted plans from the adapter that was current when the delete
            // started.
            planAdapterRef
                .get()
                .removePlans(selectedPlans);

            try {
                dialogRef.get().dismiss();
            } catch (IllegalArgumentException exception) {
                // can happen along screen rotation
                Logger.log(TAG, "IllegalArgumentException when dismissing the dialog along screen rotation.");
            }

            if (buttonRef.get() != null) {
                buttonRef.get().show();
            }

            if (drawerRef.get() != null) {
                drawerRef.get().setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_UNLOCKED
                );
            }
        }
    }
}
