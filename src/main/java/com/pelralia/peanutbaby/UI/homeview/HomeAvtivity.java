/*
 * The home tab screen. onCreate wires the views, computes the days left and requests the home data
 * through OkHttpUtils with this as the WebResponse. onSuccessResponse turns each array into a list
 * of string maps, and showData binds and sizes the sections. The recommend and class adapters keep
 * references to the lists, which is why the lists are refilled in place. The retry layout and
 * onRestart, when the day count changes, both call getHomeData again. Back needs two presses
 * within 3 seconds to close.
 */
package com.pelralia.peanutbaby.UI.homeview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.LessonVideosActivity;
import com.pelralia.peanutbaby.UI.encyclopedia.EncDetailActivity;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.adapter.HomeClassAdapter;
import com.pelralia.peanutbaby.adapter.HomeListAdapter;
import com.pelralia.peanutbaby.adapter.HomeRecommendAdapter;
import com.pelralia.peanutbaby.adapter.HomeToolAdapter;
import com.pelralia.peanutbaby.adapter.RecyclerItemClickListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 首页（MainActivity 的第 0 个 tab）。GET ConstData.HomeView（/page/home）+ 通用参数
 * + status=pregnant&predict_today_date_left=距预产期天数（登录后再加 access、userid），返回：
 * {
 *   "result": "ok",                       // 不是 ok 时带 errcode、errmsg
 *   "data": {
 *     "tools":      [{"title", "img", "cmd": {action, target, extra}}],     孕期工具宫格，点击执行 cmd
 *     "recommend":  [{"id", "name", "img"}],                                推荐知识点 -> EncDetailActivity
 *     "classes":    [{"id", "img", "complete", "all",                       课程专辑和学习进度 -> LessonVideosActivity；
 *                     "current_id"?, "current_title"?}],                     有 current_id 时“当前课程”条 -> ClassDetialActivity
 *     "courses":    [{"id", "title", "desc", "img"}],                       推荐课程 -> ClassDetialActivity
 *     "questions":  [{"id", "title", "content", "create_period"}],          问答 -> QAActicityDetial（content 必须有，可为 ""）
 *     "activities": [{"title", "img", "cmd"}],                              活动，点击执行 cmd
 *     "goods":      [{"title", "desc", "img", "cmd"}]                       商品，点击执行 cmd
 *   }
 * }
 * 各项的值按文字读（数字也可以）；缺少的数组当作空，空的区块不显示。cmd 与服务器命令相同，
 * 例如 {"action": "jump", "target": "quickening"}（见 CMDUtil）。
 */
public class HomeAvtivity extends BaseActivity implements WebResponse, View.OnClickListener {

    // 与布局里宫格的 numColumns 相同
    private static final int TOOLS_COLUMNS = 4;

    /**
     * Time of the last back press in milliseconds; 0 makes the first press always show the toast.
     */
    private long exitTime = 0;
    private MyApplication m_App;
    /**
     * Clamped to 0 or more; sent in the URL and compared in onRestart.
     */
    private int predict_days_left;

    private TextView titleText, dueText;
    private TextView toolsTitle, recommendTitle, classTitle, listTitle;
    private GridView toolsGrid;
    private RecyclerView recommendList, classList;
    private ListView homeList;
    private ScrollView homeScroll;
    private LoadingView loadingView;
    private LinearLayout noNetLayout;

    /**
     * One map per item, holding text values only; nested objects such as cmd are kept as JSON
     * text.
     */
    private List<Map<String, String>> tools = new ArrayList<>();
    private List<Map<String, String>> recommends = new ArrayList<>();
    private List<Map<String, String>> classes = new ArrayList<>();
    private List<Map<String, String>> courses = new ArrayList<>();
    private List<Map<String, String>> questions = new ArrayList<>();
    private List<Map<String, String>> activities = new ArrayList<>();
    private List<Map<String, String>> goods = new ArrayList<>();

    private HomeRecommendAdapter recommendAdapter;
    private HomeClassAdapter classAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        m_App = (MyApplication) getApplication();

        initView();
        predict_days_left = getDaysLeft();
        showDueText();
        getHomeData();
    }

    private void initView() {
        titleText = findViewById(R.id.title_title);
        titleText.setText(R.string.tab_today);
        dueText = findViewById(R.id.home_due_text);
        toolsTitle = findViewById(R.id.home_tools_title);
        recommendTitle = findViewById(R.id.home_recommend_title);
        classTitle = findViewById(R.id.home_class_title);
        listTitle = findViewById(R.id.home_list_title);
        homeScroll = findViewById(R.id.home_scroll);
        loadingView = findViewById(R.id.loadingView);
        noNetLayout = findViewById(R.id.noNetBack);
        noNetLayout.setOnClickListener(this);

        toolsGrid = findViewById(R.id.home_tools_grid);
        toolsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // cmd is JSON text, or null when absent, which runCmd ignores.
                runCmd(tools.get(position).get("cmd"));
            }
        });

        recommendList = findViewById(R.id.home_recommend_list);
        recommendList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendAdapter = new HomeRecommendAdapter();
        // The adapter keeps this list reference, so it must be refilled, never replaced.
        recommendAdapter.setData(recommends);
        recommendAdapter.setOnRecyclerItemClickLintener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(m_Context, EncDetailActivity.class);
                intent.putExtra("encId", recommends.get(pos).get("id"));
                intent.putExtra("encTitle", recommends.get(pos).get("name"));
                startActivity(intent);
            }
        });
        recommendList.setAdapter(recommendAdapter);

        classList = findViewById(R.id.home_class_list);
        classList.setLayoutManager(new LinearLayoutManager(this));
        classList.setNestedScrollingEnabled(false);
        classAdapter = new HomeClassAdapter(this);
        classAdapter.setData(classes);
        classAdapter.setCourseItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                LessonVideosActivity.intentTo(m_Context, classes.get(pos).get("id"), classes.get(pos).get("img"));
            }
        });
        classList.setAdapter(classAdapter);

        homeList = findViewById(R.id.home_list);
        homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickListItem(position);
            }
        });
    }

    // 距预产期天数，已过预产期为 0
    private int getDaysLeft() {
        // For example, a result of -3 after the due date has passed becomes 0.
        int days = CalculateDays.caculate(m_App.getMyDueDate());
        return days <= 0 ? 0 : days;
    }

    private void showDueText() {
        dueText.setText(getString(R.string.due_pregnancy)
                + BasicTool.getDueDateStringByLeftDays(this, predict_days_left)
                + "  " + getString(R.string.home_days_left, predict_days_left));
    }

    private void getHomeData() {
        loadingView.setVisibility(View.VISIBLE);
        // The retry screen is hidden while loading so that a retry tap cannot start overlapping
        // requests.
        noNetLayout.setVisibility(View.GONE);
        try {
            String url = ConstData.HomeView + CommonParam.commonParam()
                    + "&status=pregnant&predict_today_date_left=" + predict_days_left;
            // When logged in, the access token and user id are added URL-encoded.
            if (isLoginState()) {
                url = url + "&access=" + URLEncoder.encode(UserBasicInfo.getAccessToken(), "UTF-8")
                        + "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
            }
            OkHttpUtils.getInstance().getStringWithGet(this, url, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request is handled like a network failure, so the retry
            // screen appears.
            onFailResponse(null, null, 0);
        }
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        loadingView.setVisibility(View.GONE);
        try {
            JSONObject root = new JSONObject(resultBean);
            // A missing result throws JSONException, which leads to the retry screen.
            if (root.getString("result").equals(ConstData.RightResult)) {
                JSONObject data = root.getJSONObject("data");
                readList(data, "tools", tools);
                readList(data, "recommend", recommends);
                readList(data, "classes", classes);
                readList(data, "courses", courses);
                readList(data, "questions", questions);
                readList(data, "activities", activities);
                readList(data, "goods", goods);
                showData();
            } else {
                // optInt and optString give 0 and "" when the error fields are missing.
                BasicTool.dealErrorCodeInJson(this, root.optInt("errcode"), root.optString("errmsg"));
            }
        } catch (JSONException e) {
            // Bad JSON, or an array item that is not an object, shows the retry screen without
            // calling showData.
            e.printStackTrace();
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        loadingView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * data[name] 的每一项转成 键 -> 文字 的 Map（cmd 之类的对象存成 JSON 文字）
     */
    private void readList(JSONObject data, String name, List<Map<String, String>> list) throws JSONException {
        // Clearing first means a refresh replaces old items and a missing array leaves an empty,
        // hidden section.
        list.clear();
        JSONArray array = data.optJSONArray(name);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Throws if an item is not an object, which aborts the whole parse.
            JSONObject item = array.getJSONObject(i);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Null values are skipped, so get returns null for them, the same as for a missing
                // key.
                if (!item.isNull(key)) {
                    // Numbers become text, for example 12 becomes "12", and objects become JSON
                    // text.
                    map.put(key, item.get(key).toString());
                }
            }
            list.add(map);
        }
    }

    private void showData() {
        // The grid gets a new adapter each time, and setGridHeight must follow because it measures
        // the adapter's first item.
        toolsGrid.setAdapter(new HomeToolAdapter(this, tools));
        setGridHeight();
        recommendAdapter.notifyDataSetChanged();
        classAdapter.notifyDataSetChanged();
        homeList.setAdapter(new HomeListAdapter(this, courses, questions, activities, goods));
        // The list sits inside a ScrollView, so its height is set from its children.
        BasicTool.setListViewHeightBasedOnChildren(homeList);

        showSection(toolsTitle, toolsGrid, tools);
        showSection(recommendTitle, recommendList, recommends);
        showSection(classTitle, classList, classes);
        // For example, 2 courses, 0 questions, 1 activity and 0 goods gives 3, so the title and
        // list are shown.
        int listCount = courses.size() + questions.size() + activities.size() + goods.size();
        listTitle.setVisibility(listCount == 0 ? View.GONE : View.VISIBLE);
        homeList.setVisibility(listCount == 0 ? View.GONE : View.VISIBLE);
        // The scroll content becomes visible only after a successful load.
        homeScroll.setVisibility(View.VISIBLE);
    }

    private void showSection(TextView title, View content, List<Map<String, String>> list) {
        int visibility = list.isEmpty() ? View.GONE : View.VISIBLE;
        title.setVisibility(visibility);
        content.setVisibility(visibility);
    }

    // 宫格放在 ScrollView 里，按行数给出完整高度
    private void setGridHeight() {
        if (tools.isEmpty()) {
            return;
        }
        View item = toolsGrid.getAdapter().getView(0, null, toolsGrid);
        // Measuring with 0, 0 (UNSPECIFIED) gives the item's natural height.
        item.measure(0, 0);
        // For example, 10 tools gives (10 + 3) / 4 = 3 rows, so the height is 3 item heights plus
        // 2 spacings.
        int rows = (tools.size() + TOOLS_COLUMNS - 1) / TOOLS_COLUMNS;
        toolsGrid.getLayoutParams().height = rows * item.getMeasuredHeight()
                + (rows - 1) * toolsGrid.getVerticalSpacing();
        toolsGrid.requestLayout();
    }

    /**
     * 列表依次是课程、问答、活动、商品（与 HomeListAdapter 相同的顺序）
     */
    private void clickListItem(int position) {
        // For example, with 2 courses and 3 questions, position 4 becomes 4 - 2 = 2, which is the
        // third question.
        if (position < courses.size()) {
            Intent intent = new Intent(this, ClassDetialActivity.class);
            intent.putExtra("videoId", courses.get(position).get("id"));
            startActivity(intent);
            return;
        }
        position -= courses.size();
        if (position < questions.size()) {
            Intent intent = new Intent(this, QAActicityDetial.class);
            intent.putExtra("questionId", questions.get(position).get("id"));
            startActivity(intent);
            return;
        }
        position -= questions.size();
        if (position < activities.size()) {
            runCmd(activities.get(position).get("cmd"));
            return;
        }
        position -= activities.size();
        if (position < goods.size()) {
            runCmd(goods.get(position).get("cmd"));
        }
    }

    private void runCmd(String cmdString) {
        // A missing or null cmd does nothing.
        if (cmdString == null) {
            return;
        }
        try {
            // Text that is not valid JSON is only logged.
            CMDUtil.cmdUtil(this, new JSONObject(cmdString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.noNetBack) {
            getHomeData();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 预产期改过（天数变了）就重新取首页
        int days = getDaysLeft();
        // Any change in the count triggers a refresh, including the daily drop by one as well as a
        // changed due date.
        if (days != predict_days_left) {
            predict_days_left = days;
            showDueText();
            getHomeData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // Back is routed to exit instead of to the superclass key handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // For example, presses 2 seconds apart close the page; presses 4 seconds apart show the
        // toast again and restart the timer.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(this, getString(R.string.beforeExit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
