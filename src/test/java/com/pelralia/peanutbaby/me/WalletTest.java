/*
 * Tests the wallet area reached from the Me tab: points and their rate, the explanation page,
 * coupons, recharge and the rules for the amount. wallet() opens the balance screen and waits
 * until it shows the user's current balance and points, so later taps act on loaded data. Recharge
 * runs through Alipay's PayTask and WeChat. Its result is steered by setting PayTask's static
 * resultStatus field, and a finally block puts that field back.
 */
package com.pelralia.peanutbaby.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CouponActivity;
import com.pelralia.peanutbaby.UI.MyPointsActivity;
import com.pelralia.peanutbaby.UI.PointsExplainActivity;
import com.pelralia.peanutbaby.UI.RechargeActivity;
import com.pelralia.peanutbaby.UI.UserBalanceActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.server.Users;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Points and their explanation, the wallet and its coupons, recharge. */
public class WalletTest extends MeTest {
    private ActivityController<UserBalanceActivity> wallet(Users.User u) {
        tap(meTab(), "我的钱包");
        ActivityController<UserBalanceActivity> wallet = opened(UserBalanceActivity.class);
        // The strings are built from the user's own fields, such as "0.0元" for a zero balance, so
        // the wait holds only once the server's values are on screen.
        waitFor(() -> find(wallet.get(), u.balance + "元") != null && find(wallet.get(), u.points + "积分") != null);
        return wallet;
    }

    @Test
    public void pointsAndTheirExplanation() throws Exception {
        Users.User u = signedIn("13900000121");
        u.points = 250;
        UserBalanceActivity wallet = wallet(u).get();
        // 250 points at 100 points per yuan count as 2 yuan; the remaining 50 points are not
        // counted.
        assertTrue(texts(wallet).contains("每100积分可抵1元，当前可抵2元"));
        tap(wallet, "积分说明");
        String explained = shadowOf((WebView) next(PointsExplainActivity.class).findViewById(R.id.pointsExplainWebview)).getLastLoadedUrl();
        assertTrue(read(explained).contains("设置昵称：5 积分"));
        // the server's command "point" opens My points
        CMDUtil.cmdUtil(wallet, new JSONObject("{\"action\":\"jump\",\"target\":\"point\"}"));
        MyPointsActivity points = next(MyPointsActivity.class);
        waitFor(() -> find(points, "250积分") != null);
        assertTrue(texts(points).contains("每100积分可抵1元，当前可抵2元"));
    }

    @Test
    public void walletShowsTheBalanceAndTheCoupons() {
        Users.User u = signedIn("13900000122");
        u.balance = 88.5;
        tap(wallet(u).get(), "优惠券");
        CouponActivity coupons = next(CouponActivity.class);
        ListView list = coupons.findViewById(R.id.couponCouponList);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A new user starts with two coupons, listed newest first: 15, then 10.
        waitFor(() -> rows.getCount() == 2);
        // the welcome coupons, newest first
        assertTrue(visibleTexts(rows.getView(0, null, list)).contains("15"));
        assertTrue(visibleTexts(rows.getView(1, null, list)).contains("10"));
    }

    @Test
    public void rechargeIsUnpaidAndAddsNothing() throws Exception {
        Users.User u = signedIn("13900000123");
        ActivityController<UserBalanceActivity> wallet = wallet(u);
        tap(wallet.get(), "充值");
        RechargeActivity recharge = next(RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.rechargeInputAmount)).setText("12.5");
        tap(recharge, "下一步");
        // Without a payment method chosen, "next step" is refused with a toast.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Alipay: an order, the payment stand-in answers unpaid
        tap(recharge, "支付宝支付");
        tap(recharge, "下一步");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Each attempt leaves its order id in shared preferences, with ids starting with "R", so
        // the WeChat attempt can be told apart by a new id.
        String alipayOrder = APP_Sharedpreference.getSharedpreferences(recharge, "rechargeOrderId", "");
        assertTrue(alipayOrder.startsWith("R"));
        // WeChat: another order; no WeChat app answers
        tap(recharge, "微信支付");
        tap(recharge, "下一步");
        waitFor(() -> !APP_Sharedpreference.getSharedpreferences(recharge, "rechargeOrderId", "").equals(alipayOrder));
        // With no WeChat app present, the screen stays open and no money is added.
        assertFalse(recharge.isFinishing());
        assertEquals(0.0, u.balance, 0);
        wallet.pause().resume();
        waitFor(() -> find(wallet.get(), "0.0元") != null);

        // only a payment the stand-in reports paid (set here, by the test) fills the balance
        Field status = PayTask.class.getDeclaredField("resultStatus");
        status.setAccessible(true);
        status.set(null, "9000");
        try {
            tap(recharge, "支付宝支付");
            tap(recharge, "下一步");
            // The paid recharge adds the 12.5 typed earlier and 10 points, then closes the screen.
            waitFor(() -> "充值成功，获得10积分".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(12.5, u.balance, 0);
            assertTrue(recharge.isFinishing());
        } finally {
            status.set(null, "6001");
        }
    }

    @Test
    public void rechargeAmountMustBePositiveBelowTenMillionWithTwoDecimals() {
        signedIn("13900000124");
        // The screen is built directly, without the wallet, so only the amount rules are tested.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        EditText amount = recharge.findViewById(R.id.rechargeInputAmount);
        tap(recharge, "支付宝支付");
        // typed -> shown in the field -> the answer
        String[][] cases = {
                {"", "", "请输入充值金额"},
                {".5", ".5", "请输入正确的充值金额"},
                {"5.", "5.", "请输入正确的充值金额"},
                {"0.001", "0.00", "请输入正确的充值金额"},
                {"10000000", "10000000", "请输入正确的充值金额"},
                {"1.234", "1.23", "支付失败"},
                {"9999999.99", "9999999.99", "支付失败"}};
        for (String[] c : cases) {
            amount.setText("");
            // Characters are appended one at a time, as typing would enter them. The field keeps
            // at most two decimals, so "1.234" stops at "1.23" and "0.001" at "0.00".
            for (char typed : c[0].toCharArray()) {
                amount.getText().append(typed);
            }
            assertEquals(c[1], amount.getText().toString());
            // Toasts are cleared first, so the wait ends on this tap's toast and not on one from
            // the case before.
            ShadowToast.reset();
            tap(recharge, "下一步");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // "支付失败" means the amount passed validation and reached payment. The typed text is the
            // assertion message, naming the failing case.
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
    }
}
