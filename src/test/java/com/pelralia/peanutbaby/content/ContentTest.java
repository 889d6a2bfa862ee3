package com.pelralia.peanutbaby.content;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.WelcomeActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the content tests share: starting the app on a tab, and tapping list rows as a user does. */
public abstract class ContentTest extends AppTest {

    /** Starts the app as a returning user and shows the tab of this screen. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T tab(Class<T> screen) {
        APP_Sharedpreference.saveSharedpreferences(RuntimeEnvironment.getApplication(), "FirstStartApp", "false");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = next(MainActivity.class);
        waitFor(() -> main.getTabHost().getTabWidget().getChildCount() > 0);
        for (int i = 0; !screen.isInstance(main.getLocalActivityManager().getCurrentActivity()); i++) {
            main.getTabHost().setCurrentTab(i);
            waitFor(() -> true);
        }
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The latest toast, once those on their way have shown. */
    static String toast() {
        waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays a RecyclerView out with room for all its rows and taps row i once it shows (none for -1). */
    static void tapRow(RecyclerView list, int i) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            return i < 0 || (holder[0] = list.findViewHolderForAdapterPosition(i)) != null;
        });
        if (i >= 0) {
            holder[0].itemView.performClick();
        }
    }

    /** Taps row i of a ListView (or another AdapterView). */
    static void tapRow(AdapterView<?> list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
