package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.encyclopedia.EncDetailActivity;
import com.pelralia.peanutbaby.UI.encyclopedia.EncyclopediaActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
import com.pelralia.peanutbaby.server.StandInServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The encyclopedia tab: periods, topics, knowledge points and a point's detail. */
public class EncyclopediaTest extends ContentTest {

    /** The rows of a list, once it has some. */
    static String rows(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(row(list, i));
        }
        return out.toString();
    }

    /** The shown period's topics (the left list) and their points (the right one). */
    static RecyclerView[] shown(EncyclopediaActivity enc) {
        RecyclerView[] lists = new RecyclerView[2];
        waitFor(() -> {
            Fragment topics = enc.getSupportFragmentManager().findFragmentById(R.id.encyclopedia_content);
            Fragment points = topics == null ? null : topics.getChildFragmentManager().findFragmentById(R.id.fragment_right);
            if (points == null || points.getView() == null) {
                return false;
            }
            lists[0] = topics.getView().findViewById(R.id.left_fragment);
            lists[1] = points.getView().findViewById(R.id.right_with_img);
            return true;
        });
        return lists;
    }

    @Test
    public void periodsTopicsAndPointsLeadToAPointsCoursesAndQuestions() {
        EncyclopediaActivity enc = tab(EncyclopediaActivity.class);
        RecyclerView periods = enc.findViewById(R.id.tab_recycler);
        assertTrue(rows(periods).contains("孕早期"));
        // the due date is today: the last period is chosen, with its first topic's points
        RecyclerView[] lists = shown(enc);
        assertTrue(rows(lists[0]).contains("临产信号"));
        assertTrue(rows(lists[1]), rows(lists[1]).contains("见红") && rows(lists[1]).contains("规律宫缩"));

        // another topic, then its first knowledge point with a picture
        tapRow(lists[0], 1);
        waitFor(() -> rows(shown(enc)[1]).contains("剖宫产"));
        tapRow(shown(enc)[1], 1);
        EncDetailActivity detail = next(EncDetailActivity.class);
        assertEquals("顺产", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        RecyclerView items = detail.findViewById(R.id.qa_list);
        waitFor(() -> items.getAdapter().getItemCount() >= 3);
        assertTrue(rows(items), rows(items).contains("顺产还是剖宫产") && rows(items).contains("分娩时的呼吸法"));
        tapRow(items, 0);
        assertEquals("503", next(ClassDetialActivity.class).getIntent().getStringExtra("videoId"));
        tapRow(items, 2);
        assertEquals(server.qa.searchQuestions("顺产").get(0).get("id").getAsString(),
                next(QAActicityDetial.class).getIntent().getStringExtra("questionId"));
        // the topic's picture opens its course album
        tapRow(shown(enc)[1], 0);
        assertEquals("5", next(LessonVideosActivity.class).getIntent().getStringExtra("albumid"));

        // another period lists its own topics
        tapRow(periods, 0);
        waitFor(() -> rows(shown(enc)[0]).contains("身体变化"));
    }

    @Test
    public void pagesOutliveARotationAPictureWithoutCommandAndLeavingBeforeTheirReply() {
        ActivityController<EncyclopediaActivity> controller = Robolectric.buildActivity(EncyclopediaActivity.class).setup();
        assertTrue(rows(shown(controller.get())[0]).contains("临产信号"));
        // the system makes the topic and point pages again after a rotation
        EncyclopediaActivity enc = controller.recreate().get();
        RecyclerView topics = shown(enc)[0];
        assertTrue(rows(topics).contains("临产信号"));

        // a topic whose picture comes without a command opens nothing
        Map<String, StandInServer.Handler> routes = ReflectionHelpers.getField(server, "routes");
        StandInServer.Handler points = routes.get("/peanut/api/lore/point");
        server.route("/peanut/api/lore/point", req -> {
            JsonObject reply = (JsonObject) points.handle(req);
            reply.getAsJsonObject("focus_map").remove("cmd");
            return reply;
        });
        try {
            tapRow(topics, 1);
            waitFor(() -> rows(shown(enc)[1]).contains("剖宫产"));
            tapRow(shown(enc)[1], 0);
            waitFor(() -> true);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // a topic taken off the server, and the user leaves before its answer comes
            server.route("/peanut/api/lore/point", req -> {
                throw new StandInServer.ApiError(StandInServer.ERR_PARAM, "主题不存在");
            });
            tapRow(topics, 0);
            controller.pause().stop().destroy();
            waitFor(() -> server.quietFor(200));
        } finally {
            server.route("/peanut/api/lore/point", points);
        }
    }
}
