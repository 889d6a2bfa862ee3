/*
 * Exercises the Q&A tab and its screens against the test server: paging the question list, asking
 * with three pictures, sharing and answering, the asker's message, and the three My Q&A lists.
 * Then come rules of the screens: answer length after trimming, follow and like toggles, reporting
 * once, a stale token, a rotation and a missing question. Starting state is often written straight
 * to the server with post(), signed the way the app signs its requests. Users come from
 * newPhone(), so questions and answers of one test do not collide with another's. Helpers wait for
 * async work: loadMore() scrolls and moves the looper clock, dialog() waits for the report menu,
 * and grant() answers permission requests.
 */
package com.pelralia.peanutbaby.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.ImageChooseGallery.ImageGallery;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.MessageCenterActivity;
import com.pelralia.peanutbaby.UI.PersonalActivity;
import com.pelralia.peanutbaby.UI.xx.AddDescribe;
import com.pelralia.peanutbaby.UI.xx.AnswerQuestion;
import com.pelralia.peanutbaby.UI.xx.AskQuestionActivity;
import com.pelralia.peanutbaby.UI.xx.MyQAActivity;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
import com.pelralia.peanutbaby.UI.xx.QAActivity;
import com.pelralia.peanutbaby.UI.xx.WebViewActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Q&A tab, a question's detail, asking with pictures, My Q&A; then the rules they rest on. */
public class QaTest extends AppTest {

    @Test
    public void qaTabListsQuestionsLoadsMoreAndOpensOne() {
        // The Q&A tab sits just before the personal tab, hence the position minus one.
        QAActivity qa = tab(startApp().get(), MainActivity.Main_Personal_Tab_Position - 1);
        RecyclerView list = (RecyclerView) qa.findViewById(R.id.qa_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        // the ask entry and the first ten questions
        assertEquals(11, list.getAdapter().getItemCount());
        // page after page until the server answers 30007: the list keeps every row, the oldest last
        int shown;
        // Each pass records the count before loading more. The loop ends on the first load that
        // adds nothing, leaving shown as the final count.
        do {
            shown = list.getAdapter().getItemCount();
            loadMore(list);
        } while (list.getAdapter().getItemCount() > shown);
        JsonArray seeds = server.data("qa").getAsJsonArray("questions");
        // The list holds at least every seeded question plus the ask entry. Questions added by
        // other tests may make it longer.
        assertTrue(shown >= seeds.size() + 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        String oldest = seeds.get(seeds.size() - 1).getAsJsonObject().get("title").getAsString();
        // The last row, at index shown - 1, must be the last question in the seed data, the
        // oldest.
        assertTrue(visibleTexts(bound(list, shown - 1)).contains(oldest));

        // Row 1 is the first question, because row 0 is the ask entry.
        View first = bound(list, 1);
        String title = ((TextView) first.findViewById(R.id.user_answer_text)).getText().toString();
        first.performClick();
        QAActicityDetial detail = next(QAActicityDetial.class);
        RecyclerView answers = (RecyclerView) detail.findViewById(R.id.qa_list);
        waitFor(() -> answers.getAdapter() != null);
        assertTrue(visibleTexts(bound(answers, 0)).contains(title));
    }

    @Test
    public void askingWithThreePicturesOpensTheNewQuestion() throws Exception {
        signedIn(newPhone());
        QAActivity qa = tab(startApp().get(), MainActivity.Main_Personal_Tab_Position - 1);
        RecyclerView list = (RecyclerView) qa.findViewById(R.id.qa_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Row 0 is the ask entry, which opens the asking screen.
        bound(list, 0).performClick();
        AskQuestionActivity ask = next(AskQuestionActivity.class);
        ask.findViewById(R.id.ask_question).performClick();
        WebView notice = (WebView) next(WebViewActivity.class).findViewById(R.id.web_view);
        assertTrue(read(shadowOf(notice).getLastLoadedUrl()).contains("回答至少5个字"));
        ((EditText) ask.findViewById(R.id.ask_edit)).setText("孕30周睡觉总是腿麻怎么办？");
        ask.findViewById(R.id.next_text).performClick();
        AddDescribe describe = next(AddDescribe.class);
        ((EditText) describe.findViewById(R.id.add_describe_edit)).setText("左侧睡也会麻，持续十几分钟");

        // the add tile asks for the camera, then for storage, then opens the picker
        GridView grid = (GridView) describe.findViewById(R.id.addImage);
        // The first grid cell is the add tile. It is clicked through the grid with a view built
        // from its adapter.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The camera permission is asked first, and storage only after that grant, so the order of
        // these two calls matters.
        grant(describe, Manifest.permission.CAMERA);
        grant(describe, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagesSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra("selector_max_image_number", 0));
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File f = new File(describe.getCacheDir(), "leg" + i + ".png");
            // Three real PNGs of widths 40, 80 and 120 are written into the screen's cache
            // directory, so decoding them works and each file differs.
            ImageIO.write(new BufferedImage(40 * i, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            picked.add(f.getPath());
        }
        shadowOf(describe).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        // Three pictures fill the limit, so the grid shows them without an add tile.
        assertEquals(3, grid.getAdapter().getCount());

        int uploads = server.uploads.size();
        describe.findViewById(R.id.next_text).performClick();
        QAActicityDetial detail = next(QAActicityDetial.class);
        // The upload count is read right after the detail opens, so all three pictures have
        // already gone up by then.
        assertEquals(uploads + 3, server.uploads.size());
        RecyclerView answers = (RecyclerView) detail.findViewById(R.id.qa_list);
        waitFor(() -> answers.getAdapter() != null);
        View question = bound(answers, 0);
        assertTrue(visibleTexts(question).contains("孕30周睡觉总是腿麻怎么办？"));
        assertTrue(visibleTexts(question).contains("左侧睡也会麻，持续十几分钟"));
        assertEquals(View.VISIBLE, question.findViewById(R.id.img3).getVisibility());
        question.findViewById(R.id.img3).performClick();
        // Tapping the third picture opens the gallery at position 3 of 3.
        assertTrue(visibleTexts(next(ImageGallery.class).getWindow().getDecorView()).contains("3/3"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailSharesTheQuestionAndTakesAnAnswer() throws Exception {
        signedIn(newPhone());
        String title = "孕期可以吃榴莲吗？";
        // The question is posted by one user, and then a second user signs in to share and answer
        // it.
        String id = post(ConstData.AskQuestion, "{\"title\":\"" + title + "\",\"content\":\"\"}").getJSONObject("data").getString("id");
        signedIn(newPhone());
        QAActivity qa = tab(startApp().get(), MainActivity.Main_Personal_Tab_Position - 1);
        RecyclerView list = (RecyclerView) qa.findViewById(R.id.qa_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // the newest question comes first
        bound(list, 1).performClick();
        ActivityController<QAActicityDetial> detail = opened(QAActicityDetial.class);
        RecyclerView answers = (RecyclerView) detail.get().findViewById(R.id.qa_list);
        waitFor(() -> answers.getAdapter() != null);
        assertTrue(visibleTexts(bound(answers, 0)).contains(title));

        // share: the menu, a platform, then the system chooser with the question's page
        detail.get().findViewById(R.id.report_dot).performClick();
        DialogFragment menu = dialog(detail.get());
        menu.getDialog().findViewById(R.id.share_text).performClick();
        waitFor(() -> true);
        // The share menu's first platform is picked from the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent chooser = null;
        // Intents started before the chooser are skipped until the one with ACTION_CHOOSER comes
        // up.
        while (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = nextIntent();
        }
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the question's link, so everything from the first "http" is
        // the URL. Its id must match the posted question.
        String link = text.substring(text.indexOf("http"));
        assertTrue(link.endsWith("id=" + id));
        assertTrue(read(link).contains(title));

        // answer: written on the answer screen, then shown under the question
        detail.get().findViewById(R.id.answer_edit).performClick();
        AnswerQuestion answer = next(AnswerQuestion.class);
        ((EditText) answer.findViewById(R.id.ask_edit)).setText("少吃一点没关系，榴莲热量高");
        answer.findViewById(R.id.next_text).performClick();
        waitFor(answer::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Stopping and restarting the detail reloads it, and then the answer shows as row 1, under
        // the question.
        detail.stop().restart();
        waitFor(() -> answers.getAdapter().getItemCount() == 2 && visibleTexts(bound(answers, 1)).contains("少吃一点没关系，榴莲热量高"));
        // The server's answer count for the question is now 1.
        assertEquals(1, server.qa.searchQuestions(title).get(0).get("user_answer").getAsInt());
    }

    @Test
    public void anAnswerLeavesTheAskerAMessageThatOpensTheQuestion() throws Exception {
        String asker = newPhone();
        signedIn(asker);
        String id = post(ConstData.AskQuestion, "{\"title\":\"孕期便秘怎么办？\",\"content\":\"\"}").getJSONObject("data").getString("id");
        signedIn(newPhone());
        // The second user's answer is what leaves the asker a message.
        post(ConstData.AnswerQuestion, "{\"author_type\":\"user\",\"question_id\":\"" + id + "\",\"content\":\"多吃火龙果和燕麦\"}");
        signedIn(asker);
        // The app flag and the saved flag are both cleared, so only the check at startup can set
        // them again.
        MyApplication.getInstance().setQa_HasNewMessage(false);
        APP_Sharedpreference.saveSharedpreferences(RuntimeEnvironment.getApplication(), ConstData.QA_Message_New, "false");
        MainActivity main = startApp().get();
        // the red-point check finds the unread message; the QA tab opened later shows it
        waitFor(() -> "true".equals(APP_Sharedpreference.getSharedpreferences(main, ConstData.QA_Message_New, "")));
        QAActivity qa = tab(main, MainActivity.Main_Personal_Tab_Position - 1);
        assertTrue(MyApplication.getInstance().isQa_HasNewMessage());
        qa.findViewById(R.id.message_btn).performClick();
        MessageCenterActivity center = next(MessageCenterActivity.class);
        ListView messages = (ListView) center.findViewById(R.id.messageCenterMessageList);
        waitFor(() -> messages.getVisibility() == View.VISIBLE);
        // The first real message comes right after the list's header views.
        View message = messages.getAdapter().getView(messages.getHeaderViewsCount(), null, messages);
        assertTrue(visibleTexts(message).contains("多吃火龙果和燕麦"));
        assertTrue(visibleTexts(message).contains("孕期便秘怎么办？"));
        message.findViewById(R.id.messageBBSReplyBack).performClick();
        assertEquals(id, nextIntent().getStringExtra("questionId"));
        // Opening the message marks it read, so the asker has no unread messages left.
        waitFor(() -> server.messages.unread(server.users.byMobile(asker).id) == 0);
    }

    @Test
    public void myQaListsFollowedAnsweredAndAskedQuestions() throws Exception {
        signedIn(newPhone());
        // One question is followed, another answered and one asked, one for each My Q&A list, in
        // the order of the expected titles below.
        post(ConstData.AddAttention, "{\"question_id\":\"q6\",\"action\":\"follow\"}");
        post(ConstData.AnswerQuestion, "{\"author_type\":\"user\",\"question_id\":\"q7\",\"content\":\"间隔两三年比较好\"}");
        post(ConstData.AskQuestion, "{\"title\":\"孕期能染头发吗？\",\"content\":\"\"}");
        PersonalActivity me = tab(startApp().get(), MainActivity.Main_Personal_Tab_Position);
        ListView rows = (ListView) me.findViewById(R.id.personalFunctionListView_Above);
        View myQa = null;
        // The My Q&A row appears only after the Me list loads. Rows are built from the adapter and
        // searched again for up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (myQa == null && System.currentTimeMillis() < end) {
            waitFor(() -> true);
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (visibleTexts(row).contains("我的问答")) {
                    myQa = row;
                }
            }
        }
        myQa.findViewById(R.id.personalItem_Back).performClick();
        MyQAActivity mine = next(MyQAActivity.class);
        String[] expected = {"孕期能喝咖啡吗？", "二胎间隔多久比较好？", "孕期能染头发吗？"};
        // The three lists are child fragments of the first fragment, in the order followed,
        // answered, asked.
        List<Fragment> tabs = mine.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        for (int i = 0; i < 3; i++) {
            RecyclerView list = (RecyclerView) tabs.get(i).getView().findViewById(R.id.recycler_list);
            waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
            assertEquals(1, list.getAdapter().getItemCount());
            assertTrue(visibleTexts(bound(list, 0)).contains(expected[i]));
        }
        mine.findViewById(R.id.my_qa_tab_create).performClick();
        // The third list holds the user's own question, and tapping it opens that question's id.
        RecyclerView created = (RecyclerView) tabs.get(2).getView().findViewById(R.id.recycler_list);
        bound(created, 0).performClick();
        assertEquals(server.qa.searchQuestions("孕期能染头发吗？").get(0).get("id").getAsString(),
                nextIntent().getStringExtra("questionId"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void anAnswerNeedsFiveCharactersAfterTrimming() {
        signedIn(newPhone());
        // The answer count is read first, so only this test's accepted answer is counted.
        int before = server.qa.searchQuestions("胎动一天多少次算正常").get(0).get("user_answer").getAsInt();
        AnswerQuestion answer = Robolectric.buildActivity(AnswerQuestion.class,
                new Intent().putExtra("questionId", "q4")).setup().get();
        EditText edit = (EditText) answer.findViewById(R.id.ask_edit);
        View send = answer.findViewById(R.id.next_text);
        // four characters: the button stays inert
        edit.setText("数过了的");
        send.performClick();
        assertEquals(View.GONE, answer.findViewById(R.id.upload_img_progress).getVisibility());
        // five with a space: the screen sends it trimmed, the server refuses it
        edit.setText("数过了的 ");
        send.performClick();
        waitFor(() -> ShadowToast.showedToast("请求参数错误"));
        assertFalse(answer.isFinishing());
        // Seven characters pass the check, and the count rises by exactly one.
        edit.setText("每小时三到五次");
        send.performClick();
        waitFor(answer::isFinishing);
        assertEquals(before + 1, server.qa.searchQuestions("胎动一天多少次算正常").get(0).get("user_answer").getAsInt());
    }

    @Test
    public void followAndLikeToggleAndStayOnTheServer() {
        signedIn(newPhone());
        ActivityController<QAActicityDetial> detail = Robolectric.buildActivity(QAActicityDetial.class,
                new Intent().putExtra("questionId", "q5")).setup();
        RecyclerView list = (RecyclerView) detail.get().findViewById(R.id.qa_list);
        waitFor(() -> list.getAdapter() != null);
        int follows = server.qa.searchQuestions("腿抽筋").get(0).get("follow").getAsInt();
        // Row 1 is the first answer, and its like count is kept as text.
        String likes = text(bound(list, 1), R.id.praise_num);
        // The first pass turns follow and like on, and the second turns them off. The expected
        // server values move between the starting count and that count plus one.
        for (boolean on : new boolean[] {true, false}) {
            bound(list, 0).findViewById(R.id.add_attention).performClick();
            waitFor(() -> text(bound(list, 0), R.id.add_attention).equals(on ? "已关注" : "+关注"));
            assertEquals(follows + (on ? 1 : 0), server.qa.searchQuestions("腿抽筋").get(0).get("follow").getAsInt());
            bound(list, 1).findViewById(R.id.praise_img).performClick();
            // The wait ends once the like count differs from its value before the click: from the
            // start value on the first pass, from start + 1 on the second.
            waitFor(() -> !text(bound(list, 1), R.id.praise_num).equals(on ? likes : String.valueOf(Integer.parseInt(likes) + 1)));
            // coming back to the screen reloads both from the server
            RecyclerView.Adapter shown = list.getAdapter();
            detail.stop().restart();
            waitFor(() -> list.getAdapter() != shown);
            assertEquals(on ? "已关注" : "+关注", text(bound(list, 0), R.id.add_attention));
            assertEquals(on ? String.valueOf(Integer.parseInt(likes) + 1) : likes, text(bound(list, 1), R.id.praise_num));
        }
    }

    @Test
    public void anAnswerIsReportedOnceAndAStaleTokenGoesToLogin() {
        signedIn(newPhone());
        QAActicityDetial detail = Robolectric.buildActivity(QAActicityDetial.class,
                new Intent().putExtra("questionId", "q3")).setup().get();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.qa_list);
        waitFor(() -> list.getAdapter() != null);
        // The same answer, row 2, is reported twice. The first report succeeds and the second is
        // told it was already reported.
        for (String said : new String[] {"举报成功", "您已经举报过了"}) {
            bound(list, 2).findViewById(R.id.report_dot).performClick();
            DialogFragment menu = dialog(detail);
            // an answer can be reported, not shared
            assertEquals(View.GONE, menu.getDialog().findViewById(R.id.share_text).getVisibility());
            menu.getDialog().findViewById(R.id.report_text).performClick();
            waitFor(() -> said.equals(ShadowToast.getTextOfLatestToast()));
        }
        // A token the server does not accept makes the report check send the user to login.
        APP_Sharedpreference.saveSharedpreferences(detail, "token", "stale");
        bound(list, 2).findViewById(R.id.report_dot).performClick();
        Intent login;
        // Intents without a component are skipped until the login screen's explicit intent comes
        // up.
        do {
            login = nextIntent();
        } while (login.getComponent() == null);
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void theReportMenuOutlivesARotation() {
        signedIn(newPhone());
        ActivityController<QAActicityDetial> detail = Robolectric.buildActivity(QAActicityDetial.class,
                new Intent().putExtra("questionId", "q3")).setup();
        RecyclerView list = detail.get().findViewById(R.id.qa_list);
        waitFor(() -> list.getAdapter() != null);
        bound(list, 2).findViewById(R.id.report_dot).performClick();
        // The menu must be showing before the rotation, so recreate() tests that it is restored.
        dialog(detail.get());
        detail.recreate();
        DialogFragment menu = dialog(detail.get());
        assertEquals(View.GONE, menu.getDialog().findViewById(R.id.share_text).getVisibility());
        menu.getDialog().findViewById(R.id.report_text).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The report button of a question the server no longer has: the screen stays, with no menu. */
    @Test
    public void reportingAMissingQuestionKeepsTheScreen() {
        signedIn(newPhone());
        QAActicityDetial detail = Robolectric.buildActivity(QAActicityDetial.class,
                new Intent().putExtra("questionId", "gone")).setup().get();
        waitFor(() -> detail.findViewById(R.id.nodataBack).getVisibility() == View.VISIBLE);
        // the token check stores the expiry it gets back, then goes on with the report
        pref("expire", "");
        detail.findViewById(R.id.report_dot).performClick();
        waitFor(() -> !pref("expire").isEmpty());
        assertFalse(detail.isFinishing());
        // With the question gone, no report menu is added and the screen stays open.
        assertNull(detail.getFragmentManager().findFragmentByTag("report"));
    }

    /** Answers the screen's last permission request, which must ask for permission, with a grant. */
    private static void grant(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The next started activity is taken off the queue and dropped, so the next read sees what
        // the screen starts after the grant.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(permission));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, and PERMISSION_GRANTED is 0, so every requested permission is
        // answered as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    private static void loadMore(RecyclerView list) {
        int before = list.getAdapter().getItemCount();
        // The list gets a fixed size and a layout so that it has child rows and scrolling reaches
        // its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        // The large scroll lands on the last row whatever the list's length.
        list.scrollBy(0, 1000000);
        // the screen waits two seconds before it asks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // If nothing new arrives within 3 seconds of real time, the wait ends anyway, which is how
        // the paging loop above stops.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> list.getAdapter().getItemCount() > before || System.currentTimeMillis() > end);
    }

    // ------------------------------------------------------------------ helpers

    /** The report menu the screen shows once the token check comes back. */
    private static DialogFragment dialog(Activity activity) {
        // The menu is added only after the token check answers, so the fragment is waited for
        // before its dialog.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("report") != null);
        DialogFragment menu = (DialogFragment) activity.getFragmentManager().findFragmentByTag("report");
        waitFor(() -> menu.getDialog() != null && menu.getDialog().isShowing());
        return menu;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A signed write as the app sends it (BasicTool's signing), for the state a test starts from. */
    private static JSONObject post(String head, String body) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The URL carries the common parameters, then the saved token and user id, as the app's
        // own requests do.
        String url = head + CommonParam.commonParam() + "&access=" + APP_Sharedpreference.getSharedpreferences(app, "token", "")
                + "&userid=" + APP_Sharedpreference.getSharedpreferences(app, "userid", "");
        // A one-element array lets the callbacks store the reply in a variable that the lambda
        // below can read.
        String[] reply = new String[1];
        OkHttpUtils.getInstance().getStringWithPost(new WebResponse() {
            @Override
            public void onSuccessResponse(Call call, String result, int tag) {
                reply[0] = result;
            }

            @Override
            public void onFailResponse(Call call, IOException e, int tag) {
                // A failure is stored as the exception's text, so the wait still ends, and the
                // JSON parse then fails the test.
                reply[0] = String.valueOf(e);
            }
        }, body, BasicTool.getSidUrlWithBody(url, body), 0);
        waitFor(() -> reply[0] != null);
        JSONObject out = new JSONObject(reply[0]);
        // The reply text is the assertion message, so a refused write shows the server's full
        // answer.
        assertEquals(reply[0], "ok", out.getString("result"));
        return out;
    }
}
