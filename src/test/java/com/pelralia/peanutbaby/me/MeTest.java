package com.pelralia.peanutbaby.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.PersonalActivity;
import com.pelralia.peanutbaby.UI.WelcomeActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Me area's tests start where a user starts: the launcher, then the Me tab. */
abstract class MeTest extends AppTest {
    ActivityController<MainActivity> main;

    /** Starts the app as a returning user and opens the Me tab once its rows show. */
    PersonalActivity meTab() {
        APP_Sharedpreference.saveSharedpreferences(RuntimeEnvironment.getApplication(), "FirstStartApp", "false");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        main = opened(MainActivity.class);
        return showMe();
    }

    /** Taps the Me tab. */
    PersonalActivity showMe() {
        TabHost tabs = main.get().getTabHost();
        tabs.setCurrentTab(tabs.getTabWidget().getChildCount() - 1);
        PersonalActivity me = (PersonalActivity) main.get().getLocalActivityManager().getCurrentActivity();
        waitFor(() -> find(me, "意见反馈") != null);
        return me;
    }

    /** Like next(type), keeping the controller to pause and resume the screen as the user leaves and returns. */
    static <T extends Activity> ActivityController<T> opened(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** The shown TextView with exactly this text, or null. */
    static TextView find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text the way a finger does: the nearest view around it that takes clicks. */
    static void tap(Activity screen, String text) {
        View view = find(screen, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + visibleTexts(screen.getWindow().getDecorView()));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitFor(() -> true);
    }

    static String texts(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView()).toString();
    }
}
