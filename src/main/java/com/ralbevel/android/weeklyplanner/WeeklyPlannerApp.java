package com.ralbevel.android.weeklyplanner;

import androidx.multidex.MultiDexApplication;

import app.common.AppInitializer;
import app.common.SettingsStore;

/**
 * Barebones Application subclass used for global initialization of common utilities.
 */
public class WeeklyPlannerApp extends MultiDexApplication {

	@Override
	public void onCreate() {
		// Stored settings are loaded once per process, here, before any activity of the app is
		// created.
		super.onCreate();
		// Initialize global common utilities
		AppInitializer.init(this);
		// Load the persistent settings
		SettingsStore.getInstance(this).load();
	}
}
