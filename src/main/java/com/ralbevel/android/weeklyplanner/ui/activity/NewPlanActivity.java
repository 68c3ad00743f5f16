/*
 * Lets the user create a new weekly plan or edit an existing one: a name, a time of day and seven
 * day toggles. onCreate first binds the views, then reads the mode ("CREATE" or "UPDATE") and the
 * plan to edit from the launching intent, and only then fills the form, because filling needs
 * both. On save, the form is turned into a Plan and given a default name and day if needed. The
 * plan is then inserted or updated through PlanDao, its alarm is set or restarted through
 * AlarmScheduler, a broadcast announces the change, and the screen closes. A name can also be
 * dictated through a speech recognizer, whose result lands in the name field.
 */
package com.ralbevel.android.weeklyplanner.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralbevel.android.weeklyplanner.R;
import com.ralbevel.android.weeklyplanner.model.Plan;

import alarm.AlarmScheduler;
import compat.ResourceColors;
import database.PlanDao;
import util.DateUtils;
import util.IntentFactory;
import util.Logger;
import util.PlanUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class NewPlanActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    public static final String TAG = Logger.getTag(NewPlanActivity.class);

    /**
     * Both singletons are fetched in onCreate and used only when saving.
     */
    public AlarmScheduler alarmScheduler;
    public PlanDao planDatabase;

    public TimePicker timePicker;
    public EditText nameEditText;

    public ToggleButton toggleSunday;
    public ToggleButton toggleMonday;
    public ToggleButton toggleTuesday;
    public ToggleButton toggleWednesday;
    public ToggleButton toggleThursday;
    public ToggleButton toggleFriday;
    public ToggleButton toggleSaturday;

    /**
     * Compared against "UPDATE" and "CREATE"; any other value sets neither title nor time on the
     * form, and saving then stores nothing but still closes the screen.
     */
    public String saveMode;
    /**
     * The plan passed in for editing; in UPDATE mode its id and enabled flag are carried over to
     * the rebuilt plan.
     */
    public Plan plan;

    public String labelCreate;
    public String labelUpdate;
    /**
     * Name stored when the user leaves the name field blank.
     */
    public String planNoName;
    public ImageButton buttonVoice;
    public RelativeLayout layoutName;
    /**
     * Registered while the activity is being constructed, since activity result launchers have to
     * be registered before the activity is started.
     */
    public final ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSpeechResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);

        // Views must be bound before initFormForAction and hideVoiceButtonIfNoRecognizer touch
        // them.
        bindViews();
        // saveMode and plan must be set before initFormForAction reads them.
        readIntentExtras();

        planDatabase = PlanDao.getInstance(this);
        alarmScheduler = AlarmScheduler.getInstance(this);

        setupToolbar();
        initFormForAction();
        hideVoiceButtonIfNoRecognizer();
    }

    /**
     * A cancelled or data-less result leaves the name untouched. Otherwise the field is cleared
     * first, even when the match list turns out to be null or empty.
     */
    private void onSpeechResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {

                ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                nameEditText.setText("");
                if (textMatchList != null && !textMatchList.isEmpty()) {
                    // The matches come best first: [buy milk, by milk] gives "Buy milk".
                    String recognizedText = capitalize(textMatchList.get(0));
                    nameEditText.append(recognizedText);
                }
            }
        }
    }

    /**
     * Asks the package manager for any activity that handles ACTION_RECOGNIZE_SPEECH. If none
     * exists, it hides the mic button and stretches the name field to the right edge of its
     * layout. The margin and padding values are raw pixels.
     */
    public void hideVoiceButtonIfNoRecognizer() {
        // iterate all the speech recognition capable activities/services
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        if (resolveInfoList.size() == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameEditText.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(16, 0, 16, 0);
            nameEditText.setLayoutParams(params);
            layoutName.setPadding(8, 8, 8, 8);
            buttonVoice.setVisibility(View.GONE);
        }
    }

    /**
     * The picker follows the system 12/24-hour setting. UPDATE copies the existing plan into the
     * form, while CREATE presets the picker to the current hour and minute. Each mode also gets
     * its own toolbar title.
     */
    public final void initFormForAction() {
        ActionBar actionBar = getSupportActionBar();
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));

        if (saveMode.equals("UPDATE")) {
            fillForm(plan);
            if (actionBar != null) {
                actionBar.setTitle(labelUpdate);
            }
        } else if (saveMode.equals("CREATE")) {
            Date now = new Date();
            setHour(timePicker, DateUtils.getHour(now));
            setMinute(timePicker, DateUtils.getMinute(now));
            if (actionBar != null) {
                actionBar.setTitle(labelCreate);
            }
        }
    }

    /**
     * Expects a non-null plan, which only UPDATE mode supplies.
     */
    public final void fillForm(Plan plan) {
        nameEditText.setText(plan.getName());
        setHour(timePicker, DateUtils.getHour(plan.getTime()));
        setMinute(timePicker, DateUtils.getMinute(plan.getTime()));

        toggleSunday.setChecked(plan.isSunday());
        toggleMonday.setChecked(plan.isMonday());
        toggleTuesday.setChecked(plan.isTuesday());
        toggleWednesday.setChecked(plan.isWednesday());
        toggleThursday.setChecked(plan.isThursday());
        toggleFriday.setChecked(plan.isFriday());
        toggleSaturday.setChecked(plan.isSaturday());
    }

    /**
     * The constructor takes no id or enabled flag, so in UPDATE mode both are copied from the
     * original plan, which this.plan reaches past the local variable of the same name. If no day
     * is toggled, exactly one day is chosen. With the picker at 07:00 at 09:00, DateUtils.isPast
     * decides whether the time has already gone by today; if so, the index comes from
     * getNextDayOfWeek, otherwise it is today's index.
     */
    public final Plan buildPlanFromForm() {
        final Plan plan = new Plan(
                nameEditText.getText().toString(),
                DateUtils.buildTime(getHour(timePicker), getMinute(timePicker)),
                toggleSunday.isChecked(),
                toggleMonday.isChecked(),
                toggleTuesday.isChecked(),
                toggleWednesday.isChecked(),
                toggleThursday.isChecked(),
                toggleFriday.isChecked(),
                toggleSaturday.isChecked());

        if (saveMode.equals("UPDATE")) {
            plan.setId(this.plan.getId());
            plan.setEnabled(this.plan.isEnabled());
        }

        if (PlanUtils.hasNoDaySelected(plan)) {
            final int today = DateUtils.getDayIndex(plan.getTime());
            final int selectedDay = DateUtils.isPast(plan.getTime()) ? DateUtils.getNextDayOfWeek(plan.getTime()) : today;
            PlanUtils.selectDay(plan, selectedDay);
        }
        return plan;
    }

    /**
     * Stores the plan, sets its repeating alarm, and then announces the addition with a broadcast
     * carrying this custom action.
     */
    public final void addPlan(final Plan plan) {
        planDatabase.insert(plan);
        alarmScheduler.scheduleRecurring(plan);
        sendBroadcast(new Intent("com.ralbevel.android.weeklyplanner.ACTION_ON_DATABASE_ADD_PLAN"));
    }

    /**
     * A disabled plan is saved without its alarm being restarted.
     */
    public final void updatePlan(final Plan plan) {
        planDatabase.update(plan);
        if (plan.isEnabled()) {
            alarmScheduler.restartAlarm(plan);
        }
        sendBroadcast(new Intent("com.ralbevel.android.weeklyplanner.ACTION_ON_DATABASE_UPDATE_PLAN"));
    }

    /**
     * Only a zero-length name counts as empty, so a name of spaces is kept.
     */
    public final boolean isNameEmpty(Plan plan) {
        return plan.getName().length() == 0;
    }

    /**
     * Each value is null if the launching intent did not set that extra.
     */
    public final void readIntentExtras() {
        saveMode = getIntent().getStringExtra("ACTION");
        plan = (Plan) getIntent().getSerializableExtra("DTO");
    }

    public final void bindViews() {

        nameEditText = findViewById(R.id.new_plan_name_edit_text);

        timePicker = findViewById(R.id.new_plan_time_picker);

        toggleSunday = findViewById(R.id.new_plan_toggle_sunday);
        toggleMonday = findViewById(R.id.new_plan_toggle_monday);
        toggleTuesday = findViewById(R.id.new_plan_toggle_tuesday);
        toggleWednesday = findViewById(R.id.new_plan_toggle_wednesday);
        toggleThursday = findViewById(R.id.new_plan_toggle_thursday);
        toggleFriday = findViewById(R.id.new_plan_toggle_friday);
        toggleSaturday = findViewById(R.id.new_plan_toggle_saturday);

        planNoName = getString(R.string.plan_no_name);
        labelCreate = getString(R.string.create_plan_label);
        labelUpdate = getString(R.string.update_plan_label);

        buttonVoice = findViewById(R.id.new_plan_name_button_voice);
        layoutName = findViewById(R.id.new_plan_name_layout);
    }

    /**
     * Returning true makes the inflated save action appear in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_new_actions, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button, drawn with a cancel icon, leaves the screen without saving.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;

            case R.id.action_save:
                savePlan();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Each preset overwrites all seven toggles. Returning false for any other item reports it
        // as not handled.
        switch (menuItem.getItemId()) {
            case R.id.action_pick_everyday:
                selectEveryday();
                return true;

            case R.id.action_pick_weekdays:
                selectWeekdays();
                return true;

            case R.id.action_pick_weekend:
                selectWeekend();
                return true;

            default:
                return false;
        }
    }

    public final void savePlan() {
        Logger.log(TAG, "Save button clicked");

        // forces value of timePicker
        timePicker.clearFocus();

        // The default name is applied after the build, so the blank check sees the exact text
        // typed by the user.
        Plan plan = buildPlanFromForm();

        if (isNameEmpty(plan)) {
            plan.setName(planNoName);
        }

        if (saveMode.equals("UPDATE")) {
            updatePlan(plan);
        } else if (saveMode.equals("CREATE")) {
            addPlan(plan);
        }
        // The screen closes whatever the mode, even if nothing was saved.
        finish();
    }

    public final void selectEveryday() {
        toggleSunday.setChecked(true);
        toggleMonday.setChecked(true);
        toggleTuesday.setChecked(true);
        toggleWednesday.setChecked(true);
        toggleThursday.setChecked(true);
        toggleFriday.setChecked(true);
        toggleSaturday.setChecked(true);
    }

    /**
     * Monday to Friday on; Saturday and Sunday off.
     */
    public final void selectWeekdays() {
        toggleSunday.setChecked(false);
        toggleMonday.setChecked(true);
        toggleTuesday.setChecked(true);
        toggleWednesday.setChecked(true);
        toggleThursday.setChecked(true);
        toggleFriday.setChecked(true);
        toggleSaturday.setChecked(false);
    }

    /**
     * Only Saturday and Sunday on.
     */
    public final void selectWeekend() {
        toggleSunday.setChecked(true);
        toggleMonday.setChecked(false);
        toggleTuesday.setChecked(false);
        toggleWednesday.setChecked(false);
        toggleThursday.setChecked(false);
        toggleFriday.setChecked(false);
        toggleSaturday.setChecked(true);
    }

    /**
     * Thin wrappers around the picker, so all hour and minute access goes through these four
     * methods.
     */
    @SuppressWarnings("deprecation")
    public final int getHour(TimePicker timePicker) {
        return timePicker.getHour();
    }

    @SuppressWarnings("deprecation")
    public final int getMinute(TimePicker timePicker) {
        return timePicker.getMinute();
    }

    @SuppressWarnings("deprecation")
    public final void setHour(TimePicker timePicker, int hour) {
        timePicker.setHour(hour);
    }

    @SuppressWarnings("deprecation")
    public final void setMinute(TimePicker timePicker, int minute) {
        timePicker.setMinute(minute);
    }

    /**
     * Shows the home-as-up button with a cancel icon; its click reaches onOptionsItemSelected as
     * android.R.id.home.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.wp_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(ResourceColors.getDrawable(this, R.drawable.ic_action_cancel));
        }
    }

    /**
     * Anchors the day-preset popup to v, and this activity receives its clicks through
     * onMenuItemClick.
     */
    public void showPickdaysPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.popup_new_pickdays_actions, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Only the first character changes: "buy milk" becomes "Buy milk". A null or empty string is
     * returned unchanged. toUpperCase uses the default locale.
     */
    public String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Builds the speech intent from this class's package name and a prompt string. The result
     * arrives in onSpeechResult. If getPackage returns null, nothing is launched.
     */
    public void onButtonVoiceClick(View view) {
        // get the class to use to set package name
        Package pkg = this.getClass().getPackage();
        if (pkg != null) {
            final Intent speechRecognizerIntent = IntentFactory
                .createSpeechIntent(pkg.getName(), getString(R.string.speak_to_add));

            speechLauncher.launch(speechRecognizerIntent);
        }
    }
}
