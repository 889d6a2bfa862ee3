package com.pelralia.peanutbaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.libcore.user.Password;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.WelcomeActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.server.StandInServer;
import com.pelralia.peanutbaby.server.Users;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: one stand-in server for the run, the setting that points the app at it,
 * and helpers that let background requests finish while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    public static final StandInServer server;
    private static int phones;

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

    /**
     * Lets the replies of requests still under way land in this test: Robolectric resets the main looper
     * between tests, and a reply posted after that would run while the next test sets up.
     */
    @After
    public void letRepliesLand() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!server.quietFor(200) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent the app starts, once it does. */
    public static Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Waits for the next screen the app starts and creates it as the system would; the controller,
     * to pause and resume the screen as the user leaves and returns.
     */
    public static <T extends Activity> ActivityController<T> opened(Class<T> type) {
        Intent started = nextIntent();
        if (!started.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + started.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started).setup();
    }

    /** Waits for the next screen the app starts and creates it as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        return opened(type).get();
    }

    /** The launcher, for a user who has set the due date on an earlier run: the main screen, once its tabs show. */
    public static ActivityController<MainActivity> startApp() {
        pref("FirstStartApp", "false");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ActivityController<MainActivity> main = opened(MainActivity.class);
        waitFor(() -> main.get().getTabHost().getTabWidget().getChildCount() > 0);
        return main;
    }

    /** Shows the main screen's tab at this position; the screen it holds. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(MainActivity main, int index) {
        main.getTabHost().setCurrentTab(index);
        waitFor(() -> true);
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    public static void pref(String key, String value) {
        APP_Sharedpreference.saveSharedpreferences(RuntimeEnvironment.getApplication(), key, value);
    }

    public static String pref(String key) {
        return APP_Sharedpreference.getSharedpreferences(RuntimeEnvironment.getApplication(), key, "");
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return String.format(Locale.US, "1357%07d", ++phones);
    }

    /** A server account with this password and no due date, which the app doesn't know yet. */
    public static Users.User account(String phone, String password) {
        Users.User u = server.users.create();
        u.mobile = phone;
        u.password = Password.preEncrypt(password);
        return u;
    }

    /**
     * A user with this phone and the password "abc12345" on the server, signed in on the app the
     * way a password login leaves it (for the tests of jobs that need a login, not of the login).
     */
    public static Users.User signedIn(String phone) {
        Users.User u = server.users.byMobile(phone);
        if (u == null) {
            u = account(phone, "abc12345");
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

    /** Places an order as the order form sends it (signed, for the signed-in user, no coupon or points). */
    public static String order(Users.User u, int dur) throws Exception {
        String url = ConstData.SubmitOrderURLHead + CommonParam.commonParam() + "&access=" + URLEncoder.encode(u.token, "UTF-8")
                + "&userid=" + u.id + "&dur=" + dur + "&price=2&phone=" + u.mobile + "&points=0&coupon=&wait=5&redial=false&cstid=";
        String reply = BasicTool.GETRequestForJson(BasicTool.getSidUrl(url));
        return new JSONObject(reply).getJSONObject("data").getJSONObject("consultinfo").getString("id");
    }

    /** The code the server "sent" to the phone, once the app has taken the reply (its vcid). */
    public static String codeSentTo(String phone) {
        waitFor(() -> server.account.lastCode(phone) != null && !pref("vcidString").isEmpty());
        return server.account.lastCode(phone);
    }

    /** A photo in the phone's storage, one colour. */
    public static File photo(String name, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The phone's photo album, as the picker's MediaStore query finds it: these files. */
    public static void album(final String... paths) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                for (String path : paths) {
                    rows.addRow(new Object[] {path});
                }
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
    }

    /** Presses a button of the latest dialog. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(() -> true);
    }

    /** The latest toast, once those on their way have shown. */
    public static String toast() {
        waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The page the stand-in server serves at this address. */
    public static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The row at position, made and bound as the list would. */
    @SuppressWarnings("unchecked")
    public static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The shown TextView with this text, or null. */
    public static TextView find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    /** The shown TextView with this text (titles may carry spaces for their icons), or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
