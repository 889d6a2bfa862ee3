package com.pelralia.peanutbaby.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.homeview.HomeAvtivity;
import com.pelralia.peanutbaby.UI.xx.WebViewActivity;
import com.pelralia.peanutbaby.Util.RealmUtil;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;

/** What the tool tests share: opening a tool from the home tab, the clock the tools keep in prefs, pages. */
public abstract class ToolTest extends AppTest {

    /** Taps the home tab's tool with this title and returns the screen its command opens. */
    static <T extends Activity> T openFromHome(String title, Class<T> type) {
        HomeAvtivity home = Robolectric.buildActivity(HomeAvtivity.class).setup().get();
        GridView grid = home.findViewById(R.id.home_tools_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        ListAdapter tools = grid.getAdapter();
        for (int i = 0; i < tools.getCount(); i++) {
            TextView text = tools.getView(i, null, grid).findViewById(R.id.tool_text);
            if (text.getText().toString().equals(title)) {
                grid.performItemClick(null, i, 0);
                return next(type);
            }
        }
        throw new AssertionError("no tool " + title);
    }

    /** Binds each row of a recycler list as the list would, with the texts it shows. */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(bound(list, i));
        }
        return rows;
    }

    /**
     * The time the tools keep in their prefs (whole seconds), some seconds ago. Taken early in a
     * second, so that a tap right after it sees the same second as now.
     */
    static String secondsAgo(long seconds) {
        while (System.currentTimeMillis() % 1000 > 500) {
            Thread.yield();
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    /** Lets the screens' one-second timers tick at least once. */
    static void aSecondLater() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static void deleteAll(Class<? extends RealmModel> type) {
        Realm realm = RealmUtil.getRealmInstance();
        realm.beginTransaction();
        for (RealmModel row : realm.where(type).findAll()) {
            ((RealmObject) row).deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /** The page the tool's WebViewActivity loads, as the server serves it; checks the screen's title first. */
    static String openedPage(String title) throws Exception {
        WebViewActivity web = next(WebViewActivity.class);
        assertEquals(title, ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        return url + "\n" + read(url);
    }
}
