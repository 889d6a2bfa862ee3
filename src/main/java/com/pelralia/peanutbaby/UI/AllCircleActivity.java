/*
 * Loads the list of circle groups from the server with Volley and shows one tab and one
 * CircleCategoryFragment page per group. While the request runs, a loading panel replaces the
 * content. If the request fails, a no-network panel appears, and tapping its image starts the same
 * fetch again. On success the response fills two lists, one of titles and one of ids, and
 * refreshViewByData builds the tab strip and pager from them. The adapter reads both lists by the
 * same index, so they must stay the same length and in the same order.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.Fragment.CircleCategoryFragment;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.IndicatorViewPager;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.ScrollIndicatorView;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.slidebar.ColorBar;
import com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator.transition.OnTransitionTextListener;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCircleActivity extends BaseFragmentActivity {

    /**
     * Used both as the log tag and as the Umeng page name, so onPageStart and onPageEnd report the
     * same page.
     */
    private final String TAG = "AllCircleActivity";
    private Context m_Context;

    private LinearLayout noNetBack, loadingBack, allCircleContentBack;
    private ImageView noNetImage, loadingImage;

    private ScrollIndicatorView allCircleIndicator;
    private ViewPager allCircleViewPager;

    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    private JsonObjectRequest getDataRequest;
    private RequestQueue mQueue;
    /**
     * Parallel to allCircleIdList: the entry at index i here is the tab title for the id at index
     * i there. Both lists are cleared and refilled together in onResponse.
     */
    private ArrayList<String> allCircleTitleList = new ArrayList<>();
    private ArrayList<String> allCircleIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_circle);
        m_Context = this;
        // The two init calls must run before onResume, because getData reads the panels and
        // content view they look up.
        initTitleBar();
        initNoNetAndLoadingView();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);

        // Fetches only while no group ids are loaded, so coming back to a loaded screen does not
        // refetch. A response with zero groups leaves the list empty, and the fetch then runs
        // again on every resume.
        if(allCircleIdList.size() <= 0){
            getData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request keeps its listeners from touching this activity's views
        // after destroy. Stopping the queue then halts its dispatch threads.
        if (getDataRequest != null) {
            getDataRequest.cancel();
        }
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    private void initTitleBar() {
        ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
        ImageButton title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
        ImageButton title_previous = (ImageButton) findViewById(R.id.title_previous);
        ImageButton title_next = (ImageButton) findViewById(R.id.title_next);
        TextView title_title = (TextView) findViewById(R.id.title_title);

        title_btn_left.setVisibility(View.VISIBLE);
        title_btn_right.setVisibility(View.INVISIBLE);
        title_previous.setVisibility(View.INVISIBLE);
        title_next.setVisibility(View.INVISIBLE);
        title_title.setVisibility(View.VISIBLE);
        title_title.setText(getString(R.string.all_circle_title));

        BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
        title_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllCircleActivity.this.finish();
            }
        });
    }

    private void initNoNetAndLoadingView() {
        // If any lookup or setup step throws, the exception is only printed, and fields assigned
        // before it keep their values.
        try {
            noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
            loadingBack = (LinearLayout) findViewById(R.id.loadingBack);

            noNetImage = (ImageView) findViewById(R.id.noNetImage);
            loadingImage = (ImageView) findViewById(R.id.loadingImage);

            BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image, false);
            BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image, false);

            // Both panels start hidden; getData decides which panel is shown.
            noNetBack.setVisibility(View.GONE);
            loadingBack.setVisibility(View.GONE);

            noNetImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickNoNetImage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry path: repeats the full fetch, which shows the loading panel again.
     */
    private void clickNoNetImage() {
        getData();
    }

    private void initView() {
        allCircleContentBack = (LinearLayout) findViewById(R.id.allCircleContentBack);

        allCircleIndicator = (ScrollIndicatorView) findViewById(R.id.allCircleIndicator);
        allCircleViewPager = (ViewPager) findViewById(R.id.allCircleViewPager);
    }

    /**
     * Shows only the loading panel, then queues a request to ConstData.AllCircleGroupsURLHead with
     * CommonParam's parameters appended. With a null body, Volley's JsonObjectRequest sends a GET.
     */
    private void getData() {
        allCircleContentBack.setVisibility(View.GONE);
        loadingBack.setVisibility(View.VISIBLE);
        noNetBack.setVisibility(View.GONE);
        try {
            String allCircleUrlString = ConstData.AllCircleGroupsURLHead  + CommonParam.commonParam();

            getDataRequest = new JsonObjectRequest(allCircleUrlString,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing "result" key throws a JSONException, which the catch below
                        // turns into the no-network view.
                        String result = response.getString("result");
                        if (result.equals(ConstData.RightResult)) {
                            allCircleContentBack.setVisibility(View.VISIBLE);
                            loadingBack.setVisibility(View.GONE);
                            noNetBack.setVisibility(View.GONE);

                            JSONObject dataObject = response.getJSONObject("data");
                            JSONArray groupsJsonArray = dataObject.getJSONArray("groups");

                            // Clearing first means a repeated success replaces the groups instead
                            // of appending duplicates.
                            allCircleTitleList.clear();
                            allCircleIdList.clear();

                            // For example, groups [{"name":"A","id":"7"},{"name":"B","id":"9"}]
                            // give titles [A, B] and ids [7, 9]: two tabs, with page 0 opened for
                            // id 7.
                            for (int i = 0; i < groupsJsonArray.length(); i++) {
                                JSONObject groupObject = groupsJsonArray.getJSONObject(i);
                                allCircleTitleList.add(groupObject.getString("name"));
                                allCircleIdList.add(groupObject.getString("id"));
                            }

                            refreshViewByData();
                        } else {
                            // Server-reported failure: errcode and errmsg go to
                            // BasicTool.dealErrorCodeInJson, and then the no-network panel is
                            // shown.
                            int errCode = response.getInt("errcode");
                            String errMsg = response.getString("errmsg");
                            BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                            dealViewWhenGetDataFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dealViewWhenGetDataFail();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Transport or HTTP failure: logs the error, shows a toast and switches to the
                    // no-network panel.
                    Log.e(TAG, volleyError.getMessage(), volleyError);
                    showToast(getString(R.string.toast_no_net));
                    dealViewWhenGetDataFail();
                }
            });

            // The queue is created on the first fetch and reused for retries; onDestroy stops it.
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(m_Context);
            }
            mQueue.add(getDataRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dealViewWhenGetDataFail() {
        allCircleContentBack.setVisibility(View.GONE);
        loadingBack.setVisibility(View.GONE);
        noNetBack.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after every successful load and creates a new IndicatorViewPager and adapter each time,
     * so the tabs always reflect the current lists.
     */
    private void refreshViewByData() {
        // Tab underline in standard_red, 1dp thick after conversion, with a width of 200.
        ColorBar colorBar = new ColorBar(m_Context, getResources().getColor(R.color.standard_red), BasicTool.dip2px(m_Context, 1));
        colorBar.setWidth(200);
        allCircleIndicator.setScrollBar(colorBar);

        // With exactly one group, the tab strip is hidden and only the single page shows.
        if (allCircleTitleList.size() == 1) {
            allCircleIndicator.setVisibility(View.GONE);
        }
        int selectColorId = R.color.standard_red;
        int unSelectColorId = R.color.black_121212;

        allCircleIndicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, selectColorId, unSelectColorId));
        // Keeps one page on each side of the current page alive.
        allCircleViewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(allCircleIndicator, allCircleViewPager);
        // The inflater must be set before the adapter is attached, because getViewForTab uses it
        // to build tab views.
        inflate = LayoutInflater.from(m_Context);
        indicatorViewPager.setAdapter(new IndicatorViewPagerAdapter(getSupportFragmentManager()));
        indicatorViewPager.setCurrentItem(0, true);
    }

    private void showToast(String text) {
        Toast.makeText(m_Context, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Feeds the indicator from the two activity lists. The count and tab labels come from the
     * titles, and the page arguments come from the ids at the same position.
     */
    private class IndicatorViewPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public IndicatorViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return allCircleTitleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses a recycled tab view when one is given. The root of tab_top must be a TextView
            // for the cast below to work.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(allCircleTitleList.get(position));
            // setPadding takes pixels, so each tab gets 20px on the left and right whatever the
            // screen density.
            textView.setPadding(20, 0, 20, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each call builds a new fragment and passes the group id under the
            // CircleCategoryFragment.CircleCategory key.
            CircleCategoryFragment categoryFragment = new CircleCategoryFragment();

            Bundle bundle = new Bundle();
            bundle.putString(CircleCategoryFragment.CircleCategory, allCircleIdList.get(position));
            categoryFragment.setArguments(bundle);
            return categoryFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
