/*
 * Exercises the app's startup shell under Robolectric against a fake server whose startup data
 * each test edits. It covers the startup alert dialog, the command dispatcher CMDUtil.cmdUtil, the
 * once-a-day device report, and the work done on coming to the foreground: checking the token,
 * badging a new answer and following a pending consult order. Tests change the shared startup
 * JSON, call startApp, then read dialogs, started intents and shared preferences. The app answers
 * off the main thread and on delayed handlers, so checks that depend on a reply go through
 * waitFor, some with clockMoves to push the main looper forward.
 */
package com.pelralia.peanutbaby.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.google.gson.JsonObject;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ConsultActivity;
import com.pelralia.peanutbaby.UI.ConsultResultDialogActivity;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.exodemo.PlayerActivity;
import com.pelralia.peanutbaby.exodemo.SampleChooserActivity;
import com.pelralia.peanutbaby.server.ConsultApi;
import com.pelralia.peanutbaby.server.Users;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The startup alert, server commands, and the work the app does when it comes to the foreground. */
public class ShellTest extends StartTestBase {
    /**
     * The application context, used for preferences, the ActivityManager shadow and local
     * broadcast registration.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Fills the startup data's alert section so the next start shows the dialog; enabled "1" turns
     * it on. The id and showOnceMore decide whether a later start shows it again, and a non-empty
     * cmd takes the place of opening jumpURL on the action button. This needs the alert section to
     * exist, which StartTestBase restores after every test.
     */
    private void alert(String id, String showOnceMore, String cmd) {
        JsonObject a = startup.getAsJsonObject("alert");
        a.addProperty("enabled", "1");
        a.addProperty("id", id);
        a.addProperty("showOnceMore", showOnceMore);
        a.addProperty("title", "新课程上线");
        a.addProperty("message", "孕期营养课程已更新");
        a.addProperty("actionBtnTxt", "去看看");
        a.addProperty("cancelBtnTxt", "取消");
        a.addProperty("cmd", cmd);
        a.addProperty("jumpURL", server.url() + "/peanut/page/news");
    }

    /** Starts the app; the alert dialog it shows, or null. */
    private AlertDialog startAndGetAlert() {
        // ShadowAlertDialog keeps the last dialog across starts, so the one from before the start
        // is kept for comparison; otherwise an earlier alert would count as a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        startApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null both when no new dialog was made and when the new one is not showing.
        return dialog != before && dialog.isShowing() ? dialog : null;
    }

    /**
     * Takes the next started activity intent off the application's queue, or null when none is
     * waiting; each call consumes one.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theStartupAlertRunsItsCommand() {
        // A jump command to the consult target, so the action button should open ConsultActivity
        // instead of the jump URL.
        alert("7", "0", "{\"action\":\"jump\",\"target\":\"consult\"}");
        AlertDialog dialog = startAndGetAlert();
        assertEquals("新课程上线", shadowOf(dialog).getTitle().toString());
        assertEquals("孕期营养课程已更新", shadowOf(dialog).getMessage().toString());
        // next consumes the ConsultActivity start that the command caused, and the click also
        // dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(ConsultActivity.class);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAlertShowsOncePerIdUnlessItIsToShowEveryTime() {
        // An empty cmd leaves the action button to open jumpURL.
        alert("8", "0", "");
        AlertDialog first = startAndGetAlert();
        // no command: the action button opens the jump URL in the browser
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/peanut/page/news", view.getDataString());
        // Same id "8" with showOnceMore "0": it was shown once already, so this start shows no
        // dialog.
        assertNull(startAndGetAlert());
        // A new id shows again even though showOnceMore is still "0".
        alert("9", "0", "");
        AlertDialog newId = startAndGetAlert();
        newId.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The cancel button only dismisses; nothing is started.
        waitFor(() -> !newId.isShowing());
        assertNull(nextStarted());
        // An id already seen is shown again when showOnceMore is "1".
        alert("9", "1", "");
        assertTrue(startAndGetAlert() != null);
        // enabled "0" hides the alert, whatever its id or flag.
        startup.getAsJsonObject("alert").addProperty("enabled", "0");
        assertNull(startAndGetAlert());
    }

    /**
     * Builds a command from action and target, with extra taking key/value pairs. For example,
     * cmd("jump", "article", "id", "1") gives
     * {"action":"jump","target":"article","extra":{"id":"1"}}. With no pairs there is no extra key
     * at all. An odd count makes extra[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static JSONObject cmd(String action, String target, String... extra) throws Exception {
        JSONObject o = new JSONObject().put("action", action).put("target", target);
        if (extra.length > 0) {
            JSONObject e = new JSONObject();
            for (int i = 0; i < extra.length; i += 2) {
                e.put(extra[i], extra[i + 1]);
            }
            o.put("extra", e);
        }
        return o;
    }

    @Test
    public void serverCommandsOpenTheirScreens() throws Exception {
        // Signed in, so that the order screen can show this number.
        signedIn("13700070001");
        MainActivity main = startApp().get();
        // the command, the screen it opens, a text that screen then shows
        Object[][] jumps = {
                {cmd("jump", "qa_question", "question_id", "q1"), "UI.xx.QAActicityDetial", "孕早期总是恶心想吐，怎么缓解？"},
                {cmd("jump", "course_detail_v2", "id", "101"), "UI.homeview.ClassDetialActivity", "孕早期的身体变化"},
                {cmd("jump", "article", "id", "1"), "UI.TodaySuggestionActivity", "相关讨论"},
                {cmd("jump", "video_album", "albumid", "1"), "UI.LessonVideosActivity", "孕吐怎么缓解"},
                {cmd("jump", "post_must"), "UI.MustReadArticleActivity", "怀孕了，先做这几件事"},
                {cmd("jump", "consult"), "UI.ConsultActivity", null},
                {cmd("jump", "cst_order"), "UI.SubmitOrderActivity", "13700070001"},
                {cmd("jump", "cst_history"), "UI.ConsultRecordActivity", null},
                {cmd("jump", "circle_detail", "circleid", "c1"), "UI.CirclePostListActivity", "孕1-12周的妈妈们在这里交流"},
                {cmd("jump", "thread_detail", "id", "p1"), "UI.PostDetailActivity", "欢迎来到孕早期圈，发帖请注意文明用语，不要发布广告。"},
                {cmd("jump", "coupon_list"), "UI.CouponActivity", null},
                {cmd("jump", "point"), "UI.MyPointsActivity", null},
                {cmd("jump", "my_balance"), "UI.UserBalanceActivity", null},
                {cmd("jump", "feedback"), "UI.WriteFeedbackActivity", null},
                {cmd("jump", "charge"), "UI.RechargeActivity", null},
                {cmd("jump", "change_nickname"), "UI.SetNickNameActivity", null},
                {cmd("jump", "shop_detail", "url", server.url() + "/peanut/page/goods_1"), "UI.CommodityDetailActivity", null},
                {cmd("jump", "inspection_schedule"), "UI.hometools.InspectionSchedule", null},
                {cmd("jump", "type_b"), "UI.hometools.TypeBSheet", null},
                {cmd("jump", "uterine_contraction"), "UI.hometools.Contractions", null},
                {cmd("jump", "quickening"), "UI.hometools.FetalMove", null},
                {cmd("jump", "delivery_package"), "UI.hometools.DeliveryPackage", null},
                {cmd("jump", "laboratory_sheet"), "UI.hometools.InspectionSheet", null},
                {cmd("webview", server.url() + "/peanut/page/act_1", "title", "孕妈课堂打卡"), "UI.ApplistAlertActivity", "孕妈课堂打卡"},
        };
        // For each row, the command runs from MainActivity and the started class must match. That
        // screen is then built from the same intent, so it gets the command's extras. The test
        // waits until the expected text shows and checks that the screen did not finish itself.
        for (Object[] jump : jumps) {
            CMDUtil.cmdUtil(main, (JSONObject) jump[0]);
            Intent started = nextStarted();
            // The command's JSON is the failure message, so a broken row names itself.
            assertEquals(jump[0].toString(), "com.pelralia.peanutbaby." + jump[1], started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            // Screens load their texts from the server asynchronously; a null text passes on the
            // first poll.
            waitFor(() -> jump[2] == null || visibleTexts(screen.getWindow().getDecorView()).contains(jump[2]));
            assertFalse(jump[0].toString(), screen.isFinishing());
            // Drains what the opened screen started itself, so that the next row's nextStarted
            // sees the command's own screen.
            while (nextStarted() != null) {
                // permission requests of the screen just opened
            }
        }
        // a course video: the chooser hands the signed video address on to the player
        CMDUtil.cmdUtil(main, cmd("jump", "course_detail", "value", server.url() + "/peanut/file/1"));
        // The course video goes first to SampleChooserActivity, which starts PlayerActivity; the
        // added time query shows that the address was signed on the way.
        next(SampleChooserActivity.class);
        Intent player = nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getDataString().startsWith(server.url() + "/peanut/file/1?time="));
        // the webview command hands its extras to the page
        CMDUtil.cmdUtil(main, new JSONObject("{\"action\":\"webview\",\"target\":\"" + server.url()
                + "/peanut/page/act_1\",\"extra\":{\"title\":\"打卡\",\"login_must\":true,\"set_cookie\":true,\"expire\":24}}"));
        // The webview command puts its target into the url extra with a query appended, and copies
        // the boolean and int extras with their types.
        Intent page = nextStarted();
        assertTrue(page.getStringExtra("url").startsWith(server.url() + "/peanut/page/act_1?"));
        assertTrue(page.getBooleanExtra("login_must", false) && page.getBooleanExtra("set_cookie", false));
        assertEquals(24, page.getIntExtra("expire", 0));
        // the browser command and the tab jumps
        CMDUtil.cmdUtil(main, cmd("browser", "https://example.org/a"));
        // The browser command gives an ACTION_VIEW intent with the target as its data.
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a", browser.getDataString());
        // Tab jumps start nothing; they switch MainActivity's tab in place.
        CMDUtil.cmdUtil(main, cmd("jump", "circle"));
        assertEquals(MainActivity.Main_Circle_Tab_Position, main.getTabHost().getCurrentTab());
        CMDUtil.cmdUtil(main, cmd("jump", "course"));
        assertEquals(MainActivity.Main_Lesson_Tab_Position, main.getTabHost().getCurrentTab());
    }

    /**
     * Counts the device reports the fake server holds for this user, matched by the userid
     * parameter. It locks the list because server threads append to it while the test reads.
     */
    private static int reportsOf(Users.User u) {
        synchronized (server.shell.reports) {
            int n = 0;
            for (Map<String, String> r : server.shell.reports) {
                n += u.id.equals(r.get("userid")) ? 1 : 0;
            }
            return n;
        }
    }

    /** Lets the app's clock move on while a reply is awaited (its checks run 3 s after a start). */
    private static boolean clockMoves() {
        // Each call moves the main looper on by 100 ms. Returning true lets it lead a waitFor
        // condition with &&, so every poll advances the clock before checking; reaching the 3 s
        // delay takes about 30 polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** The app's process shown (or not) in the foreground. */
    private void foreground(boolean shown) {
        // A single process entry for the app's package with pid 1; only its importance changes
        // between foreground and cached.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the process list the ActivityManager shadow reports, so the app reads its own
        // state from it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    @Test
    public void comingToTheForegroundReportsTheDeviceChecksTheTokenShowsTheBadgeAndFollowsTheOrder() throws Exception {
        // Before the start, the test sets up an unread answer message, a balance and an order
        // placed directly with the user's token, so a consult is pending when the app comes up.
        Users.User u = signedIn("13700070002");
        server.messages.add(u.id, "qa_answer", "你的问题有了新回答", "", "", "", null);
        u.balance = 100;
        String json = BasicTool.GETRequestForJson(BasicTool.getSidUrl(ConstData.SubmitOrderURLHead + CommonParam.commonParam()
                + "&access=" + u.token + "&userid=" + u.id + "&dur=5&phone=" + u.mobile + "&wait=5"));
        // The pending order's id, which the app later stores as unstableOrderId and as the prefix
        // of its timer key.
        String order = new JSONObject(json).getJSONObject("data").getJSONObject("consultinfo").getString("id");
        // expire "0" makes the start check the token; afterwards it must hold Users.TOKEN_LIFE.
        APP_Sharedpreference.saveSharedpreferences(app, "expire", "0");
        // A one-element array, so the anonymous receiver can set a value the lambda below reads.
        boolean[] told = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter(ConstData.Broadcast_QA_Message_New));

        ActivityController<MainActivity> main = startApp();
        // Waits on three effects of one start: exactly one device report, the new-answer broadcast
        // and the refreshed expire.
        waitFor(() -> reportsOf(u) == 1 && told[0] && pref("expire").equals(String.valueOf(Users.TOKEN_LIFE)));
        assertEquals(u.token, pref("token"));
        assertEquals("true", pref(ConstData.QA_Message_New));
        TabWidget tabs = main.get().getTabHost().getTabWidget();
        // The personal tab is the last child of the tab widget, and its icon must be the red-point
        // drawable.
        ImageView me = (ImageView) tabs.getChildAt(tabs.getChildCount() - 1).findViewById(R.id.tab_icon);
        assertEquals(R.drawable.tab_btn_personal_red_point, shadowOf(me.getDrawable()).getCreatedFromResId());
        // 3 s after coming up, the app follows the order still waiting for a doctor
        waitFor(() -> clockMoves() && pref("nowStatus").equals("0") && !pref(order + "TimerStart").isEmpty());
        // The order still waits for a doctor, so it is recorded as the newest unsettled one.
        assertEquals("true", pref("newestUnstable"));
        assertEquals(order, pref("unstableOrderId"));

        // the user leaves the app; the doctor's call ends meanwhile; back in the app, the result shows
        foreground(false);
        // Pausing and stopping the only activity makes the application report itself inactive.
        main.pause().stop();
        assertFalse(MyApplication.getInstance().getActive());
        // The server finishes the order while the app is away.
        server.consult.advance(order, ConsultApi.DONE);
        foreground(true);
        // the app's top screen, as Android reports it (Robolectric lists no task by itself)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Sets MainActivity as the top activity, so the app sees itself in front when it resumes.
        task.topActivity = main.get().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        main.restart().resume();
        // peekNextStartedActivity does not consume the intent, so next can still check it below.
        waitFor(() -> clockMoves() && shadowOf((android.app.Application) app).peekNextStartedActivity() != null);
        assertEquals("complete", next(ConsultResultDialogActivity.class).getIntent().getStringExtra("type"));
        // Showing the result clears the unsettled-order flag.
        assertEquals("false", pref("newestUnstable"));
        // Coming back does not send a second device report.
        assertEquals(1, reportsOf(u));
    }

    @Test
    public void theDeviceIsReportedOnceADayForTheSameRequest() {
        Users.User u = signedIn("13700070003");
        // The first report of the day; the flag stored after it is the request key with the date.
        BasicTool.updateDeviceInformation(app);
        waitFor(() -> reportsOf(u) == 1 && !pref("updateDeviceInfoFlag").isEmpty());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String key = pref("updateDeviceInfoFlag");
        // The stored key ends with today's date and carries the user's id.
        assertTrue(key.endsWith(today) && key.contains("&userid=" + u.id));
        // the same request again today is not sent (counted at the end)
        BasicTool.updateDeviceInformation(app);
        // the same request reported yesterday goes again
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Backdates the stored key to yesterday, so the next call counts as a new day, sends again
        // and writes today's key back.
        APP_Sharedpreference.saveSharedpreferences(app, "updateDeviceInfoFlag", key.replace(today, yesterday));
        BasicTool.updateDeviceInformation(app);
        waitFor(() -> pref("updateDeviceInfoFlag").equals(key));
        // a report the server refuses (the token was dropped) is not kept, and the app is logged out
        server.users.logout(u);
        // The server forgets the user and the app holds a token it no longer accepts.
        APP_Sharedpreference.saveSharedpreferences(app, "token", "dropped");
        BasicTool.updateDeviceInformation(app);
        waitFor(() -> !BasicTool.isLoginState(app));
        // The refused report leaves the stored key as it was.
        assertEquals(key, pref("updateDeviceInfoFlag"));
        // Two reports: the first and the one backdated to yesterday. The same-day repeat and the
        // refused one add none.
        assertEquals(2, reportsOf(u));
    }
}
