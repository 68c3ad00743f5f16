package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;

import com.ralbevel.android.weeklyplanner.R;

/**
 * The settings kept in the shared preferences "WEEKLY_PLANNER_PREFERENCES", which SettingsFragment
 * also writes. List settings are stored as their entry index, as a string.
 */
public final class SettingsStore {

    /**
     * The notification light colours, in the order of the light colour entries.
     */
    private static final int[] LIGHT_COLORS = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    public static SettingsStore instance;
    public final Context context;
    public final SharedPreferences preferences;

    public int theme;
    public int lightColor;
    /**
     * Null when no sound was ever chosen, empty for silence.
     */
    public String notificationSoundUri;

    public SettingsStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("WEEKLY_PLANNER_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the stored theme, light colour and sound.
     */
    public void load() {
        theme = readIndex(R.string.pref_key_theme);
        lightColor = LIGHT_COLORS[readIndex(R.string.pref_key_light_color)];
        notificationSoundUri = preferences.getString(context.getString(R.string.pref_key_notification_sound_picker), null);
    }

    /**
     * Read on every call: the first screen preference stores its choice itself.
     */
    public int getStartPage() {
        return readIndex(R.string.pref_key_first_screen);
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
        writeIndex(R.string.pref_key_theme, theme);
    }

    /**
     * Stores the colour at the given entry index and returns it.
     */
    public int setLightColor(int index) {
        lightColor = LIGHT_COLORS[index];
        writeIndex(R.string.pref_key_light_color, index);
        return lightColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    /**
     * The system's default notification sound until one is chosen, null for silence.
     */
    public Uri getNotificationSoundUri() {
        if (notificationSoundUri == null) {
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        }
        return notificationSoundUri.isEmpty() ? null : Uri.parse(notificationSoundUri);
    }

    public void setNotificationSoundUri(String uri) {
        notificationSoundUri = uri;
        preferences.edit().putString(context.getString(R.string.pref_key_notification_sound_picker), uri).apply();
    }

    private int readIndex(int keyRes) {
        return Integer.parseInt(preferences.getString(context.getString(keyRes), "0"));
    }

    private void writeIndex(int keyRes, int index) {
        preferences.edit().putString(context.getString(keyRes), String.valueOf(index)).apply();
    }
}
