/*
 * Opens the home tab and checks that its scroll area shows the tool names. It then follows each
 * kind of entry to the screen it starts: a recommended course, an activity, a goods item, a course
 * album, a knowledge point and a tool. Most taps are checked through the started activity's intent
 * or its extras. The course is checked by waiting until the detail screen's title equals the row's
 * title.
 */
package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ApplistAlertActivity;
import com.pelralia.peanutbaby.UI.CommodityDetailActivity;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.MustReadArticleActivity;
import com.pelralia.peanutbaby.UI.encyclopedia.EncDetailActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.homeview.HomeAvtivity;

import java.util.List;

import org.junit.Test;

/** The home tab. */
public class HomeTest extends ContentTest {

    @Test
    public void homeTabShowsItsSectionsAndOpensWhatTheyName() {
        HomeAvtivity home = tab(HomeAvtivity.class);
        // The texts are collected only once the scroll area is visible.
        waitFor(() -> home.findViewById(R.id.home_scroll).getVisibility() == View.VISIBLE);
        List<String> texts = visibleTexts(home.findViewById(R.id.home_scroll));
        assertTrue(texts.toString(), texts.contains("数胎动") && texts.contains("孕期必读"));

        // a recommended course opens its detail, which shows the same course
        ListView list = home.findViewById(R.id.home_list);
        String title = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item1_title)).getText().toString();
        tapRow(list, 0);
        ClassDetialActivity detail = next(ClassDetialActivity.class);
        waitFor(() -> title.equals(((TextView) detail.findViewById(R.id.detail_title)).getText().toString()));

        // then come questions, activities and goods, each opening its page
        int rows = list.getAdapter().getCount();
        // Rows are counted back from the end, so the third-last row is taken as an activity and
        // the last as a goods item, whatever number of rows precede them.
        tapRow(list, rows - 3);
        // startsWith, since the activity URL carries a query after the question mark.
        assertTrue(next(ApplistAlertActivity.class).getIntent().getStringExtra("url").startsWith(server.url() + "/peanut/page/act_1?"));
        tapRow(list, rows - 1);
        assertEquals(server.url() + "/peanut/page/goods_2", next(CommodityDetailActivity.class).getIntent().getStringExtra("commodity_detail_url"));

        // a course album opens its courses, a knowledge point its detail, a tool its screen
        RecyclerView classes = home.findViewById(R.id.home_class_list);
        tapRow(classes, 0);
        assertTrue(row(classes, 0), row(classes, 0).contains("/4"));
        next(LessonVideosActivity.class);
        tapRow((RecyclerView) home.findViewById(R.id.home_recommend_list), 0);
        assertTrue(next(EncDetailActivity.class).getIntent().hasExtra("encId"));
        // The grid index is taken from the order of the visible texts: the distance between the
        // two tool labels. If the first label sits at grid position 0 and the labels are
        // consecutive, "数胎动" at index 3 and "孕期必读" at index 7 give position 4.
        tapRow((GridView) home.findViewById(R.id.home_tools_grid), texts.indexOf("孕期必读") - texts.indexOf("数胎动"));
        next(MustReadArticleActivity.class);
    }
}
