package com.ralbevel.android.weeklyplanner;

import androidx.multidex.MultiDexApplication;

import startup.AppInitializer;
import util.SettingsStore;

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
		AppInitializer.getInstance(this).discoverAndInitialize();
		// Load the persistent settings
		SettingsStore.getInstance(this).load();
	}
}
