package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.encyclopedia.EncyclopediaActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.search.SearchActivity;
import com.pelralia.peanutbaby.UI.search.SearchAllFragment;
import com.pelralia.peanutbaby.UI.search.SearchQAFragment;
import com.pelralia.peanutbaby.UI.search.SearchVideoFragment;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;

import org.junit.Test;
import org.robolectric.Robolectric;

/** T6: search from the encyclopedia tab: suggestions, all / video / Q&A results, loading more. */
public class SearchTest extends ContentTest {

    /** The shown fragment of this type, once its view is there. */
    static <T extends Fragment> T shown(SearchActivity search, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : search.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && !f.isHidden() && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    @Test
    public void aSuggestedKeywordFindsCoursesAndQuestionsWithTheWordMarkedRed() {
        tab(EncyclopediaActivity.class).findViewById(R.id.search).performClick();
        SearchActivity search = next(SearchActivity.class);
        RecyclerView suggestions = search.findViewById(R.id.suggest_recycler);
        waitFor(() -> suggestions.getAdapter().getItemCount() == 10);
        tapRow(suggestions, 5);
        waitFor(() -> search.findViewById(R.id.result_tab).getVisibility() == android.view.View.VISIBLE);
        assertEquals("胎动", ((EditText) search.findViewById(R.id.search)).getText().toString());

        SearchAllFragment all = shown(search, SearchAllFragment.class);
        ListView courses = all.getView().findViewById(R.id.video_listview);
        TextView title = courses.getAdapter().getView(0, null, courses).findViewById(R.id.item1_title);
        assertEquals("如何数胎动", title.getText().toString());
        // the matched word, and only it, is red
        Spanned marked = (Spanned) title.getText();
        ForegroundColorSpan[] red = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(0xffff6e64, red[0].getForegroundColor());
        assertEquals("胎动", marked.subSequence(marked.getSpanStart(red[0]), marked.getSpanEnd(red[0])).toString());
        tapRow(courses, 0);
        assertEquals("501", next(ClassDetialActivity.class).getIntent().getStringExtra("videoId"));

        all.getView().findViewById(R.id.show_qa).performClick();
        RecyclerView questions = shown(search, SearchQAFragment.class).getView().findViewById(R.id.xrecyclerview);
        assertTrue(EncyclopediaTest.texts(questions).contains("胎动一天多少次算正常？"));
        tapRow(questions, 0);
        assertEquals("q4", next(QAActicityDetial.class).getIntent().getStringExtra("questionId"));
    }

    /** Scrolls a result list to its end and waits until it holds count rows. */
    static void loadMore(XRecyclerView list, int count) {
        tapRow(list, -1);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void resultsPageOnWithTheSameKeywordUntilThereAreNoMore() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search);
        box.setText("孕");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shown(search, SearchAllFragment.class);

        search.findViewById(R.id.search_video).performClick();
        XRecyclerView videos = shown(search, SearchVideoFragment.class).getView().findViewById(R.id.xrecyclerview);
        assertEquals(5, videos.getAdapter().getItemCount());
        loadMore(videos, 10);
        loadMore(videos, 15);
        // fifteen different courses: each page went on from the last
        java.util.Set<String> titles = new java.util.HashSet<>();
        tapRow(videos, -1);
        for (int i = 0; i < videos.getChildCount(); i++) {
            titles.add(((TextView) videos.getChildAt(i).findViewById(R.id.item1_title)).getText().toString());
        }
        assertEquals(titles.toString() + videos.getChildCount(), 15, titles.size());
        loadMore(videos, 15);
        assertEquals("加载完毕", toast());

        search.findViewById(R.id.search_answer).performClick();
        XRecyclerView questions = shown(search, SearchQAFragment.class).getView().findViewById(R.id.xrecyclerview);
        assertEquals(5, questions.getAdapter().getItemCount());
        loadMore(questions, 7);
        loadMore(questions, 7);
        assertEquals("加载完毕", toast());
    }
}
