/*
 * Robolectric tests of course screens against the test server: a course's detail, one that fails
 * to load, reloading after a network failure, and the course albums. Each test opens screens
 * through ContentTest's helpers, taps views, and waits with waitFor for server answers before
 * asserting. Finishing and favouring are checked through their results: the server's finished
 * state when the course is opened again, and the Realm record that favourite reads.
 */
package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.ClassFavoriteBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ApplistAlertActivity;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.encyclopedia.EncDetailActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.homeview.CourseAlbumActivity;
import com.pelralia.peanutbaby.Util.RealmUtil;
import com.pelralia.peanutbaby.server.Users;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A course's detail; the course albums and an album's courses. */
public class CourseTest extends ContentTest {

    /**
     * Reads the favourite straight from the Realm store; findFirst gives null when no record has
     * this id, which is how the tests check that an unfavour, or a course that never loaded,
     * stores nothing.
     */
    static ClassFavoriteBean favourite(String id) {
        return RealmUtil.getRealmInstance().where(ClassFavoriteBean.class).equalTo("id", id).findFirst();
    }

    @Test
    public void courseDetailPlaysShowsTheArticleAndIsFinishedFavouredSharedAndTested() {
        Users.User user = signedIn("13912000001");
        ClassDetialActivity detail = openCourse("101");
        assertEquals("孕早期的身体变化", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        // startsWith lets the video address carry anything after the path.
        assertTrue(playing(detail).startsWith(server.url() + "/peanut/video/101.mp4"));
        detail.findViewById(R.id.show_more).performClick();
        WebView article = detail.findViewById(R.id.detail_webview);
        assertEquals(View.VISIBLE, article.getVisibility());
        assertEquals(server.url() + "/peanut/course/article?id=101", shadowOf(article).getLastLoadedUrl());
        ((ViewGroup) detail.findViewById(R.id.tag_layout)).getChildAt(0).performClick();
        assertEquals("111", next(EncDetailActivity.class).getIntent().getStringExtra("encId"));

        // finished on the server, so the course opens finished from now on
        detail.findViewById(R.id.finish_normal_btn).performClick();
        // The finished button shows only once the server has answered the finish tap, so the test
        // polls for it before checking the toast.
        waitFor(() -> detail.findViewById(R.id.finish_pressed_btn).getVisibility() == View.VISIBLE);
        assertEquals("已完成该课程", toast());
        // A second detail screen opened for the same id already shows the finished button, which
        // shows the state comes from the server and not from the first screen.
        assertEquals(View.VISIBLE, openCourse("101").findViewById(R.id.finish_pressed_btn).getVisibility());

        detail.findViewById(R.id.favorite).performClick();
        assertEquals("孕早期的身体变化", favourite("101").getTitle());
        detail.findViewById(R.id.favorite).performClick();
        assertNull(favourite("101"));

        // shared to WeChat: the link goes to the chooser and the user earns the share points
        int points = user.points;
        detail.findViewById(R.id.share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Only a rise in points is checked here, not a fixed amount.
        waitFor(() -> user.points > points);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is a chooser; the share text lies in the intent wrapped in its
        // EXTRA_INTENT.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains(server.url() + "/peanut/courseShare.jsp?id=101"));

        detail.findViewById(R.id.test).performClick();
        String url = shadowOf((WebView) next(ApplistAlertActivity.class).findViewById(R.id.toolWebView)).getLastLoadedUrl();
        // The URL is passed as the assertion message, so a failure prints the address that was
        // actually loaded.
        assertTrue(url, url.startsWith(server.url() + "/peanut/courseQuestion.jsp?") && url.endsWith("&id=1"));
    }

    @Test
    public void aCourseThatDidNotLoadTakesShareTestAndFavouriteTaps() {
        // Course 999 gives the detail screen no data; the test passes if the share, test and
        // favourite taps throw nothing and no favourite is stored.
        ClassDetialActivity detail = open(ClassDetialActivity.class, new Intent().putExtra("videoId", "999"));
        waitFor(() -> detail.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        detail.findViewById(R.id.share).performClick();
        detail.findViewById(R.id.test).performClick();
        detail.findViewById(R.id.favorite).performClick();
        assertNull(favourite("999"));
    }

    @Test
    public void aDetailReloadedFromTheNoNetworkPanelShowsItsTagsAndRelationsOnce() throws Exception {
        ClassDetialActivity detail = openCourse("101");
        ViewGroup tags = detail.findViewById(R.id.tag_layout);
        ListView relations = detail.findViewById(R.id.detail_list);
        // Counts taken before the failure, to be compared with the counts after the reload.
        int tagCount = tags.getChildCount(), relationCount = relations.getAdapter().getCount();
        // the finish report's connection fails: the no-network panel shows, and the user taps it
        detail.onFailResponse(null, new IOException("no network"), 1);
        detail.findViewById(R.id.noNetBack).performClick();
        waitFor(() -> detail.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        // Equal counts mean the reload replaced the tags and relations instead of adding a second
        // copy of each.
        assertEquals(tagCount, tags.getChildCount());
        assertEquals(relationCount, relations.getAdapter().getCount());
    }

    @Test
    public void courseAlbumsShowTheirProgressAndOpenTheirCourses() {
        // A fresh user, so the album's progress reflects only the single course finished on the
        // next line.
        signedIn("13912000002");
        openCourse("101").findViewById(R.id.finish_normal_btn).performClick();
        waitFor(() -> "已完成该课程".equals(toast()));

        RecyclerView list = open(CourseAlbumActivity.class, new Intent()).findViewById(R.id.course_album_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // The row's visible texts in order: the album title, then a progress of 1 course finished
        // out of 4.
        assertEquals("[孕早期必修课, 1, /, 4]", row(list, 0));
        tapRow(list, 0);
        LessonVideosActivity courses = next(LessonVideosActivity.class);
        assertEquals(server.imageUrl("album_1"), courses.getIntent().getStringExtra("albumimg"));
        ListView rows = courses.findViewById(R.id.ll_videos);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        // Row 2 of the album's 4 courses is the one without a video, id 103.
        tapRow(rows, 2);
        ClassDetialActivity detail = next(ClassDetialActivity.class);
        waitFor(() -> "叶酸该怎么补".equals(((TextView) detail.findViewById(R.id.detail_title)).getText().toString()));
        // a course without video shows its article at once, and cannot be downloaded
        WebView article = detail.findViewById(R.id.detail_webview);
        assertEquals(server.url() + "/peanut/course/article?id=103", shadowOf(article).getLastLoadedUrl());
        assertEquals(View.VISIBLE, article.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.video_play).getVisibility());
        detail.findViewById(R.id.download).performClick();
        assertEquals("文章不支持下载", toast());
    }
}
