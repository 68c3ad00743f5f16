/*
 * Opens SettingsActivity from the drawer's Settings row, then changes preferences through the
 * SettingsFragment as the dialogs and pickers would. It checks the summaries and where each value
 * lands: the next DrawerActivity start, ThemePalette, SettingsStore and NotificationHelper. choose
 * asks the change listener before setting a value, and the rate test turns Robolectric's activity
 * checking on and off to reach the web page fallback. Singletons are reset after each test.
 */
package com.ralbevel.android.weeklyplanner.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.view.GravityCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.ralbevel.android.weeklyplanner.R;
import com.ralbevel.android.weeklyplanner.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import notification.NotificationHelper;
import planner.ui.SettingsFragment;
import util.SettingsStore;
import util.ThemePalette;

/**
 * Settings, opened from the drawer as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private SettingsActivity openFromDrawer() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Row 3 is Settings; once the drawer is unlocked again, the activity it started is taken
        // from the shadow and built.
        shadowOf(drawer.drawerListView).performItemClick(3);
        TestSupport.idleUntil(() -> drawer.drawerLayout.getDrawerLockMode(GravityCompat.START) == 0);
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * What the list dialog does with the user's pick.
     */
    private static void choose(SettingsFragment fragment, int key, String value) {
        // setValue runs only when the listener accepts the value, so a rejected value leaves the
        // stored one in place.
        ListPreference preference = fragment.findPreference(fragment.getString(key));
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    private static Preference preference(SettingsFragment fragment, int key) {
        return fragment.findPreference(fragment.getString(key));
    }

    @Test
    public void theChosenFirstScreenOpensOnTheNextStart() {
        SettingsFragment settings = fragment(openFromDrawer());
        assertEquals("First screen: My plans", preference(settings, R.string.pref_key_first_screen).getSummary());
        // Value 1 is the daily overview entry, and the summary follows at once.
        choose(settings, R.string.pref_key_first_screen, "1");
        assertEquals("First screen: Daily overview", preference(settings, R.string.pref_key_first_screen).getSummary());

        // A new DrawerActivity reads the stored choice and opens on the daily overview fragment.
        DrawerActivity next = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        assertNotNull(next.getSupportFragmentManager().findFragmentByTag("DailyOverviewFragment"));
    }

    @Test
    public void themeLightAndSoundAreStoredAndReachTheNotifications() {
        SettingsActivity activity = openFromDrawer();
        SettingsFragment settings = fragment(activity);

        // Theme 1 is Teal, whose active color is #00796B.
        choose(settings, R.string.pref_key_theme, "1");
        assertEquals("Theme: Teal", preference(settings, R.string.pref_key_theme).getSummary());
        assertEquals(Color.parseColor("#00796B"), ThemePalette.from(context).getActiveColor());

        // Light value 1 maps to Color.RED, which is stored and also reaches the helper.
        choose(settings, R.string.pref_key_light_color, "1");
        assertEquals("Notification light: Red", preference(settings, R.string.pref_key_light_color).getSummary());
        assertEquals(Color.RED, SettingsStore.getInstance(context).getLightColor());
        assertEquals(Color.RED, NotificationHelper.getInstance(context).lightColor);

        preference(settings, R.string.pref_key_notification_sound_picker).performClick();
        // The sound preference starts the ringtone picker for a result; the picked URI is fed back
        // through the shadow.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri bell = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
        assertEquals(bell, NotificationHelper.getInstance(context).soundUri);

        // A new store loaded afresh must give back the sound, the light and the theme, so each
        // change was persisted and not only kept in memory.
        SettingsStore reloaded = new SettingsStore(context);
        reloaded.load();
        assertEquals(bell, reloaded.getNotificationSoundUri());
        assertEquals(Color.RED, reloaded.getLightColor());
        assertEquals(1, reloaded.getTheme());
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPageAndShareOpensAChooser() {
        SettingsActivity activity = openFromDrawer();
        SettingsFragment settings = fragment(activity);

        preference(settings, R.string.pref_key_support_rate).performClick();
        // With activity checking off, the first start goes to the market scheme.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // Without a store app only the browser answers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starts with no matching activity fail; a browser is
        // registered for https VIEW with the default category, so only the web fallback can start.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        preference(settings, R.string.pref_key_support_rate).performClick();
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // Checking is turned off again so the share chooser starts without a registered handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        preference(settings, R.string.pref_key_support_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the title Share via.
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
    }
}
