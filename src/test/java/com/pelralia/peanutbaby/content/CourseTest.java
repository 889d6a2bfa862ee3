package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dou361.ijkplayer.bean.VideoijkBean;
import com.pelralia.peanutbaby.Bean.ClassFavoriteBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ApplistAlertActivity;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.homeview.CourseAlbumActivity;
import com.pelralia.peanutbaby.Util.RealmUtil;
import com.pelralia.peanutbaby.server.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** T2: a course's detail; T3: the course albums and an album's courses. */
public class CourseTest extends ContentTest {

    static ClassDetialActivity openCourse(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetialActivity.class).putExtra("videoId", id);
        ClassDetialActivity detail = Robolectric.buildActivity(ClassDetialActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.detail_title)).getText().length() > 0);
        return detail;
    }

    /** The address the player was given. */
    static String playing(ClassDetialActivity detail) {
        Object player = ReflectionHelpers.getField(detail, "player");
        VideoijkBean source = ReflectionHelpers.getField(player, "source");
        return source == null ? null : source.getUrl();
    }

    @Test
    public void courseDetailPlaysShowsTheArticleAndIsFinishedFavouredSharedAndTested() {
        Users.User user = signedIn("13912000001");
        ClassDetialActivity detail = openCourse("101");
        assertEquals("孕早期的身体变化", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        assertTrue(playing(detail).startsWith(server.url() + "/peanut/video/101.mp4"));

        detail.findViewById(R.id.show_more).performClick();
        WebView article = detail.findViewById(R.id.detail_webview);
        assertEquals(View.VISIBLE, article.getVisibility());
        assertEquals(server.url() + "/peanut/course/article?id=101", shadowOf(article).getLastLoadedUrl());

        // finish: the server keeps it, so the course opens finished from now on
        detail.findViewById(R.id.finish_normal_btn).performClick();
        waitFor(() -> detail.findViewById(R.id.finish_pressed_btn).getVisibility() == View.VISIBLE);
        assertEquals("已完成该课程", toast());
        assertEquals(View.VISIBLE, openCourse("101").findViewById(R.id.finish_pressed_btn).getVisibility());

        // favourite and unfavour
        detail.findViewById(R.id.favorite).performClick();
        ClassFavoriteBean favourite = RealmUtil.getRealmInstance().where(ClassFavoriteBean.class).equalTo("id", "101").findFirst();
        assertEquals("孕早期的身体变化", favourite.getTitle());
        detail.findViewById(R.id.favorite).performClick();
        assertNull(RealmUtil.getRealmInstance().where(ClassFavoriteBean.class).equalTo("id", "101").findFirst());

        // share to WeChat: the link goes to the chooser and the user earns the share points
        int points = user.points;
        detail.findViewById(R.id.share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(0);
        waitFor(() -> user.points > points);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(server.url() + "/peanut/courseShare.jsp?id=101"));

        // the test page of the course
        detail.findViewById(R.id.test).performClick();
        ApplistAlertActivity test = next(ApplistAlertActivity.class);
        String url = shadowOf((WebView) test.findViewById(R.id.toolWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/peanut/courseQuestion.jsp?") && url.endsWith("&id=1"));
    }

    @Test
    public void courseAlbumsListTheirProgressAndOpenTheirCourses() {
        signedIn("13912000002");
        openCourse("101").findViewById(R.id.finish_normal_btn).performClick();
        waitFor(() -> "已完成该课程".equals(toast()));

        CourseAlbumActivity albums = Robolectric.buildActivity(CourseAlbumActivity.class).setup().get();
        RecyclerView list = albums.findViewById(R.id.course_album_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        tapRow(list, 0);
        assertEquals("孕早期必修课", ((TextView) list.getChildAt(0).findViewById(R.id.tv_lesson_name)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_finish_num)).getText().toString());

        LessonVideosActivity courses = next(LessonVideosActivity.class);
        assertTrue(courses.getIntent().getStringExtra("albumimg").startsWith("http"));
        ListView rows = courses.findViewById(R.id.ll_videos);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        tapRow(rows, 1);
        ClassDetialActivity detail = next(ClassDetialActivity.class);
        waitFor(() -> "孕吐怎么缓解".equals(((TextView) detail.findViewById(R.id.detail_title)).getText().toString()));
    }
}
