/*
 * Robolectric tests of the daily-article content screens, driven the way a user taps them against
 * the test server the base classes provide. A signed-in user reaches the daily article from the
 * home tools grid; the test reads, favours and shares it, then follows its album, post and
 * related-read links. Other tests load more rows in the must-read waterfall, page the day pager
 * back and forth, and switch tabs in the knowledge repository. The helpers page, opened, cells,
 * dayShown and knowledgeList poll with waitFor until asynchronous loads have filled a view, so
 * every assertion after them sees loaded data.
 */
package com.pelralia.peanutbaby.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.peanutbaby.Data.FavouriteDailyRecommend;
import com.pelralia.peanutbaby.Data.SuggestionSaveData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.KnowledgeRespositoryActivity;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.MustReadArticleActivity;
import com.pelralia.peanutbaby.UI.PostDetailActivity;
import com.pelralia.peanutbaby.UI.TodayActivity;
import com.pelralia.peanutbaby.UI.TodaySuggestionActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.homeview.HomeAvtivity;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.server.Users;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The daily article, the must-read list, the day pager, the knowledge repository. */
public class ArticleTest extends ContentTest {

    /** The address of the page an article screen shows, once it shows. */
    static String page(TodaySuggestionActivity article) {
        // The scroll container turns visible only once the article's data has arrived, so the
        // WebView's last loaded URL is read after that and not before.
        waitFor(() -> article.findViewById(R.id.todaySuggestionScroll).getVisibility() == View.VISIBLE);
        return shadowOf((WebView) article.findViewById(R.id.todaySuggestionWeb)).getLastLoadedUrl();
    }

    /**
     * Gives the id extra of the next TodaySuggestionActivity the test sees started, which is how a
     * list row's tap is checked against the article it opens.
     */
    static String opened() {
        return next(TodaySuggestionActivity.class).getIntent().getStringExtra("id");
    }

    @Test
    public void theDailyArticleIsReadFavouredSharedAndLeadsToItsVideosReadsAndPosts() {
        // The account is read again further down: its points are compared before and after reading
        // and sharing.
        Users.User user = signedIn("13912000007");
        HomeAvtivity home = tab(HomeAvtivity.class);
        waitFor(() -> home.findViewById(R.id.home_scroll).getVisibility() == View.VISIBLE);
        // Cell 7 of the home tools grid is the one that starts the daily article screen.
        tapRow((GridView) home.findViewById(R.id.home_tools_grid), 7);
        TodaySuggestionActivity article = next(TodaySuggestionActivity.class);
        // the due date is today: the article of the last weeks
        assertEquals(server.url() + "/peanut/article?id=10", page(article));

        // read once: the reading points, and the article stays read
        int points = user.points;
        article.findViewById(R.id.todaySuggestionBottomButton).performClick();
        // Reading adds exactly 2 points, and the app shows a toast about it; both are polled for
        // together because the points come back from the server asynchronously.
        waitFor(() -> user.points == points + 2 && ShadowToast.showedToast("阅读每日文章，获得2积分"));
        assertEquals(View.GONE, article.findViewById(R.id.todaySuggestionBottomButton).getVisibility());
        // The read flag is kept in the local SuggestionDetailTable database, so the article stays
        // read after the screen closes.
        assertTrue(FinalDb.create(article, "SuggestionDetailTable").findById("", SuggestionSaveData.class).isAlreadyRead());

        article.findViewById(R.id.titleFavouriteImage).performClick();
        assertEquals("收藏成功", toast());
        FinalDb favourites = FinalDb.create(article, "FavouriteDailyRecommendDB");
        assertEquals("分清真假宫缩", favourites.findById("", FavouriteDailyRecommend.class).getTitle());
        // A second tap on the same icon removes the favourite, so the lookup that follows finds
        // nothing.
        article.findViewById(R.id.titleFavouriteImage).performClick();
        assertNull(favourites.findById("", FavouriteDailyRecommend.class));

        // shared to WeChat: the user earns the share points
        article.findViewById(R.id.titleShareImage).performClick();
        // Item 0 of the share dialog is the WeChat entry; sharing raises the total to points + 7,
        // which is 5 points beyond the 2 earned for reading.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> user.points == points + 7);
        // Takes the chooser that sharing started off Robolectric's queue of started activities, so
        // the next() calls below see only the screens opened afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // the video album, a post and a related read
        article.findViewById(R.id.todaySuggestionVideoImage).performClick();
        Intent album = next(LessonVideosActivity.class).getIntent();
        // The album extras passed to LessonVideosActivity are strings: the album id and the
        // address of its image on the test server.
        assertEquals("5", album.getStringExtra("albumid"));
        assertEquals(server.imageUrl("album_5"), album.getStringExtra("albumimg"));
        ((ViewGroup) article.findViewById(R.id.todaySuggestionRelatedDiscussionList)).getChildAt(0).performClick();
        assertNotNull(next(PostDetailActivity.class).getIntent().getStringExtra("postId"));
        View read = ((ViewGroup) article.findViewById(R.id.todaySuggestionRelatedReadList)).getChildAt(0);
        assertEquals("怀孕了，先做这几件事", ((TextView) read.findViewById(R.id.title)).getText().toString());
        read.performClick();
        TodaySuggestionActivity related = next(TodaySuggestionActivity.class);
        // The related read opens a second article screen, whose page URL carries id 1 rather than
        // 10.
        assertEquals(server.url() + "/peanut/article?id=1", page(related));
        related.findViewById(R.id.card_all_must_read_article).performClick();
        next(MustReadArticleActivity.class);
    }

    /** The cells of the must-read waterfall (content: header, columns, footer), column by column. */
    static List<View> cells(ViewGroup content) {
        // Columns are read one after another, so index 0 is the first cell of the first column and
        // not the top row across columns.
        List<View> out = new ArrayList<>();
        ViewGroup columns = (ViewGroup) content.getChildAt(1);
        for (int c = 0; c < columns.getChildCount(); c++) {
            for (int i = 0; i < ((ViewGroup) columns.getChildAt(c)).getChildCount(); i++) {
                out.add(((ViewGroup) columns.getChildAt(c)).getChildAt(i));
            }
        }
        return out;
    }

    @Test
    public void theMustReadListLoadsMoreAndOpensAnArticle() {
        ViewGroup waterfall = open(MustReadArticleActivity.class, new Intent()).findViewById(R.id.articleList);
        ViewGroup content = (ViewGroup) waterfall.getChildAt(0);
        // The first page shows 5 cells; tapping the footer (child 2 of content) loads 3 more, for
        // 8 in all.
        waitFor(() -> cells(content).size() == 5);
        assertTrue(visibleTexts(waterfall).contains("怀孕了，先做这几件事"));
        // the footer asks for the articles after the last one shown
        content.getChildAt(2).performClick();
        waitFor(() -> cells(content).size() == 8);
        assertTrue(visibleTexts(waterfall).contains("分清真假宫缩"));
        // Cell 0 opens the article with id 1, which is the same article whose title was asserted
        // on the first page.
        cells(content).get(0).performClick();
        assertEquals("1", opened());
    }

    @Test
    public void theDayPagerShowsEachDaysTipArticleAndRecipe() {
        // Sets the due date 100 days after now, in the date pattern the app stores, so the page
        // the pager starts on is fixed for the assertions below.
        MyApplication.getInstance().setMyDueDate(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + 100L * 86400000)));
        TodayActivity today = open(TodayActivity.class, new Intent());
        ViewPager pager = today.findViewById(R.id.todayFragmentContainer);
        // The pager opens on page 179 for this due date; page 178 is one day earlier.
        assertEquals(179, pager.getCurrentItem());
        View day = dayShown(today, pager);
        assertTrue(((TextView) day.findViewById(R.id.daily_tip)).getText().toString().startsWith("孕25周5天："));
        ListView articles = day.findViewById(R.id.daily_suggestion_list);
        // The row is built with the adapter's getView rather than taken from the list's laid-out
        // children, and its inner back view is clicked because that view carries the click
        // handler.
        articles.getAdapter().getView(0, null, articles).findViewById(R.id.today_suggestion_list_back).performClick();
        assertEquals("6", opened());
        ListView recipes = day.findViewById(R.id.daily_recipe_list);
        recipes.getAdapter().getView(0, null, recipes).findViewById(R.id.linearBack).performClick();
        assertEquals("13", opened());

        // a day back shows "back to today", which returns
        pager.setCurrentItem(178);
        assertEquals(View.VISIBLE, today.findViewById(R.id.tv_back_to_today).getVisibility());
        // The day before shows the same tip prefix but one day fewer, which shows the page changed
        // along with its data.
        assertTrue(((TextView) dayShown(today, pager).findViewById(R.id.daily_tip)).getText().toString().startsWith("孕25周4天："));
        today.findViewById(R.id.tv_back_to_today).performClick();
        assertEquals(179, pager.getCurrentItem());
    }

    /** The view of the pager's current day, once its data shows. */
    static View dayShown(TodayActivity today, ViewPager pager) {
        // A one-element array, because the lambda passed to waitFor can only assign to an element
        // and not to a local variable.
        View[] day = new View[1];
        waitFor(() -> {
            // Lays the pager out on every poll so that it creates and attaches its fragments;
            // without a layout pass the fragments would have no view to search.
            layout(pager, 1200);
            for (Fragment f : today.getSupportFragmentManager().getFragments()) {
                // The visible-hint test picks the fragment on the current page rather than its
                // neighbours; it is accepted only once its daily_content view is visible, that is,
                // once its data has loaded.
                if (f.getUserVisibleHint() && f.getView() != null
                        && f.getView().findViewById(R.id.daily_content).getVisibility() == View.VISIBLE) {
                    day[0] = f.getView();
                }
            }
            return day[0] != null;
        });
        return day[0];
    }

    @Test
    public void theKnowledgeRepositoryListsEachClassAndRunsAnItem() {
        KnowledgeRespositoryActivity repository = open(KnowledgeRespositoryActivity.class, new Intent());
        ListView items = knowledgeList(repository);
        // Row 0 of the first tab is a class, opened in ClassDetialActivity with video id 201; row
        // 1 is an article, opened with id 12.
        assertTrue(row(items, 0).contains("孕期一天吃什么"));
        tapRow(items, 1);
        assertEquals("12", opened());
        tapRow(items, 0);
        assertEquals("201", next(ClassDetialActivity.class).getIntent().getStringExtra("videoId"));

        ((ViewGroup) repository.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        // After the second tab is clicked, the fragment and its list are looked up again until the
        // new tab's first row shows.
        waitFor(() -> row(knowledgeList(repository), 0).contains("第一次产检查什么"));
    }

    static ListView knowledgeList(KnowledgeRespositoryActivity repository) {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            // The fragment is fetched on every poll because the tab layout can replace the
            // fragment in fl_content; a null fragment or view means it is not attached yet.
            Fragment f = repository.getSupportFragmentManager().findFragmentById(R.id.fl_content);
            list[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.knowledge_list);
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }
}
