/*
 * Checks one at a time the rules the consult jobs rest on: how the order form works out the amount
 * due and refuses an order the balance cannot cover, how coupons with a minimum spend are chosen
 * and are also enforced by the server, how status polling resumes the queue countdown and passes
 * to the calling, completion and failure screens, that a result is announced once, and which
 * complaint input is refused. Two helpers build the order form and choose a coupon from its wheel
 * dialog; users, orders, tracking and saved preferences come from the shared consult base.
 */
package com.pelralia.peanutbaby.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ComplainActivity;
import com.pelralia.peanutbaby.UI.CompleteConsultActivity;
import com.pelralia.peanutbaby.UI.ConfirmSubmitOrderActivity;
import com.pelralia.peanutbaby.UI.ConsultCallFailActivity;
import com.pelralia.peanutbaby.UI.ConsultCallingActivity;
import com.pelralia.peanutbaby.UI.ConsultResultDialogActivity;
import com.pelralia.peanutbaby.UI.ConsultWaitActivity;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.SubmitOrderActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.WheelView;
import com.pelralia.peanutbaby.server.ConsultApi;
import com.pelralia.peanutbaby.server.Coupons;
import com.pelralia.peanutbaby.server.Users;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the consult jobs rest on: what is paid, coupons, the order polling, complaint input. */
public class ConsultRulesTest extends ConsultTest {

    /**
     * The form is built from the application, not from another screen, and its controller is
     * returned so a test can pause and resume it.
     */
    static ActivityController<SubmitOrderActivity> orderForm() {
        ActivityController<SubmitOrderActivity> form = Robolectric.buildActivity(SubmitOrderActivity.class,
                SubmitOrderActivity.newIntent(RuntimeEnvironment.getApplication(), false, "")).setup();
        // Waiting for the paid amount means the server's prices and coupons have arrived before
        // any duration is pressed.
        waitFor(() -> texts(form.get()).contains("实付"));
        return form;
    }

    /**
     * Opens the coupon dialog from the form, turns its wheel to the given position and confirms;
     * the discount then follows whichever coupon sits there.
     */
    static void pickCoupon(SubmitOrderActivity form, int position) {
        form.findViewById(R.id.submitCouponBack).performClick();
        ShadowDialog.getLatestDialog().<WheelView>findViewById(R.id.wvCoupon).setCurrentItem(position);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCouponDone).performClick();
    }

    @Test
    public void amountDueIsPriceTimesDurationLessCouponAndPointsAndMustBeCoveredByTheBalance() throws Exception {
        Users.User u = customer(5);
        u.points = 150;
        startApp();
        ActivityController<SubmitOrderActivity> controller = orderForm();
        SubmitOrderActivity form = controller.get();
        form.findViewById(R.id.submitSecondDuration).performClick();
        // 10 minutes at 2 = 20, less the 10 coupon and 100 of the 150 points (1): 9, more than the 5 held
        assertTrue(texts(form), texts(form).contains("已抵扣10元|积分抵扣|已抵扣1元") && texts(form).contains("实付：9"));
        form.findViewById(R.id.submitSubmitButton).performClick();
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        // No screen may be started when the balance falls short.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // with 9 on the account the form, shown again, takes the order and the server the money
        u.balance = 9;
        // Pausing and resuming makes the form load again and pick up the new balance.
        controller.pause().resume();
        waitFor(() -> texts(form).contains("实付：9"));
        form.findViewById(R.id.submitSubmitButton).performClick();
        next(ConsultWaitActivity.class);
        assertEquals(0, u.balance, 0.001);
        // 100 of the 150 points go toward the order, leaving 50.
        assertEquals(50, u.points);
    }

    @Test
    public void aCouponWithAMinimumSpendCountsOnlyOnceTheTotalReachesIt() throws Exception {
        Users.User u = customer(100);
        startApp();
        SubmitOrderActivity form = orderForm().get();
        // the welcome coupons: 10 off, and 15 off from 30 on (the newer, listed first when offered)
        form.findViewById(R.id.submitSecondDuration).performClick();
        // At a total of 20 this position gives 10 off, since 20 is below the other coupon's
        // minimum of 30.
        pickCoupon(form, 1);
        assertTrue(texts(form), texts(form).contains("已抵扣10元") && texts(form).contains("实付：10"));
        form.findViewById(R.id.submitThirdDuration).performClick();
        // Fifteen minutes make a total of 30; the same wheel position now gives 15 off, leaving 15
        // to pay.
        pickCoupon(form, 1);
        assertTrue(texts(form), texts(form).contains("已抵扣15元") && texts(form).contains("实付：15"));
        form.findViewById(R.id.submitSubmitButton).performClick();
        ConsultWaitActivity wait = next(ConsultWaitActivity.class);
        assertEquals(15, server.consult.order(wait.getIntent().getStringExtra("orderId")).couponAmount, 0.001);
        // the server holds to it too: once that order is cancelled, such a coupon on a 20 order is refused
        Coupons.Coupon minimum = server.coupons.grant(u, 1, 15, 30, 30);
        ConfirmSubmitOrderActivity confirm = confirmScreen(u, minimum.id);
        server.consult.advance(wait.getIntent().getStringExtra("orderId"), ConsultApi.CANCELLED);
        confirm.findViewById(R.id.confirmOrderBeginConsultButton).performClick();
        waitFor(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
        // The balance must be back at 100, so the refused order took nothing.
        assertEquals(100, u.balance, 0.001);
    }

    @Test
    public void aCouponOutOfReachDoesNotDisplaceTheOneAppliedBeforeIt() throws Exception {
        Users.User u = customer(100);
        // Every coupon the user already holds is marked used so that only the two granted below
        // can be offered.
        for (Coupons.Coupon c : server.coupons.of(u)) {
            c.used = true;
        }
        // listed newest first: 10 off, then 15 off from 30 on
        server.coupons.grant(u, 1, 15, 30, 30);
        server.coupons.grant(u, 0, 10, 0, 30);
        startApp();
        SubmitOrderActivity form = orderForm().get();
        form.findViewById(R.id.submitSecondDuration).performClick();
        assertTrue(texts(form), texts(form).contains("已抵扣10元") && texts(form).contains("实付：10"));
    }

    @Test
    public void theQueueCountdownResumesAfterARestartAndThePollFollowsTheCall() throws Exception {
        Users.User u = customer(100);
        startApp();
        String id = order(u, 10);
        tracked(id);
        // the run before the restart started the 5 minutes 200 s ago
        pref(id + "TimerStart", String.valueOf(System.currentTimeMillis() - 200000));
        ConsultWaitActivity wait = open(ConsultWaitActivity.class, id);
        MyApplication.getInstance().checkNewestStatus();
        // With 200 of the 300 seconds gone, 100 remain (1:40); waiting for a segment starting
        // "1:3" shows the countdown ticking on from there.
        waitFor(() -> texts(wait).contains("|1:3"));
        // once the wait is over the app asks again 3 s later, and follows the doctor's call
        pref(id + "TimerStart", String.valueOf(System.currentTimeMillis() - 301000));
        MyApplication.getInstance().checkNewestStatus();
        waitFor(() -> "true".equals(pref(id + "fiveMinutesComplete")));
        server.consult.advance(id, ConsultApi.CALLING);
        // Idling the main looper for 3 s runs the delayed second poll, which then finds the order
        // in the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(id, next(ConsultCallingActivity.class).getIntent().getStringExtra("orderId"));
        assertEquals("true|1", pref("newestUnstable") + "|" + pref("nowStatus"));
    }

    @Test
    public void aSettledOrderOpensTheCompleteOrFailScreenFromTheTrackingScreens() throws Exception {
        Users.User u = customer(100);
        startApp();
        String id = order(u, 10);
        server.consult.advance(id, ConsultApi.CALLING);
        tracked(id);
        ConsultCallingActivity calling = open(ConsultCallingActivity.class, id);
        waitFor(() -> texts(calling).contains("医生正在给您打电话"));
        // The calling screen is put in front so that the poll acts from it when the order settles.
        inFront(calling);
        server.consult.advance(id, ConsultApi.DONE);
        MyApplication.getInstance().checkNewestStatus();
        assertEquals(id, next(CompleteConsultActivity.class).getIntent().getStringExtra("orderId"));
        assertEquals("false|2", pref("newestUnstable") + "|" + pref("nowStatus"));

        String second = order(u, 5);
        tracked(second);
        ConsultWaitActivity wait = open(ConsultWaitActivity.class, second);
        waitFor(() -> texts(wait).contains("正在为您安排医生"));
        // The same is repeated from the wait screen for the failure side, with a second order.
        inFront(wait);
        server.consult.advance(second, ConsultApi.FAILED);
        MyApplication.getInstance().checkNewestStatus();
        assertEquals(second, next(ConsultCallFailActivity.class).getIntent().getStringExtra("orderId"));
    }

    @Test
    public void theResultOfAnOrderIsAnnouncedOnce() throws Exception {
        Users.User u = customer(100);
        MainActivity main = startApp().get();
        inFront(main);
        String id = completedOrder(u);
        tracked(id);
        MyApplication.getInstance().checkNewestStatus();
        next(ConsultResultDialogActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("咨询已完成", shadowOf(dialog).getTitle());
        // a list still showing the order as in the call marks it again: nothing is announced twice
        HashMap<String, Object> stale = new HashMap<>();
        stale.put("id", id);
        stale.put("status", ConsultApi.CALLING);
        // A status list still showing the order in the call is passed in, the case that could
        // announce the result again.
        BasicTool.checkItemStatus(main, stale);
        waitFor(() -> "false".equals(pref("newestUnstable")));
        // After the stale status nothing new may start; only the dialog's positive button then
        // opens the completion screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(CompleteConsultActivity.class);
    }

    @Test
    public void aComplaintNeedsTenCharactersOfReasonAndAnElevenDigitPhone() throws Exception {
        Users.User u = customer(100);
        startApp();
        String id = completedOrder(u);
        ComplainActivity complain = open(ComplainActivity.class, id);
        EditText reason = complain.findViewById(R.id.complainComplainEditText);
        EditText phone = complain.findViewById(R.id.complainConnectPhone);
        // This reason has 7 characters, below the 10 needed; the next one has 11.
        reason.setText("电话很快就断了");
        complain.findViewById(R.id.complainSubmitButton).performClick();
        assertEquals("投诉原因不能少于10个字", ShadowToast.getTextOfLatestToast());
        reason.setText("电话很快就断了，没说完");
        // Dropping the first digit leaves 10 digits, which is refused as a wrong number.
        phone.setText(u.mobile.substring(1));
        complain.findViewById(R.id.complainSubmitButton).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // An empty phone gets its own message, not the wrong-number one.
        phone.setText("");
        complain.findViewById(R.id.complainSubmitButton).performClick();
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        // Lets any pending work run before checking that no refused submit left a complaint on the
        // server.
        waitFor(() -> true);
        assertNull(server.consult.order(id).complaint);
    }
}
