package com.pelralia.peanutbaby.consult;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.UI.ConfirmSubmitOrderActivity;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.server.ConsultApi;
import com.pelralia.peanutbaby.server.Users;

import java.util.Collections;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the consult tests share: customers with money, orders, the app started from its launcher. */
public abstract class ConsultTest extends AppTest {
    /**
     * The order timers of MyApplication run on their own threads and outlive the test: its order
     * is left settled and no wait screen in front, so they touch nothing later.
     */
    @After
    public void settleOrderPolling() {
        pref("newestUnstable", "false");
        MyApplication.getInstance().setNowInWaitActivity(false);
    }

    /** A user of the server with this balance, signed in on the app. */
    static Users.User customer(double balance) {
        Users.User u = signedIn(newPhone());
        u.balance = balance;
        return u;
    }

    static String texts(Activity a) {
        return String.join("|", visibleTexts(a.getWindow().getDecorView()));
    }

    /** An order whose call lasted 2 minutes 5 seconds: 3 started minutes at 2 each. */
    static String completedOrder(Users.User u) throws Exception {
        String id = order(u, 10);
        server.consult.advance(id, ConsultApi.CALLING).callStart -= 125000;
        server.consult.advance(id, ConsultApi.DONE);
        return id;
    }

    /** The order the app keeps polling, as the order form leaves it after a successful submit. */
    static void tracked(String id) {
        pref("newestUnstable", "true");
        pref("unstableOrderId", id);
    }

    /** Tells the app which screen is in front, as the system's task list would. */
    static void inFront(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(a, a.getClass());
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The confirm screen as the order form opens it: 10 minutes at 2 for this user's phone, no points, this coupon (or none). */
    static ConfirmSubmitOrderActivity confirmScreen(Users.User u, String coupon) {
        return Robolectric.buildActivity(ConfirmSubmitOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfirmSubmitOrderActivity.class).putExtra("dur", "10")
                        .putExtra("price", "2").putExtra("phone", u.mobile).putExtra("points", "0").putExtra("coupon", coupon)
                        .putExtra("wait", "5").putExtra("redial", "false").putExtra("cstid", "")).setup().get();
    }

    /** A screen the app opens for one order (extra orderId, or cstid for the complaint screens). */
    static <T extends Activity> T open(Class<T> type, String orderId) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("orderId", orderId).putExtra("cstid", orderId)).setup().get();
    }
}
