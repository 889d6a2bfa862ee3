/*
 * Drives each circle job from the screen where the user starts it, then checks both what the
 * screen shows and what the server holds, using api(...) calls for the server side. The jobs
 * covered are the dynamic feed, my circles and joining from the category pages, a circle's pinned,
 * all and essence lists with quitting and rejoining, writing a post with a picture, favouriting,
 * reporting and sharing a post, replying to a floor, enlarging pictures, and the my-topics tabs.
 * Every test calls newUser() before building any screen. The expected titles, circle ids (c1, c6,
 * c7) and post ids (p2, p4, p10) are the data the test server answers with. Screens opened by
 * clicks are picked up with next(...), and each asynchronous load is awaited with waitFor on a
 * condition over the visible rows.
 */
package com.pelralia.peanutbaby.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.Data.CircleData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SelectImgsFromPhone.activities.GalleryPreviewImgsActivity;
import com.pelralia.peanutbaby.UI.AllCircleActivity;
import com.pelralia.peanutbaby.UI.CircleActivity;
import com.pelralia.peanutbaby.UI.CirclePostListActivity;
import com.pelralia.peanutbaby.UI.Fragment.CircleCategoryFragment;
import com.pelralia.peanutbaby.UI.Fragment.CircleCircleFragment;
import com.pelralia.peanutbaby.UI.Fragment.CircleDynamicFragment;
import com.pelralia.peanutbaby.UI.Fragment.CirclePostsListFragment;
import com.pelralia.peanutbaby.UI.Fragment.MyTopicFragment;
import com.pelralia.peanutbaby.UI.MainActivity;
import com.pelralia.peanutbaby.UI.MyTopicActivity;
import com.pelralia.peanutbaby.UI.PostDetailActivity;
import com.pelralia.peanutbaby.UI.ReplyPostActivity;
import com.pelralia.peanutbaby.UI.SeeLargeImageActivity;
import com.pelralia.peanutbaby.UI.WritePostActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Each circle job from the screen where the user starts it to what comes back. */
public class CircleJobsTest extends CircleTestBase {

    /**
     * Row 0 of a circle's post list holds the pinned topics (see f3), so more than one row means
     * at least one post has arrived.
     */
    static ListView postsOf(CirclePostsListFragment page) {
        ListView list = page.getView().findViewById(R.id.circlePostsList);
        waitFor(() -> rowsOf(list).getCount() > 1);
        return list;
    }

    @Test
    public void f1DynamicFeedShowsMyCirclesPostsAndOpensOne() {
        newUser();
        // The app is started normally and switched to the circle tab, so the circle screen is
        // reached the way a user reaches it.
        CircleActivity circle = tab(startApp().get(), MainActivity.Main_Circle_Tab_Position);
        assertTrue(visibleTexts(circle.getWindow().getDecorView()).containsAll(Arrays.asList("宝妈圈", "动态", "圈子")));

        ListView feed = fragment(circle, CircleDynamicFragment.class, 0).getView().findViewById(R.id.circleDynamicList);
        // 11 rows are the banner row plus one page of ten posts, and the feed also has to hold its
        // two banner items.
        waitFor(() -> rowsOf(feed).getCount() == 11 && CircleDynamicFragment.bannerItems.size() == 2);
        // row 0 is the banner; the posts of 孕早期 and 孕中期, newest first, one page of ten
        assertEquals(View.VISIBLE, rowsOf(feed).getView(0, null, feed).findViewById(R.id.bannerLoop).getVisibility());
        List<String> shown = texts(feed);
        assertTrue(shown.contains("7周了还没有胎心，好担心"));
        assertTrue(shown.contains("孕中期的运动建议"));
        // A post from outside the user's two circles stays out of the feed.
        assertFalse(shown.contains("北京建档医院推荐"));

        // The click goes to postsListItemBack inside the row, the part of the row that opens the
        // post.
        row(feed, "7周了还没有胎心，好担心").findViewById(R.id.postsListItemBack).performClick();
        PostDetailActivity post = next(PostDetailActivity.class);
        // The detail scroll view turns visible once the post has loaded, so only then is its body
        // text checked.
        waitFor(() -> post.findViewById(R.id.postDetailScrollView).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(post.getWindow().getDecorView()).contains("今天做B超只看到孕囊和胎芽，医生让两周后复查。"));
    }

    @Test
    public void f2MyCirclesThenBrowseAGroupAndJoin() throws Exception {
        newUser();
        // The controller is kept so that the screen can later be paused and resumed, which is what
        // brings the joined circle into my circles.
        ActivityController<CircleActivity> controller = Robolectric.buildActivity(CircleActivity.class).setup();
        CircleActivity circle = controller.get();
        // click(view, text) selects the indicator tab that carries this label.
        click(circle.findViewById(R.id.circleIndicator), "圈子");
        ListView mine = fragment(circle, CircleCircleFragment.class, 0).getView().findViewById(R.id.circleCircleList);
        waitFor(() -> texts(mine).contains("孕中期"));
        assertTrue(texts(mine).contains("孕早期"));
        assertFalse(texts(mine).contains("胎教音乐"));

        // "加入更多圈子" is itself a row at the end of my circles, and tapping it opens the list of all
        // circles.
        click(row(mine, "加入更多圈子"), "加入更多圈子");
        AllCircleActivity all = next(AllCircleActivity.class);
        waitFor(() -> visibleTexts(all.findViewById(R.id.allCircleIndicator)).contains("兴趣爱好"));
        click(all.findViewById(R.id.allCircleIndicator), "兴趣爱好");
        // A condition that is true at once gives pending main-looper work one pass, so the 兴趣爱好
        // page exists before fragment 2 is looked up.
        waitFor(() -> true);
        ListView group = fragment(all, CircleCategoryFragment.class, 2).getView().findViewById(R.id.circleCategoryList);
        waitFor(() -> group.getAdapter() != null && texts(group).contains("胎教音乐"));
        // Each circle contributes its name and then its description, so four texts means the two
        // circles of 兴趣爱好 in this order.
        assertEquals(Arrays.asList("孕期美食", "营养又好吃的孕期食谱", "胎教音乐", "分享适合胎教的音乐和故事"), texts(group));

        row(group, "胎教音乐").findViewById(R.id.circleItemJoin).performClick();
        // Item 1 is 胎教音乐, the second circle of the list, and its added flag turning true means the
        // join request returned.
        waitFor(() -> ((CircleData) group.getAdapter().getItem(1)).getAdded());
        assertEquals("加入圈子成功", toast());
        // member("c7") confirms the join on the server side and not only on the screen.
        assertTrue(member("c7"));

        // Pausing and resuming the circle screen reloads my circles, which must now include the
        // circle just joined.
        controller.pause().resume();
        waitFor(() -> texts(mine).contains("胎教音乐"));
    }

    @Test
    public void f3CirclePageShowsPinnedAllAndEssenceAndJoinsOrQuits() throws Exception {
        newUser();
        CirclePostListActivity.intentTo(host(), "c1");
        CirclePostListActivity page = next(CirclePostListActivity.class);
        // The view pager turning visible and two fragments being present mean both the all page
        // and the essence page have been built.
        waitFor(() -> page.findViewById(R.id.postsViewPager).getVisibility() == View.VISIBLE
                && page.getSupportFragmentManager().getFragments().size() == 2);
        CirclePostsListFragment allPage = fragment(page, CirclePostsListFragment.class, 0);
        ListView all = postsOf(allPage);
        waitFor(() -> texts(all).contains("【置顶】孕早期圈子须知"));
        assertTrue(visibleTexts(allPage.getView()).containsAll(Arrays.asList("孕早期", "孕1-12周的妈妈们在这里交流")));
        // the pinned topics above every post of the circle
        // they come by a request of their own, beside the posts
        waitFor(() -> texts(rowsOf(all).getView(0, null, all).findViewById(R.id.circlePostsTopList)).size() == 4);
        ListView pinned = rowsOf(all).getView(0, null, all).findViewById(R.id.circlePostsTopList);
        // Each pinned topic shows its "置顶" label and then its title, so four texts are two topics.
        assertEquals(Arrays.asList("置顶", "【置顶】孕早期常见检查时间表", "置顶", "【置顶】孕早期圈子须知"), texts(pinned));
        List<String> shown = texts(all);
        for (String title : Arrays.asList("7周了还没有胎心，好担心", "孕早期可以化妆吗", "分享我的孕早期食谱")) {
            assertTrue(title, shown.contains(title));
        }

        // Tapping the essence title switches to fragment 1, which lists only the circle's essence
        // posts.
        page.findViewById(R.id.postsEssenceTitle).performClick();
        ListView essence = postsOf(fragment(page, CirclePostsListFragment.class, 1));
        waitFor(() -> texts(essence).contains("分享我的孕早期食谱"));
        assertFalse(texts(essence).contains("7周了还没有胎心，好担心"));
        assertFalse(texts(essence).contains("孕早期可以化妆吗"));

        // a member quits after confirming, then joins again
        allPage.getView().findViewById(R.id.postsCircleJoin).performClick();
        // Tapping join as a member asks to quit, and the positive button confirms it.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "已退出圈子".equals(toast()));
        assertFalse(member("c1"));
        allPage.getView().findViewById(R.id.postsCircleJoin).performClick();
        waitFor(() -> "加入圈子成功".equals(toast()));
        // circleAdded is the page's static membership flag, which has to follow the rejoin.
        assertTrue(CirclePostListActivity.circleAdded);
        assertTrue(member("c1"));
    }

    @Test
    public void f4WritePostWithAPictureAfterJoining() throws Exception {
        newUser();
        CirclePostListActivity.intentTo(host(), "c7");
        CirclePostListActivity page = next(CirclePostListActivity.class);
        waitFor(() -> page.findViewById(R.id.postsViewPager).getVisibility() == View.VISIBLE);
        // The new user is no member of c7, so writing first offers a join dialog, and confirming
        // it opens the write screen.
        page.findViewById(R.id.title_btn_right).performClick();
        assertEquals("加入圈子", String.valueOf(shadowOf(dialog()).getTitle()));
        answer(DialogInterface.BUTTON_POSITIVE);
        WritePostActivity write = next(WritePostActivity.class);

        GridView pictures = write.findViewById(R.id.writeAddImage);
        addAlbumPhoto(pictures);
        assertEquals(1, WritePostActivity.picPathItems.size());
        // One picked photo gives one path and two grid cells, the photo plus the add cell.
        assertEquals(2, pictures.getAdapter().getCount());
        // Tapping the photo opens the preview, whose title counts position over total, so "1/1"
        // here.
        rowsOf(pictures).getView(0, null, pictures).findViewById(R.id.addPicImage).performClick();
        GalleryPreviewImgsActivity preview = next(GalleryPreviewImgsActivity.class);
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.title_title)).getText().toString());

        ((EditText) write.findViewById(R.id.writePostTitle)).setText("宝宝爱听的摇篮曲");
        ((EditText) write.findViewById(R.id.writePostContent)).setText("每天睡前放勃拉姆斯摇篮曲");
        write.findViewById(R.id.title_btn_right).performClick();
        waitFor(write::isFinishing);
        assertEquals("发帖成功", toast());

        // The first entry of c7's list read from the server is expected to be the new post,
        // carrying its title and a picture flag.
        JsonObject mine = api("/peanut/api/forum/article/list?circleid=c7", null).getAsJsonArray("list").get(0)
                .getAsJsonObject();
        assertEquals("宝宝爱听的摇篮曲", mine.get("title").getAsString());
        assertTrue(mine.get("has_img").getAsBoolean());
        // pulled down, the circle's empty page shows the new post
        CirclePostsListFragment all = fragment(page, CirclePostsListFragment.class, 0);
        // Calling onRefresh directly runs the same reload as a pull-down on the all page.
        all.onRefresh();
        ListView list = postsOf(all);
        waitFor(() -> texts(list).contains("宝宝爱听的摇篮曲"));
    }

    @Test
    public void f5ReadAPostFavouriteReportAndShare() throws Exception {
        newUser();
        PostDetailActivity post = openPost("p4");
        List<String> shown = visibleTexts(post.getWindow().getDecorView());
        // The circle name, author, title, a replier, the "1楼" floor label and that reply all show
        // once the post is open.
        assertTrue(shown.containsAll(Arrays.asList("孕早期", "美美", "分享我的孕早期食谱", "笑笑", "1楼", "看着就有食欲")));
        // The grid under the opening post holds the post's two pictures.
        assertEquals(2, ((GridView) post.findViewById(R.id.postDetailLandlordContentImageBack)).getAdapter().getCount());

        post.findViewById(R.id.postDetailFavouriteButton).performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        // The favourite is checked on the server through the article's collected flag.
        assertTrue(api("/peanut/api/forum/article/detail?id=p4", null).getAsJsonObject("article")
                .get("collected").getAsBoolean());

        post.findViewById(R.id.postDetailLandlordPostReport).performClick();
        // Reporting asks for confirmation, which the positive button gives.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "举报成功，我们会尽快处理".equals(toast()));

        post.findViewById(R.id.postDetailShareButton).performClick();
        // The first item of the share dialog starts a chooser; the one-element array lets the
        // lambda keep the intent it found, since a lambda cannot assign a local variable.
        shadowOf(dialog()).clickOnItem(0);
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(post).getNextStartedActivity()) != null);
        String text = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text ends with the link, so everything from the first "http" is the link,
        // which must point at the server's share page for p4 and show the post's title.
        String link = text.substring(text.indexOf("http"));
        assertEquals(server.url() + "/app/share_video.jsp?id=p4", link);
        assertTrue(read(link).contains("分享我的孕早期食谱"));
    }

    @Test
    public void f6ReplyToAFloorWithAPicture() throws Exception {
        // The nickname is kept to check the label of the floor this reply will create.
        String me = newUser().nickname;
        PostDetailActivity post = openPost("p10");
        // Child 0 of the reply list is floor 1, whose reply button addresses that floor.
        View floor1 = ((ViewGroup) post.findViewById(R.id.postDetailReplyList)).getChildAt(0);
        floor1.findViewById(R.id.replyItemReply).performClick();
        ReplyPostActivity reply = next(ReplyPostActivity.class);
        EditText edit = reply.findViewById(R.id.replyPostEdit);
        // The hint names the floor and author being answered, and it must match the replyinfo the
        // server stores below.
        assertEquals("回复1楼：一一", edit.getHint().toString());

        GridView pictures = reply.findViewById(R.id.replyAddImage);
        addAlbumPhoto(pictures);
        assertEquals(1, ReplyPostActivity.picPathItems.size());
        rowsOf(pictures).getView(0, null, pictures).findViewById(R.id.addPicImage).performClick();
        TextView previewTitle = next(GalleryPreviewImgsActivity.class).findViewById(R.id.title_title);
        assertEquals("1/1", previewTitle.getText().toString());
        edit.setText("我也是18周感觉到的");
        reply.findViewById(R.id.title_btn_right).performClick();
        waitFor(reply::isFinishing);
        assertEquals("回复成功", toast());

        // Index 1 is the second reply, the new one, with its text, the floor it answers and one
        // picture.
        JsonObject second = api("/peanut/api/forum/reply/list?id=p10", null).getAsJsonArray("replys").get(1)
                .getAsJsonObject();
        assertEquals("我也是18周感觉到的", second.get("content").getAsString());
        assertEquals("回复1楼 一一", second.get("replyinfo").getAsString());
        assertEquals(1, second.getAsJsonArray("imglist").size());
        // back on the post, pulled up: the new floor under the old one
        pullUp(post);
        waitFor(() -> floors(post).size() == 2);
        // The new floor is numbered 2 and labelled with the user's nickname.
        assertEquals("2楼 " + me, floors(post).get(1));
        assertTrue(visibleTexts(post.findViewById(R.id.postDetailReplyList)).contains("回复1楼 一一"));
    }

    @Test
    public void f7EnlargePostAndReplyPicturesShowsTheOriginals() throws Exception {
        newUser();
        PostDetailActivity post = openPost("p2");
        // Each imglist entry is itself an array, and element 1 of it is what the enlarged screen
        // receives as the picture address.
        JsonArray pictures = api("/peanut/api/forum/article/detail?id=p2", null).getAsJsonObject("article")
                .getAsJsonArray("imglist");

        GridView grid = post.findViewById(R.id.postDetailLandlordContentImageBack);
        // Clicking grid position 0 must hand the enlarged screen only that one picture.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        SeeLargeImageActivity large = next(SeeLargeImageActivity.class);
        assertEquals(Arrays.asList(pictures.get(0).getAsJsonArray().get(1).getAsString()), SeeLargeImageActivity.picUrls);
        assertEquals(1, ((ViewPager) large.findViewById(R.id.gallery01)).getAdapter().getCount());

        // the reply of the first floor carries two pictures: the second one opens enlarged
        JsonArray replyPictures = api("/peanut/api/forum/reply/list?id=p2", null).getAsJsonArray("replys").get(0)
                .getAsJsonObject().getAsJsonArray("imglist");
        GridView replyGrid = ((ViewGroup) post.findViewById(R.id.postDetailReplyList)).getChildAt(0)
                .findViewById(R.id.replyDetailImageGridView);
        // Position 1 is clicked without a view; the enlarged screen must receive both reply
        // pictures in order and open on the second.
        replyGrid.performItemClick(null, 1, 1);
        large = next(SeeLargeImageActivity.class);
        assertEquals(Arrays.asList(replyPictures.get(0).getAsJsonArray().get(1).getAsString(),
                replyPictures.get(1).getAsJsonArray().get(1).getAsString()), SeeLargeImageActivity.picUrls);
        assertEquals(1, ((ViewPager) large.findViewById(R.id.gallery01)).getCurrentItem());
    }

    @Test
    public void f8MyTopicsListsCollectedRepliedAndPublished() throws Exception {
        newUser();
        // The user's history is made straight on the server: a favourite on p13, a reply on p11,
        // and joining c6 before posting there.
        api("/peanut/api/forum/article/collect?id=p13&op=collect", null);
        api("/peanut/api/forum/reply/create?articleid=p11&replyto=&replyfloor=", "{\"content\":\"不用憋尿\"}");
        api("/peanut/api/forum/circle/add?op=add&circleid=c6", null);
        api("/peanut/api/forum/article/create/finish?circleid=c6", "{\"title\":\"排骨海带汤\",\"content\":\"补钙\"}");

        MyTopicActivity topics = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        ListView collected = fragment(topics, MyTopicFragment.class, 0).getView().findViewById(R.id.topicList);
        waitFor(() -> texts(collected).contains("糖耐检查经验分享"));
        // A collected row shows the post's title and the name of its circle.
        assertTrue(texts(collected).contains("孕中期"));

        click(topics.findViewById(R.id.topicIndicator), "我的回复");
        waitFor(() -> true);
        ListView replied = fragment(topics, MyTopicFragment.class, 1).getView().findViewById(R.id.topicList);
        waitFor(() -> texts(replied).contains("大排畸要憋尿吗"));
        // Only the one reply made above is listed.
        assertEquals(1, rowsOf(replied).getCount());

        click(topics.findViewById(R.id.topicIndicator), "我的发帖");
        waitFor(() -> true);
        ListView published = fragment(topics, MyTopicFragment.class, 2).getView().findViewById(R.id.topicList);
        waitFor(() -> texts(published).contains("排骨海带汤"));
        // A published post opens its detail screen from the my-topics list.
        row(published, "排骨海带汤").findViewById(R.id.postsListItemBack).performClick();
        next(PostDetailActivity.class);
    }
}
