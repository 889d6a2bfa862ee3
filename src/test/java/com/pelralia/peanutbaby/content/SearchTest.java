/*
 * Drives the search screen, reached from the encyclopedia tab, and checks the marking of the
 * keyword in results and the paging of results. shown scans every fragment the activity's manager
 * holds for a visible one of the wanted type. Each tab switch is therefore followed by looking its
 * list up again. pageThrough and loadMore push an XRecyclerView to its end and wait for the row
 * count to grow by a page of five. A last load then expects the toast saying loading is complete.
 */
package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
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

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Search from the encyclopedia tab: suggestions, all / video / Q&A results, loading more. */
public class SearchTest extends ContentTest {

    /** The list of the shown result tab of this type. */
    static <T extends Fragment> View shown(SearchActivity search, Class<T> type, int list) {
        // A one-element array so the lambda can hand the found view back.
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment f : search.getSupportFragmentManager().getFragments()) {
                // A fragment counts only when it has the type, is not hidden and has a view; if
                // several match, the last one scanned wins.
                if (type.isInstance(f) && !f.isHidden() && f.getView() != null) {
                    found[0] = f.getView().findViewById(list);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aSuggestedKeywordFindsCoursesAndQuestionsWithTheWordMarkedRed() {
        tab(EncyclopediaActivity.class).findViewById(R.id.search).performClick();
        SearchActivity search = next(SearchActivity.class);
        RecyclerView suggestions = search.findViewById(R.id.suggest_recycler);
        // Ten suggestions are expected; the sixth one tapped is the keyword that then shows in the
        // search box.
        waitFor(() -> suggestions.getAdapter().getItemCount() == 10);
        tapRow(suggestions, 5);
        ListView courses = (ListView) shown(search, SearchAllFragment.class, R.id.video_listview);
        assertEquals("胎动", ((EditText) search.findViewById(R.id.search)).getText().toString());
        TextView title = courses.getAdapter().getView(0, null, courses).findViewById(R.id.item1_title);
        assertEquals("如何数胎动", title.getText().toString());
        // the matched word, and only it, is red
        Spanned marked = (Spanned) title.getText();
        ForegroundColorSpan[] red = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        // The colour is compared as a full ARGB int, alpha included.
        assertEquals(0xffff6e64, red[0].getForegroundColor());
        // The single span covers exactly the keyword's characters, here the last two of the title.
        assertEquals("胎动", marked.subSequence(marked.getSpanStart(red[0]), marked.getSpanEnd(red[0])).toString());
        tapRow(courses, 0);
        assertEquals("501", next(ClassDetialActivity.class).getIntent().getStringExtra("videoId"));

        // Switches to the Q&A result tab, whose list is then looked up afresh.
        search.findViewById(R.id.search_answer).performClick();
        tapRow((RecyclerView) shown(search, SearchQAFragment.class, R.id.xrecyclerview), 0);
        assertEquals(server.qa.searchQuestions("胎动").get(0).get("id").getAsString(),
                next(QAActicityDetial.class).getIntent().getStringExtra("questionId"));
    }

    @Test
    public void resultsPageOnWithTheSameKeywordUntilThereAreNoMore() {
        SearchActivity search = open(SearchActivity.class, new android.content.Intent());
        EditText box = search.findViewById(R.id.search);
        box.setText("孕");
        // Only a key-down Enter is sent; it starts the search for the typed text.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shown(search, SearchAllFragment.class, R.id.video_listview);

        search.findViewById(R.id.search_video).performClick();
        XRecyclerView videos = (XRecyclerView) shown(search, SearchVideoFragment.class, R.id.xrecyclerview);
        // Fifteen video results means three pages of five.
        pageThrough(videos, 15);
        // fifteen different courses: each page went on from the last
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 15; i++) {
            titles.add(row(videos, i));
        }
        // A set of fifteen distinct rows shows no page repeated an earlier one.
        assertEquals(15, titles.size());

        search.findViewById(R.id.search_answer).performClick();
        // The Q&A total comes from the server's own search, so paging ends at the real count.
        pageThrough((XRecyclerView) shown(search, SearchQAFragment.class, R.id.xrecyclerview), server.qa.searchQuestions("孕").size());
    }

    /** Five rows a page: loads until all n show, then once more to hear there are no more. */
    static void pageThrough(XRecyclerView list, int n) {
        // The list starts with one page of five rows.
        assertEquals(5, list.getAdapter().getItemCount());
        // For n = 12 the loop asks for 10, then min(15, 12) = 12, and stops at 20 since 20 is not
        // below 17. For n = 15 it asks for 10 and 15.
        for (int count = 10; count < n + 5; count += 5) {
            loadMore(list, Math.min(count, n));
        }
        // The extra load brings nothing new: the count stays at n and the list toasts that loading
        // is complete.
        loadMore(list, n);
        waitFor(() -> "加载完毕".equals(toast()));
    }

    /** Scrolls a result list to its end and waits until it holds count rows. */
    static void loadMore(XRecyclerView list, int count) {
        tapRow(list, -1);
        // The idle scroll state is reported directly after reaching the end, which sets off the
        // list's load of the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }
}
