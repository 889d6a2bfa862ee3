/*
 * Screen where a user rates a finished consultation and sends the rating to the server. onCreate
 * works out from startup data whether to show a customer-service number, measures the screen to
 * place the star rows, wires the views, and then fetches the labels and ids of the rating criteria
 * with Volley. The satisfaction choice, the four star scores and the comment are kept in fields.
 * Submitting builds a query string from the fetched ids on a worker thread, posts the comment as
 * JSON, and hands the reply to a main-thread Handler that shows toasts, records analytics events
 * and closes the screen on success.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.startup.StartupData;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the whole rating state in fields: evaluateLevel, four integer star scores and the comment.
 * Listeners and the submit worker thread read and write these fields.
 */
public class EvaluateActivity extends BaseActivity {
    ImageButton title_btn_left, title_btn_right, title_previous,
            title_next;
    TextView title_title;			//标题栏

    private final String TAG = "EvaluateActivity";
    private Context m_Context;

    private EditText evaluateEvaluateEditText;	//评价的文字
    private Button evaluateFirstLevel;			//满意
    private Button evaluateSecondLevel;			//一般
    private Button evaluateThirdLevel;			//不满意

    private Button evaluateSubmitButton;		//确定按钮

    private RatingBar evaluateAttitudeStar;		//态度星级
    private RatingBar evaluateSolutionStar;		//方案星级
    private RatingBar evaluateSpeedStar;		//速度星级
    private RatingBar evaluateQualityStar;		//质量星级

    private TextView evaluateCustomerServiceText;	//客服电话

    /**
     * Left margins in pixels for the star label column and the star image column, computed by
     * initScreenData before initView applies them.
     */
    private int starTextLeft;
    private int starImageLeft;

    private LinearLayout evaluateStarTextBack;		//星级文字背景
    private LinearLayout evaluateStarImageBack;		//星级图片背景

    private TextView evaluteFirstText;				//第一个文字
    private TextView evaluteSecondText;				//第二个文字
    private TextView evaluteThirdText;				//第三个文字
    private TextView evaluteForthText;				//第四个文字

    private JsonObjectRequest getDataRequest;
    private RequestQueue mQueue;

    /**
     * map goes from criterion id to display name, and keyList keeps the ids in server order. Index
     * 0 to 3 of keyList is the parameter name for attitude, solution, speed and quality when the
     * rating is submitted.
     */
    private HashMap<String, String> map;
    private ArrayList<String> keyList;

    /*
	 * 评价相关信息.
	 */
    private int evaluateLevel = -1;		//评价的程度，0满意，1一般，2不满意
    /**
     * A value of 0 means the criterion is unrated; getInt turns ratings into whole stars, so a
     * rating that rounds to 0 also counts as unrated and blocks submission.
     */
    private int attitudeInt = 0, solutionInt = 0, speedInt = 0, qualityInt = 0;	//四个方面的评价。
    private String evaluateString = "";	//评价字符串
    private boolean showCustomerServiceView = false;	//是否显示客服电话
    /**
     * Filled from the intent extra "orderId" and sent as the cstid parameter, then used to mark
     * the consult record as appraised.
     */
    private String cstidString;			//cstid;
    private String serviceNum = "";
    private String FirstID, SecondID, ThirdID, ForthID;

    private String fromWhere = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps here must run in this order. initScreenData sets the margins and the
        // service-number flag is decided before initView reads them. getData comes last so the
        // label TextViews already exist when its response arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        m_Context = EvaluateActivity.this;
        initScreenData();
        MyApplication m_App = (MyApplication) getApplication();
        // The service number is shown only when startup data was loaded, the service is not
        // flagged "0", and the number is neither null nor empty. Every other path hides it.
        if(m_App.isGetStartupDataSuccessfully()){
            StartupData startupData = m_App.getStartupData();
            if(startupData.getShareTxt().getService_enabled().equals("0")){
                showCustomerServiceView = false;
            }else{
                serviceNum = startupData.getShareTxt().getService_number();
                if(serviceNum == null||serviceNum.equals("")){
                    showCustomerServiceView = false;
                }else{
                    showCustomerServiceView = true;
                }
            }
        }else{
            showCustomerServiceView = false;
        }

        Intent intent = getIntent();
        cstidString = intent.getStringExtra("orderId");
        fromWhere = intent.getStringExtra("fromWhere");
        initTitleBar();
        initView();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onPageStart here and onPageEnd in onPause use the same page name, so each visible
        // stretch of the screen is timed as one page view.
        MobclickAgent.onPageStart("EvaluateActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("EvaluateActivity"); //统计页面
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the request on destroy keeps its listener from writing into views of an
        // activity that is gone.
        if (getDataRequest != null) {
            getDataRequest.cancel();
        }
        if (mQueue != null) {
            // The queue is created by getData for this activity alone, so stopping it here ends
            // its dispatch work along with the screen.
            mQueue.stop();
        }
    }

    private void getData() {

        // Fresh collections are created on each call, so labels from an earlier fetch never mix
        // with new ones.
        map = new HashMap<String, String>();
        keyList = new ArrayList<String>();

        getDataRequest = new JsonObjectRequest(ConstData.EvaluateTextConfigURLHead, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Items are read only when result equals ConstData.RightResult. Any other
                    // result, or a missing field, leaves keyList empty, and a JSON error is caught
                    // and printed.
                    String result = response.getString("result");
                    if (result.equals(ConstData.RightResult)) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray array = data.getJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            // If the same id occurs twice, keyList holds it twice while map keeps
                            // only the last name for it.
                            keyList.add(array.getJSONObject(i).getString("id"));
                            map.put(array.getJSONObject(i).getString("id"),
                                    array.getJSONObject(i).getString("name"));
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The cases fall through on purpose. With three items, case 3 sets
                                // the third label, then the second, then the first, and the fourth
                                // TextView keeps its layout text. With zero items, or more than
                                // four, no label changes.
                                switch (keyList.size()) {
                                    case 4:
                                        evaluteForthText.setText(map.get(keyList.get(3)));
                                    case 3:
                                        evaluteThirdText.setText(map.get(keyList.get(2)));
                                    case 2:
                                        evaluteSecondText.setText(map.get(keyList.get(1)));
                                    case 1:
                                        evaluteFirstText.setText(map.get(keyList.get(0)));
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Volley.newRequestQueue starts the queue, so adding the request right away sends it. The
        // listener is called back on the main thread.
        mQueue = Volley.newRequestQueue(m_Context);
        mQueue.add(getDataRequest);

    }

    /**
     * 初始化屏幕相关数据.
     */
    private void initScreenData(){
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // The screen width minus 200dp of fixed content is split into four equal gaps. For
        // example, 1080px at density 3 gives (1080 - 600) / 4 = 120, so starTextLeft = 120 and
        // starImageLeft = 2 * 120 + 240 = 480.
        int betweenLength = (width - dip2px(60 + 60 + 40 + 40))/4;
        starTextLeft = betweenLength;
        starImageLeft = betweenLength*2 + dip2px(80);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素).
     */
    @Override
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 55dp at density 1.5 gives 82.5 + 0.5 = 83.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 标题栏初始化
     */
    private void initTitleBar() {
        // Any failure while finding or styling the title views is only printed, which can leave
        // the title bar partly set up.
        try {
            title_btn_left = (ImageButton) this.findViewById(R.id.title_btn_left);
            title_btn_right = (ImageButton) this.findViewById(R.id.title_btn_right);
            title_previous = (ImageButton) this.findViewById(R.id.title_previous);
            title_next = (ImageButton) this.findViewById(R.id.title_next);
            title_title = (TextView) this.findViewById(R.id.title_title);

            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);
            title_title.setText(getString(R.string.evaluate_title));
            //左侧返回按钮
            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

            // The back arrow goes through finishThisActivity, like the hardware back key, so both
            // paths log the same analytics event.
            title_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishThisActivity();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 评价页面初始化。
     */
    private void initView(){
        evaluateEvaluateEditText = (EditText)findViewById(R.id.evaluateEvaluateEditText);
        evaluateFirstLevel = (Button)findViewById(R.id.evaluateFirstLevel);
        evaluateSecondLevel = (Button)findViewById(R.id.evaluateSecondLevel);
        evaluateThirdLevel = (Button)findViewById(R.id.evaluateThirdLevel);

        evaluateSubmitButton = (Button)findViewById(R.id.evaluateSubmitButton);

        evaluateAttitudeStar = (RatingBar)findViewById(R.id.evaluateAttitudeStar);
        evaluateSolutionStar = (RatingBar)findViewById(R.id.evaluateSolutionStar);
        evaluateQualityStar = (RatingBar)findViewById(R.id.evaluateQualityStar);
        evaluateSpeedStar = (RatingBar)findViewById(R.id.evaluateSpeedStar);

        evaluateCustomerServiceText = (TextView)findViewById(R.id.evaluateCustomerServiceText);

        evaluateStarTextBack = (LinearLayout)findViewById(R.id.evaluateStarTextBack);
        evaluateStarImageBack = (LinearLayout)findViewById(R.id.evaluateStarImageBack);


        evaluteFirstText = (TextView) findViewById(R.id.evaluteFirstText);
        evaluteSecondText = (TextView) findViewById(R.id.evaluteSecondText);
        evaluteThirdText = (TextView) findViewById(R.id.evaluteThirdText);
        evaluteForthText = (TextView) findViewById(R.id.evaluteForthText);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The two star columns sit 55dp from the top, with the left margins from initScreenData.
        // This depends on initScreenData having run first.
        textParams.setMargins(starTextLeft, dip2px(55), 0, 0);
        evaluateStarTextBack.setLayoutParams(textParams);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.setMargins(starImageLeft, dip2px(55), 0, 0);
        evaluateStarImageBack.setLayoutParams(imageParams);

        evaluateEvaluateEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action is reported as handled only for an Enter key event. IME actions that
                // come without a KeyEvent return false and get default handling.
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });

        evaluateFirstLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFirstLevel();
            }
        });

        evaluateSecondLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSecondLevel();
            }
        });

        evaluateThirdLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickThirdLevel();
            }
        });

        evaluateSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubmitButton();
            }
        });

        // The rating listeners fire on any change to a bar, and each one stores the rounded
        // whole-star value in its own field.
        evaluateAttitudeStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                attitudeStarChange(rating);
            }
        });

        evaluateSolutionStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                solutionStarChange(rating);
            }
        });
        evaluateSpeedStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                speedStarChange(rating);
            }
        });
        evaluateQualityStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                qualityStarChange(rating);
            }
        });

        if(showCustomerServiceView){
            evaluateCustomerServiceText.setVisibility(View.VISIBLE);
            evaluateCustomerServiceText.setText(getString(R.string.evaluate_customer_service_text)+serviceNum);
        }else{
            evaluateCustomerServiceText.setVisibility(View.GONE);
        }
        // Preselecting "satisfied" means evaluateLevel is already 0 once the view is ready. The
        // user only has to change it for another level.
        clickFirstLevel();
    }

    /**
     * 点击左边的笑脸
     */
    private void clickFirstLevel(){
        // All three buttons get a background on each click, so only the chosen face shows its
        // selected image. evaluateLevel becomes 0 for satisfied, 1 for ordinary and 2 for
        // unsatisfied.
        evaluateFirstLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.satisfied_select));
        evaluateSecondLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordinary));
        evaluateThirdLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_satisfied));
        evaluateLevel = 0;
    }

    /**
     * 点击中间的笑脸
     */
    private void clickSecondLevel(){
        evaluateFirstLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.satisfied));
        evaluateSecondLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordinary_selected));
        evaluateThirdLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_satisfied));
        evaluateLevel = 1;
    }

    /**
     * 点击右边的笑脸
     */
    private void clickThirdLevel(){
        evaluateFirstLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.satisfied));
        evaluateSecondLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordinary));
        evaluateThirdLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_satisfied_seclecet));
        evaluateLevel = 2;
    }

    /**
     * 点击确定按钮.
     */
    private void clickSubmitButton(){
        // The comment is copied to a field on the UI thread so the worker thread can read it later
        // through getEvaluationJsonString.
        evaluateString = evaluateEvaluateEditText.getText().toString();
        // Submitting requires a level and all four star scores to be non-zero. Otherwise only the
        // "unfinished" toast is shown.
        if(evaluateLevel!=-1&&attitudeInt!=0&&solutionInt!=0&&speedInt!=0&&qualityInt!=0){
            HashMap<String, String> map2 = new HashMap<String, String>();
            // The Channel value tells analytics whether the screen came from a completed consult
            // or from the consult record list.
            if (fromWhere.equals("completeConsult")) {
                map2.put("Channel", getString(R.string.event_consult_succeed_page));
            } else {
                map2.put("Channel", getString(R.string.event_consult_record_page));
            }
            MobclickAgent.onEvent(m_Context, "ClickSubmitAssess", map2);

            // The network work runs on a separate thread. It never touches views and only reports
            // back through evaluationSubmitHandler.
            Thread submitWorks = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String FourthStar;
                        // The quality score is sent only when the server returned more than three
                        // criteria. With exactly three, quality is collected but not included.
                        if (keyList.size() > 3) {
                            FourthStar = "&" + keyList.get(3)
                                    + "="
                                    + URLEncoder.encode("" + qualityInt,
                                    "UTF-8");
                        } else {
                            FourthStar = "";
                        }
                        // Criterion ids from keyList become the parameter names, in the order
                        // attitude, solution, speed. For ids [a, b, c, d] with level 0 and scores
                        // 5, 4, 3, 2, the tail reads "&sum=0&a=5&b=4&c=3&d=2". The token comes
                        // from shared preferences, with "" as the default.
                        String evaluationSubmitUrlString = ConstData.EvaluateURLHead
                                + CommonParam.commonParam()
                                + "&access="
                                + URLEncoder
                                .encode(APP_Sharedpreference
                                                .getSharedpreferences(
                                                        m_Context,
                                                        "token", ""),
                                        "UTF-8") + "&userid="
                                + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                                + "&cstid="
                                + URLEncoder.encode(cstidString, "UTF-8")
                                + "&sum="
                                + URLEncoder.encode(evaluateLevel + "",
                                "UTF-8")
                                + "&"
                                + keyList.get(0)
                                + "="
                                + URLEncoder
                                .encode(attitudeInt + "", "UTF-8")
                                + "&" + keyList.get(1) + "="
                                + URLEncoder.encode(solutionInt + "",
                                "UTF-8") + "&" + keyList.get(2) + "="
                                + URLEncoder.encode(speedInt + "", "UTF-8")
                                + FourthStar;
                        // The same comment JSON is passed both to build the signed URL and as the
                        // POST body, so both carry the same text.
                        String url = BasicTool.getSidUrlWithBody(evaluationSubmitUrlString, getEvaluationJsonString());
                        String evaluationSubmitJsonString = BasicTool
                                .POSTRequestForJson(url, getEvaluationJsonString());
                        // The string "-1" from the POST helper is taken as a failed request and
                        // shown as the no-network toast.
                        if (evaluationSubmitJsonString.equals("-1")) {
                            evaluationSubmitHandler.sendEmptyMessage(-1);
                            return;
                        }
                        // The raw reply is passed to the main thread in a Bundle under the key
                        // that the handler's case 0 reads.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("evaluationSubmitJsonString", evaluationSubmitJsonString);
                        msg.setData(bundle);
                        msg.what = 0;
                        evaluationSubmitHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including an out-of-range keyList index when fewer than
                        // three criteria were loaded, is reported as message -1.
                        evaluationSubmitHandler.sendEmptyMessage(-1);
                    }
                }
            });
            submitWorks.start();

        }else{
            showToast(getString(R.string.evaluate_unfinished));
        }
    }

    /**
     * 处理提交评价的消息的结果.
     */
    private void dealEvaluationSubmitJsonString(String evaluationSubmitJsonString){
        try{
            // This runs on the main thread through the handler, so toasts and finish() are called
            // directly.
            JSONObject evaluationSubmitJsonObject = new JSONObject(evaluationSubmitJsonString);
            String resultString = evaluationSubmitJsonObject.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                showToast(getString(R.string.evaluate_thanks_for_evaluating));
                // The matching consult record item is flagged as appraised through a static call
                // on ConsultRecordActivity, keyed by cstidString.
                ConsultRecordActivity.changeConsultRecordItemsAppraised(cstidString, true);
                HashMap<String, String> map2 = new HashMap<String, String>();
                if (fromWhere.equals("completeConsult")) {
                    map2.put("Channel", getString(R.string.event_consult_succeed_page));
                } else {
                    map2.put("Channel", getString(R.string.event_consult_record_page));
                }
                MobclickAgent.onEvent(m_Context, "AssessSuccess", map2);

                HashMap<String, String> map1 = new HashMap<String, String>();
                // The degree label follows the same 0, 1, 2 mapping that the click methods give
                // evaluateLevel.
                if (this.evaluateLevel == 0) {
                    map1.put("Degree", getString(R.string.event_satisfied));
                } else if (this.evaluateLevel == 1) {
                    map1.put("Degree", getString(R.string.event_normal));
                } else if (this.evaluateLevel == 2) {
                    map1.put("Degree", getString(R.string.event_unsatisfied));
                }
                MobclickAgent.onEvent(m_Context, "SatisfactionDegree", map1);


                // One map is reused for the three star events. Each put replaces Category before
                // the next onEventValue call, and the star count goes along as the event value.
                HashMap<String, String> map3 = new HashMap<String, String>();
                map3.put("Category", getString(R.string.event_attitude));
                MobclickAgent.onEventValue(m_Context, "SatisfactionStar", map3, attitudeInt);
                map3.put("Category", getString(R.string.event_problem_solution));
                MobclickAgent.onEventValue(m_Context, "SatisfactionStar", map3, solutionInt);
                map3.put("Category", getString(R.string.event_respond_speed));
                MobclickAgent.onEventValue(m_Context, "SatisfactionStar", map3, speedInt);
                // A reply without "data" throws here. The catch below then skips the points toast
                // and finish(), so the screen stays open.
                JSONObject data = evaluationSubmitJsonObject.getJSONObject("data");
                if(data.has("points")){
                    String descriptionString = data.getJSONObject("points").getString("description");
                    showToast(descriptionString);
                }
                finish();
            } else {
                // When the result is not success, errcode and errmsg are passed to
                // BasicTool.dealErrorCodeInJson. A reply missing either field ends in the catch.
                int errorNum = evaluationSubmitJsonObject.getInt("errcode");
                String errorString = evaluationSubmitJsonObject.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errorNum, errorString);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 提交评价的时候的json串。
     */
    private String getEvaluationJsonString(){
        // Returns a JSON object whose only field is "comment", such as {"comment":""} for an empty
        // box. The result is "" only if building the object fails.
        String jsonString = "";
        try{
            JSONObject commentJsonObject = new JSONObject();
            commentJsonObject.put("comment", evaluateString);
            jsonString = commentJsonObject.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return jsonString;
    }

    /*******************************************************************************************************************星级相关
     */

    /**
     * 态度相关.
     */
    private void attitudeStarChange(float rating){
        // The float rating goes to getInt as its decimal string.
        attitudeInt = getInt(""+rating);
    }

    /**
     * 解决方案相关.
     */
    private void solutionStarChange(float rating){
        solutionInt = getInt(""+rating);
    }

    /**
     * 速度相关.
     */
    private void speedStarChange(float rating){
        speedInt = getInt(""+rating);
    }

    /**
     * 质量相关.
     */
    private void qualityStarChange(float rating){
        qualityInt = getInt(""+rating);
    }

    /**
     * 获取星级评分，取整数。
     */
    private int getInt(String floatString){
        int returnInt = 0;
        try{
            // BigDecimal with ROUND_HALF_UP turns the rating string into whole stars. For example,
            // "3.5" becomes 4, "2.0" becomes 2 and "0.4" becomes 0. A string that cannot be parsed
            // yields 0, which submit treats as unrated.
            BigDecimal bigFloat = new BigDecimal(floatString);//保留4舍5入，取整数
            String intString = bigFloat.setScale(0,BigDecimal.ROUND_HALF_UP).toString();
            returnInt = Integer.parseInt(intString);
        }catch(Exception e){
            e.printStackTrace();
        }
        return returnInt;
    }

    /**
     * The Handler is created while the activity is constructed, so it handles messages on the main
     * thread. what is -1 for a network or processing failure and 0 for a reply to parse; other
     * values are ignored.
     */
    private Handler evaluationSubmitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showToast(getString(R.string.toast_no_net));
                    break;
                case 0:
                    Bundle bundle = msg.getData();
                    String evaluationSubmitJsonString = bundle.get("evaluationSubmitJsonString").toString();
                    dealEvaluationSubmitJsonString(evaluationSubmitJsonString);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by finishThisActivity and returns false, so the key is not passed to the
        // superclass. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Shared exit path for the title back arrow and the hardware back key. It logs
     * "ClickAssessBack" before closing the screen without submitting.
     */
    private void finishThisActivity(){
        MobclickAgent.onEvent(m_Context, "ClickAssessBack");
        finish();
    }
}
