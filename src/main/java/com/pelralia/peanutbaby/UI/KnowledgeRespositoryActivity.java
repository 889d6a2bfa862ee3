/*
 * Loads knowledge-base categories from the server and shows them as tabs, each of which swaps its
 * own content fragment into the content area. onCreate binds the views and then calls
 * getGroupData, which sends a Volley request and shows a loading panel. A successful response
 * turns each category into a TabItem that carries a ready-made KnowledgeItemFragment, then hands
 * the list to the TabLayout. Any failure switches to a no-network panel, and tapping that panel
 * runs the same request again. The loading, content and no-network panels are toggled so that only
 * one of them shows at a time.
 */
package com.pelralia.peanutbaby.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.Fragment.KnowledgeItemFragment;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.customView.tabView.TabItem;
import com.pelralia.peanutbaby.customView.tabView.TabLayout;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pelralia.peanutbaby.volley.xinvolley.VolleyController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeRespositoryActivity extends BaseFragmentActivity {

    private FrameLayout mFlContent;
    /**
     * Read and written only by switchFragment; the tab click handler replaces fragments directly
     * and never updates it.
     */
    private Fragment mCurrentFragment;
    ImageButton title_btn_left;
    ImageButton title_btn_right;
    ImageButton title_previous;
    ImageButton title_next;
    TextView title_title;
    private LinearLayout noNetBack;
    private ImageView noNetImage;
    private LinearLayout loadingBack;
    private ImageView loadingImage;
    /**
     * Tab items built from server categories, passed to mTabLayout in initTab. The list is kept
     * across requests, so it can hold entries from more than one successful load.
     */
    ArrayList<TabItem> mTabItems = new ArrayList<>();
    private RelativeLayout mRlKnowledge;
    private TabLayout mTabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_respository);
        mRlKnowledge = (RelativeLayout) findViewById(R.id.rl_knowledge);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mFlContent = (FrameLayout) findViewById(R.id.fl_content);
        initTitleBar();
        initView();
        getGroupData();
    }
    private void initView() {
        loadingBack = (LinearLayout) findViewById(R.id.loadingBack);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);

        noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
        noNetImage = (ImageView) findViewById(R.id.noNetImage);
        BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image);
        // Retry entry point: the no-network panel is only visible after a failed load, and tapping
        // it re-runs the whole request, including resetting the panels.
        noNetBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGroupData();

            }
        });
        BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image);
    }
    private void initTitleBar() {
        // 初始化顶栏相关控件
        title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
        title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
        title_previous = (ImageButton) findViewById(R.id.title_previous);
        title_next = (ImageButton) findViewById(R.id.title_next);
        title_title = (TextView) findViewById(R.id.title_title);

        title_btn_left.setVisibility(View.VISIBLE);
        title_previous.setVisibility(View.INVISIBLE);
        title_next.setVisibility(View.INVISIBLE);
        title_title.setVisibility(View.VISIBLE);
        title_title.setText("知识库");
        // The left title button acts as a back button, and its click handler closes the activity.
        BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

        title_btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // 获取知识库分组项目
    private void getGroupData() {
        // Loading panel shown and both other panels hidden before the request goes out; each
        // callback path below then leaves exactly one panel visible.
        loadingBack.setVisibility(View.VISIBLE);
        mRlKnowledge.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
        String url = ConstData.GetKnowledgeClassifyURLHead;
        Logger.d(url);
        // With a null request body, Volley's JsonObjectRequest sends a GET to the URL.
        JsonRequest<JSONObject> gsonRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Size recorded before parsing so a JSONException partway through the loop
                        // can drop just the items this response added. Example: 3 items before,
                        // the 2nd of 4 entries fails, size is 4, subList(3, 4) is cleared, and the
                        // list is back to 3.
                        final int itemCountBefore = mTabItems.size();
                        try {
                            String resultString = response.getString("result");
                            // Expected success shape: result equal to ConstData.RightResult, plus
                            // data.classify as an array of objects with name, title and imgurl.
                            if (resultString.equals(ConstData.RightResult)) {
                                JSONArray objectArray = response.getJSONObject("data").getJSONArray("classify");
                                // mTabItems is not cleared before parsing, so every successful response
                                // appends its entries after the existing ones.
                                for (int i = 0 ; i < objectArray.length(); i ++){
                                    JSONObject item = objectArray.getJSONObject(i);
                                    TabItem tabItem = new TabItem();
                                    tabItem.setName(item.getString("name"));
                                    tabItem.setLableResId(item.getString("title"));
                                    tabItem.setImageResId(item.getString("imgurl"));
                                    // One fragment instance is created per category up front,
                                    // keyed by the category name, and the same instance is reused
                                    // every time its tab is clicked.
                                    tabItem.setTagFragmentClz(KnowledgeItemFragment.newInstance(item.getString("name")));
                                    mTabItems.add(tabItem);
                                }
                                // Content is revealed only after every entry has parsed; a parse
                                // error jumps to the catch block with the loading panel still
                                // showing, and getDataFail then hides it.
                                loadingBack.setVisibility(View.GONE);
                                mRlKnowledge.setVisibility(View.VISIBLE);
                                notifyTabLayout();
                            } else {
                                int errCode = response.getInt("errcode");
                                String errMsg = response.getString("errmsg");
                                // Server-reported errors go to BasicTool's shared handler, then
                                // the retry panel is shown.
                                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                                getDataFail();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mTabItems.subList(itemCountBefore, mTabItems.size()).clear();
                            getDataFail();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport or HTTP failures reach here instead of onResponse and also
                        // show the retry panel.
                        getDataFail();
                        Logger.d(error);

                    }
                }
        );

        // The request is queued on the shared VolleyController queue; the listeners above run
        // later, when the response arrives.
        RequestQueue mQueue = VolleyController.getInstance(this).getRequestQueue();
        mQueue.add(gsonRequest);
    }

    private void getDataFail() {
        mRlKnowledge.setVisibility(View.GONE);
        noNetBack.setVisibility(View.VISIBLE);
        loadingBack.setVisibility(View.GONE);
    }

    private void notifyTabLayout() {
        initTab();
    }

    /**
     * Hands the accumulated items to the tab layout with a click handler. A click replaces
     * whatever is in fl_content with that tab's own fragment, which drops the previously shown
     * fragment rather than hiding it.
     */
    private void initTab() {

        mTabLayout.initData(mTabItems, new TabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(TabItem tabItem, View view) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fl_content, tabItem.getTagFragmentClz());
                transaction.commit();
            }
        });

        // Index 0 is the first category from the response.
        mTabLayout.setCurrentTab(0);

    }

    /**
     * When the target differs from the current fragment and a current one exists, it hides the
     * current fragment and either adds the target on first use or shows it if already added, so
     * fragments switched away from are kept rather than recreated.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment != mCurrentFragment) {
            if (mCurrentFragment != null) {
                if (!fragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(mCurrentFragment).add(R.id.fl_content, fragment)
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .hide(mCurrentFragment).show(fragment).commit();
                }
                mCurrentFragment = fragment;
            }
        }else{
            getSupportFragmentManager().beginTransaction()
                     .add(R.id.fl_content,fragment)
                     .commit();
            mCurrentFragment = fragment;
        }
    }
}
