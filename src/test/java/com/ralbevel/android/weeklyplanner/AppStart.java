/*
 * setup() drives DrawerActivity through create, start and resume, but its content arrives later,
 * so the test runs the main looper until one of the two content views exists before reading
 * anything. It then prints the toolbar title, the content kind and every drawer row, and renders
 * the whole window into a PNG.
 */
package com.ralbevel.android.weeklyplanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ralbevel.android.weeklyplanner.ui.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: boots WeeklyPlannerApp, launches the launcher
 * activity, prints what its first screen shows and saves target/first-screen.png. Run by the
 * README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Either view ends the wait, since which content the activity shows isn't fixed here;
        // idleUntil fails after ten seconds if neither appears.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.fragment_plan_list) != null
                || activity.findViewById(R.id.fragment_daily_overview_view_pager) != null);
        Toolbar toolbar = activity.findViewById(R.id.wp_toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Content: " + (activity.findViewById(R.id.fragment_plan_list) != null
                ? "plan list" : "daily overview tabs"));
        ListView drawer = activity.findViewById(R.id.list_drawer_menu);
        for (int row = 0; row < drawer.getCount(); row++) {
            // Titles come from the activity's drawerAdapter, and the separator row has an empty
            // title.
            String title = activity.drawerAdapter.getItem(row).getTitle();
            System.out.println("Drawer row " + row + ": " + (title.isEmpty() ? "(separator)" : title));
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws; try-with-resources
        // closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/first-screen.png");
    }
}
