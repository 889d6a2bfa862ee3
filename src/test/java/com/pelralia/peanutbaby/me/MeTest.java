package com.pelralia.peanutbaby.me;

import android.app.Activity;
import android.view.View;

import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.PersonalActivity;

import org.robolectric.android.controller.ActivityController;

/** The Me area's tests start where a user starts: the launcher, then the Me tab. */
abstract class MeTest extends AppTest {
    ActivityController<MainActivity> main;

    /** Starts the app as a returning user and opens the Me tab once its rows show. */
    PersonalActivity meTab() {
        main = startApp();
        return showMe();
    }

    /** Taps the Me tab. */
    PersonalActivity showMe() {
        PersonalActivity me = tab(main.get(), main.get().getTabHost().getTabWidget().getChildCount() - 1);
        waitFor(() -> find(me, "意见反馈") != null);
        return me;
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
