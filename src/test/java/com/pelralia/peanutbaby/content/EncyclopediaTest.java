package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.encyclopedia.EncDetailActivity;
import com.pelralia.peanutbaby.UI.encyclopedia.EncFragment;
import com.pelralia.peanutbaby.UI.encyclopedia.EncyclopediaActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;

import java.util.List;

import org.junit.Test;

/** T5: the encyclopedia tab: periods, topics, knowledge points and a point's detail. */
public class EncyclopediaTest extends ContentTest {

    static String texts(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        tapRow(list, -1);
        return visibleTexts(list).toString();
    }

    @Test
    public void periodsTopicsAndPointsLeadToAPointsCoursesAndQuestions() {
        EncyclopediaActivity enc = tab(EncyclopediaActivity.class);
        RecyclerView periods = enc.findViewById(R.id.tab_recycler);
        // the due date is today: the last period is chosen, with its first topic's points
        assertTrue(texts(periods), texts(periods).contains("临产"));
        waitFor(() -> enc.getSupportFragmentManager().findFragmentById(R.id.encyclopedia_content) instanceof EncFragment);
        Fragment topics = enc.getSupportFragmentManager().findFragmentById(R.id.encyclopedia_content);
        RecyclerView topicList = topics.getView().findViewById(R.id.left_fragment);
        assertTrue(texts(topicList).contains("临产信号"));
        RecyclerView points = pointsOf(topics);
        assertTrue(texts(points), texts(points).contains("见红") && texts(points).contains("规律宫缩"));

        // another topic, then its first knowledge point with a picture
        tapRow(topicList, 1);
        waitFor(() -> texts(pointsOf(topics)).contains("剖宫产"));
        tapRow(pointsOf(topics), 1);
        EncDetailActivity detail = next(EncDetailActivity.class);
        assertEquals("顺产", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        RecyclerView items = detail.findViewById(R.id.qa_list);
        waitFor(() -> items.getAdapter().getItemCount() == 3);
        String shown = texts(items);
        assertTrue(shown, shown.contains("顺产还是剖宫产") && shown.contains("分娩时的呼吸法") && shown.contains("顺产和剖宫产怎么选？"));
        tapRow(items, 0);
        assertEquals("503", next(ClassDetialActivity.class).getIntent().getStringExtra("videoId"));
        tapRow(items, 2);
        assertEquals("q12", next(QAActicityDetial.class).getIntent().getStringExtra("questionId"));

        // another period lists its own topics
        tapRow(periods, 0);
        waitFor(() -> enc.getSupportFragmentManager().findFragmentById(R.id.encyclopedia_content) != topics);
        Fragment early = enc.getSupportFragmentManager().findFragmentById(R.id.encyclopedia_content);
        waitFor(() -> early.getView() != null);
        assertTrue(texts((RecyclerView) early.getView().findViewById(R.id.left_fragment)).contains("身体变化"));
    }

    static RecyclerView pointsOf(Fragment topics) {
        waitFor(() -> topics.getChildFragmentManager().findFragmentById(R.id.fragment_right) != null
                && topics.getChildFragmentManager().findFragmentById(R.id.fragment_right).getView() != null);
        return topics.getChildFragmentManager().findFragmentById(R.id.fragment_right).getView().findViewById(R.id.right_with_img);
    }
}
