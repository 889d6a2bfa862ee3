/*
 * Robolectric tests that drive the shop screen end to end against the test server and check what a
 * user would see: tab names, banner and product rows, the product, cart and order screens, card
 * layout when rows are recycled, paging, and restoring from saved state. Every test that opens the
 * shop goes through shown(), so assertions only start once group 0 has rows. The helpers below
 * find a group's ListView through the fragment manager and unwrap its header adapter to reach
 * MarketProductsAdapter. Row texts come from freshly built views, while clicks go to rows actually
 * laid out on screen.
 */
package com.pelralia.peanutbaby.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.AppTest;
import com.pelralia.peanutbaby.BannerLoop.CycleViewPager;
import com.pelralia.peanutbaby.Data.Product;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CommodityDetailActivity;
import com.pelralia.peanutbaby.UI.MarketActivity;
import com.pelralia.peanutbaby.UI.MarketCartActivity;
import com.pelralia.peanutbaby.UI.MarketOrdersActivity;
import com.pelralia.peanutbaby.UI.Fragment.MarketFragment;
import com.pelralia.peanutbaby.adapter.MarketProductsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shop groups, banners and product lists; product page, cart and orders (nothing starts the shop: explicit intent). */
public class ShopTest extends AppTest {

    /**
     * Polls until the first group's list holds rows, so tests never assert against a list still
     * waiting for the server.
     */
    private static MarketActivity shown(ActivityController<MarketActivity> shop) {
        MarketActivity market = shop.get();
        waitFor(() -> rows(page(market, 0)) > 0);
        return market;
    }

    /**
     * Assumes the fragment at index group belongs to that tab. Returns null while the fragment or
     * its view does not exist yet, which lets rows() be polled safely.
     */
    private static ListView page(MarketActivity market, int group) {
        List<Fragment> pages = market.getSupportFragmentManager().getFragments();
        View view = pages.size() > group ? pages.get(group).getView() : null;
        return view == null ? null : (ListView) view.findViewById(R.id.lv_market_product);
    }

    /**
     * The ListView wraps the adapter in a HeaderViewListAdapter because it has a header and a
     * footer, so the cast holds only for such a list.
     */
    private static MarketProductsAdapter adapter(ListView list) {
        return (MarketProductsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Rows the adapter holds (a banner row and rows of two products); 0 before the list shows. */
    private static int rows(ListView list) {
        return list == null || list.getAdapter() == null ? 0 : adapter(list).getCount();
    }

    /**
     * Builds a fresh view with no recycled view, so the texts do not depend on scrolling or on
     * what is on screen.
     */
    private static List<String> row(ListView list, int position) {
        return visibleTexts(adapter(list).getView(position, null, list));
    }

    /** The row as laid out on screen. */
    private static View shownRow(ListView list, int position) {
        // Adapter positions are shifted by the header count and child indexes by the first visible
        // position; e.g. one header, position 2 and first visible 0 give child 3. Returns null
        // when the row is off screen.
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    /**
     * Only the URL the shadow last recorded; the page is never really rendered.
     */
    private static String page(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void shopShowsEachGroupWithItsBannersAndProducts() {
        MarketActivity market = shown(Robolectric.buildActivity(MarketActivity.class).setup());
        TabLayout tabs = market.findViewById(R.id.tab_title);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("孕期好物", "免费试用", "宝宝用品"), names);
        ListView list = page(market, 0);
        // Row 0 is the banner, so row 1 holds the first two products, each as title, price,
        // original price and buyer count.
        assertEquals(Arrays.asList("孕妇防辐射服 银纤维四季款", "￥", "199", "￥", "399.0", "已有", "1523", "人购买",
                "孕妇专用护肤套装 天然保湿", "￥", "158", "￥", "268.0", "已有", "862", "人购买"), row(list, 1));

        // the banner row: two pictures of the group, the one showing runs its cmd
        ViewPager pictures = (ViewPager) ((CycleViewPager) shownRow(list, 0).getTag()).getChildAt(0);
        assertEquals(2 + 2, pictures.getAdapter().getCount()); // with one copy at each end for the loop
        // The child whose left edge equals the pager's scroll offset is the picture now showing,
        // so only that one is clicked.
        for (int i = 0; i < pictures.getChildCount(); i++) {
            if (pictures.getChildAt(i).getLeft() == pictures.getScrollX()) {
                pictures.getChildAt(i).performClick();
            }
        }
        WebView detail = next(CommodityDetailActivity.class).findViewById(R.id.webView_commodity_detail);
        // Matched by prefix because more query parameters follow the id.
        assertTrue(page(detail), page(detail).startsWith(server.url() + "/peanut/shop/item?id=101&"));

        // Selecting the tab loads that group's fragment, whose list is then polled like group 0.
        tabs.getTabAt(1).select();
        waitFor(() -> rows(page(market, 1)) > 0);
        assertEquals(Arrays.asList("婴儿湿巾 80抽×3包 免费试用", "￥", "免费", "已有", "1288", "人申请", "剩余", "5", "天",
                "孕妇营养奶粉 试用装", "￥", "免费", "已有", "2045", "人申请", "剩余", "3", "天"), row(page(market, 1), 1));
    }

    @Test
    public void productPageCartAndOrdersShowInTheScreensOwnWebView() throws Exception {
        MarketActivity market = shown(Robolectric.buildActivity(MarketActivity.class).setup());
        // Row 2 holds products three and four, so the right card opens the fourth product, the one
        // with id 104.
        shownRow(page(market, 0), 2).findViewById(R.id.card_bg_right).performClick();
        CommodityDetailActivity detail = next(CommodityDetailActivity.class);
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("商品详情"));
        String url = page((WebView) detail.findViewById(R.id.webView_commodity_detail));
        assertTrue(url, url.startsWith(server.url() + "/peanut/shop/item?id=104&isv_code="));
        // The URL is fetched from the test server, so the product text is checked in the served
        // HTML, not on the WebView.
        String html = read(url);
        assertTrue(html, html.contains("孕期叶酸片 90粒") && html.contains("￥45.0（原价 ￥68.0），已有 4521 人购买"));
        // The title bar's back button must finish the product page.
        detail.findViewById(R.id.title_btn_left).performClick();
        assertTrue(detail.isFinishing());

        // The cart and order buttons sit in the first group's fragment view, not on the activity.
        View buttons = market.getSupportFragmentManager().getFragments().get(0).getView();
        buttons.findViewById(R.id.bt_shopping_cart).performClick();
        MarketCartActivity cart = next(MarketCartActivity.class);
        assertTrue(visibleTexts(cart.getWindow().getDecorView()).contains("购物车"));
        // The empty-cart message is found in the loaded URL itself once it is percent-decoded.
        assertTrue(Uri.decode(page((WebView) cart.findViewById(R.id.webView_commodity_detail))).contains("购物车是空的"));
        buttons.findViewById(R.id.bt_order).performClick();
        MarketOrdersActivity orders = next(MarketOrdersActivity.class);
        assertTrue(visibleTexts(orders.getWindow().getDecorView()).contains("我的订单"));
        assertTrue(Uri.decode(page((WebView) orders.findViewById(R.id.webView_commodity_detail))).contains("暂无订单"));
    }

    /**
     * Both types get the same numbers, so only the type decides which card views show. Price 12.50
     * prints as "12.5" and original price 20 as "20.0".
     */
    private static Product product(String title, String type) {
        Product p = new Product();
        p.setTitle(title);
        p.setType(type);
        p.setUseBuyNum(30);
        p.setRemainDays(4);
        p.setApplicantNum(70);
        p.setPrice(12.50);
        p.setOriPrice(20);
        return p;
    }

    /**
     * Resolves each id by name plus the side suffix, so one list checks the left or the right
     * card. Visibilities come back in the order of ids.
     */
    private static List<Integer> trialViews(View row, String side) {
        String[] ids = {"iv_is_trail_", "rl_left_", "tv_￥2_", "tv_previous_price_", "iv_delede_line_"};
        List<Integer> shown = new ArrayList<>();
        for (String id : ids) {
            int res = RuntimeEnvironment.getApplication().getResources().getIdentifier(id + side, "id", "com.pelralia.peanutbaby");
            shown.add(row.findViewById(res).getVisibility());
        }
        return shown;
    }

    @Test
    public void aRowShowsTrialAndPricedCardsByTheirOwnTypeWhenRecycled() {
        List<Product> products = new ArrayList<>(Arrays.asList(product("试用装", "try"), product("现货", "tmall")));
        MarketProductsAdapter adapter = new MarketProductsAdapter(products, new ArrayList<>(), RuntimeEnvironment.getApplication());
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Called before getView, in the same order a ListView uses.
        adapter.getCount();
        View row = adapter.getView(0, null, parent);
        // A trial card shows its badge and left block and hides the three price views; a priced
        // card shows the reverse.
        List<Integer> trial = Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        List<Integer> priced = Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        assertEquals(trial, trialViews(row, "left"));
        assertEquals(priced, trialViews(row, "right"));
        assertEquals(Arrays.asList("试用装", "￥", "免费", "已有", "70", "人申请", "剩余", "4", "天",
                "现货", "￥", "12.5", "￥", "20.0", "已有", "30", "人购买"), visibleTexts(row));

        // the same row recycled for the pair the other way round, then for a last single product
        adapter.setProducts(Arrays.asList(products.get(1), products.get(0)));
        assertEquals(row, adapter.getView(0, row, parent));
        assertEquals(priced, trialViews(row, "left"));
        assertEquals(trial, trialViews(row, "right"));
        assertEquals(Arrays.asList("现货", "￥", "12.5", "￥", "20.0", "已有", "30", "人购买",
                "试用装", "￥", "免费", "已有", "70", "人申请", "剩余", "4", "天"), visibleTexts(row));
        // A single product still fills row 0; only the priced left card's texts remain visible.
        adapter.setProducts(products.subList(1, 2));
        adapter.getView(0, row, parent);
        assertEquals(priced, trialViews(row, "left"));
        assertEquals(Arrays.asList("现货", "￥", "12.5", "￥", "20.0", "已有", "30", "人购买"), visibleTexts(row));
    }

    /** The list footer ("查看更多") as the user taps it, or null while paging is off. */
    private static View moreButton(ListView list) {
        // The footer is the last item of the wrapping adapter. A fresh copy is built just to read
        // its text.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return visibleTexts(footer).contains("查看更多") ? footer : null;
    }

    @Test
    public void pagingLoadsToTheEndAndStopsAtNoMoreData() {
        MarketActivity market = shown(Robolectric.buildActivity(MarketActivity.class).setup());
        ListView list = page(market, 0);
        // Eight products at six per page: the banner plus three rows, then one more row after the
        // next page.
        assertEquals(1 + 3, rows(list)); // banner + 6 products of 8
        moreButton(list).performClick();
        waitFor(() -> rows(list) == 1 + 4);
        // Row 4 holds products seven and eight; with a priced left card taking eight texts, index
        // 8 is the right card's title.
        assertEquals("胎心监测仪 家用", row(list, 4).get(8));
        assertEquals(null, moreButton(list));

        // products go away between two pages: the server answers 30007, the list stays
        MarketFragment group = (MarketFragment) market.getSupportFragmentManager().getFragments().get(0);
        // A refresh starts again from the first page, so the list falls back to three product
        // rows.
        group.onRefresh();
        waitFor(() -> rows(list) == 1 + 3);
        JsonObject shop = server.data("shop");
        JsonArray all = shop.getAsJsonArray("products");
        // Index 7 goes before index 6 so the second removal is not shifted. That leaves six
        // products, so the second page is empty.
        JsonArray fewer = all.deepCopy();
        fewer.remove(7);
        fewer.remove(6);
        shop.add("products", fewer);
        try {
            moreButton(list).performClick();
            waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even if the wait fails, so later tests see all eight products.
            shop.add("products", all);
        }
        // After the error the rows stay as they were, paging stays off and the group's layout
        // stays visible.
        assertEquals(1 + 3, rows(list));
        assertEquals(null, moreButton(list));
        assertEquals(View.VISIBLE, group.getView().findViewById(R.id.rl_market).getVisibility());
    }

    @Test
    public void groupPagesComeBackFromTheirSavedState() {
        ActivityController<MarketActivity> shop = Robolectric.buildActivity(MarketActivity.class).setup();
        shown(shop);
        Bundle saved = new Bundle();
        // Pause and stop come before saving, following the activity lifecycle.
        shop.pause().stop().saveInstanceState(saved);
        // Round trips the bundle through a Parcel so the saved state must survive real
        // serialization; the activity's class loader lets app classes be read back.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(MarketActivity.class.getClassLoader());
        parcel.recycle();
        shop.destroy();
        MarketActivity market = shown(Robolectric.buildActivity(MarketActivity.class).setup(restored));
        ListView list = page(market, 0);
        // The banner row is rebuilt: its view is tagged with a CycleViewPager again.
        assertTrue(adapter(list).getView(0, null, list).getTag() instanceof CycleViewPager);
        assertEquals("孕妇防辐射服 银纤维四季款", row(list, 1).get(0));
    }
}
