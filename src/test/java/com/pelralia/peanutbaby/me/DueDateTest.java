/*
 * Drives the due-date screens end to end: picking a date on first run, changing it later from the
 * Me tab, counting it from a cycle and a last period, and the pregnancy label shown after the
 * date. Dates are built relative to the real clock and formatted the way the screens show them, so
 * the assertions hold on any day the tests run. The first test needs its steps in order: the
 * welcome screen leads to the first-run setting, the setting leads to the tabs, and only then can
 * the Me tab change the date. The second test also checks the date sent to the server and shown on
 * the profile.
 */
package com.pelralia.peanutbaby.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.DueActivity;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.PersonalActivity;
import com.pelralia.peanutbaby.UI.PersonalSettingActivity;
import com.pelralia.peanutbaby.UI.SetDueDataActivity;
import com.pelralia.peanutbaby.UI.WelcomeActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.WheelView;
import com.pelralia.peanutbaby.server.Users;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The due date, picked or counted from the last period and the cycle, and the week it gives. */
public class DueDateTest extends MeTest {
    /**
     * The pattern matches the screens' dates, with 年, 月 and 日 after the year, month and day;
     * Locale.US keeps the digits ASCII. Each date part has a fixed width, so the first 8
     * characters are always the year and month.
     */
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("yyyy年MM月dd日", Locale.US);

    /** Today plus days, as the screens show dates. */
    private static String day(int fromToday) {
        // Calendar.add rolls the month and year as needed, so day(279) is a real calendar date
        // even across a year end.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return SHOWN.format(c.getTime());
    }

    /** Turns a wheel of the open dialog to an item and presses Done. */
    private static void pickInDialog(int wheel, int item, int done) {
        // The latest dialog must be the picker opened by the tap just before. Setting the wheel
        // directly skips any scrolling, and then the Done button reads the wheels' current items.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(wheel)).setCurrentItem(item);
        dialog.findViewById(done).performClick();
    }

    @Test
    public void dueDatePickedOnFirstRunAndChangedFromTheMeTab() {
        // The welcome screen is expected to send a user with no due date to the first-run date
        // setting, which opened() then picks up.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ActivityController<SetDueDataActivity> firstRun = opened(SetDueDataActivity.class);
        firstRun.get().findViewById(R.id.img_set_due_data).performClick();
        DueActivity due = next(DueActivity.class);
        // Nothing has been picked yet, so Done is refused with the empty-date toast and the screen
        // stays open.
        tap(due, "完成");
        assertEquals("预产期日期不能为空", ShadowToast.getTextOfLatestToast());
        // the picker opens on the last day it offers, today + 279: "1天" of pregnancy
        tap(due, "预产期");
        // Done is pressed without turning any wheel, so the date is the one the picker opens on.
        // With 279 days left, the label reads as the first day of pregnancy.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogDateDone).performClick();
        assertEquals(day(279) + "(孕1天)", ((TextView) due.findViewById(R.id.dueMyDateText)).getText().toString());
        tap(due, "完成");
        // saved on the phone; the first run goes on to the tabs
        assertEquals(day(279), APP_Sharedpreference.getSharedpreferences(due, "myDueDate", ""));
        // Both screens finish together, so the first-run chain closes before the tabs open.
        assertTrue(due.isFinishing() && firstRun.get().isFinishing());
        ActivityController<MainActivity> main = opened(MainActivity.class);
        // The first-run screen has already finished, so destroying its controller only ends its
        // lifecycle before the tabs are used.
        firstRun.destroy();

        // The Me tab is the last tab, so its index is the tab count minus one.
        PersonalActivity me = tab(main.get(), main.get().getTabHost().getTabWidget().getChildCount() - 1);
        waitFor(() -> find(me, day(279)) != null);
        tap(me, "我的预产期");
        DueActivity again = next(DueActivity.class);
        tap(again, day(279) + "(孕1天)");
        // Item 0 of the day wheel is the 1st, so the new date is the first of the month 279 days
        // ahead. Year and month are kept.
        pickInDialog(R.id.wvDay, 0, R.id.dialogDateDone);
        // The first 8 characters are the year and month, for example "2025年07月", and "01日"
        // completes the first of that month.
        String firstOfMonth = day(279).substring(0, 8) + "01日";
        tap(again, "完成");
        assertTrue(again.isFinishing());
        // Changing the date from the Me tab only finishes the screen, unlike the first run, which
        // went on to the tabs. So no activity is left waiting to start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The Me tab is expected to show the changed date only after the tab host is paused and
        // resumed.
        main.pause().resume();
        waitFor(() -> find(me, firstOfMonth) != null);
    }

    @Test
    public void dueDateCountedFromLastPeriodAndCycleGoesToTheServer() throws Exception {
        // A signed-in user is needed so that saving the date reaches the server, checked later on
        // u.duedate.
        Users.User u = signedIn("13900000111");
        PersonalActivity me = meTab();
        tap(me, u.nickname);
        ActivityController<PersonalSettingActivity> profile = opened(PersonalSettingActivity.class);
        profile.get().findViewById(R.id.personalSettingDueDateBack).performClick();
        DueActivity due = next(DueActivity.class);
        tap(due, "计算预产期");
        // a 28-day cycle (the wheel starts at 20), then the first day of this month as the last period
        tap(due, "月经周期");
        // The cycle wheel starts at 20, so item 8 is 20 + 8 = 28 days, the "28天" asserted below.
        pickInDialog(R.id.wvMenstrualCycle, 8, R.id.dialogDone);
        tap(due, "末次月经");
        pickInDialog(R.id.wvDay, 0, R.id.dialogDateDone);
        Calendar lastPeriod = Calendar.getInstance();
        // Calendar.set leaves the milliseconds as they were. Only the day is ever formatted, so
        // that does not change the result.
        lastPeriod.set(lastPeriod.get(Calendar.YEAR), lastPeriod.get(Calendar.MONTH), 1, 0, 0, 0);
        // the cycle and 252 days after the last period
        java.util.Date expected = new java.util.Date(lastPeriod.getTimeInMillis() + (28 + 252) * 86400000L);
        String shown = SHOWN.format(expected);
        assertTrue(texts(due), texts(due).contains(SHOWN.format(lastPeriod.getTime())));
        assertTrue(texts(due).contains("28天"));
        assertEquals(shown, ((TextView) due.findViewById(R.id.dueCountResultText)).getText().toString());
        tap(due, "完成");
        waitFor(due::isFinishing);
        // The server stores the date as yyyy-MM-dd, while the screens show it in the Chinese
        // pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expected), u.duedate);
        // The profile shows the new date once it is paused and resumed, and so does the Me tab
        // through the main field set by meTab().
        profile.pause().resume();
        assertTrue(texts(profile.get()).contains(shown));
        main.pause().resume();
        waitFor(() -> find(me, shown) != null);
    }

    /**
     * The expected labels fit a pregnancy counted as 280 minus the days left. 100 days left gives
     * 180 = 25 × 7 + 5, so 25 weeks 5 days. 266 days left gives 14 days, so 2 weeks. Dates beyond
     * the range still show "1天" (300 days left) or "40周" (3 days past).
     */
    @Test
    public void weeksAndDaysShownForADueDate() {
        // days to the due date -> what the due-date screen shows after the date
        Object[][] cases = {{100, "(孕25周5天)"}, {266, "(孕2周)"}, {300, "(孕1天)"}, {-3, "(孕40周)"}};
        for (Object[] c : cases) {
            // The date is saved before each screen is built, so that setup reads the date of that
            // case.
            APP_Sharedpreference.saveSharedpreferences(RuntimeEnvironment.getApplication(), "myDueDate", day((Integer) c[0]));
            DueActivity due = Robolectric.buildActivity(DueActivity.class).setup().get();
            assertEquals(day((Integer) c[0]) + c[1], ((TextView) due.findViewById(R.id.dueMyDateText)).getText().toString());
        }
    }
}
