/*
 * Tests the account rules through the app's own screens under Robolectric. It checks the BasicTool
 * password test against the ConstData character sets and length bounds, and the captcha screen's
 * resend countdown, which is driven by the saved time of the last code and by the main looper's
 * clock. It also checks that only the most recently sent code logs in, and that a token the server
 * logged out leaves the app logged out at the next start. The countdown and code tests share state
 * through the shared preferences keys "lastTime_GetCaptcha" and "vcidString", so those values must
 * be written before the screen is built and read only after the clicks that change them.
 */
package com.pelralia.peanutbaby.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.RegisterCaptchaActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.server.Users;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: passwords, the code countdown, codes refused, a dropped token. */
public class AccountRulesTest extends AppTest {
    /**
     * Application context used both to build intents and to read and write shared preferences, so
     * values saved here are the ones the screens later see.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A fresh char array holds only '\0', which replace turns into c, so times('x', 3) gives "xxx"
     * and n of 0 gives an empty string.
     */
    private static String times(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void passwordsAreSixToThirtyDigitsLettersOrSymbols() {
        // Every allowed character, repeated alone up to the minimum length, must pass, so each
        // character class is accepted on its own.
        String allowed = ConstData.checkSecret_Num + ConstData.checkSecret_Letter + ConstData.checkSecret_Symbol;
        for (char c : allowed.toCharArray()) {
            assertTrue(String.valueOf(c), BasicTool.reasonableSecret(times(c, ConstData.checkSecret_MinLength)));
        }
        // Boundary pairs: one below the minimum fails, the maximum passes, and one above the
        // maximum fails.
        assertFalse(BasicTool.reasonableSecret(times('a', ConstData.checkSecret_MinLength - 1)));
        assertTrue(BasicTool.reasonableSecret(times('a', ConstData.checkSecret_MaxLength)));
        assertFalse(BasicTool.reasonableSecret(times('a', ConstData.checkSecret_MaxLength + 1)));
        // A space or Chinese characters fall outside the allowed sets, so these strings are
        // refused even though their length is within bounds.
        assertFalse(BasicTool.reasonableSecret("abc 12345"));
        assertFalse(BasicTool.reasonableSecret("花生abc123"));
    }

    /**
     * Opens the captcha screen the way the log-in screen does, with the phone and "from" extras,
     * and setup() brings it to resumed so the countdown is already running.
     */
    private RegisterCaptchaActivity captchaScreen(String phone) {
        Intent intent = new Intent(app, RegisterCaptchaActivity.class)
                .putExtra("phone", phone).putExtra("from", "LogInActivity");
        return Robolectric.buildActivity(RegisterCaptchaActivity.class, intent).setup().get();
    }

    /** The main looper's clock moves on a second at a time, running each tick as it falls due. */
    private static void secondsPass(int seconds) {
        // Moving one second per step lets each tick post the next one before the clock passes it,
        // so the text can be read between steps.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void theResendWaitsSixtySecondsFromTheLastCode() {
        // The last code is recorded as sent 15000 ms ago, so 60 - 15 = 45 seconds remain when the
        // screen opens.
        APP_Sharedpreference.saveSharedpreferences(app, "lastTime_GetCaptcha", "" + (System.currentTimeMillis() - 15000));
        RegisterCaptchaActivity captcha = captchaScreen(newPhone());
        TextView resend = captcha.findViewById(R.id.registerGetCaptchaResend);
        String sent = captcha.getString(R.string.register_captcha_already_sent);
        assertEquals("45s" + sent, resend.getText().toString());
        assertFalse(resend.isClickable());
        // After 44 more seconds 1 second remains, and one second later the button reads resend and
        // becomes clickable again.
        secondsPass(44);
        assertEquals("1s" + sent, resend.getText().toString());
        secondsPass(1);
        assertEquals(captcha.getString(R.string.register_captcha_resend), resend.getText().toString());
        assertTrue(resend.isClickable());
        resend.performClick();
        // A fresh code restarts the count from the full 60 seconds.
        waitFor(() -> resend.getText().toString().equals("60s" + sent));
    }

    /** Taps log in with this code and returns the toast it brings. */
    private static String logInWith(RegisterCaptchaActivity captcha, String typed) {
        // The count is taken before the click so that the wait ends only on a new toast, never on
        // one left over from an earlier step.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) captcha.findViewById(R.id.registerCaptchaEdit)).setText(typed);
        captcha.findViewById(R.id.loginIn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void onlyTheLastCodeSentLogsIn() {
        String phone = newPhone();
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.logIn_PhoneNum)).setText(phone);
        login.findViewById(R.id.logIn_LogIn_Button).performClick();
        RegisterCaptchaActivity captcha = next(RegisterCaptchaActivity.class);
        String first = codeSentTo(phone);
        // The wrong code only has to differ from the real one, so "111111" is used when the first
        // code happens to be "000000".
        String wrong = first.equals("000000") ? "111111" : "000000";
        assertEquals(captcha.getString(R.string.error_30003), logInWith(captcha, wrong));
        // a code sent again replaces the first one
        secondsPass(60);
        // The id of the first code request is kept so that the wait below ends only once the
        // resend has stored a new id.
        String firstId = APP_Sharedpreference.getSharedpreferences(app, "vcidString", "");
        captcha.findViewById(R.id.registerGetCaptchaResend).performClick();
        waitFor(() -> !firstId.equals(APP_Sharedpreference.getSharedpreferences(app, "vcidString", "")));
        // The replaced first code is refused like a wrong one, and no user exists on the server
        // and no login state is set.
        assertEquals(captcha.getString(R.string.error_30003), logInWith(captcha, first));
        assertNull(server.users.byMobile(phone));
        assertFalse(BasicTool.isLoginState(app));
        // The server's latest code logs in: the screen finishes and the stored access token equals
        // the token the server holds for the new user.
        logInWith(captcha, server.account.lastCode(phone));
        assertTrue(captcha.isFinishing());
        assertEquals(server.users.byMobile(phone).token, UserBasicInfo.getAccessToken());
    }

    @Test
    public void aTokenTheServerDroppedLogsTheAppOutAtTheNextStart() {
        // The server logs the signed-in user out behind the app's back; at the next start the app
        // must open the log-in screen and clear the token to an empty string.
        Users.User user = signedIn(newPhone());
        server.users.logout(user);
        startApp();
        next(LogInActivity.class);
        assertFalse(BasicTool.isLoginState(app));
        assertEquals("", UserBasicInfo.getAccessToken());
    }
}
