/*
 * Shows the settings screen: sets the layout, makes the toolbar the action bar with an up arrow,
 * and puts a SettingsFragment in the container.
 */
package com.ralbevel.android.weeklyplanner.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbevel.android.weeklyplanner.R;

import planner.ui.SettingsFragment;

/**
 * Hosts {@link SettingsFragment} below the toolbar.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.wp_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment already placed, and replacing it again would throw that state away.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this activity, so the user lands back on whatever screen started it.
        finish();
        return true;
    }
}
