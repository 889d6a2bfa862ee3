/*
 * The market screen fetches the current user's product groups from the server and shows each group
 * as a tab with its own page. onCreate sets up the title bar and finds the views, then initData
 * resets the lists and starts the request. The response parses groups, with optional carousel
 * banners, into mProductGroups, and notifyTabLayout then builds one MarketFragment per group and
 * binds the pager and tabs. Three panels, loading, content and no-network, are switched so only
 * one shows at a time, and tapping the no-network panel reruns initData. The back key goes through
 * exit, which needs two presses within three seconds to finish.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.Data.ProductGroup;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.Fragment.MarketFragment;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.Util.xinutil.UrlUtils;
import com.pelralia.peanutbaby.adapter.MarketFragmentPagerAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pelralia.peanutbaby.volley.xinvolley.VolleyController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketActivity extends BaseFragmentActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press is always more than 3000 ms later, so it shows the toast rather than
     * finishing.
     */
    private long exitTime = 0L;

//头部标题栏
    ImageButton title_btn_left;// 标题栏左边按钮
    ImageButton title_next;// 标题栏右边下一步按钮
    ImageButton title_previous;// 标题栏左边返回按钮
    TextView title_title;// 标题栏标题
    ImageButton title_btn_right;// 标题栏右边按钮
    private TextView mTitleTitle;
    private ImageButton mTitleBtnLeft;
    private ImageButton mTitleBtnRight;
    private ImageButton mTitlePrevious;
    private LinearLayout mTitleBarBack;
    private ImageButton mTitleNext;

    private TabLayout mTabTitle;
    private ViewPager mVpMarketFragment;
    /**
     * mMarketFragments, mProductGroups and mMarketTitles are kept in the same order, so index i in
     * each refers to the same group and tab.
     */
    List<MarketFragment> mMarketFragments;
    private LinearLayout loadingBack;
    private ImageView loadingImage;
    private LinearLayout noNetBack;
    private ImageView noNetImage;
    private RelativeLayout rlMarket;

    List<ProductGroup> mProductGroups;
    List<String> mMarketTitles;
    MarketFragmentPagerAdapter mMarketFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        initTitleBar();
        initView();
        initData();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
        title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
        title_previous = (ImageButton) findViewById(R.id.title_previous);
        title_next = (ImageButton) findViewById(R.id.title_next);
        title_title = (TextView) findViewById(R.id.title_title);
        title_btn_left.setVisibility(View.INVISIBLE);
        title_previous.setVisibility(View.INVISIBLE);
        title_next.setVisibility(View.INVISIBLE);
        title_title.setVisibility(View.VISIBLE);
        // The title comes from the shared preference "sp_goods_title" and falls back to the
        // tab_market string when that key has no value.
        String mTitle = APP_Sharedpreference.getSharedpreferences(m_Context, "sp_goods_title", getString(R.string.tab_market));
        title_title.setText(mTitle);
        // The right button shows the message-reminder icon only when the circle tab is not hidden.
        // Otherwise it is made invisible and its listener is cleared, so the hidden button cannot
        // react to taps.
        if (!MyApplication.getInstance().isHideCircleTab()) {
            BasicTool.showDrawablePic(title_btn_right, R.drawable.message_reminder_normal, false);
            title_btn_right.setVisibility(View.VISIBLE);
            title_btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMessageRemind();
                }
            });
        } else {
            title_btn_right.setVisibility(View.INVISIBLE);
            title_btn_right.setOnClickListener(null);
        }
    }

    /**
     * A logged-in user has the app-wide new-message flag cleared before the message center opens.
     * Anyone else is sent to the login screen instead.
     */
    private void clickMessageRemind() {
        if (BasicTool.isLoginState(m_Context)) {
            MyApplication.getInstance().setQa_HasNewMessage(false);
            startActivity(new Intent(m_Context, MessageCenterActivity.class));
        } else {
            startActivity(new Intent(m_Context, LogInActivity.class));
        }
    }

    /**
     * Each call builds fresh lists, so a retry from the no-network panel starts empty instead of
     * appending to the previous run. It must run after initView, because getShopGroupInfo uses the
     * panel views found there.
     */
    private void initData() {
        mProductGroups = new ArrayList<>();
        mMarketFragments = new ArrayList<>();
        mMarketTitles = new ArrayList<>();

        getShopGroupInfo();
    }

    /**
     * 获得商城信息
     */
    private void getShopGroupInfo() {
        // Show only the loading panel while the request is in flight.
        loadingBack.setVisibility(View.VISIBLE);
        rlMarket.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("access", UserBasicInfo.getAccessToken());
        params.put("userid", UserBasicInfo.getUserId());
        // The query carries the access token and user id from UserBasicInfo.
        String url = UrlUtils.createUrl(ConstData.GetShopGoupInfoURLHead, params);
        Logger.d(url);
        JsonRequest<JSONObject> gsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A "result" equal to ConstData.RightResult is success. Any other
                            // value is handled by the errcode/errmsg branch.
                            String rel_string = response.getString("result");
                            if (rel_string.equals(ConstData.RightResult)) {
                                // Each group must have "id" and "name", and data.groups must
                                // exist. A missing key throws JSONException, which lands in the
                                // catch and shows the no-network panel. Groups parsed before the
                                // throw stay in mProductGroups until the next initData.
                                JSONArray objArray = response.getJSONObject("data").getJSONArray("groups");
                                for (int i = 0; i < objArray.length(); i++) {
                                    JSONObject objItem = objArray.getJSONObject(i);
                                    ProductGroup productGroup = new ProductGroup();
                                    productGroup.setId(objItem.getString("id"));
                                    productGroup.setName(objItem.getString("name"));
                                    // "carousel" is optional; without it setCarousels is never
                                    // called for that group. Each banner entry needs both "imgurl"
                                    // and a "cmd" object.
                                    if (objItem.has("carousel")){
                                        JSONArray arrayCarousels = objItem.getJSONArray("carousel");
                                        List<BannerInfo> carouselLists = new ArrayList<>();
                                        for (int j = 0; j < arrayCarousels.length(); j++) {
                                            JSONObject objBanner = arrayCarousels.getJSONObject(j);
                                            BannerInfo banner = new BannerInfo();
                                            banner.setImageUrl(objBanner.getString("imgurl"));
                                            banner.setCmd(objBanner.getJSONObject("cmd"));
                                            carouselLists.add(banner);
                                        }
                                        productGroup.setCarousels(carouselLists);
                                    }
                                    mProductGroups.add(productGroup);
                                }
                                // Panels switch before the tabs are built. An empty groups array
                                // still shows the content area, with zero tabs.
                                loadingBack.setVisibility(View.GONE);
                                rlMarket.setVisibility(View.VISIBLE);
                                notifyTabLayout();
                            } else {
                                // If errcode or errmsg is missing, the resulting JSONException
                                // still ends in getDataFail through the catch.
                                int errorcode = response.getInt("errcode");
                                String errormsg = response.getString("errmsg");
                                BasicTool.dealErrorCodeInJson(m_Context, errorcode, errormsg);
                                getDataFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getDataFail();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley network or server failures show the same no-network panel as a bad or
                // unparseable response.
                getDataFail();
                Logger.d(error);
            }
        });
        // The request goes on the app-wide queue from VolleyController; Volley delivers both
        // listeners on the main thread, so they can touch views directly.
        RequestQueue mQueue = VolleyController.getInstance(this).getRequestQueue();
        mQueue.add(gsonRequest);
    }

    private void notifyTabLayout() {
        if (mProductGroups != null) {
            for (ProductGroup productGroup : mProductGroups) {
                // One fragment and one title per group, in server order, so tab i shows group i.
                MarketFragment marketFragment = MarketFragment.newInstance(productGroup.getId(), productGroup);
                mMarketFragments.add(marketFragment);
                mMarketTitles.add(productGroup.getName());
            }
            mMarketFragmentPagerAdapter = new MarketFragmentPagerAdapter(getSupportFragmentManager(), mMarketFragments, mMarketTitles);
            mVpMarketFragment.setAdapter(mMarketFragmentPagerAdapter);
            mVpMarketFragment.setCurrentItem(0);
            // Scrollable mode lets many group names fit without squeezing the tabs.
            mTabTitle.setTabMode(TabLayout.MODE_SCROLLABLE);
            // This is called after the adapter is set, so the tabs are created from the adapter's
            // pages and titles.
            mTabTitle.setupWithViewPager(mVpMarketFragment);
        } else {
            ToastUtils.showShort("没有获取到数据");
        }
    }

    /**
     * Shared failure path: hides content and loading, and shows the tappable no-network panel.
     */
    private void getDataFail() {
        rlMarket.setVisibility(View.GONE);
        noNetBack.setVisibility(View.VISIBLE);
        loadingBack.setVisibility(View.GONE);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTabTitle = (TabLayout) findViewById(R.id.tab_title);

        mVpMarketFragment= (ViewPager) findViewById(R.id.vp_marketFragment);
        rlMarket = (RelativeLayout) findViewById(R.id.rl_market);

        loadingBack = (LinearLayout) findViewById(R.id.loadingBack);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);

        noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
        noNetImage = (ImageView) findViewById(R.id.noNetImage);
        BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image);
        // Tapping the no-network panel reloads the whole list from scratch.
        noNetBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image);
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // The back key is routed to exit and not passed to super, so the default back handling
        // does not finish the activity.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCoder, event);
        }
    }

    public void exit() {
        // Example: with exitTime 0, a press at 10000 ms shows the toast and sets exitTime to
        // 10000. A press at 12000 ms (2000 ≤ 3000) finishes, while one at 14000 ms (4000 > 3000)
        // shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(m_Context, getResources().getString(R.string.beforeExit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
