package com.pelralia.peanutbaby.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SelectImgsFromPhone.activities.AlbumSelectImgsActivity;
import com.pelralia.peanutbaby.UI.PostDetailActivity;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.server.Users;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** What the circle tests share: finding rows and texts on screen, the album, and reading the server. */
abstract class CircleTestBase extends AppTest {

    @Before
    public void freshScreens() {
        // screens left open by an earlier test never get onDestroy, which resets this flag
        PostDetailActivity.alreadyAddedCircle = false;
    }

    /** A new user (member of the default circles 孕早期 and 孕中期), signed in on the app. */
    static Users.User newUser() {
        return signedIn(newPhone());
    }

    /** A screen to start others from (started from the application, they would need a new task). */
    static Activity host() {
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A server command (a banner's, a message's) run from a screen. */
    static void cmd(String target, String extra) throws Exception {
        CMDUtil.cmdUtil(host(), new JSONObject("{\"action\":\"jump\",\"target\":\"" + target + "\",\"extra\":" + extra + "}"));
    }

    static PostDetailActivity openPost(String id) {
        PostDetailActivity.intentTo(host(), id);
        PostDetailActivity post = next(PostDetailActivity.class);
        waitFor(() -> post.findViewById(R.id.postDetailScrollView).getVisibility() == View.VISIBLE
                || post.findViewById(R.id.postDeletedBack).getVisibility() == View.VISIBLE);
        return post;
    }

    /** The adapter's own rows (without a list's header and footer). */
    static ListAdapter rowsOf(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static List<String> texts(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        ListAdapter rows = rowsOf(list);
        for (int i = 0; i < rows.getCount(); i++) {
            out.addAll(visibleTexts(rows.getView(i, null, list)));
        }
        return out;
    }

    /** The row that shows the text (titles may carry leading spaces for their icons). */
    static View row(AdapterView<?> list, String text) {
        ListAdapter rows = rowsOf(list);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            for (String t : visibleTexts(row)) {
                if (t.trim().equals(text)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** Clicks the visible view that shows exactly this text. */
    static void click(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("nothing shows " + text + " in " + visibleTexts(root));
        }
        found.performClick();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type, int index) {
        int seen = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && seen++ == index) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + index);
    }

    static android.app.AlertDialog dialog() {
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Whether the server counts the signed-in user a member of the circle. */
    static boolean member(String circleId) throws Exception {
        return api("/peanut/api/forum/circle/detail?circleid=" + circleId, null).getAsJsonObject("circle")
                .get("added").getAsBoolean();
    }

    /** From a screen's picture grid: the add cell, "from album", the photo, done. */
    static void addAlbumPhoto(GridView pictures) throws Exception {
        album(photo("baby.jpg", Color.BLACK).getPath());
        rowsOf(pictures).getView(rowsOf(pictures).getCount() - 1, null, pictures)
                .findViewById(R.id.addPicImage).performClick();
        shadowOf(dialog()).clickOnItem(0);
        Activity album = next(AlbumSelectImgsActivity.class);
        GridView grid = album.findViewById(R.id.albumSelectGrid);
        grid.performItemClick(null, 0, 0);
        album.findViewById(R.id.albumSelectDone).performClick();
    }

    static List<String> floors(PostDetailActivity post) {
        List<String> out = new ArrayList<>();
        ViewGroup replies = post.findViewById(R.id.postDetailReplyList);
        for (int i = 0; i < replies.getChildCount(); i++) {
            View row = replies.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.replyItemFloorNum)).getText() + " "
                    + ((TextView) row.findViewById(R.id.replyItemUserName)).getText());
        }
        return out;
    }

    /** Pulls the post's page up past its end, which asks for the next page of replies. */
    static void pullUp(PostDetailActivity post) {
        ScrollView scroll = (ScrollView) ((ViewGroup) post.findViewById(R.id.postDetailScrollView)).getChildAt(0);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // a page too short to scroll is dragged past its end and let go
        long t = android.os.SystemClock.uptimeMillis();
        for (int y = 600, action = MotionEvent.ACTION_DOWN; y >= 0; y -= 100, action = MotionEvent.ACTION_MOVE) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - y, action, 100, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    /** What the server answers the signed-in user at this path (GET, or POST with a JSON body). */
    static JsonObject api(String pathAndQuery, String body) throws Exception {
        String sep = pathAndQuery.contains("?") ? "&" : "?";
        URL url = new URL(server.url() + pathAndQuery + sep + "userid=" + UserBasicInfo.getUserId()
                + "&access=" + UserBasicInfo.getAccessToken());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            return reply.has("data") ? reply.getAsJsonObject("data") : reply;
        }
    }
}
