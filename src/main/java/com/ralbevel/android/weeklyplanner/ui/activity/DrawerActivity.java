/*
 * Main screen that shows one of two list fragments in a frame container and switches between them
 * through a navigation drawer built from resource arrays. Startup, back presses and drawer clicks
 * all go through showFragment, which swaps the fragment, checks the matching drawer row and sets
 * the title. The title, the drawer-open flag and the last content position are kept in fields that
 * the drawer toggle callbacks update and that are saved and restored across recreation. A layout
 * without a drawer is handled by null checks on drawerLayout throughout. On creation the activity
 * also registers a database broadcast receiver and asks for any runtime permissions not yet
 * granted.
 */
package com.ralbevel.android.weeklyplanner.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.ralbevel.android.weeklyplanner.R;

import util.IntentFactory;
import util.Logger;
import util.SettingsStore;
import drawer.DrawerItem;
import app.planner.DrawerAdapter;
import database.PlanDao;
import planner.ui.DailyOverviewFragment;
import planner.ui.PlanListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main <tt>Activity</tt> hosting the application's <tt>PlanListFragment</tt> and
 * <tt>DailyOverviewFragment</tt> content, the drawer navigation and the <tt>FloatingActionButton</tt>.<br>
 */
public class DrawerActivity extends AppCompatActivity {

    // #################################################################################################################
    //  Members
    // #################################################################################################################

    public static final String TAG = Logger.getTag(DrawerActivity.class);

    /**
     * Written only by the drawer toggle callbacks and by state restore; the back press reads it to
     * decide between closing the drawer and navigating.
     */
    public boolean drawerOpened = false;

    // Runtime permissions requested on start
    public final String[] requiredPermissions = new String[]{
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SCHEDULE_EXACT_ALARM
    };

    /**
     * Registered in a field initializer, so the launcher exists before onCreate runs, which the
     * activity result API requires. The callback receives a map from each permission to whether it
     * was granted. The result is only logged; a denial changes no behaviour here.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            isGranted -> {
                Logger.debug(TAG, "Launcher result: " + isGranted.toString());
                // containsValue(false) is true as soon as any single permission was denied.
                if (isGranted.containsValue(false)) {
                    Logger.debug(TAG, "At least one of the permissions was not granted");

                } else {
                    Logger.debug(TAG, "All permissions are granted");
                }
            });

    // Keys of the saved instance Bundle
    private static final String TITLE_KEY = "TITLE_KEY";
    /**
     * These keys pair the values written in onSaveInstanceState with those read back in
     * onRestoreInstanceState, so both sides must use the same names.
     */
    private static final String DRAWER_TITLE_KEY = "DRAWER_TITLE_KEY";
    private static final String DRAWER_OPENED_KEY = "DRAWER_OPENED_KEY";
    private static final String LAST_FRAGMENT_POSITION_KEY = "LAST_FRAGMENT_POSITION_KEY";

    // Drawer menu UI related
    public int selectedPosition;
    /**
     * Holds 0 or 1, the content fragment last shown. Positions 3 and 4 leave it unchanged; it is
     * used to re-check the right row after those actions and to decide whether the add button
     * returns when the drawer closes.
     */
    public int lastFragmentPosition;
    /**
     * Filled from the title resource array. Only indices 0 and 1 line up with drawer row
     * positions, because the separator row shifts every later title one row down.
     */
    public String[] drawerTitles;
    /**
     * currentTitle is the title of the shown content, while drawerTitle is shown while the drawer
     * is open; both are saved and restored across recreation.
     */
    public CharSequence currentTitle;
    public CharSequence drawerTitle;

    // Drawer views
    public LinearLayout drawerMenuLayout;
    /**
     * May be null when the layout has no drawer; every use below checks for that first.
     */
    public DrawerLayout drawerLayout;
    public FloatingActionButton addButton;

    // Navigation drawer related
    public ListView drawerListView;
    /**
     * Created only when drawerLayout exists, which is why its callers check drawerLayout rather
     * than the toggle itself.
     */
    public ActionBarDrawerToggle drawerToggle;
    public DrawerAdapter drawerAdapter;

    // BroadcastReceiver that listens for db updates and reacts accordingly
    public BroadcastReceiver databaseReceiver;

    // #################################################################################################################
    //  Methods
    // #################################################################################################################

    // #################################################################################################################
    //  Lifecycle
    // #################################################################################################################

    /**
     * Registers the BroadcastReceiver and its intent filters.
     *
     */
    public final void registerDatabaseReceiver() {
        // Only the add and update plan actions are filtered for, so the receiver sees no other
        // database broadcasts.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbevel.android.weeklyplanner.ACTION_ON_DATABASE_ADD_PLAN");
        filter.addAction("com.ralbevel.android.weeklyplanner.ACTION_ON_DATABASE_UPDATE_PLAN");

        // Lives from onCreate until onDestroy, so the snackbar also appears for broadcasts that
        // arrive while the activity is in the background.
        databaseReceiver = new BroadcastReceiver() {
            // Runs on the main thread, so it can show a Snackbar directly.
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // An intent without an action matches neither case, so it is skipped before the
                // switch.
                if (action == null) {
                    return;
                }
                // Both snackbars anchor on the add button view; other actions fall through without
                // effect.
                switch (action) {
                    case "com.ralbevel.android.weeklyplanner.ACTION_ON_DATABASE_ADD_PLAN" -> Snackbar.make(findViewById(R.id.activity_drawer_add_button), getString(R.string.toast_plan_added), Snackbar.LENGTH_SHORT).show();
                    case "com.ralbevel.android.weeklyplanner.ACTION_ON_DATABASE_UPDATE_PLAN" -> Snackbar.make(findViewById(R.id.activity_drawer_add_button), getString(R.string.toast_plan_updated), Snackbar.LENGTH_SHORT).show();
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so the two calls stay paired once
        // per activity instance.
        registerReceiver(databaseReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before setupDrawer, because setupDrawer looks up its views with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        registerDatabaseReceiver();

        setupDrawer(savedInstanceState);
        // Called on every creation, including recreation; it launches the dialog only when a
        // permission is still missing.
        requestPermissions();
    }

    /**
     * Unregisters the BroadcastReceiver and closes the <tt>PlanDao</tt>.
     */
    @Override
    public void onDestroy() {
        // The null check covers the case where onCreate never reached registration. The shared
        // PlanDao is closed here as well.
        super.onDestroy();
        if (databaseReceiver != null) {
            unregisterReceiver(databaseReceiver);
        }
        PlanDao.getInstance(this)
                .close();
    }

    /**
     * Overrides the default behaviour of a back press and takes into consideration, if there was
     * initially a "start page" preference set.
     */
    @Override
    public void onBackPressed() {
        // If the drawer is open, close it
        if (drawerOpened && drawerLayout != null) {
            // While the drawer is open, back only closes it and leaves the content and the
            // activity as they are.
            drawerLayout.closeDrawers();
        } else {
            // Get the currently selected start page preference
            selectedPosition = SettingsStore.getInstance(this).getStartPage();
            // The start page preference is 0 or 1, the same positions showFragment uses. Any other
            // value leaves fragment null, so back falls through to the default behaviour.
            Fragment fragment = null;
            // Look up the fragment that is not the start page
            if (selectedPosition == 0) {
                fragment = getSupportFragmentManager().findFragmentByTag(DailyOverviewFragment.class.getSimpleName());
            } else if (selectedPosition == 1) {
                fragment = getSupportFragmentManager().findFragmentByTag(PlanListFragment.class.getSimpleName());
            }

            // If that other fragment is not found, the default back handling runs; if it is, back
            // returns to the start page instead of leaving.
            if (fragment == null) {
                super.onBackPressed();
            } else {
                // Show the start page fragment
                showFragment(selectedPosition);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerLayout != null) {
            // Keeps the toggle icon in step with the new configuration; skipped without a drawer
            // because the toggle was never created.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false when there is no drawer, so the menu item is not consumed here.
        return drawerLayout != null && drawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerLayout != null) {
            // Runs after state restore so the toggle icon matches whether the drawer is actually
            // open.
            drawerToggle.syncState();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the four values written in onSaveInstanceState, under the same keys.
        drawerTitle = savedInstanceState.getString(DRAWER_TITLE_KEY);
        currentTitle = savedInstanceState.getString(TITLE_KEY);
        // getInt returns 0 when the key is missing.
        lastFragmentPosition = savedInstanceState.getInt(LAST_FRAGMENT_POSITION_KEY);
        drawerOpened = savedInstanceState.getBoolean(DRAWER_OPENED_KEY);

        // Without a drawer, a saved open state has no meaning, so it is reset.
        if (drawerLayout == null) {
            drawerOpened = false;
        }

        // Shows the drawer title while the drawer is open and the content title otherwise, the
        // same rule the toggle callbacks follow.
        setActionBarTitle(drawerOpened ? drawerTitle : currentTitle);

        // Relies on the restored title matching one of the first two drawer titles. On the first
        // screen the add button is visible unless the drawer is open; on the second it is always
        // hidden.
        if (currentTitle.equals(drawerTitles[0])) {
            if (drawerOpened) {
                addButton.hide();
            } else {
                addButton.show();
            }
            // Re-checks the row for the restored screen, because the list's checked state is set
            // here rather than carried over.
            drawerListView.setItemChecked(0, true);
        } else if (currentTitle.equals(drawerTitles[1])) {
            addButton.hide();
            drawerListView.setItemChecked(1, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Needs drawerTitle and currentTitle to be non-null; on a fresh start both are set from
        // the activity title in setupDrawer.
        outState.putString(DRAWER_TITLE_KEY, drawerTitle.toString());
        outState.putString(TITLE_KEY, currentTitle.toString());
        outState.putBoolean(DRAWER_OPENED_KEY, drawerOpened);
        outState.putInt(LAST_FRAGMENT_POSITION_KEY, lastFragmentPosition);
        super.onSaveInstanceState(outState);
    }

    // #################################################################################################################
    //  Navigation Drawer
    // #################################################################################################################

    /**
     * Sets up the layout of the drawer including the item listener.
     */
    public final void setupDrawer(Bundle savedInstanceState) {
        // These views come from the layout set in onCreate; drawerLayout can come back null.
        drawerMenuLayout = findViewById(R.id.drawer_menu_layout);
        drawerLayout = findViewById(R.id.drawer_layout);
        addButton = findViewById(R.id.activity_drawer_add_button);

        // Get the currently selected start page
        selectedPosition = SettingsStore.getInstance(this).getStartPage();

        // The toolbar must become the action bar before getSupportActionBar is called below.
        final Toolbar toolbar = findViewById(R.id.wp_toolbar);
        setSupportActionBar(toolbar);

        // Must run before showFragment, which uses drawerListView, drawerAdapter and drawerTitles.
        setupDrawerMenu();

        if (drawerLayout != null) {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            // The two string resources serve as the toggle's accessibility descriptions for the
            // open and close states.
            drawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout, R.string.app_name,
                    R.string.drawer_menu_my_plans
            ) {
                /**
                 * Called when a drawer has settled in a completely open state.
                 * The drawer is interactive at this point.
                 */
                @Override
                public void onDrawerOpened(View drawerView) {
                    // The add button is hidden while the drawer is open so it does not sit over
                    // the menu.
                    addButton.hide();
                    setActionBarTitle(drawerTitle);
                    invalidateOptionsMenu();
                    DrawerActivity.this.drawerOpened = true;
                }

                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                @Override
                public void onDrawerClosed(View drawerView) {
                    // Position 1 is the daily overview, which never shows the add button, so it
                    // stays hidden when the drawer closes over that screen.
                    if (lastFragmentPosition != 1) {
                        addButton.show();
                    }
                    setActionBarTitle(currentTitle);
                    invalidateOptionsMenu();
                    DrawerActivity.this.drawerOpened = false;
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // The button fades as the drawer opens. For example, a slide offset of 0
                    // (closed) gives alpha 1, 0.5 gives 0.5, and 1 (open) gives 0.
                    addButton.setAlpha(1 - slideOffset);
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);
        }

        // Only a fresh start shows a fragment here. On recreation the fragment manager restores
        // the existing fragment, and onRestoreInstanceState restores the titles.
        if (savedInstanceState == null) {
            // Both titles start as the activity title, which keeps them non-null for
            // onSaveInstanceState.
            currentTitle = drawerTitle = getTitle();
            showFragment(selectedPosition);
        }
    }

    /**
     * Fills the drawer menu with its items and sets the adapter.
     */
    public final void setupDrawerMenu() {

        // Get list of items
        drawerTitles = getResources().getStringArray(R.array.array_drawer_titles);
        // A TypedArray must be recycled after use, which happens once the loop finishes.
        final TypedArray iconArray = getResources().obtainTypedArray(R.array.array_drawer_icons);
        // The separator row sits at list position 2, between the two content screens and the
        // action rows.
        final int separatorPos = 2;
        final List<DrawerItem> items = new ArrayList<>();
        int drawerItemPos = 0;

        // Builds one more row than there are titles to make room for the separator. Example: with
        // 4 titles the rows are titles 0 and 1, then the separator, then titles 2 and 3.
        // drawerItemPos trails pos by one after the separator, so it indexes both arrays
        // correctly.
        for (int pos = 0; pos < drawerTitles.length + 1; pos++) {
            if (pos == separatorPos) {
                items.add(new DrawerItem());
            } else {
                // The icon index matches the title index; a missing icon entry yields -1.
                items.add(new DrawerItem(drawerTitles[drawerItemPos], iconArray.getResourceId(drawerItemPos, -1)));
                drawerItemPos++;
            }
        }
        // Recycled straight after the loop, the only place the icons are read.
        iconArray.recycle();

        // Row positions in this adapter are the positions that showFragment receives from clicks.
        drawerAdapter = new DrawerAdapter(this, R.layout.row_drawer_list, items);
        drawerListView = findViewById(R.id.list_drawer_menu);
        drawerListView.setAdapter(drawerAdapter);
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * Shows a <tt>Fragment</tt> based on a given position using the FragmentManager.<br>
     * This method is likewise the background-routine for the <tt>DrawerItemClickListener</tt>.
     *
     * @param position
     */
    public final void showFragment(int position) {
        // Positions 0 and 1 swap the content; 3 and 4 launch other screens; the separator at 2 and
        // any other value do nothing.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        switch (position) {
            // An existing plan list fragment is reused. If it is already visible, fragment is set
            // to null so no transaction runs and the title stays as it is.
            case 0 -> {
                addButton.show();
                fragment = fragmentManager.findFragmentByTag(PlanListFragment.class.getSimpleName());
                if (fragment == null) {
                    fragment = new PlanListFragment();
                } else if (fragment.isVisible()) {
                    fragment = null;
                }
                lastFragmentPosition = 0;
            }
            // Same reuse rule as position 0, for the daily overview; the add button is always
            // hidden on this screen.
            case 1 -> {
                addButton.hide();
                fragment = fragmentManager.findFragmentByTag(DailyOverviewFragment.class.getSimpleName());
                if (fragment == null) {
                    fragment = new DailyOverviewFragment();
                } else if (fragment.isVisible()) {
                    fragment = null;
                }
                lastFragmentPosition = 1;
            }
            // The click had moved the checked row onto this action row, so the check goes back to
            // the last content row.
            case 3 -> {
                startAlternateActivity();
                drawerListView.setItemChecked(lastFragmentPosition, true);
            }
            case 4 -> {
                shareApp();
                drawerListView.setItemChecked(lastFragmentPosition, true);
            }
        }

        // Only positions 0 and 1 can reach this block, so position is a valid index into
        // drawerTitles here.
        if (fragment != null) {
            // The tag is the fragment's class name, the same tag that onBackPressed and
            // showFragment use to find it later.
            final String tag = getFragmentTag(fragment);
            // Insert the fragment by replacing any existing fragment, using the fragment open transition
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment, tag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();

            // Highlight the selected item and update the title
            drawerListView.setItemChecked(position, true);
            // Asks the adapter to redraw so the rows reflect the newly checked item.
            drawerAdapter.notifyDataSetChanged();
            // Goes through the overridden setTitle, which also records currentTitle for the drawer
            // callbacks.
            setTitle(drawerTitles[position]);
        }
    }

    /**
     * Gets a fragment adequate tag.
     *
     * @param fragment
     * @return {@link String} tag associated to the given {@link Fragment}.
     */
    public final String getFragmentTag(final Fragment fragment) {
        // Returns the simple class name for the two content fragments and an empty string for any
        // other type.
        if (fragment instanceof PlanListFragment) {
            return PlanListFragment.class.getSimpleName();
        } else if (fragment instanceof DailyOverviewFragment) {
            return DailyOverviewFragment.class.getSimpleName();
        }

        return "";
    }

    /**
     * Shares the application via a chooser.
     */
    public final void shareApp() {
        // A null title leaves the chooser's heading up to the system.
        final Intent shareIntent = IntentFactory.createShareIntent();
        startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * Starts an alternative activity.
     */
    public final void startAlternateActivity() {
        // The intent comes from IntentFactory, which decides which activity is started.
        final Intent alternateIntent = IntentFactory.alternateIntent(this);
        startActivity(alternateIntent);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Recording the title here lets the drawer close callback and onSaveInstanceState get it
        // back later. super.setTitle is not called.
        currentTitle = title;
        setActionBarTitle(title);
    }

    /**
     * Called when an item in the navigation drawer is selected. Updates its title and view content.
     */
    public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The drawer is locked closed so it cannot be reopened while the delayed switch is
         * pending.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            closeDrawerMenu();

            // Without a drawer there is no closing animation to wait for, so the content switches
            // at once.
            if (drawerLayout == null) {
                showFragment(position);
            } else {
                // Don't switch the content immediately, delay the switch a bit
                drawerLayout.postDelayed(() -> selectAndUnlockDrawer(position), 200);
            }
        }

        /**
         * Runs 200 ms after the click: it switches the content, then unlocks the drawer again.
         */
        private void selectAndUnlockDrawer(int position) {
            showFragment(position);
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    // #################################################################################################################
    //  "Add plan" button
    // #################################################################################################################

    /**
     * This method is called from the "Add plan" <tt>FloatingActionButton</tt>.<br>
     * Starts the activity for creating a new plan.
     *
     * @param view Unused
     */
    public void startNewPlanActivity(View view) {
        // The view argument is not read.
        final Intent newPlanIntent = IntentFactory.newPlanIntent(this);
        startActivity(newPlanIntent);
    }

    // #################################################################################################################
    //  Permissions
    // #################################################################################################################

    public final void requestPermissions() {

        // Check if we need to request runtime permissions.
        boolean shouldAskForPermissions = false;
        // Stops at the first permission not granted. One missing permission is enough to request
        // the whole array again, including those already granted.
        for (String permission : requiredPermissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Logger.debug(TAG, "Permission is not granted: " + permission);
                shouldAskForPermissions = true;
                break;
            } else {
                Logger.debug(TAG, "Permission already granted: " + permission);
            }
        }

        if (shouldAskForPermissions) {
            Logger.debug(TAG, "Launching multiple contract permission launcher for ALL required permissions");
            // The result arrives in the callback of permissionLauncher.
            permissionLauncher.launch(requiredPermissions);
        } else {
            Logger.debug(TAG, "All permissions are already granted");
        }
    }

    // #################################################################################################################
    //  Internal help
    // #################################################################################################################

    public final void closeDrawerMenu() {
        // Does nothing when the layout has no drawer.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerMenuLayout);
        }
    }

    public final void setActionBarTitle(CharSequence title) {
        final ActionBar actionBar = getSupportActionBar();
        // The title is set only when a drawer is present, so without one the action bar title is
        // never set here.
        if (drawerLayout != null && actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
