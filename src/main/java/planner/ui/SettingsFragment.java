/*
 * Shows the settings screen from an XML preference resource, stored in a named shared preferences
 * file. setupPreferences gives the list preferences summaries of the form "title: entry" and
 * attaches change and click listeners. The theme and light color handlers write through
 * SettingsStore. Light color and sound changes are also passed on to NotificationHelper. The sound
 * is chosen through the system ringtone picker, whose result comes back through an activity result
 * launcher. The rate and share entries launch external intents.
 */
package planner.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ralbevel.android.weeklyplanner.R;

import util.IntentFactory;
import util.Logger;
import util.SettingsStore;

import notification.NotificationHelper;

/**
 * Fragment responsible to provide control over the
 * available settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    private static final String TAG = Logger
        .getTag(SettingsFragment.class);

    /**
     * These are filled in setupPreferences before any listener is attached, and change handlers
     * use them as summary prefixes.
     */
    private String lightColorTitle;
    private String firstScreenTitle;
    private String themeTitle;
    private SettingsStore preferences;
    private NotificationHelper notifier;

    /**
     * This is registered in a field initializer because a result launcher has to be registered
     * before the fragment is started. Picker results arrive in onRingtonePicked.
     */
    private final ActivityResultLauncher<Intent> ringtonePicker =
            registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onRingtonePicked
            );

    public SettingsFragment() { }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle bundle
    ) {
        // The superclass builds the preference list view, and only its background is recolored
        // here.
        View view = super.onCreateView(
            inflater,
            container,
            bundle
        );

        FragmentActivity activity = getActivity();
        if (activity != null) {
            view.setBackgroundColor(
                ContextCompat
                    .getColor(activity, R.color.bg_color)
            );
        }

        return view;
    }

    /**
     * rootKey is not used, so the whole resource is always loaded.
     */
    @Override
    public void onCreatePreferences(
            Bundle bundle, String rootKey) {

        initPreferences();
    }

    /**
     * Only the sound picker key is handled here. It opens the system notification ringtone picker
     * with default and silent entries and preselects the stored sound. Other keys go to the
     * superclass, and false is returned when getActivity() is null.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        Context ctx = getActivity();
        if (ctx == null) {
            return false;
        }

        String customRingtone = ctx.getString(
            R.string.pref_key_notification_sound_picker
        );

        if (preference.getKey()
                .equals(customRingtone)) {
            Intent intent = new Intent(
                RingtoneManager.ACTION_RINGTONE_PICKER
            );

            intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_NOTIFICATION
            );

            intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
                true
            );

            intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                true
            );

            intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                Settings.System.DEFAULT_NOTIFICATION_URI
            );

            intent.putExtra(
                RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                preferences.getNotificationSoundUri()
            );

            ringtonePicker.launch(intent);
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    /**
     * The new value is parsed as an int and used both as an index into getEntries() and as the
     * stored theme. Entry values must therefore be 0 to n-1 in entry order, for example "2" selects
     * the third label.
     */
    private boolean onThemeChanged(Preference preference, Object newTheme) {
        ListPreference listPref = (ListPreference) preference;
        int theme = Integer.parseInt(newTheme.toString());

        String themeName = listPref.getEntries()[theme].toString();
        updateSummary(preference, themeTitle, themeName, true);

        preferences.setTheme(theme);

        return true;
    }

    /**
     * Only the summary changes here. Returning true lets the ListPreference store the selected
     * value itself. As with the theme, the value is treated as an index into getEntries().
     */
    private boolean onFirstScreenChanged(
            Preference preference,
            Object selected
    ) {
        ListPreference listPref = (ListPreference) preference;
        String index = selected.toString();

        CharSequence label = listPref.getEntries()[Integer.parseInt(index)];
        updateSummary(preference, firstScreenTitle, label.toString(), true);

        return true;
    }

    /**
     * The value is parsed as an entry index, so "1" selects the second color label. setLightColor
     * returns the int that is passed on, together with the currently stored sound, to the
     * notification helper.
     */
    private boolean onLightColorChanged(
            Preference preference,
            Object newColorInt
    ) {
        int i = Integer.parseInt(newColorInt.toString());

        int lightColor = preferences.setLightColor(i);
        Uri ringtoneUri = preferences.getNotificationSoundUri();
        ListPreference listPref = (ListPreference) preference;

        String colorName = listPref.getEntries()[i].toString();
        updateSummary(preference, lightColorTitle, colorName, true);
        updateNotification(lightColor, ringtoneUri);

        return true;
    }

    private boolean onRateClicked(Preference preference) {
        openStoreRating();
        return true;
    }

    private boolean onShareClicked(Preference preference) {
        shareApp();
        return true;
    }

    /**
     * A cancelled picker or a missing result changes nothing. A null picked URI, which is what the
     * silent choice gives, is stored as an empty string, and the notification is updated with that
     * null URI.
     */
    private void onRingtonePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                Uri uri = data.getParcelableExtra(
                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI
                );

                preferences.setNotificationSoundUri(
                    uri != null ? uri.toString() : ""
                );

                updateNotification(
                    preferences.getLightColor(),
                    uri
                );
            }
        }
    }

    /**
     * These factories turn the handler methods into listener objects for setupPreferences.
     */
    private Preference.OnPreferenceChangeListener themeChangeListener() {
        return this::onThemeChanged;
    }

    private Preference.OnPreferenceChangeListener firstScreenListener() {
        return this::onFirstScreenChanged;
    }

    private Preference.OnPreferenceChangeListener lightColorListener() {
        return this::onLightColorChanged;
    }

    private Preference.OnPreferenceClickListener rateClickListener() {
        return this::onRateClicked;
    }

    private Preference.OnPreferenceClickListener shareClickListener() {
        return this::onShareClicked;
    }

    private void updateNotification(
            int lightColor, Uri ringtoneUri
    ) {
        notifier.updateNotificationSettings(
            lightColor,
            ringtoneUri
        );
    }

    private void initPreferences() {
        preferences = SettingsStore
            .getInstance(getActivity());
        notifier = NotificationHelper
            .getInstance(getActivity());

        // The file name must be set before addPreferencesFromResource so that the inflated
        // preferences read from and write to that file.
        getPreferenceManager().setSharedPreferencesName(
            "WEEKLY_PLANNER_PREFERENCES"
        );

        addPreferencesFromResource(R.xml.preferences);
        setupPreferences();
    }

    /**
     * This tries the store app's details page first. If no activity can handle that intent, it
     * opens the web page for the same package instead.
     */
    private void openStoreRating() {
        Logger.log(TAG, "Action rate clicked");

        String uri = "com.ralbevel.android.weeklyplanner";

        try {
            startActivity(
                IntentFactory.createViewIntent(
                    Uri.parse("market://details?id=" + uri)
                )
            );
        } catch (ActivityNotFoundException anfe) {
            startActivity(
                IntentFactory.createViewIntent(
                    Uri.parse("https://play.google.com/store/apps/details?id=" + uri)
                )
            );
        }
    }

    private void shareApp() {
        Logger.log(TAG, "Share clicked");
        // Wrapping the intent in a chooser makes the system show its app picker with the resource
        // title, even when a default handler exists.
        Intent intent = IntentFactory.createShareIntent();
        CharSequence title =
            getResources().getText(R.string.share_via_text);
        Intent chooser =
            Intent.createChooser(intent, title);

        startActivity(chooser);
    }

    /**
     * The preference must be a ListPreference. When custom is false, prefValue is ignored and the
     * value comes from getEntry(). For example, title "Theme" and value "Dark" give "Theme: Dark".
     */
    private void updateSummary(
        Preference pref, String title, String prefValue, boolean custom
    ) {
        // The cast happens even when custom is true, so a non-list preference here fails with a
        // ClassCastException.
        ListPreference listPref = (ListPreference) pref;

        Object summary;
        if (custom) {
            summary = prefValue;
        } else {
            summary = listPref.getEntry();
        }

        pref.setSummary(
            title + ": " + summary
        );
    }

    /**
     * Sets the summaries and listeners of the
     * preferences on this screen.
     */
    public void setupPreferences() {
        // Each key is resolved from string resources and then looked up. Any preference missing
        // from the screen comes back as null and is skipped by the checks below.
        Context ctx = getActivity();
        if (ctx == null) { return; }

        Preference rate =
            findPreference(
                ctx.getString(
                    R.string.pref_key_support_rate
                )
            );

        Preference share =
            findPreference(
                ctx.getString(
                    R.string.pref_key_support_share
                )
            );

        Preference lightColor =
            findPreference(
                ctx.getString(
                    R.string.pref_key_light_color
                )
            );

        Preference firstScreen =
            findPreference(
                ctx.getString(
                    R.string.pref_key_first_screen
                )
            );

        Preference theme =
                findPreference(
                        ctx.getString(
                                R.string.pref_key_theme
                        )
                );

        // The titles are read before the listeners are attached, because the change handlers need
        // them to rebuild the summaries.
        lightColorTitle =
            ctx.getString(
                R.string.pref_light_color_title
            );

        firstScreenTitle =
            ctx.getString(
                R.string.pref_first_screen_title
            );

        themeTitle =
                ctx.getString(
                        R.string.pref_theme_title
                );

        // With custom false, each initial summary shows the entry for the value that is currently
        // stored.
        updateSummary(lightColor, lightColorTitle, null, false);
        if (lightColor != null) {
            lightColor.setOnPreferenceChangeListener(lightColorListener());
        }
        if (firstScreen != null) {
            updateSummary(firstScreen, firstScreenTitle, null, false);
            firstScreen.setOnPreferenceChangeListener(firstScreenListener());
        }
        if (theme != null) {
            updateSummary(theme, themeTitle, null, false);
            theme.setOnPreferenceChangeListener(themeChangeListener());
        }
        if (rate != null) {
            rate.setOnPreferenceClickListener(rateClickListener());
        }
        if (share != null) {
            share.setOnPreferenceClickListener(shareClickListener());
        }
    }
}
