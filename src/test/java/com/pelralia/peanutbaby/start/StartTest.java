/*
 * Tests the launch path: the first run from WelcomeActivity, that each tab of MainActivity hosts
 * its own screen, and that startup data lacking the alert and settings sections still builds the
 * tabs. MainActivity keeps its tab positions in static fields that the app rewrites, so the values
 * are saved when each test instance is made and written back after every test.
 */
package com.pelralia.peanutbaby.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import com.pelralia.peanutbaby.UI.CircleActivity;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.PersonalActivity;
import com.pelralia.peanutbaby.UI.SetDueDataActivity;
import com.pelralia.peanutbaby.UI.WelcomeActivity;
import com.pelralia.peanutbaby.UI.encyclopedia.EncyclopediaActivity;
import com.pelralia.peanutbaby.UI.homeview.HomeAvtivity;
import com.pelralia.peanutbaby.UI.xx.QAActivity;
import com.pelralia.peanutbaby.Util.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher, the first run and the tabs. */
public class StartTest extends StartTestBase {
    /**
     * Captured at construction, before the test body can change them; JUnit makes a new instance
     * for each test.
     */
    private final int[] tabPositions = {MainActivity.Main_Circle_Tab_Position,
            MainActivity.Main_Market_Tab_Position, MainActivity.Main_Personal_Tab_Position};

    @After
    public void restoreTabPositions() {
        // the tab positions are static: a hidden circle tab must not leak into later tests
        MainActivity.Main_Circle_Tab_Position = tabPositions[0];
        MainActivity.Main_Market_Tab_Position = tabPositions[1];
        MainActivity.Main_Personal_Tab_Position = tabPositions[2];
    }

    @Test
    public void firstRunAsksForTheDueDate() {
        // With no saved state, the welcome screen loads the startup data and goes on to the
        // due-date screen.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        next(SetDueDataActivity.class);
        assertTrue(MyApplication.getInstance().isGetStartupDataSuccessfully());
    }

    @Test
    public void eachTabOpensItsScreen() {
        MainActivity main = startApp().get();
        TabHost tabs = main.getTabHost();
        Class<?>[] screens = {HomeAvtivity.class, EncyclopediaActivity.class, CircleActivity.class,
                QAActivity.class, PersonalActivity.class};
        // Five tabs, one for each screen class listed.
        assertEquals(screens.length, tabs.getTabWidget().getChildCount());
        for (int i = 0; i < screens.length; i++) {
            tabs.setCurrentTab(i);
            // An always-true condition lets queued work run once, so the chosen tab's activity
            // gets created.
            waitFor(() -> true);
            Activity shown = main.getLocalActivityManager().getCurrentActivity();
            assertEquals(screens[i], shown.getClass());
        }
    }

    @Test
    public void startupWithoutAlertOrCircleFlagStillBuildsTheTabs() {
        startup.remove("alert");
        // Without the settings section there is no flag that shows the circle tab.
        startup.remove("settings");
        MainActivity main = startApp().get();
        // the circle tab stays hidden unless the startup data shows it
        assertEquals(4, main.getTabHost().getTabWidget().getChildCount());
        // With the circle tab hidden, the personal tab moves to index 3 of the four.
        assertEquals(3, MainActivity.Main_Personal_Tab_Position);
    }
}
