/*
 * Drives the fetal-movement counter through its prefs clock. Each test moves begin and last-tap
 * times back to stand for time passing, then opens a fresh FetalMove screen so that it reads them.
 * The first test counts taps and finishes an hour. The second checks the 5-minute gap between taps
 * and the estimate over today's stored Realm sessions. The reset before each test clears those
 * sessions and prefs, so no session is in progress when a test begins.
 */
package com.pelralia.peanutbaby.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.FetalMoveDataBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.hometools.FetalMove;
import com.pelralia.peanutbaby.Util.RealmUtil;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The fetal-movement counter. */
public class FetalMoveTest extends ToolTest {

    @Before
    public void noSession() {
        deleteAll(FetalMoveDataBean.class);
        pref("FetalMoveIsContinue", "false");
        pref("FetalMoveBeginTime", "");
        pref("FetalMoveTimes", "0");
        pref("FetalMoveClickTime", "");
    }

    private static String text(FetalMove screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(FetalMove screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void countsAnHourAndShowsTheTwelveHourEstimate() throws Exception {
        FetalMove screen = openFromHome("数胎动", FetalMove.class);
        View begin = screen.findViewById(R.id.begin_btn);
        assertTrue(shown(screen, R.id.begin_text));
        begin.performClick();
        assertEquals("0", text(screen, R.id.fetalmove_times));
        // aSecondLater waits past the screen's one-second timer, so the next tap is counted as a
        // movement.
        aSecondLater();
        begin.performClick();
        assertEquals("1", text(screen, R.id.fetalmove_times));
        begin.performClick(); // at once again: refused
        assertEquals("1", text(screen, R.id.fetalmove_times));
        // A refused tap shows alertImg.
        assertTrue(shown(screen, R.id.alertImg));

        // the hour is over when the screen opens again: the result shows
        pref("FetalMoveBeginTime", secondsAgo(3600));
        // The new screen reads the begin time, now an hour old, so it shows finishLayout with the
        // result in place of the counter.
        FetalMove again = Robolectric.buildActivity(FetalMove.class).setup().get();
        assertTrue(shown(again, R.id.finishLayout));
        assertEquals("1", text(again, R.id.move_times));
        // One movement in the hour, times 12, gives 12, which is below 20, so the disnormal
        // suggestion is shown.
        assertEquals("12", text(again, R.id.move_average_times));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fetalMove_finish_disnormal),
                text(again, R.id.fetalmove_suggestion));
        // The finished session is stored in Realm, with its count kept as a string.
        Realm realm = RealmUtil.getRealmInstance();
        assertEquals("1", realm.where(FetalMoveDataBean.class).findFirst().getTimes());
        realm.close();
        // Tapping the result returns the screen to its start state.
        again.findViewById(R.id.finishLayout).performClick();
        assertTrue(shown(again, R.id.begin_text));

        again.findViewById(R.id.fetalmove_info).performClick();
        assertTrue(openedPage("胎动说明").contains("/peanut/tool/detail/taidongshuoming.jsp"));
    }

    /** Taps count 5 minutes (300 s) apart; the estimate is the mean of today's sessions x12, from 20 normal. */
    @Test
    public void fiveMinuteRuleAndEstimateOfToday() {
        Realm realm = RealmUtil.getRealmInstance();
        realm.beginTransaction();
        // These are dates as the tools store them: the day part of the prefs format, for today and
        // for 24 hours back.
        String[] days = {secondsAgo(0).split(" ")[0], secondsAgo(86400).split(" ")[0]};
        String[] times = {"3", "0"}; // an earlier session today, one yesterday
        for (int i = 0; i < 2; i++) {
            FetalMoveDataBean session = realm.createObject(FetalMoveDataBean.class);
            session.setDate(days[i]);
            session.setTimes(times[i]);
        }
        realm.commitTransaction();
        realm.close();
        // The session began 10 minutes ago with one counted tap, so the hour is not over when the
        // screen opens.
        pref("FetalMoveBeginTime", secondsAgo(600));
        pref("FetalMoveTimes", "1");
        FetalMove screen = Robolectric.buildActivity(FetalMove.class).setup().get();
        View begin = screen.findViewById(R.id.begin_btn);

        // The last tap was 299 s ago, still inside the 5-minute window, so the tap is refused: the
        // count stays 1 and the alert shows.
        pref("FetalMoveClickTime", secondsAgo(299));
        begin.performClick();
        assertEquals("1", text(screen, R.id.fetalmove_times));
        assertTrue(shown(screen, R.id.alertImg));
        // At 300 s the gap is reached and the tap counts.
        pref("FetalMoveClickTime", secondsAgo(300));
        begin.performClick();
        assertEquals("2", text(screen, R.id.fetalmove_times));

        // Moving the begin time back an hour ends this session on the next screen.
        pref("FetalMoveBeginTime", secondsAgo(3600));
        FetalMove again = Robolectric.buildActivity(FetalMove.class).setup().get();
        assertEquals("2", text(again, R.id.move_times));
        // Yesterday's 0 is left out of the mean. Today's earlier 3 and this session's 2 average
        // 2.5, and 2.5 x 12 = 30, which is at least 20, so the normal suggestion is shown.
        assertEquals("30", text(again, R.id.move_average_times)); // (3 + 2) / 2 x 12
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fetalMove_finish_normal),
                text(again, R.id.fetalmove_suggestion));
    }
}
