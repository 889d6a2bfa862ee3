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
import java.util.Date;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** T7 the daily article, T8 the must-read list, T9 the day pager, T10 the knowledge repository. */
public class ArticleTest extends ContentTest {

    static TodaySuggestionActivity shownArticle(TodaySuggestionActivity article) {
        waitFor(() -> article.findViewById(R.id.todaySuggestionScroll).getVisibility() == View.VISIBLE);
        return article;
    }

    static String page(TodaySuggestionActivity article) {
        return shadowOf((WebView) article.findViewById(R.id.todaySuggestionWeb)).getLastLoadedUrl();
    }

    @Test
    public void theDailyArticleIsReadFavouredSharedAndLeadsToItsVideosReadsAndPosts() {
        Users.User user = signedIn("13912000007");
        HomeAvtivity home = tab(HomeAvtivity.class);
        waitFor(() -> home.findViewById(R.id.home_scroll).getVisibility() == View.VISIBLE);
        tapRow((GridView) home.findViewById(R.id.home_tools_grid), 7);
        TodaySuggestionActivity article = shownArticle(next(TodaySuggestionActivity.class));
        // the due date is today: the article of the last weeks
        assertEquals(server.url() + "/peanut/article?id=10", page(article));

        // read: the user earns the reading points once, and the article stays read
        int points = user.points;
        article.findViewById(R.id.todaySuggestionBottomButton).performClick();
        waitFor(() -> user.points == points + 2);
        assertEquals(View.GONE, article.findViewById(R.id.todaySuggestionBottomButton).getVisibility());
        FinalDb read = FinalDb.create(article, "SuggestionDetailTable");
        assertTrue(read.findById("", SuggestionSaveData.class).isAlreadyRead());

        // favourite, then share to WeChat for the share points
        article.findViewById(R.id.titleFavouriteImage).performClick();
        assertEquals("收藏成功", toast());
        FinalDb favourites = FinalDb.create(article, "FavouriteDailyRecommendDB");
        assertEquals("分清真假宫缩", favourites.findById("", FavouriteDailyRecommend.class).getTitle());
        article.findViewById(R.id.titleFavouriteImage).performClick();
        assertNull(favourites.findById("", FavouriteDailyRecommend.class));
        article.findViewById(R.id.titleShareImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> user.points == points + 7);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains(server.url() + "/peanut/article?id=10&"));
        read.deleteById(SuggestionSaveData.class, "");

        // the video album, a post and a related read
        article.findViewById(R.id.todaySuggestionVideoImage).performClick();
        assertEquals("5", next(LessonVideosActivity.class).getIntent().getStringExtra("albumid"));
        ViewGroup posts = article.findViewById(R.id.todaySuggestionRelatedDiscussionList);
        assertTrue(posts.getChildCount() > 0);
        posts.getChildAt(0).performClick();
        assertNotNull(next(PostDetailActivity.class).getIntent().getStringExtra("postId"));
        ViewGroup reads = article.findViewById(R.id.todaySuggestionRelatedReadList);
        assertEquals("怀孕了，先做这几件事", ((TextView) reads.getChildAt(0).findViewById(R.id.title)).getText().toString());
        reads.getChildAt(0).performClick();
        assertEquals(server.url() + "/peanut/article?id=1", page(shownArticle(next(TodaySuggestionActivity.class))));
    }

    /** The rows of the must-read waterfall, column by column. */
    static java.util.List<View> cells(View waterfall) {
        java.util.List<View> out = new java.util.ArrayList<>();
        ViewGroup columns = (ViewGroup) ((ViewGroup) ((ViewGroup) waterfall).getChildAt(0)).getChildAt(1);
        for (int c = 0; c < columns.getChildCount(); c++) {
            ViewGroup column = (ViewGroup) columns.getChildAt(c);
            for (int i = 0; i < column.getChildCount(); i++) {
                out.add(column.getChildAt(i));
            }
        }
        return out;
    }

    @Test
    public void theMustReadListLoadsMoreAndOpensAnArticle() {
        MustReadArticleActivity list = Robolectric.buildActivity(MustReadArticleActivity.class).setup().get();
        View waterfall = list.findViewById(R.id.articleList);
        waitFor(() -> cells(waterfall).size() == 5);
        assertTrue(visibleTexts(waterfall).toString(), visibleTexts(waterfall).contains("怀孕了，先做这几件事"));
        // the footer asks for the articles after the last one shown
        java.util.List<String> texts = visibleTexts(waterfall);
        TextView footer = (TextView) ((ViewGroup) ((ViewGroup) waterfall).getChildAt(0)).getChildAt(2);
        footer.performClick();
        waitFor(() -> cells(waterfall).size() == 8);
        assertTrue(visibleTexts(waterfall).contains("分清真假宫缩"));
        cells(waterfall).get(0).performClick();
        assertEquals("1", next(TodaySuggestionActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void theDayPagerShowsEachDaysTipArticleAndRecipe() {
        MyApplication app = MyApplication.getInstance();
        String dueDate = app.getMyDueDate();
        app.setMyDueDate(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + 100L * 86400000)));
        try {
            TodayActivity today = Robolectric.buildActivity(TodayActivity.class).setup().get();
            ViewPager pager = today.findViewById(R.id.todayFragmentContainer);
            assertEquals(179, pager.getCurrentItem());
            View day = dayShown(today, pager);
            assertTrue(((TextView) day.findViewById(R.id.daily_tip)).getText().toString().startsWith("孕25周5天："));
            ListView articles = day.findViewById(R.id.daily_suggestion_list);
            articles.getAdapter().getView(0, null, articles).findViewById(R.id.today_suggestion_list_back).performClick();
            assertEquals("6", next(TodaySuggestionActivity.class).getIntent().getStringExtra("id"));
            ListView recipes = day.findViewById(R.id.daily_recipe_list);
            recipes.getAdapter().getView(0, null, recipes).findViewById(R.id.linearBack).performClick();
            assertEquals("13", next(TodaySuggestionActivity.class).getIntent().getStringExtra("id"));

            // a day back shows "back to today", which returns
            pager.setCurrentItem(178);
            assertEquals(View.VISIBLE, today.findViewById(R.id.tv_back_to_today).getVisibility());
            assertTrue(((TextView) dayShown(today, pager).findViewById(R.id.daily_tip)).getText().toString().startsWith("孕25周4天："));
            today.findViewById(R.id.tv_back_to_today).performClick();
            assertEquals(179, pager.getCurrentItem());
        } finally {
            app.setMyDueDate(dueDate);
        }
    }

    /** The view of the pager's current day, once its data shows. */
    static View dayShown(TodayActivity today, ViewPager pager) {
        View[] day = new View[1];
        waitFor(() -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 720, 1200);
            for (Fragment f : today.getSupportFragmentManager().getFragments()) {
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
        KnowledgeRespositoryActivity repository = Robolectric.buildActivity(KnowledgeRespositoryActivity.class).setup().get();
        ListView items = knowledgeList(repository);
        assertTrue(row(items, 0).contains("孕期一天吃什么"));
        tapRow(items, 1);
        assertEquals("12", next(TodaySuggestionActivity.class).getIntent().getStringExtra("id"));
        tapRow(items, 0);
        assertEquals("201", next(ClassDetialActivity.class).getIntent().getStringExtra("videoId"));

        ViewGroup tabs = repository.findViewById(R.id.tab_layout);
        tabs.getChildAt(1).performClick();
        waitFor(() -> row(knowledgeList(repository), 0).contains("第一次产检查什么"));
    }

    static ListView knowledgeList(KnowledgeRespositoryActivity repository) {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            Fragment f = repository.getSupportFragmentManager().findFragmentById(R.id.fl_content);
            list[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.knowledge_list);
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }

    static String row(ListView list, int i) {
        return visibleTexts(list.getAdapter().getView(i, null, list)).toString();
    }
}
