/*
 * Shows the posts of one circle, whose id arrives in the launching intent. onCreate shows the
 * loading overlay and requests the circle's details with Volley. A successful reply stores the
 * join state, title, description and image URL in static fields, and only then builds the two-page
 * pager of post lists and the write-post handler. A failure shows a no-network overlay whose image
 * retries the request. Writing a post needs a logged-in user who has joined the circle; otherwise
 * the login screen opens or a dialog offers to join first. Because the circle fields are static,
 * stacked instances hand them over through shown in onResume, onPause and onDestroy.
 */
package com.pelralia.peanutbaby.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.Fragment.CirclePostsListFragment;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 圈子帖子列表页面
 */

public class CirclePostListActivity extends BaseFragmentActivity {
    //region 声明变量
    private ViewPager postsViewPager; 
    /**
     * The activity itself, used for toasts, the dialog, preference reads and intents.
     */
    private Context m_Context;

    private ImageButton titleBtnLeft;
    private ImageButton titleBtnRight;
    private TextView postsAllTitle;
    private TextView postsEssenceTitle;

    /**
     * Both overlays start hidden. getSingleCircleInfo shows the loading one, and the reply decides
     * whether the no-network one appears.
     */
    private ImageView noNetImage;
    private ImageView loadingImage;
    private LinearLayout loadingBack;
    private LinearLayout noNetBack;

    /**
     * Shared by every instance. isDestroy is false while some instance holds the circle fields,
     * circleAdded is that circle's join state, and loginStateChange is cleared on every pause.
     */
    public static boolean isDestroy = true;
    public static boolean circleAdded = false;
    public static boolean loginStateChange = false;
    //用来存储type的string集合，all表示所有，essence表示精华
    private ArrayList<String> fragmentIdItems = new ArrayList<>();

    private FragmentPagerAdapter fragmentPagerAdapter;
    private String TAG = "CirclePostListActivity";
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy; both requests of this page
     * go through it.
     */
    private RequestQueue mQueue;

    /**
     * Filled from the circle-details reply, except id, which comes from the intent. id is sent in
     * both requests and passed on to the writer.
     */
    public static String desc;
    public static String title;
    public static String id;
    public static String imgurl;
    /** 叠放的圈子页共用上面的静态量：正在占用它们的页面，和本页离开前的加入状态 */
    private static CirclePostListActivity shown;
    /**
     * This instance's own join state. It is saved from circleAdded in onPause and copied back in
     * onResume when the instance takes over again.
     */
    private boolean shownAdded;

    //这是获取circleId的关键字
    private static final String INTENT_ID = "circleId";
    //endregion

    //region BaseFragment.Activity复写方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The overlays are set up before the request because getSingleCircleInfo changes their
        // visibility at once. initTitleBar must also run first, since a successful reply calls
        // initView, which attaches the write-post handler to the right title button.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_post_list);
        m_Context = this;
        isDestroy = false;

        // id must be set before getSingleCircleInfo, which encodes it into the request URL.
        id = getIntent().getStringExtra(INTENT_ID);
        initNoNetPageAndLoadingPage();
        initTitleBar();
        getSingleCircleInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        // 回到叠放在下面的本页时，把共用的圈子 id 和加入状态换回本页的
        if (shown != this) {
            shown = this;
            isDestroy = false;
            id = getIntent().getStringExtra(INTENT_ID);
            circleAdded = shownAdded;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
        loginStateChange = false;
        // Saving here keeps a join made on this page even after a page opened on top overwrites
        // circleAdded.
        shownAdded = circleAdded;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatching when the page goes. Nulling it lets getRequestQueue build
        // a new queue if it is called again.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        // Static circle state is reset only when this page still holds it (a page stacked on top
        // is destroyed after the one below has taken it back), so a later instance does not start
        // with this circle's join state or id.
        if (shown == this) {
            shown = null;
            circleAdded = false;
            isDestroy = true;
            id = "";
        }
    }
    //endregion

    private RequestQueue getRequestQueue() {
        // Built lazily from the application context on the first request.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mQueue;
    }

    //region 设置跳入该Activity的传值
    public static Intent newIntent(Context packageContext, String circleId) {
        // Stores the circle id under the key that onCreate and onResume read back.
        Intent i = new Intent(packageContext, CirclePostListActivity.class);
        i.putExtra(INTENT_ID, circleId);
        return i;
    }

    public static void intentTo(Context packageContext, String circleId) {
        packageContext.startActivity(newIntent(packageContext, circleId));
    }
    //endregion

    //region 初始化没网页面、加载页面
    private void initNoNetPageAndLoadingPage() {
        try {
            loadingBack = (LinearLayout) findViewById(R.id.loadingBack);
            noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
            loadingImage = (ImageView) findViewById(R.id.loadingImage);
            noNetImage = (ImageView) findViewById(R.id.noNetImage);
            // Tapping the no-network image repeats the details request.
            loadingBack.setVisibility(View.GONE);
            noNetBack.setVisibility(View.GONE);
            BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image);
            BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image);
            noNetImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSingleCircleInfo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region 对titleBar初始化
    private void initTitleBar() {
        titleBtnLeft = (ImageButton) findViewById(R.id.title_btn_left);
        titleBtnRight = (ImageButton) findViewById(R.id.title_btn_right);
        postsAllTitle = (TextView) findViewById(R.id.postsAllTitle);
        postsEssenceTitle = (TextView) findViewById(R.id.postsEssenceTitle);
        // The right button gets only its icon here. Its click handler is added in initView, so it
        // does nothing until the circle details have loaded.
        BasicTool.showDrawablePic(titleBtnLeft, R.drawable.back_button, false);
        BasicTool.showDrawablePic(titleBtnRight, R.drawable.circle_write_post, false);
        titleBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //endregion

    //region 初始化View，ViewPager的Fragment信息在这里添加，点击监听事件也在这
    private void initView() {
        postsViewPager = (ViewPager) findViewById(R.id.postsViewPager);
        titleBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWritePost();
            }
        });
        // Page types in order: position 0 is "all" and position 1 is "essence". The list size is
        // the page count.
        fragmentIdItems.add("all");
        fragmentIdItems.add("essence");

        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The type is passed as the "CirclePostsType" argument. The pager calls getItem
                // only for a position whose fragment it does not already hold.
                CirclePostsListFragment circlePostsListFragment = new CirclePostsListFragment();
                Bundle bundle = new Bundle();
                //传入类型，让Fragment更新PostsListView
                bundle.putString("CirclePostsType", fragmentIdItems.get(position));
                circlePostsListFragment.setArguments(bundle);
                return circlePostsListFragment;
            }

            @Override
            public int getCount() {
                return fragmentIdItems.size();
            }
        };

        postsViewPager.setAdapter(fragmentPagerAdapter);
        postsViewPager.setCurrentItem(0);
        // The initial colors highlight the "all" title to match page 0.
        postsAllTitle.setTextColor(getResources().getColor(R.color.text_circle_post_list_title));
        postsEssenceTitle.setTextColor(getResources().getColor(R.color.text_gray_999));
        postsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes recolor the titles here: the selected page's title takes the highlight
                // color and the other turns gray.
                switch (position) {
                    case 0:
                        postsAllTitle.setTextColor(getResources().getColor(R.color.text_circle_post_list_title));
                        postsEssenceTitle.setTextColor(getResources().getColor(R.color.text_gray_999));
                        break;
                    case 1:
                        postsAllTitle.setTextColor(getResources().getColor(R.color.text_gray_999));
                        postsEssenceTitle.setTextColor(getResources().getColor(R.color.text_circle_post_list_title));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        postsAllTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title of the page already shown does nothing.
                if (postsViewPager.getCurrentItem() != 0) {
                    postsViewPager.setCurrentItem(0);
                    postsAllTitle.setTextColor(getResources().getColor(R.color.text_circle_post_list_title));
                    postsEssenceTitle.setTextColor(getResources().getColor(R.color.text_gray_999));
                }
            }
        });
        postsEssenceTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postsViewPager.getCurrentItem() != 1) {
                    postsViewPager.setCurrentItem(1);
                    postsAllTitle.setTextColor(getResources().getColor(R.color.text_gray_999));
                    postsEssenceTitle.setTextColor(getResources().getColor(R.color.text_circle_post_list_title));
                }
            }
        });
    }
    //endregion

    //region 点击写文章
    private void clickWritePost() {
        // A logged-out user goes to login. Otherwise writePost checks login again and then the
        // join state.
        if (BasicTool.isLoginState(m_Context)) {
            writePost();
        } else {
            startActivity(new Intent(m_Context, LogInActivity.class));
        }
    }
    //endregion

    //region 判断是否登陆，跳转
    private void writePost() {
        if (BasicTool.isLoginState(m_Context)) {
            // A joined user goes straight to the writer. Otherwise checkAddState runs, which on
            // this path finds circleAdded false and shows the join dialog.
            if (circleAdded) {
                goToWritePostActivity();
            } else {
                checkAddState();
            }
        } else {
            startActivity(new Intent(m_Context, LogInActivity.class));
        }
    }
    //endregion

    //region 跳转页面写文章
    private void goToWritePostActivity() {
        Intent intent = new Intent(m_Context, WritePostActivity.class);
        // Passes the same circle id to the writer under the same key.
        intent.putExtra(INTENT_ID, id);
        startActivity(intent);
    }
    //endregion

    //region 检查是否已加入，已加入直接跳转到写文章，否则弹出提示框
    private void checkAddState() {
        if (circleAdded) {
            goToWritePostActivity();
        } else {
            showJoinCircleAlert();
        }
    }
    //endregion

    //region 联网接口，获取单个圈子信息
    private void getSingleCircleInfo() {
        try {
            // The loading overlay shows while the request runs, and the no-network one is hidden
            // so that a retry starts clean.
            loadingBack.setVisibility(View.VISIBLE);
            noNetBack.setVisibility(View.GONE);
            // The query is the base URL, the common parameters, the saved token (empty if none),
            // the user id and the circle id, each value encoded as UTF-8.
            String urlString = ConstData.SingleCircleURLHead + CommonParam.commonParam() + "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") + "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8") + "&circleid=" + URLEncoder.encode(id, "UTF-8");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlString, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Loading is hidden on any reply. Only a result equal to
                        // ConstData.RightResult counts as success; anything else shows a toast and
                        // the no-network overlay.
                        loadingBack.setVisibility(View.GONE);
                        String result = response.getString("result");
                        if (result.equals(ConstData.RightResult)) {
                            noNetBack.setVisibility(View.GONE);
                            // The details sit under data.circle. A missing key or a wrong type
                            // throws, and the catch below shows the no-network overlay instead.
                            JSONObject circlrJsonData = response.getJSONObject("data").getJSONObject("circle");
                            circleAdded = circlrJsonData.getBoolean("added");
                            title = circlrJsonData.getString("title");
                            desc = circlrJsonData.getString("desc");
                            imgurl = circlrJsonData.getString("imgurl");
                            // The pager is built only after a successful reply, so the fragments
                            // are created after title, desc and imgurl are set.
                            initView();
                        } else {
                            showToast(getString(R.string.toast_get_data_failed));
                            noNetBack.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        noNetBack.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures show a toast and the no-network overlay so the user
                    // can retry.
                    Log.e(TAG, error.getMessage(), error);
                    showToast(getString(R.string.toast_no_net));
                    noNetBack.setVisibility(View.VISIBLE);
                }
            });
            // Requests share this page's request queue.
            getRequestQueue().add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region 提示加入圈子框
    private void showJoinCircleAlert() {
        // Cancel only closes the dialog; Join closes it and sends the join request.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        builder.setTitle(getString(R.string.posts_join_alert_title));
        builder.setMessage(getString(R.string.posts_join_alert_msg));
        builder.setNegativeButton(getString(R.string.posts_join_alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.posts_join_alert_join), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                joinCircleBeforeWritePost();
            }
        });
        builder.show();
    }
    //endregion

    //region 联网接口，加入圈子
    private void joinCircleBeforeWritePost() {
        try {
            // Same query shape as the details request, plus op=add, sent to the add-or-quit
            // address.
            String urlString = ConstData.CircleAddOrQuitURLHead + CommonParam.commonParam() + "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") + "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8") + "&op=" + URLEncoder.encode("add", "UTF-8") + "&circleid=" + URLEncoder.encode(id, "UTF-8");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlString, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String result = response.getString("result");
                        // On success circleAdded turns true, which onPause then saves for this
                        // page, and the writer opens. Otherwise only a toast is shown and the join
                        // state is unchanged.
                        if (result.equals(ConstData.RightResult)) {
                            circleAdded = true;
                            goToWritePostActivity();
                        } else {
                            showToast(getString(R.string.toast_add_circle_fail));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed join request only shows a toast; tapping write-post again shows the
                    // join dialog once more.
                    Log.e(TAG, error.getMessage(), error);
                    showToast(getString(R.string.toast_no_net));
                }
            });
            getRequestQueue().add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region 弹出Toast方法
    private void showToast(String text) {
        // Short toast used for every message on this page.
        Toast toast = Toast.makeText(m_Context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
    //endregion

}
