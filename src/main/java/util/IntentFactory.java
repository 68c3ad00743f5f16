/*
 * Static builders for the app's intents: the alarm broadcast carrying a plan id, the plan editor
 * in create or update mode, the settings screen, a plain-text share, a URI view and a free-form
 * speech recognition request. Each call returns a new Intent.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;

import com.ralbevel.android.weeklyplanner.model.Plan;
import com.ralbevel.android.weeklyplanner.receiver.AppJobReceiver;
import com.ralbevel.android.weeklyplanner.ui.activity.NewPlanActivity;
import com.ralbevel.android.weeklyplanner.ui.activity.SettingsActivity;

/**
 * Builds the intents that the screens, the alarms and the share entries send.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * The alarm broadcast for {@link AppJobReceiver}, with the plan id as int under "DTO".
     */
    public static Intent create(Context context, Plan plan) {
        // Only the id goes in, as an int, so the receiver gets no other plan data from this
        // intent.
        return new Intent(context, AppJobReceiver.class).putExtra("DTO", plan.getId());
    }

    public static Intent newPlanIntent(Context context) {
        // ACTION tells NewPlanActivity which mode to open in; the create mode carries no plan.
        return new Intent(context, NewPlanActivity.class).putExtra("ACTION", "CREATE");
    }

    /**
     * Opens the given plan for editing.
     */
    public static Intent createPlanIntent(Context context, Plan plan) {
        // The update mode sends the whole plan under DTO next to ACTION, so the editor gets the
        // plan it opens with.
        return new Intent(context, NewPlanActivity.class)
                .putExtra("ACTION", "UPDATE")
                .putExtra("DTO", plan);
    }

    /**
     * The settings screen.
     */
    public static Intent alternateIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    public static Intent createShareIntent() {
        // ACTION_SEND with text/plain lets the user pick any app that accepts shared text; the
        // text is the app's name and its store page address.
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT,
                        "Weekly Planner: https://play.google.com/store/apps/details?id=com.ralbevel.android.weeklyplanner");
    }

    public static Intent createViewIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent createSpeechIntent(String callingPackage, String prompt) {
        // The calling package and the free-form language model go along with the prompt that the
        // recognizer shows.
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
    }
}
