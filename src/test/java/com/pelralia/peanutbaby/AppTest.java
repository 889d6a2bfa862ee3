package com.pelralia.peanutbaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralia.libcore.user.Password;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.server.StandInServer;
import com.pelralia.peanutbaby.server.Users;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the app's tests: one stand-in server for the run, the setting that points the app at it,
 * and helpers that let background requests finish while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    public static final StandInServer server;

    static {
        // The build gives the setting (a free port it reserved) before the app starts; run
        // elsewhere, the first test's app may start before the server and miss it.
        String setting = System.getProperty("peanutbaby.server");
        int port = setting == null ? 0 : Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        try {
            server = StandInServer.start(port);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("peanutbaby.server", server.url());
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen the app starts and creates it as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * A user with this phone and the password "abc12345" on the server, signed in on the app the
     * way a password login leaves it (for the tests of jobs that need a login, not of the login).
     */
    public static Users.User signedIn(String phone) {
        Users.User u = server.users.byMobile(phone);
        if (u == null) {
            u = server.users.create();
            u.mobile = phone;
            u.password = Password.preEncrypt("abc12345");
        }
        String token = server.users.login(u);
        android.content.Context app = RuntimeEnvironment.getApplication();
        UserBasicInfo.saveUserId(u.id);
        UserBasicInfo.saveUserNickname(u.nickname);
        UserBasicInfo.saveMobileNum(phone);
        APP_Sharedpreference.saveSharedpreferences(app, "token", token);
        APP_Sharedpreference.saveSharedpreferences(app, "expire", String.valueOf(Users.TOKEN_LIFE));
        BasicTool.userLoginSuccessfully(app, "default");
        return u;
    }

    /** The texts shown on screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
