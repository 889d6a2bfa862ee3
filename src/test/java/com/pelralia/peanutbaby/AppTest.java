package com.pelralia.peanutbaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralia.libcore.user.Password;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.server.StandInServer;
import com.pelralia.peanutbaby.server.Users;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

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
