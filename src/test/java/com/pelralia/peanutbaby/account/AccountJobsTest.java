package com.pelralia.peanutbaby.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.pelralia.libcore.user.Password;
import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BindMobileActivity;
import com.pelralia.peanutbaby.UI.ChangeSecretActivity;
import com.pelralia.peanutbaby.UI.FindSecretActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.PersonalActivity;
import com.pelralia.peanutbaby.UI.RegisterActivity;
import com.pelralia.peanutbaby.UI.RegisterCaptchaActivity;
import com.pelralia.peanutbaby.UI.RegisterPhoneActivity;
import com.pelralia.peanutbaby.UI.RegisterSecretActivity;
import com.pelralia.peanutbaby.UI.ResetSecretActivity;
import com.pelralia.peanutbaby.UI.SettingAndHelpActivity;
import com.pelralia.peanutbaby.UI.WelcomeActivity;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.server.Users;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the Me tab of a logged-out app to what the Me tab shows after. */
public class AccountJobsTest extends AppTest {
    /**
     * Null until meTab() runs. Calling meTabAgain first fails with a NullPointerException.
     */
    private ActivityController<MainActivity> main;

    /** The app started as a returning user does it, on its Me tab. */
    private PersonalActivity meTab() {
        main = startApp();
        return tab(main.get(), MainActivity.Main_Personal_Tab_Position);
    }

    /** The Me tab once the screens above it have closed: what it shows, signed in or not. */
    private String meTabAgain(boolean signedIn) {
        // Pausing and resuming the main screen is what it goes through when the screens opened
        // above it close. This gives the Me tab the chance to refresh its header as it would for a
        // real user.
        main.pause().resume();
        Activity me = main.get().getLocalActivityManager().getCurrentActivity();
        // Which header shows depends on login state: the logged-in header with a phone, or the
        // logged-out one. Waiting until it is shown keeps its texts from being read before the
        // refresh.
        int header = signedIn ? R.id.myAccount_LoggedIn_HavePhone_Back : R.id.myAccount_NotLoggedIn_Back;
        waitFor(() -> me.findViewById(header).isShown());
        // Joins the header's visible texts with "|". A signed-in header gives a result such as
        // "nickname|due-date text".
        return String.join("|", visibleTexts(me.findViewById(header)));
    }

    /**
     * Sets the text directly, as typing would leave it; no key events are sent.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tap(Activity screen, int id) {
        // performClick runs the click listener at once. Any server reply it triggers still needs
        // waitFor to land.
        screen.findViewById(id).performClick();
    }

    /**
     * Tapping the logged-out header is how a logged-out user reaches login. next() throws an
     * AssertionError if a different screen opens.
     */
    private LogInActivity loginFromMeTab() {
        tap(meTab(), R.id.myAccount_NotLoggedIn_Back);
        return next(LogInActivity.class);
    }

    @Test
    public void a1QuickLoginWithSmsCodeCreatesTheAccount() {
        LogInActivity login = loginFromMeTab();
        String phone = newPhone();
        type(login, R.id.logIn_PhoneNum, phone);
        // With no password entered, the login button takes the SMS-code path, so the next screen
        // must be the captcha screen.
        tap(login, R.id.logIn_LogIn_Button);
        RegisterCaptchaActivity captcha = next(RegisterCaptchaActivity.class);
        // codeSentTo waits until the server has issued a code and the app has stored the reply's
        // vcid. The code is therefore never typed before the app can use it.
        type(captcha, R.id.registerCaptchaEdit, codeSentTo(phone));
        tap(captcha, R.id.loginIn);
        waitFor(captcha::isFinishing);
        Users.User user = server.users.byMobile(phone);
        // The account must exist on the server now, made by this login rather than beforehand.
        assertEquals(3, user.regtype);
        assertEquals("注册成功，获得20积分", ShadowToast.getTextOfLatestToast());
        // A newly made account has no due date, so the header shows the no_due_date text after the
        // nickname.
        assertEquals(user.nickname + "|" + captcha.getString(R.string.no_due_date), meTabAgain(true));
    }

    @Test
    public void a2PasswordLoginSetsAMissingDueDateToToday() {
        String phone = newPhone();
        // account() creates the server user with no due date, which gives the password login one
        // to fill in.
        Users.User user = account(phone, "abc12345");
        LogInActivity login = loginFromMeTab();
        tap(login, R.id.login_use_pwd);
        type(login, R.id.logIn_PhoneNum, phone);
        type(login, R.id.logIn_Secret, "abc12345");
        tap(login, R.id.logIn_LogIn_Button);
        waitFor(login::isFinishing);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The server keeps the date as yyyy-MM-dd. waitFor keeps idling because the update may
        // still be in flight when the login screen finishes.
        waitFor(() -> today.equals(user.duedate));
        // The header shows the same day through the app's date_format with the Chinese locale, so
        // the expected text does not depend on the test machine's locale.
        String shown = new SimpleDateFormat(login.getString(R.string.date_format), Locale.CHINA).format(new Date());
        assertEquals(user.nickname + "|" + shown, meTabAgain(true));
    }

    @Test
    public void a3WeChatLoginThenBindAPhone() {
        LogInActivity login = loginFromMeTab();
        tap(login, R.id.logIn_Wechat_LogIn);
        BindMobileActivity bind = next(BindMobileActivity.class);
        // The WeChat path signs in as the server user with this unionid, who starts without a
        // phone.
        Users.User user = server.users.byOpenid("standin-wx-unionid");
        // Other tests use the same WeChat user, so the finally block puts the phone back to empty
        // even when an assertion fails.
        try {
            assertEquals("", user.mobile);
            String phone = newPhone();
            type(bind, R.id.bindEnterPhoneNum, phone);
            tap(bind, R.id.bindGetCaptcha);
            type(bind, R.id.bindEnterCaptcha, codeSentTo(phone));
            tap(bind, R.id.bindNextStepButton);
            waitFor(bind::isFinishing);
            assertEquals(phone, user.mobile);
            assertEquals(phone, UserBasicInfo.getMobileNum());
            assertEquals(bind.getString(R.string.bind_bind_successfully), ShadowToast.getTextOfLatestToast());
            // Only the nickname part is checked; whatever follows the bar is left open.
            assertTrue(meTabAgain(true).startsWith("花生妈妈|"));
        } finally {
            user.mobile = "";
        }
    }

    @Test
    public void a4RegisterWithPhoneCodeAndPassword() {
        // Called only to start the app and set main. The register screen is then built directly
        // rather than reached by taps.
        meTab();
        String phone = newPhone();
        RegisterPhoneActivity enterPhone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        type(enterPhone, R.id.registerPhoneNumEdit, phone);
        tap(enterPhone, R.id.registerPhoneGetCaptcha);
        RegisterCaptchaActivity captcha = next(RegisterCaptchaActivity.class);
        type(captcha, R.id.registerCaptchaEdit, codeSentTo(phone));
        tap(captcha, R.id.loginIn);
        RegisterSecretActivity secret = next(RegisterSecretActivity.class);
        type(secret, R.id.registerSecretSetSecret, "peanut2024");
        tap(secret, R.id.registerSecretDoneButton);
        waitFor(secret::isFinishing);
        // Finishing the password screen must also have closed the two earlier register screens.
        assertTrue(enterPhone.isFinishing() && captcha.isFinishing());
        Users.User user = server.users.byMobile(phone);
        // The server stores the pre-encrypted form, so the expected value goes through
        // Password.preEncrypt with the same text.
        assertEquals(Password.preEncrypt("peanut2024"), user.password);
        assertTrue(meTabAgain(true).startsWith(user.nickname + "|"));
    }

    @Test
    public void a4RegisterActivityRegistersAndOpensTheMainScreen() {
        // Again called only to start the app and set main before the register screen is built
        // directly.
        meTab();
        String phone = newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_PhoneNum, phone);
        tap(register, R.id.register_GetCaptcha);
        type(register, R.id.register_Captcha, codeSentTo(phone));
        type(register, R.id.register_SecretNum, "peanut2024");
        type(register, R.id.register_SecretNumAgain, "peanut2024");
        tap(register, R.id.register_RegisterDone);
        // This screen opens a new MainActivity itself. Its Me tab is therefore checked here
        // directly, not through meTabAgain, which uses the earlier main.
        MainActivity opened = next(MainActivity.class);
        Users.User user = server.users.byMobile(phone);
        assertEquals(Password.preEncrypt("peanut2024"), user.password);
        opened.getTabHost().setCurrentTab(MainActivity.Main_Personal_Tab_Position);
        Activity me = opened.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> me.findViewById(R.id.myAccount_LoggedIn_HavePhone_Back).isShown());
        // The whole window is searched for the nickname, not only the header.
        assertTrue(visibleTexts(me.getWindow().getDecorView()).contains(user.nickname));
    }

    @Test
    public void a5ForgotPasswordResetsItAndLogsIn() {
        String phone = newPhone();
        // The account needs a known old password so the test can see it replaced.
        Users.User user = account(phone, "forgot123");
        LogInActivity login = loginFromMeTab();
        tap(login, R.id.login_use_pwd);
        // The forgot-password link is reached after switching the login screen to password mode.
        tap(login, R.id.forget_pwd);
        FindSecretActivity find = next(FindSecretActivity.class);
        type(find, R.id.findEnterPhoneNum, phone);
        tap(find, R.id.findGetCaptcha);
        type(find, R.id.findEnterCaptcha, codeSentTo(phone));
        tap(find, R.id.findNextStepButton);
        ResetSecretActivity reset = next(ResetSecretActivity.class);
        type(reset, R.id.resetSecretEdit, "remember99");
        type(reset, R.id.resetSecretAgainEdit, "remember99");
        tap(reset, R.id.resetDone);
        waitFor(reset::isFinishing);
        // Completing the reset must close the login and find screens too, so the user lands back
        // on the Me tab, signed in.
        assertTrue(login.isFinishing() && find.isFinishing());
        // The server's stored password must now be the pre-encrypted new one, replacing
        // "forgot123".
        assertEquals(Password.preEncrypt("remember99"), user.password);
        assertEquals(reset.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(meTabAgain(true).startsWith(user.nickname + "|"));
    }

    @Test
    public void a6ChangePassword() {
        // signedIn gives the account the password "abc12345", which is what the current-password
        // field must match.
        Users.User user = signedIn(newPhone());
        ChangeSecretActivity change = Robolectric.buildActivity(ChangeSecretActivity.class).setup().get();
        type(change, R.id.changeEnterCurrentSecret, "abc12345");
        type(change, R.id.changeEnterNewSecret, "newpass678");
        type(change, R.id.changeEnterNewSecretAgain, "newpass678");
        tap(change, R.id.changeDone);
        waitFor(change::isFinishing);
        assertEquals(Password.preEncrypt("newpass678"), user.password);
        // The locally stored token must still equal the server's token, so changing the password
        // keeps the session.
        assertEquals(user.token, UserBasicInfo.getAccessToken());
    }

    @Test
    public void a7LogOutFromSettings() {
        // Signing in before the app starts makes the Me tab open logged in, with its lower
        // function list.
        Users.User user = signedIn(newPhone());
        PersonalActivity me = meTab();
        ListView below = me.findViewById(R.id.personalFunctionListView_Below);
        waitFor(() -> below.getAdapter() != null);
        // getView builds row 0 of the lower list as the ListView would, and the click goes to that
        // row's item view, which opens settings.
        below.getAdapter().getView(0, null, below).findViewById(R.id.personalItem_Back).performClick();
        SettingAndHelpActivity settings = next(SettingAndHelpActivity.class);
        tap(settings, R.id.settingAndHelpSecretOrLoginBack);
        // That row opens the find-password screen. The test only checks that it opens, then goes
        // back to using the settings screen.
        next(FindSecretActivity.class);
        tap(settings, R.id.settingAndHelpLogOut);
        // Logging out asks for confirmation first; the positive button confirms it.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(settings::isFinishing);
        // The token is cleared on the server, and the user id and token stored in the app are
        // cleared as well.
        assertEquals("", user.token);
        assertEquals("", UserBasicInfo.getUserId());
        assertEquals("", UserBasicInfo.getAccessToken());
        // "点击登录" is the only visible text of the logged-out header.
        assertEquals("点击登录", meTabAgain(false));
    }

    @Test
    public void a7RefusingToBindAPhoneLogsOut() {
        LogInActivity login = loginFromMeTab();
        tap(login, R.id.logIn_Wechat_LogIn);
        BindMobileActivity bind = next(BindMobileActivity.class);
        // The title's left button leaves binding, and the positive button of its dialog accepts
        // leaving without a phone.
        tap(bind, R.id.title_btn_left);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(bind.isFinishing());
        // the next start asks again; "not now" twice logs out
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Restarting through the welcome screen reaches the main screen, which shows the first
        // tips dialog and then, after one refusal, the second.
        MainActivity again = next(MainActivity.class);
        assertEquals(again.getString(R.string.weixin_no_phone_login_tips), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(again.getString(R.string.weixin_no_phone_login_tips_angin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        Users.User user = server.users.byOpenid("standin-wx-unionid");
        // Refusing twice logs out. The server sees this as an emptied token, and the app's own
        // login state must be false too.
        waitFor(() -> user.token.isEmpty());
        assertFalse(com.pelralia.peanutbaby.Util.BasicTool.isLoginState(again));
    }
}
