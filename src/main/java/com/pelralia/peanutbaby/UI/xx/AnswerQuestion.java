/*
 * Posts a user's answer to the question whose id arrives in the questionId extra, reusing the
 * ask-question layout with its title, button label, hint and icon changed. The send label is
 * enabled only while the text is at least five characters long. A tap then runs the access-token
 * check: success posts author_type, question_id and the trimmed text to the answer endpoint, and
 * failure opens login. The reply either closes the screen with a toast or goes to the shared error
 * handler.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.Answer_QuestionBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.CheckAccessToken;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerQuestion extends BaseActivity implements  View.OnClickListener, WebResponse {
    private ImageView backBtn;
    private TextView submit;
    private TextView title;
    private RelativeLayout upLoadProgress;
    private EditText editText;
    private ImageView answer_question_img;
    private String Answer_Question_url;
    /**
     * Mirrors the send label's enabled state. onClick checks it because the label is clickable
     * from setOnClickListener until the first text change disables it.
     */
    private boolean canClick=false;
    private String AssionId="";
    private String UserId="";
    /**
     * Sent as question_id. It is null if the launching intent lacks the extra.
     */
    private String questionId="";
    private MyApplication m_App;
    private int predict_days_left;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        CheckAccessToken.getAccessCheck();
        m_App=(MyApplication)getApplication();
        questionId = getIntent().getStringExtra("questionId");
        initView();
    }
    private void initView(){
        upLoadProgress=(RelativeLayout)findViewById(R.id.upload_img_progress);
        AssionId= APP_Sharedpreference.getSharedpreferences(this, "token", "");
        UserId=APP_Sharedpreference.getSharedpreferences(this, "userid", "");
        // A count of zero or below is sent as 0, so the query never carries a negative number of
        // days.
        int daysLeft=CalculateDays.caculate(m_App.getMyDueDate());
        if(daysLeft<=0){
            daysLeft=0;
        }
        predict_days_left=daysLeft;

        // Built once here from the token and user id stored when the screen opens.
        Answer_Question_url= ConstData.AnswerQuestion + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left="+predict_days_left+"&access=" + AssionId + "&userid=" + UserId;
        title=(TextView)findViewById(R.id.title_text);
        title.setText("回答");
        submit=(TextView)findViewById(R.id.next_text);
        submit.setOnClickListener(this);
        submit.setText("发表");
        backBtn=(ImageView)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        // The layout's ask icon is reused as the answer icon and opens the web page of type 2.
        answer_question_img=(ImageView)findViewById(R.id.ask_question);
        answer_question_img.setImageResource(R.drawable.answer_question);
        answer_question_img.setOnClickListener(this);
        editText=(EditText)findViewById(R.id.ask_edit);
        editText.setHint(R.string.answer_question);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Forces the keyboard open so the answer can be typed straight away.
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check counts untrimmed characters, while the post trims. For example, "  ab
                // " has length 5 and enables the label, but only "ab" is sent.
                if(editText.getText().length()<5){
                    canClick=false;
                    submit.setTextColor(getResources().getColor(R.color.pink_ffbfbf));
                    submit.setClickable(false);
                }else{
                    canClick=true;
                    submit.setTextColor(getResources().getColor(R.color.standard_text_red));
                    submit.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null){
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case R.id.next_text:
                // A tap with fewer than five characters does nothing, with no event, no overlay
                // and no request.
                if (canClick) {
                    MobclickAgent.onEvent(this,"answer_send");
                    upLoadProgress.setVisibility(View.VISIBLE);
                    // The check reports asynchronously. Failure hides the overlay and opens login
                    // with this screen still underneath.
                    CheckAccessToken.AccessCheckResult accessCheckResult=new CheckAccessToken.AccessCheckResult() {
                        @Override
                        public void checkSucccess() {
                            // The text is read when the check succeeds, so it reflects the field
                            // at that moment, not at the tap.
                            String answer = editText.getText().toString().trim();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("author_type", "user");
                                jsonObject.put("question_id", questionId);
                                jsonObject.put("content", answer);
                                String url = BasicTool.getSidUrlWithBody(Answer_Question_url, jsonObject.toString());
                                // The body is given both to the URL signer and to the post itself,
                                // with tag 1.
                                OkHttpUtils.getInstance().getStringWithPost(AnswerQuestion.this, jsonObject.toString(), url, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void checkFailed() {
                            upLoadProgress.setVisibility(View.GONE);
                            Intent intent=new Intent(AnswerQuestion.this,LogInActivity.class);
                            startActivity(intent);
                        }
                    };
                    CheckAccessToken.getAccessCheck(accessCheckResult);
                }
                break;
            case R.id.ask_question:
                Intent intent=new Intent(AnswerQuestion.this,WebViewActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                InputMethodManager imm1 =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm1!=null){
                    imm1.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
        }
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        Gson gson=new Gson();
        Answer_QuestionBean answer_questionBean=gson.fromJson(resultBean, Answer_QuestionBean.class);
        // On "ok", the overlay and keyboard are cleared before a success toast and finish(). Any
        // other result hides the overlay and hands the error code and message to BasicTool.
        if(answer_questionBean.getResult().toString().equals("ok")){
            upLoadProgress.setVisibility(View.GONE);
            InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null){
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            ToastUtils.showShort(R.string.release_success);
            finish();
        }else{
            upLoadProgress.setVisibility(View.GONE);
            BasicTool.dealErrorCodeInJson(this,answer_questionBean.getErrcode(),answer_questionBean.getErrmsg());
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        // A network failure hides the overlay and shows the no-network toast, keeping the typed
        // answer so it can be sent again.
        upLoadProgress.setVisibility(View.GONE);
        ToastUtils.showShort(R.string.no_net);
    }
}
