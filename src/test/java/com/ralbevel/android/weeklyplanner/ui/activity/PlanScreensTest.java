/*
 * Runs the plan screens through DrawerActivity and NewPlanActivity under Robolectric: start-up,
 * the drawer and back navigation, creating, editing, switching and deleting plans, the daily
 * overview pager, the day picker popup, voice input, sharing, and background loads whose views are
 * gone. Each test seeds plans through the PlanDao field where needed and drives the UI by clicks,
 * menu items or direct calls on activity fields. It then checks the stored plans, the alarms seen
 * through the ShadowAlarmManager field and what the lists show. Lists fill from background loads,
 * so checks on them first wait through idleUntil. Singletons are reset after every test.
 */
package com.ralbevel.android.weeklyplanner.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.ralbevel.android.weeklyplanner.TestSupport.idleUntil;
import static com.ralbevel.android.weeklyplanner.TestSupport.plan;
import static com.ralbevel.android.weeklyplanner.TestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import com.ralbevel.android.weeklyplanner.R;
import com.ralbevel.android.weeklyplanner.TestSupport;
import com.ralbevel.android.weeklyplanner.model.Plan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import alarm.AlarmScheduler;
import app.planner.PlanAdapter;
import database.PlanDao;
import planner.ui.DayOverviewFragment;
import planner.ui.PlanListFragment;
import startup.AppInitializer;
import startup.WorkManagerInitializer;
import util.DateUtils;

/**
 * The plan screens, run from DrawerActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlanDao plans = PlanDao.getInstance(context);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static DrawerActivity start() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // first fragment exist when it returns.
        return Robolectric.buildActivity(DrawerActivity.class).setup().get();
    }

    private static ListView planList(DrawerActivity activity, int rows) {
        ListView list = activity.findViewById(R.id.fragment_plan_list);
        // Waits until the adapter reports rows + 1 items, the count it gives for that many plans,
        // and at least rows child views are laid out, so getChildAt and getItemAtPosition can be
        // read afterwards.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1
                && list.getChildCount() >= rows);
        return list;
    }

    /**
     * Draws the window once: the drawer's slide moves on as it is drawn.
     */
    private static boolean drawn(DrawerActivity activity) {
        // A 1x1 bitmap is enough as a target; returning true lets the call open an && condition,
        // so every poll draws before drawerOpened is read.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static void tapDrawerRow(DrawerActivity activity, int row) {
        // The row is clicked through the ListView shadow, as a tap in the drawer would be.
        shadowOf(activity.drawerListView).performItemClick(row);
        // Lock mode 0 is DrawerLayout.LOCK_MODE_UNLOCKED; the wait ends once the drawer is
        // unlocked again after the tap.
        idleUntil(() -> activity.drawerLayout.getDrawerLockMode(GravityCompat.START) == 0);
    }

    private static NewPlanActivity open(Intent intent) {
        // Built with the intent the drawer started, so extras such as ACTION reach the form.
        return Robolectric.buildActivity(NewPlanActivity.class, intent).setup().get();
    }

    @Test
    public void startShowsTheStartPageWithItsDrawerAndAsksForPermissions() {
        DrawerActivity activity = start();

        assertNotNull(WorkManager.getInstance(context));
        // Discovery is run explicitly, then WorkManagerInitializer must be among the initialized
        // components.
        AppInitializer.getInstance(context).discoverAndInitialize();
        assertTrue(AppInitializer.getInstance(context).initializedComponents.containsKey(WorkManagerInitializer.class));
        assertEquals("My plans", activity.getSupportActionBar().getTitle());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PlanListFragment"));
        // Five drawer rows: row 2 has an empty title and row 3 is Settings; other tests tap row 1
        // for the daily overview and row 4 for share.
        assertEquals(5, activity.drawerListView.getCount());
        assertEquals("", activity.drawerAdapter.getItem(2).getTitle());
        assertEquals("Settings", activity.drawerAdapter.getItem(3).getTitle());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTheStartPage() {
        DrawerActivity activity = start();
        activity.drawerLayout.openDrawer(GravityCompat.START);
        // drawn runs first in each poll, so the slide keeps advancing until drawerOpened flips.
        idleUntil(() -> drawn(activity) && activity.drawerOpened);
        // With the drawer open, back closes it and the activity keeps running.
        activity.onBackPressed();
        idleUntil(() -> drawn(activity) && !activity.drawerOpened);
        assertFalse(activity.isFinishing());

        tapDrawerRow(activity, 1);
        assertEquals("Daily overview", activity.getSupportActionBar().getTitle());
        // From the daily overview, back returns to the plan list instead of finishing; only the
        // following back finishes.
        activity.onBackPressed();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("PlanListFragment") != null);
        assertEquals("My plans", activity.currentTitle);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addingAPlanStoresSchedulesAndListsIt() {
        DrawerActivity activity = start();
        // The add button starts NewPlanActivity with ACTION set to CREATE; the intent is taken
        // from the shadow and opened by hand.
        activity.findViewById(R.id.activity_drawer_add_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("CREATE", intent.getStringExtra("ACTION"));

        NewPlanActivity form = open(intent);
        form.nameEditText.setText("Gym");
        form.timePicker.setHour(23);
        form.timePicker.setMinute(59);
        form.toggleMonday.setChecked(true);
        form.toggleFriday.setChecked(true);
        // Saving through the menu item both stores the plan and finishes the form.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(form.isFinishing());

        Plan plan = plans.findAll().get(0);
        assertEquals("Gym", plan.getName());
        assertTrue(plan.isMonday() && plan.isFriday() && !plan.isSunday());
        // One alarm per ticked day: Monday and Friday give two.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The snackbar comes first: it goes after a while, the list fills from another thread.
        idleUntil(() -> showsText(activity.getWindow().getDecorView(), "Plan added"));
        ListView list = planList(activity, 1);
        assertEquals("Gym", ((Plan) list.getItemAtPosition(0)).getName());
    }

    @Test
    public void anEmptyNameAndNoDayGetTheDefaults() {
        // Tomorrow is taken before the forms are saved; it is the day the 00:00 plan must be
        // ticked on.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        for (int hour : new int[]{23, 0}) {
            NewPlanActivity form = open(new Intent(context, NewPlanActivity.class).putExtra("ACTION", "CREATE"));
            form.timePicker.setHour(hour);
            form.timePicker.setMinute(hour == 23 ? 59 : 0);
            // savePlan is called directly with the name left empty and no day toggled, so the
            // defaults apply.
            form.savePlan();
        }
        List<Plan> saved = plans.findAll();
        // An empty name is saved as this text.
        assertEquals("Plan without name", saved.get(0).getName());
        // 00:00 has passed: the next day. 23:59 is still ahead: today.
        assertEquals(Arrays.asList(0, DateUtils.getDayIndex(tomorrow.getTime()), DateUtils.getDayIndex(new Date())),
                Arrays.asList(0, tickedDay(saved.get(0)), tickedDay(saved.get(1))));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int tickedDay(Plan plan) {
        // repeatDays gives one flag per weekday; exactly one must be set, and its index is
        // compared with getDayIndex values.
        List<Boolean> days = util.PlanUtils.repeatDays(plan);
        assertEquals(1, days.stream().filter(day -> day).count());
        return days.indexOf(true);
    }

    @Test
    public void aTappedRowIsEditedAndItsAlarmsRestarted() {
        // Day index 3 shows in the form as Wednesday, with Sunday as 0, the order days() below
        // also uses.
        Plan plan = plans.insert(plan("Walk", 18, 0, 3));
        DrawerActivity activity = start();
        ListView list = planList(activity, 1);
        shadowOf(list).performItemClick(0);
        // Tapping a row starts the form with ACTION set to UPDATE.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("UPDATE", intent.getStringExtra("ACTION"));

        NewPlanActivity form = open(intent);
        assertEquals("Walk", form.nameEditText.getText().toString());
        assertTrue(form.toggleWednesday.isChecked());
        form.nameEditText.setText("Long walk");
        form.toggleSaturday.setChecked(true);
        form.savePlan();

        Plan edited = plans.findById(plan.getId());
        assertEquals("Long walk", edited.getName());
        assertTrue(edited.isSaturday() && edited.isEnabled());
        // Wednesday plus the added Saturday: two alarms after the restart.
        assertEquals(2, alarms.getScheduledAlarms().size());
        idleUntil(() -> showsText(activity.getWindow().getDecorView(), "Plan updated"));
        // A count of 2 is the one plan row plus the extra adapter item that planList also counts.
        idleUntil(() -> list.getCount() == 2 && "Long walk".equals(((Plan) list.getItemAtPosition(0)).getName()));
    }

    @Test
    public void theRowSwitchCancelsAndSchedulesTheAlarms() {
        // Ticked on days 1 and 2, so scheduleRecurring sets two alarms.
        Plan plan = plans.insert(plan("Tea", 16, 5, 1, 2));
        AlarmScheduler.getInstance(context).scheduleRecurring(plan);
        // Forces the 24-hour setting, so the row shows 16 and a zero-padded 05 with AM/PM hidden.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        DrawerActivity activity = start();
        View row = planList(activity, 1).getChildAt(0);
        assertEquals("16", text(row, R.id.row_main_list_time_hour));
        assertEquals("05", text(row, R.id.row_main_list_time_minute));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.row_main_list_time_am_pm).getVisibility());
        SwitchCompat toggle = row.findViewById(R.id.row_main_list_toggle_plan);
        assertTrue(toggle.isChecked());

        // Switching off disables the stored plan and cancels both alarms; switching on again
        // enables it and restores two.
        toggle.performClick();
        assertFalse(plans.findById(plan.getId()).isEnabled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        toggle.performClick();
        assertTrue(plans.findById(plan.getId()).isEnabled());
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void pickedRowsAreDeletedWithTheirAlarms() {
        for (String name : new String[]{"One", "Two", "Three"}) {
            // Each plan on day 4 gets one alarm, three in all.
            AlarmScheduler.getInstance(context).scheduleRecurring(plans.insert(plan(name, 10, 0, 4)));
        }
        DrawerActivity activity = start();
        ListView list = planList(activity, 3);
        // Checking rows starts the contextual action mode whose delete item is waited for below.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        idleUntil(() -> activity.getWindow().getDecorView().findViewById(R.id.action_delete) != null);
        activity.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();

        // Two items: the kept plan and the extra adapter item.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Two", ((Plan) list.getItemAtPosition(0)).getName());
        assertEquals(1, plans.findAll().size());
        // Only the kept plan's alarm is left.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theDailyOverviewOpensOnTodayWithItsPlansByTime() {
        int today = DateUtils.getDayIndex(new Date());
        plans.insert(plan("Evening", 20, 0, today));
        // Morning is disabled and earlier than Evening; Other day falls on the next day, with % 7
        // wrapping Saturday (6) to Sunday (0).
        Plan morning = plan("Morning", 7, 5, today);
        morning.setEnabled(false);
        plans.insert(morning);
        plans.insert(plan("Other day", 9, 0, (today + 1) % 7));

        DrawerActivity activity = start();
        tapDrawerRow(activity, 1);
        ViewPager pager = activity.findViewById(R.id.fragment_daily_overview_view_pager);
        // The pager's page index is the day index, so it opens on today.
        assertEquals(today, pager.getCurrentItem());

        ListView day = dayPage(activity, today).findViewById(R.id.comp_day_overview_main_list);
        idleUntil(() -> day.getCount() == 2 && day.getChildCount() == 2);
        // Rows are ordered by time, 07:05 before 20:00, and the disabled plan is still listed.
        assertEquals(Arrays.asList("Morning", "Evening"),
                Arrays.asList(((Plan) day.getItemAtPosition(0)).getName(), ((Plan) day.getItemAtPosition(1)).getName()));
        // The check is hidden on the disabled row and shown on the enabled one.
        assertEquals(View.INVISIBLE, day.getChildAt(0).findViewById(R.id.row_day_overview_check).getVisibility());
        assertEquals(View.VISIBLE, day.getChildAt(1).findViewById(R.id.row_day_overview_check).getVisibility());
        // The system's 12 hour clock here.
        assertEquals("8", text(day.getChildAt(1), R.id.row_day_overview_time_hour));
        assertEquals("PM", text(day.getChildAt(1), R.id.row_day_overview_time_am_pm));

        // Two days on has no plan, since Other day sits only on today + 1; for today 6, Other day
        // is 0 and this is day 1.
        int emptyDay = (today + 2) % 7;
        // false jumps to the page without smooth scrolling.
        pager.setCurrentItem(emptyDay, false);
        View empty = dayPage(activity, emptyDay).findViewById(R.id.comp_day_overview_main_empty_list_layout);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    private static View dayPage(DrawerActivity activity, int day) {
        List<Fragment> pages = new ArrayList<>();
        idleUntil(() -> {
            // The list is filled inside the lambda, so each poll clears it to drop pages found by
            // an earlier one.
            pages.clear();
            for (Fragment page : activity.getSupportFragmentManager().findFragmentByTag("DailyOverviewFragment")
                    .getChildFragmentManager().getFragments()) {
                // The pager keeps more than one page alive; the PAGE_NUMBER argument and a created
                // view pick the page for day.
                if (page instanceof DayOverviewFragment && page.getArguments().getInt("PAGE_NUMBER") == day
                        && page.getView() != null) {
                    pages.add(page);
                }
            }
            return !pages.isEmpty();
        });
        return pages.get(0).getView();
    }

    @Test
    public void thePickDaysPopupTicksItsDays() {
        NewPlanActivity form = open(new Intent(context, NewPlanActivity.class).putExtra("ACTION", "CREATE"));
        // Opens the popup anchored to any view; the shadow hands back the latest popup so its
        // items can be passed to onMenuItemClick.
        form.showPickdaysPopup(form.nameEditText);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();

        form.onMenuItemClick(popup.getMenu().findItem(R.id.action_pick_weekend));
        // Days read Sunday to Saturday, so the weekend is the first and last.
        assertEquals("1000001", days(form));
        form.onMenuItemClick(popup.getMenu().findItem(R.id.action_pick_weekdays));
        // Each pick replaces the ticks instead of adding to them: Sunday and Saturday are cleared
        // here.
        assertEquals("0111110", days(form));
        form.onMenuItemClick(popup.getMenu().findItem(R.id.action_pick_everyday));
        assertEquals("1111111", days(form));
    }

    private static String days(NewPlanActivity form) {
        StringBuilder days = new StringBuilder();
        for (android.widget.ToggleButton toggle : new android.widget.ToggleButton[]{form.toggleSunday, form.toggleMonday,
                form.toggleTuesday, form.toggleWednesday, form.toggleThursday, form.toggleFriday, form.toggleSaturday}) {
            days.append(toggle.isChecked() ? '1' : '0');
        }
        return days.toString();
    }

    @Test
    public void aVoiceResultFillsTheName() {
        NewPlanActivity form = open(new Intent(context, NewPlanActivity.class).putExtra("ACTION", "CREATE"));
        // No recognizer is installed here, so the button is hidden.
        assertEquals(View.GONE, form.buttonVoice.getVisibility());
        // The handler is called directly even though the button is hidden, and it still starts the
        // speech intent for a result.
        form.onButtonVoiceClick(form.buttonVoice);
        Intent speech = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());

        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("buy milk", "by milk")));
        // The shadow delivers two matches as the recognizer would; the form takes the first and
        // capitalizes it, so buy milk becomes Buy milk.
        shadowOf(form).receiveResult(speech, Activity.RESULT_OK, result);
        // The first match is the recognizer's best one.
        assertEquals("Buy milk", form.nameEditText.getText().toString());
    }

    /**
     * Starts both background loads with views that nothing else holds, as when the user has left
     * the screen, and hands back a weak reference to one of them.
     */
    private WeakReference<ProgressBar> startLoadsForGoneViews() {
        // Only the weak reference leaves this method, so once it returns the loads are the only
        // holders of the bar and the layouts.
        ProgressBar bar = new ProgressBar(context);
        // An unattached fragment and throwaway layouts play the part of a screen already left.
        new PlanListFragment.PlanLoadTask(new PlanListFragment(), new RelativeLayout(context), bar, plans).load();
        new DayOverviewFragment.DayOverviewLoader(new RelativeLayout(context), new ProgressBar(context), plans,
                new PlanAdapter(context)).load(1);
        return new WeakReference<>(bar);
    }

    @Test
    public void loadsThatOutliveTheirScreenAreDropped() throws InterruptedException {
        plans.insert(plan("Gym", 8, 0, 1));
        WeakReference<ProgressBar> bar = startLoadsForGoneViews();
        // Garbage collection is requested up to 100 times, stopping once the bar is cleared.
        for (int i = 0; i < 100 && bar.get() != null; i++) {
            System.gc();
        }
        // A cleared reference means the running loads do not keep the views strongly reachable.
        assertNull(bar.get());
        // Both results reach the main thread, where the views are gone.
        for (int i = 0; i < 20; i++) {
            // About a second in 50 ms steps, idling the main looper each time so the load results
            // get delivered; the test fails if handling them throws.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void shareOpensAChooser() {
        DrawerActivity activity = start();
        // Drawer row 4 is share.
        tapDrawerRow(activity, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing leaves the drawer's selection on row 0.
        assertTrue(activity.drawerListView.isItemChecked(0));
    }
}
