package com.pelralia.peanutbaby.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dou361.ijkplayer.bean.VideoijkBean;
import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the content tests share: opening screens, and reading and tapping list rows as a user does. */
public abstract class ContentTest extends AppTest {

    /** Starts the app as a returning user and shows the tab of this screen. */
    static <T extends Activity> T tab(Class<T> screen) {
        MainActivity main = startApp().get();
        Activity shown = main.getLocalActivityManager().getCurrentActivity();
        for (int i = 0; !screen.isInstance(shown); i++) {
            shown = tab(main, i);
        }
        return screen.cast(shown);
    }

    /** A screen started by an explicit intent, as its host starts it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** A course's detail, opened as the lists open it, once it shows. */
    static ClassDetialActivity openCourse(String id) {
        ClassDetialActivity detail = open(ClassDetialActivity.class, new Intent().putExtra("videoId", id));
        waitFor(() -> ((TextView) detail.findViewById(R.id.detail_title)).getText().length() > 0);
        return detail;
    }

    /** The address a screen's player was given. */
    static String playing(Activity screen) {
        VideoijkBean source = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "player"), "source");
        return source.getUrl();
    }

    /** Lays a view out 720 pixels wide and at most this high. */
    static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Lays a RecyclerView out with room for its rows and taps row i once it shows (none for -1). */
    static void tapRow(RecyclerView list, int i) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            layout(list, 20000);
            return i < 0 || (holder[0] = list.findViewHolderForAdapterPosition(i)) != null;
        });
        if (i >= 0) {
            holder[0].itemView.performClick();
        }
    }

    static void tapRow(AdapterView<?> list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The texts of row i, bound afresh. */
    static String row(RecyclerView list, int i) {
        return visibleTexts(bound(list, i)).toString();
    }

    static String row(ListView list, int i) {
        return visibleTexts(list.getAdapter().getView(i, null, list)).toString();
    }
}
