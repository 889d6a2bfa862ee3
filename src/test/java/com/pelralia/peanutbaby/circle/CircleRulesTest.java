/*
 * Checks the rules the circle screens rest on. It covers the command entry points and the daily
 * article's related discussions, paging the feed with no repeats, a feed without banners, replies
 * refused to non-members, floor numbers running on across pages, and a post screen paused before
 * its first replies arrive. It also covers a deleted post, a circle page left under another one,
 * and a pull-down on a list shorter than one page. circlePage builds a circle page and waits for
 * both of its lists, so tests that stack or reload pages start from built fragments. The stacking
 * and reload tests write to the server through api(...) after the screens exist, then trigger a
 * reload and count what the list shows.
 */
package com.pelralia.peanutbaby.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CircleActivity;
import com.pelralia.peanutbaby.UI.CirclePostListActivity;
import com.pelralia.peanutbaby.UI.Fragment.CircleDynamicFragment;
import com.pelralia.peanutbaby.UI.Fragment.CirclePostsListFragment;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.PostDetailActivity;
import com.pelralia.peanutbaby.UI.ReplyPostActivity;
import com.pelralia.peanutbaby.UI.TodaySuggestionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules the circle jobs rest on: paging, membership for replies, floor numbers, a deleted post, stacked circle pages and a pull-down on a short page. */
public class CircleRulesTest extends CircleTestBase {

    @Test
    public void circleScreensOpenFromTheirPlacesInTheProgram() throws Exception {
        newUser();
        // The "circle" command opens the main screen with openTab set to the circle tab; the -1
        // default makes a missing extra fail.
        cmd("circle", "{}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MainActivity.Main_Circle_Tab_Position, started.getIntExtra("openTab", -1));
        // The circle_detail and thread_detail commands carry their ids in JSON, and those ids
        // arrive as the circleId and postId extras.
        cmd("circle_detail", "{\"circleid\":\"c1\"}");
        assertEquals("c1", next(CirclePostListActivity.class).getIntent().getStringExtra("circleId"));
        cmd("thread_detail", "{\"id\":\"p4\"}");
        assertEquals("p4", next(PostDetailActivity.class).getIntent().getStringExtra("postId"));

        // the daily article's related discussions: the newest essence posts
        TodaySuggestionActivity.intentTo(host(), "2", "");
        TodaySuggestionActivity article = next(TodaySuggestionActivity.class);
        ViewGroup discussions = article.findViewById(R.id.todaySuggestionRelatedDiscussionList);
        // The related-discussion list has to reach three children, and child 1 is the one from
        // 孕早期.
        waitFor(() -> discussions.getChildCount() == 3);
        View early = discussions.getChildAt(1);
        assertEquals("孕早期", ((TextView) early.findViewById(R.id.circleName)).getText().toString());
        // Tapping the circle name opens that circle, while tapping the rest of the row opens the
        // post itself.
        early.findViewById(R.id.circleName).performClick();
        assertEquals("c1", next(CirclePostListActivity.class).getIntent().getStringExtra("circleId"));
        early.performClick();
        assertEquals("p4", next(PostDetailActivity.class).getIntent().getStringExtra("postId"));
    }

    @Test
    public void feedPagesToItsEndWithoutRepeatingPosts() {
        newUser();
        CircleActivity circle = Robolectric.buildActivity(CircleActivity.class).setup().get();
        ListView feed = fragment(circle, CircleDynamicFragment.class, 0).getView().findViewById(R.id.circleDynamicList);
        // 11 rows are the banner row plus the first ten posts.
        waitFor(() -> rowsOf(feed).getCount() == 11);
        // The last row is the load-more view, and the same view is clicked for both later pages.
        View more = feed.getAdapter().getView(feed.getAdapter().getCount() - 1, null, feed);
        more.performClick();
        // 14 rows are the banner row plus 13 posts, so the second page brought three.
        waitFor(() -> rowsOf(feed).getCount() == 14);
        more.performClick();
        // A third load finds nothing, shows the no-more-data toast and leaves the row count
        // unchanged.
        waitFor(() -> "没有更多数据了".equals(toast()));
        assertEquals(14, rowsOf(feed).getCount());
        List<String> titles = new ArrayList<>();
        // Rows start at 1 to skip the banner row, and 13 distinct titles among 13 rows means no
        // post was repeated across pages.
        for (int i = 1; i < 14; i++) {
            titles.add(((com.pelralia.peanutbaby.Data.PostListData) rowsOf(feed).getItem(i)).getTitle());
        }
        assertEquals(13, new HashSet<>(titles).size());
        // A pinned topic is listed in the feed as an ordinary post.
        assertTrue(titles.contains("【置顶】孕早期圈子须知"));
    }

    @Test
    public void feedWithoutBannersStillListsEveryPost() {
        // The server's circle banners are emptied for this test and put back in finally, so later
        // tests see them again.
        JsonObject banners = server.data("banners");
        JsonArray saved = banners.getAsJsonArray("circle");
        banners.add("circle", new JsonArray());
        try {
            newUser();
            CircleActivity circle = Robolectric.buildActivity(CircleActivity.class).setup().get();
            ListView feed = fragment(circle, CircleDynamicFragment.class, 0).getView().findViewById(R.id.circleDynamicList);
            // The banner row is still row 0, keeping 11 rows, but its banner view is gone.
            waitFor(() -> rowsOf(feed).getCount() == 11 && CircleDynamicFragment.bannerItems.isEmpty());
            assertEquals(View.GONE, rowsOf(feed).getView(0, null, feed).findViewById(R.id.bannerLoop).getVisibility());
            assertTrue(texts(feed).contains("7周了还没有胎心，好担心"));
        } finally {
            banners.add("circle", saved);
        }
    }

    @Test
    public void replyingNeedsMembershipOfThePostsCircle() throws Exception {
        newUser();
        PostDetailActivity post = openPost("p16");
        post.findViewById(R.id.postDetailReplyLandlord).performClick();
        // the server says the user is no member of 北京妈妈圈: joining is offered first
        waitFor(() -> dialog() != null && "加入圈子".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        // Declining the join dialog must not start the reply screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the server refuses a non-member's reply even when the screen is reached
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyPostActivity.class)
                .putExtra("postId", "p16").putExtra("replyTo", "").putExtra("replyFloor", "").putExtra("replyName", "一一");
        ReplyPostActivity reply = Robolectric.buildActivity(ReplyPostActivity.class, intent).setup().get();
        ((EditText) reply.findViewById(R.id.replyPostEdit)).setText("我在协和建档");
        reply.findViewById(R.id.title_btn_right).performClick();
        waitFor(() -> "回复失败，请稍后重试".equals(toast()));
        // A refused reply keeps the screen open and leaves p16 with no replies on the server.
        assertFalse(reply.isFinishing());
        assertEquals(0, api("/peanut/api/forum/reply/list?id=p16", null).getAsJsonArray("replys").size());
    }

    @Test
    public void replyFloorsCountOnAcrossPagesWithoutRepeats() {
        newUser();
        PostDetailActivity post = openPost("p1");
        // The first page shows ten floors numbered 1 to 10, each followed by its author.
        List<String> shown = floors(post);
        assertEquals(10, shown.size());
        assertEquals("1楼 小米妈妈", shown.get(0));
        assertEquals("10楼 Coco", shown.get(9));
        pullUp(post);
        // The second page continues the numbering at 11 and 12 instead of starting again at 1.
        waitFor(() -> floors(post).size() == 12);
        assertEquals("11楼 小鱼", floors(post).get(10));
        assertEquals("12楼 安安", floors(post).get(11));
        // A third pull finds nothing, so the count stays at 12.
        pullUp(post);
        waitFor(() -> "没有更多数据了".equals(toast()));
        assertEquals(12, floors(post).size());
    }

    @Test
    public void aPostScreenBackBeforeItsFirstRepliesCameListsEachReplyOnce() {
        newUser();
        ActivityController<PostDetailActivity> post = Robolectric.buildActivity(PostDetailActivity.class,
                PostDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "p1")).create().start().resume();
        // Pausing and resuming before the first replies arrive can start a second load; waiting
        // until the server has been quiet for 300 ms lets both loads finish before the ten floors
        // are counted.
        post.pause().resume();
        waitFor(() -> server.quietFor(300) && post.get().findViewById(R.id.postDetailScrollView).getVisibility() == View.VISIBLE);
        assertEquals(10, floors(post.get()).size());
    }

    @Test
    public void aDeletedPostShowsItIsGone() {
        newUser();
        PostDetailActivity post = openPost("p8");
        // A deleted post shows its deleted notice and hides the button for replying to the post.
        assertEquals(View.VISIBLE, post.findViewById(R.id.postDeletedBack).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.postDetailReplyLandlord).getVisibility());
    }

    /** A circle page, once its two lists are made. */
    private static ActivityController<CirclePostListActivity> circlePage(String circle) {
        // Waiting for two fragments means both the all and essence lists exist before a test uses
        // them.
        ActivityController<CirclePostListActivity> page = Robolectric.buildActivity(CirclePostListActivity.class,
                CirclePostListActivity.newIntent(RuntimeEnvironment.getApplication(), circle)).setup();
        waitFor(() -> page.get().getSupportFragmentManager().getFragments().size() == 2);
        return page;
    }

    @Test
    public void aCirclePageUnderAnotherKeepsItsOwnCircle() throws Exception {
        newUser();
        // Opening c4 over c3 and then going back to c3 in lifecycle order tests that the lower
        // page still shows c3's posts afterwards.
        ActivityController<CirclePostListActivity> lower = circlePage("c3");
        lower.pause().stop();
        ActivityController<CirclePostListActivity> upper = circlePage("c4");
        upper.pause().stop();
        lower.restart().start().resume();
        upper.destroy();

        // A post added to c3 must appear after a reload of the lower page, next to c3's own 待产包清单
        // and without 孕早期's posts.
        api("/peanut/api/forum/circle/add?op=add&circleid=c3", null);
        api("/peanut/api/forum/article/create/finish?circleid=c3", "{\"title\":\"36周了\",\"content\":\"开始准备待产\"}");
        CirclePostsListFragment all = fragment(lower.get(), CirclePostsListFragment.class, 0);
        all.onRefresh();
        ListView list = all.getView().findViewById(R.id.circlePostsList);
        waitFor(() -> texts(list).contains("36周了"));
        assertTrue(texts(list).contains("待产包清单"));
        assertFalse(texts(list).contains("7周了还没有胎心，好担心"));
    }

    @Test
    public void aPullDownOnACirclePageShorterThanAPageListsEachPostOnce() throws Exception {
        newUser();
        ActivityController<CirclePostListActivity> food = circlePage("c6");
        ListView list = fragment(food.get(), CirclePostsListFragment.class, 0).getView().findViewById(R.id.circlePostsList);
        // The c6 list has loaded before the new post is written, so only the pull-down can bring
        // it in.
        waitFor(() -> texts(list).contains("补铁的菠菜猪肝汤"));
        api("/peanut/api/forum/circle/add?op=add&circleid=c6", null);
        api("/peanut/api/forum/article/create/finish?circleid=c6", "{\"title\":\"南瓜小米粥做法分享\",\"content\":\"小米和南瓜同煮\"}");
        // the finger drags the list's top down and lets go
        long t = SystemClock.uptimeMillis();
        // The first event is a down at y 100, then moves every 100 px to y 700, each stamped y ms
        // after t, which makes a 600 px drag.
        for (int y = 100, action = MotionEvent.ACTION_DOWN; y <= 700; y += 100, action = MotionEvent.ACTION_MOVE) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        // The reload has finished once the new title shows and the server has been quiet for 300
        // ms; one more looper pass lets any late rows land.
        waitFor(() -> server.quietFor(300) && texts(list).contains("南瓜小米粥做法分享"));
        waitFor(() -> true);
        // Each post, new or old, must be listed exactly once after the pull-down.
        assertEquals(1, Collections.frequency(texts(list), "南瓜小米粥做法分享"));
        assertEquals(1, Collections.frequency(texts(list), "补铁的菠菜猪肝汤"));
    }
}
