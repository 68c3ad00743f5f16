/*
 * Runs under Robolectric to check that ResourceCompat loads a drawable and a colour state list
 * from the app's resources.
 */
package resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Color;

import com.ralbevel.android.weeklyplanner.R;
import com.ralbevel.android.weeklyplanner.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceCompatTest {

    @After
    public void tearDown() {
        // Clears singleton state after each test so it cannot leak into later tests.
        TestSupport.resetSingletons();
    }

    @Test
    public void drawablesAndColourStateListsComeFromTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(ResourceCompat.getDrawable(context, R.drawable.ic_drawer_plans));
        // The colour state list's default colour must equal this hex colour parsed to an int.
        assertEquals(Color.parseColor("#C5CAE9"),
                ResourceCompat.getColorStateList(context, R.color.activeTab).getDefaultColor());
    }
}
