/*
 * Drives the contractions timer and history screens through their buttons and swipe gestures, and
 * checks both the rows shown and the Realm records. Instead of waiting, each test writes the
 * ContractionBeginTime preference before a button press to fake elapsed time. MyApplication holds
 * the timer's stop flag, the time it was left and the count, so these are reset before every test
 * and all ContractionsBean records are deleted.
 */
package com.pelralia.peanutbaby.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.ContractionsBean;
import com.pelralia.peanutbaby.Bean.FetalMoveDataBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.hometools.Contractions;
import com.pelralia.peanutbaby.UI.hometools.ContractionsHistory;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.RealmUtil;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The contractions timer and its history. */
public class ContractionsTest extends ToolTest {
    /**
     * The application object, which keeps the timer state between screens.
     */
    private final MyApplication app = MyApplication.getInstance();

    @Before
    public void notTiming() {
        deleteAll(ContractionsBean.class);
        app.setContractionsStop(true);
        app.setContractionOutTime(null);
        app.setContractionOutCount(0);
        // Clears the stored begin time, so no earlier contraction counts as the previous one.
        pref("ContractionBeginTime", null);
    }

    /**
     * Times one contraction: the one before began interval s ago (none for 0), this one lasted
     * length s. Returns the time it began.
     */
    private static String record(Contractions screen, long interval, long length) {
        // The begin button toggles. The first press starts a contraction, and a begin time set
        // interval seconds back makes that its gap to the previous one. The second press ends it,
        // measured from a begin time set length seconds back.
        View begin = screen.findViewById(R.id.begin_btn);
        if (interval > 0) {
            pref("ContractionBeginTime", secondsAgo(interval));
        }
        begin.performClick();
        String began = secondsAgo(length);
        pref("ContractionBeginTime", began);
        begin.performClick();
        // secondsAgo gives "date time", and the list shows only the time part.
        return began.split(" ")[1];
    }

    /** The rows a list shows, each as its visible texts (and "!" first where the alarm shows). */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no view to reuse, so rows that are off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = visibleTexts(row);
            View alarm = row.findViewById(R.id.contraction_alarm);
            if (alarm != null && alarm.getVisibility() == View.VISIBLE) {
                // A leading "!" marks the alarm, so rows compare as plain string lists.
                texts.add(0, "!");
            }
            rows.add(texts);
        }
        return rows;
    }

    /** Swipes a row of the list to the left and taps the delete button it shows. */
    private static void swipeDelete(ListView list, int position) {
        // The row has to be laid out as a child before it can be touched.
        waitFor(() -> list.getChildCount() > position);
        // Child indexes count from the first visible position, not from the adapter's.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Drags from 20 px inside the right edge to 20 px from the left. The four events are 20 ms
        // apart: down, two moves, then up.
        float[] xs = {list.getWidth() - 20, list.getWidth() - 60, list.getWidth() / 3f, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Child 1 is the front that slides; child 0 holds the delete button as its first child.
        assertTrue(((ViewGroup) row).getChildAt(1).getTranslationX() < 0); // the row slid open
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void timesContractionsAndSwipesOneAway() throws Exception {
        Contractions screen = openFromHome("宫缩计时", Contractions.class);
        ListView list = screen.findViewById(R.id.contraction_list);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noDataLayout).getVisibility());
        // The first has no previous contraction and lasts 40 s. The second comes 360 s after it
        // and lasts 20 s.
        String first = record(screen, 0, 40);
        String second = record(screen, 360, 20);
        // Stopping resets the running display to zero.
        assertEquals("00:00", ((TextView) screen.findViewById(R.id.time_text)).getText().toString());
        // Newest first. The first has a 00:00 interval and lasts 40 s, so it is flagged; the
        // second has a 6-minute gap and lasts 20 s, so it is not.
        assertEquals(Arrays.asList(
                Arrays.asList(second, "00分20秒", "06分00秒"),
                Arrays.asList("!", first, "00分40秒", "00分00秒")), rows(list));

        // Row 0 is the newer contraction, so the flagged first one stays.
        swipeDelete(list, 0);
        assertEquals(Arrays.asList(Arrays.asList("!", first, "00分40秒", "00分00秒")), rows(list));
        Realm realm = RealmUtil.getRealmInstance();
        assertEquals(1, realm.where(ContractionsBean.class).findAll().size());
        realm.close();

        screen.findViewById(R.id.contraction_info).performClick();
        assertTrue(openedPage("宫缩说明").contains("/peanut/tool/detail/gongsuoshuoming.jsp"));
    }

    @Test
    public void historyGroupsByDateDeletesAndClears() {
        Realm realm = RealmUtil.getRealmInstance();
        realm.beginTransaction();
        // Two records on one date and one on the other, inserted out of order. The history groups
        // them newest date first and orders each date's records by time.
        String[][] kept = {{"2026/03/02", "08:00:00", "05分00秒"}, {"2026/03/01", "22:10:00", "07分00秒"},
                {"2026/03/02", "08:05:00", "05分00秒"}};
        for (String[] k : kept) {
            ContractionsBean c = realm.createObject(ContractionsBean.class);
            c.setDate(k[0]);
            c.setTime(k[1]);
            c.setLessTime(k[2]);
            c.setContinueTime("00分30秒");
        }
        // A record of another type, to show that clearing touches only contractions.
        realm.createObject(FetalMoveDataBean.class).setTimes("5");
        realm.commitTransaction();

        Contractions timer = Robolectric.buildActivity(Contractions.class).setup().get();
        timer.findViewById(R.id.show_all).performClick();
        ContractionsHistory history = next(ContractionsHistory.class);
        ListView list = history.findViewById(R.id.listView);
        assertEquals(Arrays.asList(Arrays.asList("2026/03/02"),
                Arrays.asList("08:00:00", "持续  00分30秒", "间隔  05分00秒"),
                Arrays.asList("08:05:00", "持续  00分30秒", "间隔  05分00秒"),
                Arrays.asList("2026/03/01"),
                Arrays.asList("22:10:00", "持续  00分30秒", "间隔  07分00秒"),
                Arrays.asList("清空记录")), rows(list));

        // Position 2 is the second record under the first date's header.
        swipeDelete(list, 2);
        assertEquals(Arrays.asList(Arrays.asList("2026/03/02"),
                Arrays.asList("08:00:00", "持续  00分30秒", "间隔  05分00秒"),
                Arrays.asList("2026/03/01"),
                Arrays.asList("22:10:00", "持续  00分30秒", "间隔  07分00秒"),
                Arrays.asList("清空记录")), rows(list));
        assertEquals(2, realm.where(ContractionsBean.class).findAll().size());

        int others = realm.where(FetalMoveDataBean.class).findAll().size();
        // All rows must be laid out so the last child is the clear row.
        waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.clear_btn).performClick();
        assertEquals(Arrays.asList(Arrays.asList("清空记录")), rows(list));
        assertEquals(0, realm.where(ContractionsBean.class).findAll().size());
        // clearing the history leaves the app's other records
        assertEquals(others, realm.where(FetalMoveDataBean.class).findAll().size());
        realm.close();
        // The setup deletes only contraction records, so this one is removed here.
        deleteAll(FetalMoveDataBean.class);
    }

    /** Stores one record per date, all with the same time, interval and length, in this order. */
    private static void sameTimeOn(String... dates) {
        Realm realm = RealmUtil.getRealmInstance();
        realm.beginTransaction();
        for (String date : dates) {
            ContractionsBean c = realm.createObject(ContractionsBean.class);
            c.setDate(date);
            c.setTime("08:00:00");
            c.setLessTime("05分00秒");
            c.setContinueTime("00分30秒");
        }
        realm.commitTransaction();
        realm.close();
    }

    /** Swiping today's row away deletes today's record, not an older day's one with the same texts. */
    @Test
    public void swipingTodaysRowKeepsAnOlderDaysTwin() {
        String yesterday = secondsAgo(86400).split(" ")[0];
        // Two records with identical texts, one dated yesterday and one today; the timer list
        // shows only today's.
        sameTimeOn(yesterday, secondsAgo(0).split(" ")[0]);
        Contractions screen = Robolectric.buildActivity(Contractions.class).setup().get();
        ListView list = screen.findViewById(R.id.contraction_list);
        swipeDelete(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        Realm realm = RealmUtil.getRealmInstance();
        assertEquals(1, realm.where(ContractionsBean.class).findAll().size());
        assertEquals(yesterday, realm.where(ContractionsBean.class).findFirst().getDate());
        realm.close();
    }

    /** The history deletes the swiped row's own record, and a date left without records loses its header. */
    @Test
    public void historyDeletesTheSwipedRowsOwnRecord() {
        // In the history, row 3 is the older date's record: header, record, header, record.
        sameTimeOn("2026/03/02", "2026/03/01");
        Contractions timer = Robolectric.buildActivity(Contractions.class).setup().get();
        timer.findViewById(R.id.show_all).performClick();
        ListView list = next(ContractionsHistory.class).findViewById(R.id.listView);
        swipeDelete(list, 3);
        assertEquals(Arrays.asList(Arrays.asList("2026/03/02"),
                Arrays.asList("08:00:00", "持续  00分30秒", "间隔  05分00秒"),
                Arrays.asList("清空记录")), rows(list));
        Realm realm = RealmUtil.getRealmInstance();
        assertEquals(1, realm.where(ContractionsBean.class).findAll().size());
        assertEquals("2026/03/02", realm.where(ContractionsBean.class).findFirst().getDate());
        realm.close();
    }

    /** No alarm only when the interval is at least 5 minutes and the length at most 30 s; over 2 hours counts as none. */
    @Test
    public void alarmRule() {
        Contractions screen = Robolectric.buildActivity(Contractions.class).setup().get();
        // Pairs of interval and length in seconds. 300/30 passes, 299 s is too short a gap, and 31
        // s is too long a contraction. A gap of a day plus ten minutes is over two hours, so it is
        // stored as 00:00 and flagged.
        long[][] cases = {{300, 30}, {299, 30}, {300, 31}, {86400 + 600, 20}};
        for (long[] c : cases) {
            record(screen, c[0], c[1]);
        }
        Realm realm = RealmUtil.getRealmInstance();
        List<String> got = new ArrayList<>();
        // Records come back in the order they were timed, one per case.
        for (ContractionsBean c : realm.where(ContractionsBean.class).findAll()) {
            got.add(c.getLessTime() + " " + c.getContinueTime() + " " + (c.isAlarm() ? "alarm" : "ok"));
        }
        realm.close();
        assertEquals(Arrays.asList("05分00秒 00分30秒 ok", "04分59秒 00分30秒 alarm", "05分00秒 00分31秒 alarm",
                "00分00秒 00分20秒 alarm"), got);
    }

    /** Left while timing, the screen goes on counting within the hour; after longer it starts afresh. */
    @Test
    public void leavingWhileTimingResumesWithinTheHour() {
        Contractions screen = Robolectric.buildActivity(Contractions.class).setup().get();
        screen.findViewById(R.id.begin_btn).performClick();
        // Leaving while the timer runs closes the screen with the timer still on.
        screen.findViewById(R.id.back_btn).performClick();
        assertTrue(screen.isFinishing());
        // Left 90 s ago with a count of 120, so reopening should show about 210 s; the upper bound
        // of 240 allows for clock drift.
        app.setContractionOutTime(secondsAgo(90));
        app.setContractionOutCount(120);
        Contractions back = Robolectric.buildActivity(Contractions.class).setup().get();
        String[] shown = ((TextView) back.findViewById(R.id.time_text)).getText().toString().split(":");
        // Turns the mm:ss text into seconds.
        int seconds = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
        assertTrue(shown[0] + ":" + shown[1], seconds >= 210 && seconds < 240);

        back.findViewById(R.id.back_btn).performClick();
        app.setContractionOutTime(secondsAgo(86400 + 600)); // a day and ten minutes
        Contractions later = Robolectric.buildActivity(Contractions.class).setup().get();
        // Past the limit, reopening stops the timer and shows zero.
        assertTrue(app.isContractionsStop());
        assertEquals("00:00", ((TextView) later.findViewById(R.id.time_text)).getText().toString());
    }
}
