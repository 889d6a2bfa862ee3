/*
 * Drives each consultation job end to end through the app's screens: opening the consult home,
 * placing an order from the form or the confirm screen, following an order from queue to call to
 * completion or failure, and the after-call jobs of recording playback, rating, complaint and
 * history. Each test first sets the state it needs on the server (a user, an order, an order's
 * status), then presses views by id and waits until the screen's texts, joined with "|", show what
 * it expects. Most tests then read the stored order or user back from the server, so they check
 * what the screens sent as well as what they show.
 */
package com.pelralia.peanutbaby.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ApplistAlertActivity;
import com.pelralia.peanutbaby.UI.ComplainActivity;
import com.pelralia.peanutbaby.UI.ComplainProgressActivity;
import com.pelralia.peanutbaby.UI.CompleteConsultActivity;
import com.pelralia.peanutbaby.UI.ConfirmSubmitOrderActivity;
import com.pelralia.peanutbaby.UI.ConsultActivity;
import com.pelralia.peanutbaby.UI.ConsultCallFailActivity;
import com.pelralia.peanutbaby.UI.ConsultCallingActivity;
import com.pelralia.peanutbaby.UI.ConsultRecordActivity;
import com.pelralia.peanutbaby.UI.ConsultWaitActivity;
import com.pelralia.peanutbaby.UI.DoctorAdviceActivity;
import com.pelralia.peanutbaby.UI.EvaluateActivity;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.PlayRecordingActivity;
import com.pelralia.peanutbaby.UI.ServiceIntroductionActivity;
import com.pelralia.peanutbaby.UI.SubmitOrderActivity;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.server.ConsultApi;
import com.pelralia.peanutbaby.server.Users;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The consultation jobs through the app's screens against the stand-in server. */
public class ConsultJobsTest extends ConsultTest {

    @Test
    public void c1ConsultHomeShowsTheServersConfigAndBanner() throws Exception {
        // The home is reached through CMDUtil's jump command with the consult target and no extra,
        // not by starting ConsultActivity directly.
        CMDUtil.cmdUtil(startApp().get(), new JSONObject("{\"action\":\"jump\",\"target\":\"consult\"}"));
        ConsultActivity home = next(ConsultActivity.class);
        // The home fills in from the server after it opens, so the checks wait for one of its
        // texts rather than reading an empty screen.
        waitFor(() -> texts(home).contains("电话咨询产科医生"));
        // the first visit shows the cover; closed, the server's three entries show
        assertEquals(View.VISIBLE, home.findViewById(R.id.consultDialog).getVisibility());
        home.findViewById(R.id.consultDialogClose).performClick();
        waitFor(() -> texts(home).contains("余额充值"));
        // The entries must appear in this order, each title followed by its subtitle, because the
        // texts are matched as one "|"-joined run.
        assertTrue(texts(home), texts(home).contains("真实评价|看看其他妈妈的咨询感受|医生团队|三甲医院产科医生在线接听|余额充值"));
        // The banner loop's second child holds one dot per banner, so two dots mean two banners
        // were loaded.
        ViewGroup dots = (ViewGroup) ((ViewGroup) home.findViewById(R.id.consultBannerLoop)).getChildAt(1);
        waitFor(() -> dots.getChildCount() == 2);
        home.findViewById(R.id.consultIntroductionBelowBack).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(ApplistAlertActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is compared because the app adds query parameters after the "?".
        assertTrue(page.getStringExtra("url").startsWith(server.url() + "/moon/2016/pingjia/jieshao.jsp?"));
        // The grant comes before the click so that starting the consult is not held up by the
        // phone-state permission, and the order form can be asserted as the next screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        home.findViewById(R.id.consultBeginConsult).performClick();
        next(SubmitOrderActivity.class);
    }

    @Test
    public void c2SubmitAnOrderAfterLoggingInInsideTheForm() throws Exception {
        // The user exists only on the server and is not signed in, so the form shows its login
        // fields; the balance of 25 and the 300 points feed the amounts checked below.
        Users.User u = server.users.create();
        u.mobile = newPhone();
        u.balance = 25;
        u.points = 300;
        SubmitOrderActivity form = Robolectric.buildActivity(SubmitOrderActivity.class,
                SubmitOrderActivity.newIntent(startApp().get(), false, "")).setup().get();
        waitFor(() -> texts(form).contains("2元/分钟"));
        ((EditText) form.findViewById(R.id.submitLogoutUserPhone)).setText(u.mobile);
        // Asking for a code makes the server send one to this mobile, which codeSentTo then reads
        // back.
        form.findViewById(R.id.submitLogoutGetCaptcha).performClick();
        // the app has the code's id once its reply is handled
        ((EditText) form.findViewById(R.id.submitLogoutEnterCaptcha)).setText(codeSentTo(u.mobile));
        form.findViewById(R.id.submitLogoutSureButton).performClick();
        // The paid amount only shows once the login inside the form has gone through.
        waitFor(() -> texts(form).contains("实付"));
        form.findViewById(R.id.submitThirdDuration).performClick();
        // 15 minutes at 2 (3 before the discount) = 30; the 10 coupon and 300 points (3) off
        assertTrue(texts(form), texts(form).contains("30元|45元|今日剩余")
                && texts(form).contains("优惠券|已抵扣10元|积分抵扣|已抵扣3元") && texts(form).contains("实付：17"));
        form.findViewById(R.id.submitExplainBack).performClick();
        assertTrue(next(ServiceIntroductionActivity.class).getIntent().getStringExtra("url")
                .startsWith(server.url() + "/service/service_desc.jsp?"));
        // the doctor is to call another number than the account's
        String callMe = newPhone();
        ((EditText) form.findViewById(R.id.submitUserPhoneText)).setText(callMe);
        // The balance then drops by the 17 paid, from 25 to 8, which the check on the stored order
        // confirms.
        form.findViewById(R.id.submitSubmitButton).performClick();
        ConsultWaitActivity wait = next(ConsultWaitActivity.class);
        waitFor(() -> texts(wait).contains("预约时长|15分钟"));
        // A new order starts its queue countdown at the full 5:00.
        assertTrue(texts(wait), texts(wait).contains("5:00|正在为您安排医生，请保持电话畅通"));
        ConsultApi.Order o = server.consult.order(wait.getIntent().getStringExtra("orderId"));
        // The stored order must carry the typed number, not the account's, the chosen 15 minutes,
        // the 10 coupon and all 300 points; 8.0 is the 25 held less the 17 paid.
        assertEquals(callMe + " 15 10.0 300 8.0", o.phone + " " + o.dur + " " + o.couponAmount + " " + o.points + " " + u.balance);
    }

    @Test
    public void c3ConfirmScreenPlacesTheOrderItIsGiven() throws Exception {
        Users.User u = customer(20);
        startApp();
        ConfirmSubmitOrderActivity confirm = confirmScreen(u, "");
        // The account's 11-digit mobile is shown split 3-4-4, so 13800000000 appears as
        // 138-0000-0000.
        assertTrue(texts(confirm), texts(confirm).contains("医生将在五分钟内给您回电，请保持电话畅通|我们的来电号码|010-0000-0000|您的接听号码|"
                + u.mobile.substring(0, 3) + "-" + u.mobile.substring(3, 7) + "-" + u.mobile.substring(7)));
        confirm.findViewById(R.id.confirmOrderBeginConsultButton).performClick();
        ConsultWaitActivity wait = next(ConsultWaitActivity.class);
        // The confirm screen places a 10-minute order; at 2 a minute that costs 20, the whole
        // balance, so it ends at 0.
        assertEquals(10, server.consult.order(wait.getIntent().getStringExtra("orderId")).dur);
        assertEquals(0, u.balance, 0.001);
    }

    @Test
    public void c4TrackTheOrderFromQueueToCallToCompleted() throws Exception {
        Users.User u = customer(100);
        startApp();
        String id = order(u, 10);
        tracked(id);
        ConsultWaitActivity wait = open(ConsultWaitActivity.class, id);
        MyApplication.getInstance().checkNewestStatus();
        // The countdown began at 5:00, so "|4:5" matches only a segment starting 4:50 to 4:59,
        // proving the timer runs after the poll.
        waitFor(() -> texts(wait).contains("|4:5"));
        // Moving the order to the call on the server and polling again is what makes the app open
        // the calling screen.
        server.consult.advance(id, ConsultApi.CALLING);
        MyApplication.getInstance().checkNewestStatus();
        ConsultCallingActivity calling = next(ConsultCallingActivity.class);
        waitFor(() -> texts(calling).contains("医生正在给您打电话，请注意接听"));
        calling.findViewById(R.id.callingDoneButton).performClick();
        // While the server still says the call is on, the done button only shows this toast and
        // stays on the calling screen.
        waitFor(() -> "医生正在呼叫您，请注意接听电话".equals(ShadowToast.getTextOfLatestToast()));
        server.consult.advance(id, ConsultApi.DONE);
        // The same button, pressed once the server says done, leads to the completion screen.
        calling.findViewById(R.id.callingDoneButton).performClick();
        CompleteConsultActivity done = next(CompleteConsultActivity.class);
        waitFor(() -> texts(done).contains("咨询已完成，欢迎评价"));
    }

    @Test
    public void c5FailedCallIsRedialledThenCancelledWithARefund() throws Exception {
        Users.User u = customer(100);
        startApp();
        String id = order(u, 10);
        server.consult.advance(id, ConsultApi.FAILED);
        ConsultCallFailActivity fail = open(ConsultCallFailActivity.class, id);
        waitFor(() -> texts(fail).contains("医生未能接通您的电话"));
        // A 10-minute order shows its expected cost of 20 together with the redial and cancel
        // choices.
        assertTrue(texts(fail), texts(fail).contains("预计费用|20元|重新呼叫|取消订单"));
        fail.findViewById(R.id.failCallAgain).performClick();
        next(ConsultWaitActivity.class);
        // Redialling sends the order back to the queue on the server, which lets it be failed a
        // second time below.
        assertEquals(ConsultApi.WAITING, server.consult.order(id).status);
        server.consult.advance(id, ConsultApi.FAILED);
        ConsultCallFailActivity again = open(ConsultCallFailActivity.class, id);
        waitFor(() -> texts(again).contains("取消订单"));
        again.findViewById(R.id.failCancelOrder).performClick();
        waitFor(() -> texts(again).contains("订单已取消，费用已退回"));
        // After cancelling, the actual fee shows 0 and the cancel choice is gone, so the texts end
        // with the redial entry.
        assertTrue(texts(again), texts(again).endsWith("实际费用|0元|重新呼叫"));
        // The 20 taken for the order is back, leaving the balance at the 100 the user started
        // with.
        assertEquals(100, u.balance, 0.001);
    }

    @Test
    public void c6CompletedConsultRecordingPlaybackAndDoctorAdvice() throws Exception {
        Users.User u = customer(100);
        startApp();
        String id = completedOrder(u);
        CompleteConsultActivity done = open(CompleteConsultActivity.class, id);
        waitFor(() -> texts(done).contains("咨询已完成，欢迎评价"));
        assertTrue(texts(done), texts(done).contains("通话时长|2分钟5秒|费用|6元|下载录音|医生建议|去评价|再次咨询"));
        done.findViewById(R.id.completeDownloadRecordingBack).performClick();
        waitFor(() -> done.findViewById(R.id.completePlayRecordingBack).getVisibility() == View.VISIBLE);
        File recording = new File(ConstData.AppPath + ConstData.AppDirName + "/recording/" + id + ".2");
        // A WAV header of 44 bytes plus 3 seconds at 8000 bytes a second gives 24044 bytes.
        assertEquals(44 + 3 * 8000, recording.length());
        // the decoder's part: the length of the 8 kHz 8-bit WAV
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) (recording.length() - 44) / 8, 0));
        // With the length given, (24044 - 44) / 8 = 3000 ms, the player shows a total of 0:03.
        done.findViewById(R.id.completePlayRecordingBack).performClick();
        PlayRecordingActivity player = next(PlayRecordingActivity.class);
        assertTrue(texts(player), texts(player).endsWith("/0:03"));
        done.findViewById(R.id.completeDoctorAdviceBack).performClick();
        DoctorAdviceActivity advice = next(DoctorAdviceActivity.class);
        // The advice page is loaded with the order's id as cstid, followed by further parameters.
        assertTrue(shadowOf((WebView) advice.findViewById(R.id.doctorAdviceWebview)).getLastLoadedUrl()
                .startsWith(server.url() + "/peanut/consult/advice?cstid=" + id + "&"));
    }

    @Test
    public void c7RateACompletedConsult() throws Exception {
        Users.User u = customer(100);
        startApp();
        String id = completedOrder(u);
        CompleteConsultActivity done = open(CompleteConsultActivity.class, id);
        waitFor(() -> texts(done).contains("去评价"));
        done.findViewById(R.id.completeGoToEvaluateButton).performClick();
        EvaluateActivity rate = next(EvaluateActivity.class);
        waitFor(() -> texts(rate).contains("服务态度|解答问题|接通速度|通话质量"));
        int[] stars = {R.id.evaluateAttitudeStar, R.id.evaluateSolutionStar, R.id.evaluateSpeedStar, R.id.evaluateQualityStar};
        // The four bars get 2, 3, 4 and 5 stars in this order, matching the JSON the server stores
        // below.
        for (int i = 0; i < 4; i++) {
            ((RatingBar) rate.findViewById(stars[i])).setRating(i + 2);
        }
        ((EditText) rate.findViewById(R.id.evaluateEvaluateEditText)).setText("医生很耐心");
        rate.findViewById(R.id.evaluateSecondLevel).performClick();
        rate.findViewById(R.id.evaluateSubmitButton).performClick();
        waitFor(rate::isFinishing);
        assertEquals("评价成功，获得10积分", ShadowToast.getTextOfLatestToast());
        ConsultApi.Order o = server.consult.order(id);
        // The stored order must hold the level as 1, the four ratings and the comment, and the
        // user must end with 10 points, the award the toast names.
        assertEquals("1 {\"attitude\":2,\"solution\":3,\"speed\":4,\"quality\":5} 医生很耐心 10", o.sum + " " + o.stars + " " + o.comment + " " + u.points);
    }

    @Test
    public void c8ComplainAndFollowTheComplaint() throws Exception {
        Users.User u = customer(100);
        startApp();
        String id = completedOrder(u);
        CompleteConsultActivity done = open(CompleteConsultActivity.class, id);
        // The title bar's right button reads 投诉 before any complaint and 投诉进度 once one exists, as
        // the last check shows.
        waitFor(() -> texts(done).startsWith("咨询完成|投诉|"));
        done.findViewById(R.id.title_btn_right).performClick();
        ComplainActivity complain = next(ComplainActivity.class);
        ((EditText) complain.findViewById(R.id.complainComplainEditText)).setText("医生没有回答我的问题就挂断了电话");
        // Ticking the refund request is what makes the progress screen show 是 for it.
        complain.findViewById(R.id.complainApplyRefundBack).performClick();
        complain.findViewById(R.id.complainSubmitButton).performClick();
        ComplainProgressActivity progress = next(ComplainProgressActivity.class);
        waitFor(() -> texts(progress).contains("待处理"));
        assertTrue(texts(progress), texts(progress).contains("待处理|投诉内容|医生没有回答我的问题就挂断了电话|联系电话|" + u.mobile
                + "|申请退款|是|处理进度|已提交：您的投诉已提交，我们会尽快处理"));
        server.consult.advanceComplaint(id, ConsultApi.COMPLAINT_REFUNDED);
        ComplainProgressActivity later = open(ComplainProgressActivity.class, id);
        waitFor(() -> texts(later).contains("已退款：咨询费用已退回您的余额"));
        // Once the server marks the complaint refunded, the consult's cost is back and the balance
        // is again 100.
        assertEquals(100, u.balance, 0.001);
        CompleteConsultActivity again = open(CompleteConsultActivity.class, id);
        waitFor(() -> texts(again).startsWith("咨询完成|投诉进度|"));
    }

    @Test
    public void c9ConsultHistoryFromTheMeTab() throws Exception {
        Users.User u = customer(100);
        String done = completedOrder(u);
        String failed = order(u, 5);
        server.consult.advance(failed, ConsultApi.FAILED);
        // the Me row shows where the startup data shows the consult to every user (type 1)
        JsonObject settings = server.data("shell").getAsJsonObject("startup").getAsJsonObject("settings");
        // The old value is restored in the finally block, even if starting the app fails, so later
        // tests see the server's own startup settings.
        JsonElement type = settings.get("consult_tab_show_type");
        settings.addProperty("consult_tab_show_type", "1");
        MainActivity main;
        try {
            main = startApp().get();
        } finally {
            settings.add("consult_tab_show_type", type);
        }
        // The last tab is the one holding the personal function list.
        ListView rows = tab(main, main.getTabHost().getTabWidget().getTabCount() - 1).findViewById(R.id.personalFunctionListView_Above);
        waitFor(() -> rows.getAdapter() != null);
        // Every row showing the history entry is clicked, since its position in the list depends
        // on the startup settings.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (visibleTexts(row).contains("咨询记录")) {
                row.findViewById(R.id.personalItem_Back).performClick();
            }
        }
        ConsultRecordActivity history = next(ConsultRecordActivity.class);
        ListView list = history.findViewById(R.id.consultRecordList);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // below the list's header, newest first
        ListAdapter records = list.getAdapter();
        // Rows 1 and 2 sit below the header; the failed order was placed last, so it comes first.
        View failedRow = records.getView(1, null, list);
        View doneRow = records.getView(2, null, list);
        assertTrue(visibleTexts(failedRow).toString(), String.join("|", visibleTexts(failedRow))
                .matches("\\d{4}-\\d\\d-\\d\\d\\|医生未能接通您的电话\\|下单时间\\|[\\d:]{8}\\|预约时长\\|5分钟\\|预计费用\\|10元\\|再次咨询"));
        // The order time cannot be known beforehand, so the row's own fourth text is reused in the
        // expected string.
        assertTrue(String.join("|", visibleTexts(doneRow)).endsWith("咨询已完成，欢迎评价|下单时间|" + visibleTexts(doneRow).get(3)
                + "|通话时长|2分钟5秒|实际费用|6元|再次咨询|去评价"));
        // Each row's parts lead to different screens: the card opens the fail screen, the rating
        // entry the rating screen, each given its own order's id.
        failedRow.findViewById(R.id.card_consult_record_list).performClick();
        assertEquals(failed, next(ConsultCallFailActivity.class).getIntent().getStringExtra("orderId"));
        doneRow.findViewById(R.id.consultRecordListItemEvaluate).performClick();
        assertEquals(done, next(EvaluateActivity.class).getIntent().getStringExtra("orderId"));
    }
}
