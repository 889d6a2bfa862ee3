/*
 * Opens older lesson, player, web and test screens directly with hand-built intents and checks
 * what each shows, stores or starts. The class room test pages its album list by clicking the
 * footer row until six albums are loaded, then opens the first album from its picture. The second
 * test walks the screens in turn. It checks their texts, the intents they start, the votes saved
 * in preferences, the URLs their web views load and the toasts they show.
 */
package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ClassRoomActivity;
import com.pelralia.peanutbaby.UI.LessonClassificationActivity;
import com.pelralia.peanutbaby.UI.LessonDetailCannotPlayVideoActivity;
import com.pelralia.peanutbaby.UI.LessonDetailNotUseExoActivity;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.PersonalActivityActivity;
import com.pelralia.peanutbaby.UI.PlayVideoByYoukuActivity;
import com.pelralia.peanutbaby.UI.ToolActivity;
import com.pelralia.peanutbaby.UI.TstActivity;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.PrefUtils;
import com.pelralia.peanutbaby.exodemo.PlayerActivity;
import com.pelralia.peanutbaby.exodemo.SampleChooserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The older lesson screens, opened by the explicit intents of their hosts. */
public class OlderScreensTest extends ContentTest {

    /**
     * Collects the visible texts of the whole window into one string, handy as an assertion
     * message.
     */
    static String shown(Activity screen) {
        waitFor(() -> true);
        return visibleTexts(screen.getWindow().getDecorView()).toString();
    }

    @Test
    public void theClassRoomPagesThroughAllAlbums() {
        ClassRoomActivity room = open(ClassRoomActivity.class, new Intent());
        ListView list = room.findViewById(R.id.lv_lesson_classification);
        // two albums a page; the footer, the last row, asks for the next page
        for (int n = 2; n <= 6; n += 2) {
            // A copy of n the lambda can capture, since the loop variable changes.
            int shown = n;
            // Reads the screen's private album list by reflection; it holds 2, then 4, then 6
            // entries.
            waitFor(() -> ReflectionHelpers.<List<?>>getField(room, "albumBeanList").size() == shown);
            // No click after the sixth album, so no page past the last is asked for.
            if (n < 6) {
                list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            }
        }
        // The list is taken as ending with six album rows and the footer, so count - 7 is the
        // first album row and first + 5 the sixth.
        int first = list.getAdapter().getCount() - 7;
        assertTrue(row(list, first + 5).contains("新生儿护理"));
        list.getAdapter().getView(first, null, list).findViewById(R.id.iv_lesson).performClick();
        LessonVideosActivity album = next(LessonVideosActivity.class);
        assertEquals("1", album.getIntent().getStringExtra("albumid"));
        assertEquals(server.imageUrl("album_1"), album.getIntent().getStringExtra("albumimg"));
    }

    @Test
    public void eachOlderScreenShowsItsContent() throws Exception {
        LessonClassificationActivity lessons = open(LessonClassificationActivity.class, new Intent());
        waitFor(() -> lessons.findViewById(R.id.lessonContentBack).getVisibility() == View.VISIBLE);
        assertTrue(shown(lessons), shown(lessons).contains("孕早期"));

        // One course URL on the server serves the lesson intents and the chooser command below.
        String video = server.url() + "/peanut/video/101.mp4";
        // Each screen gets a copy of this intent with its own extras added, so the base keeps only
        // the title, type and URL.
        Intent lesson = new Intent().putExtra("videoTitle", "孕早期的身体变化").putExtra("videoType", "youku")
                .putExtra("lesson_video_url", video);
        // This screen gets vd_id as a String; the next one and the voting player get it as an int.
        LessonDetailNotUseExoActivity notExo = open(LessonDetailNotUseExoActivity.class, new Intent(lesson).putExtra("vd_id", "101"));
        waitFor(() -> shown(notExo).contains("孕吐怎么缓解"));
        // course 101 has slides: its handout links them
        notExo.findViewById(R.id.detailJiangYi).performClick();
        assertEquals("101", next(ClassDetialActivity.class).getIntent().getStringExtra("videoId"));
        // this one shows what its host hands it, and keeps the vote the server takes
        ArrayList<String> desc = new ArrayList<>(Collections.singletonList("简介"));
        LessonDetailCannotPlayVideoActivity cannot = open(LessonDetailCannotPlayVideoActivity.class, new Intent(lesson)
                .putExtra("vd_id", 101).putExtra("vd_details_title", desc).putExtra("vd_details_content", desc));
        assertTrue(shown(cannot).contains("简介"));
        cannot.findViewById(R.id.detailVideoUsefulBack).performClick();
        // The vote is kept under videoUseful plus the course id; the default "0" keeps the wait
        // going until "1" is written.
        waitFor(() -> "1".equals(PrefUtils.getString(cannot, "videoUseful101", "0")));
        assertTrue(shown(open(PlayVideoByYoukuActivity.class, new Intent(lesson))).contains("孕早期的身体变化"));

        // the server command course_detail plays a video through the chooser
        CMDUtil.cmdUtil(cannot, new JSONObject().put("action", "jump").put("target", "course_detail")
                .put("extra", new JSONObject().put("value", video)));
        // The chooser is started before the player, so they are taken from the started activities
        // in that order.
        next(SampleChooserActivity.class);
        PlayerActivity player = next(PlayerActivity.class);
        // startsWith, so anything the chooser appends after the course URL still passes.
        assertTrue(player.getIntent().getDataString().startsWith(video));
        // Waits until the player's state text ends with "=ready".
        waitFor(() -> ((TextView) player.findViewById(R.id.player_state_view)).getText().toString().endsWith("=ready"));
        // a vote on the player's page is kept for the next time that video opens
        PlayerActivity voting = open(PlayerActivity.class, new Intent(player.getIntent()).putExtra("vd_id", 102)
                .putExtra("vd_details_title", desc).putExtra("vd_details_content", desc));
        voting.findViewById(R.id.detailExoVideoUsefulBack).performClick();
        waitFor(() -> "1".equals(PrefUtils.getString(voting, "videoUseful102", "0")));

        String page = server.url() + "/peanut/page/act_1";
        // The title extra is what the screen is expected to show, and the url extra what its web
        // view loads.
        ToolActivity tool = open(ToolActivity.class, new Intent().putExtra("url", page).putExtra("title", "孕妈课堂打卡"));
        assertEquals(page, shadowOf((WebView) tool.findViewById(R.id.toolWebView)).getLastLoadedUrl());
        assertTrue(shown(tool).contains("孕妈课堂打卡"));
        PersonalActivityActivity activity = open(PersonalActivityActivity.class, new Intent().putExtra("url", page));
        assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        TstActivity tst = open(TstActivity.class, new Intent());
        tst.findViewById(R.id.button_user_status).performClick();
        // Before login the status button shows the flag as the text "false"; the login toast ends
        // with a space.
        assertEquals("false", toast());
        tst.findViewById(R.id.button_login).performClick();
        assertEquals("登录成功 ", toast());
    }
}
