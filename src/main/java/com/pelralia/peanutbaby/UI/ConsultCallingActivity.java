/*
 * Shows the calling stage of a consult order whose id comes in the "orderId" intent extra, and
 * moves the user to another page once the order leaves that stage. Each resume, and each tap on
 * the no-network image or the done button, runs getData. getData fetches the order detail on a
 * background thread and posts either the JSON or a failure code to getDataHandler on the main
 * thread. dealGetDataJsonString parses the reply into the fields, routes away through
 * goToOtherPage when status is not 1, and fills the views through refreshData.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ConsultCallingActivity extends BaseActivity {


    //Global variable
    private Context m_Context;
    private final String TAG = "ConsultCallingActivity";
    /**
     * Order time in milliseconds, converted from the server's seconds in dealGetDataJsonString.
     */
    private long timestampMilli = 0;
    /**
     * Server order status. 1 keeps this page. 0 and 2 to 6 send the user to another page in
     * goToOtherPage. Any other value leaves the user here.
     */
    private int status = 0;
    /**
     * Replaces the calling-state text only when the server sends a non-empty description.
     */
    private String shortdescString = "";
    /**
     * Appointment length in minutes, shown with the minute unit string appended.
     */
    private int appointDurationMin = 0;
    private String userPhone = "";
    private String orderId;
    /**
     * Set by the done button so that the next successful reply, if it still has status 1, shows
     * the still-calling toast once. It is then cleared, so refetches on later resumes stay silent.
     */
    private boolean doneClicked = false;


    //UI object
    private TextView callingOrderTimeText;
    private TextView callingAppointTimeText;
    private TextView callingInboundPhoneText;
    private Button callingDoneButton;
    private LinearLayout callingConsultCallingBack;
    private ImageView callingGreenPhoneIcon;
    private TextView callingCallingStateText;
    private LinearLayout noNetBack;
    private LinearLayout loadingBack;
    private ImageView noNetImage;
    private ImageView loadingImage;
    ImageButton title_btn_left;
    ImageButton title_btn_right;
    ImageButton title_next;
    ImageButton title_previous;
    TextView title_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_calling);
        // Held in a static field until onDestroy sets it back to null.
        ActivityFactory.consultCallingActivity=this;
        BasicTool.destroyOtherConsultStatePage(1);
        m_Context=this;
        // If the extra is missing, orderId is null. URLEncoder.encode then throws inside getData's
        // thread, and the catch shows the no-network view.
        orderId=getIntent().getStringExtra("orderId");
        initTitleBar();
        // These views must exist before onResume calls getData, because getData and the handler
        // toggle loadingBack, noNetBack and the content layout.
        initNoNetAndLoadingView();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ConsultCallingActivity");
        MyApplication m_App=(MyApplication)getApplication();
        // Records the order being viewed only while the page is in front. onPause resets it to an
        // empty string.
        m_App.setCheckingOrderIdString(orderId);
        // Refetching on every resume means a status change made while the page was hidden is
        // picked up on return.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ConsultCallingActivity");
        ((MyApplication) getApplication()).setCheckingOrderIdString("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityFactory.consultCallingActivity=null;
    }

    private void initTitleBar(){
        // If any lookup or cast fails, the stack trace is printed and the rest of the title setup
        // is skipped.
        try{
            title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
            title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
            title_previous = (ImageButton) findViewById(R.id.title_previous);
            title_next = (ImageButton) findViewById(R.id.title_next);
            title_title = (TextView) findViewById(R.id.title_title);
            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);
            title_title.setText(getString(R.string.consult_calling_title));
            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button,false);
            title_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through finishThisActivity so the back-tap analytics event is sent
                    // before closing.
                    finishThisActivity();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initNoNetAndLoadingView(){
        try{
            noNetBack=(LinearLayout)findViewById(R.id.noNetBack);
            loadingBack=(LinearLayout)findViewById(R.id.loadingBack);
            noNetImage=(ImageView)findViewById(R.id.noNetImage);
            loadingImage=(ImageView)findViewById(R.id.loadingImage);
            BasicTool.showDrawablePic(noNetImage,R.drawable.no_net_image,false);
            BasicTool.showDrawablePic(loadingImage,R.drawable.loading_image,false);
            noNetBack.setVisibility(View.GONE);
            loadingBack.setVisibility(View.GONE);
            noNetImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the same fetch, which first switches back to the loading view.
                    clickReloadButton();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void clickReloadButton(){
        getData();
    }


    private void initView(){
        try{
            callingGreenPhoneIcon=(ImageView)findViewById(R.id.callingGreenPhoneIcon);
            callingOrderTimeText=(TextView)findViewById(R.id.callingOrderTimeText);
            callingAppointTimeText=(TextView)findViewById(R.id.callingAppointTimeText);
            callingInboundPhoneText=(TextView)findViewById(R.id.callingInboundPhoneText);
            callingDoneButton=(Button)findViewById(R.id.callingDoneButton);
            callingConsultCallingBack=(LinearLayout)findViewById(R.id.callingConsultCallingBack);
            callingCallingStateText=(TextView)findViewById(R.id.callingCallingStateText);
            BasicTool.showDrawablePic(callingGreenPhoneIcon,R.drawable.phone_green,false);
            callingDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickDoneButton();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void clickDoneButton(){
        try{
            MobclickAgent.onEvent(m_Context, "ClickDialSuccess");
            // The status is fetched afresh; dealGetDataJsonString moves on once the call is over,
            // or says the call is still going on. A failed fetch shows the no-network view.
            doneClicked=true;
            getData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views. what 0 carries the reply body, and what -1 stands for no network or a thrown
     * exception.
     */
    private Handler getDataHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Bundle getDataBundle=msg.getData();
                    // The key must match the one getData puts in the bundle.
                    String getDataJsonString=getDataBundle.get("getDataJsonString").toString();
                    dealGetDataJsonString(getDataJsonString);
                    break;
                case -1:
                    loadingBack.setVisibility(View.GONE);
                    noNetBack.setVisibility(View.VISIBLE);
                    callingConsultCallingBack.setVisibility(View.GONE);
                    showToast(getString(R.string.toast_no_net));
                    break;
            }
        }
    };

    private void getData(){
        // Only the loading view is visible until the handler receives a reply.
        loadingBack.setVisibility(View.VISIBLE);
        noNetBack.setVisibility(View.GONE);
        callingConsultCallingBack.setVisibility(View.GONE);
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is the detail head plus common parameters, then the stored token
                    // (empty if none is saved), the user id and the order id, each URL-encoded as
                    // UTF-8.
                    String getDataUrlString= ConstData.ConsultRecordDetailURLHead+ CommonParam.commonParam()
                            +"&access="+ URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context,"token",""),"UTF-8")
                            +"&userid="+URLEncoder.encode(UserBasicInfo.getUserId(),"UTF-8")
                            +"&id="+URLEncoder.encode(orderId,"UTF-8");
                    String jsonString = BasicTool.GETRequestForJson(getDataUrlString);
                    // The literal "-1" reply and any exception are handled alike: both post what
                    // -1, which shows the no-network view and a toast.
                    if(jsonString.equals("-1")){//无网络
                        getDataHandler.sendEmptyMessage(-1);
                    }else{
                        Message msg=new Message();
                        Bundle bundle=new Bundle();
                        bundle.putString("getDataJsonString",jsonString);
                        msg.setData(bundle);
                        msg.what=0;
                        getDataHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    getDataHandler.sendEmptyMessage(-1);
                }
            }
        });
        thread.start();
    }

    private void dealGetDataJsonString(String getDataJsonString){
        try {
            JSONObject json;
            json = new JSONObject(getDataJsonString);
            String resultString = json.getString("result");
            // On success the content is shown before parsing. If a key is missing or has the wrong
            // type, the catch hides the content again and shows the no-network view.
            if(resultString.equals(ConstData.RightResult)){
                loadingBack.setVisibility(View.GONE);
                noNetBack.setVisibility(View.GONE);
                callingConsultCallingBack.setVisibility(View.VISIBLE);
                JSONObject consultInfoObject=json.getJSONObject("data").getJSONObject("consultinfo");
                // The timestamp arrives in seconds. For example, 90 becomes 90000 ms.
                timestampMilli=consultInfoObject.getLong("timestamp")*1000;
                appointDurationMin=consultInfoObject.getInt("duedur");
                status=consultInfoObject.getInt("status");
                shortdescString=consultInfoObject.getString("desc");
                userPhone=consultInfoObject.getString("phone");
                // Routing happens first. refreshData still runs afterwards, filling the views of a
                // page that may already be finishing.
                if(status!=1){
                    goToOtherPage();
                }else if(doneClicked){
                    doneClicked=false;
                    showToast(getString(R.string.calling_user_is_calling));
                }
                refreshData();
            }else{
                loadingBack.setVisibility(View.GONE);
                noNetBack.setVisibility(View.VISIBLE);
                callingConsultCallingBack.setVisibility(View.GONE);
                //错误处理部分
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context,errCode,errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingBack.setVisibility(View.GONE);
            noNetBack.setVisibility(View.VISIBLE);
            callingConsultCallingBack.setVisibility(View.GONE);
        }
    }

    private void refreshData(){
        try{
            Date orderDate=new Date(timestampMilli);
            // The pattern is applied in the device's default time zone, so the same timestamp can
            // read differently on different devices.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String orderTimeString = formatter.format(orderDate);
            callingOrderTimeText.setText(orderTimeString);
            // For example, duedur 30 shows as "30" followed by the minute unit string.
            callingAppointTimeText.setText(appointDurationMin+getString(R.string.unit_minute));
            // An empty description keeps whatever text the layout already has.
            if(!shortdescString.equals("")){
                callingCallingStateText.setText(shortdescString);
            }
            MyApplication m_App=(MyApplication)getApplication();

            // The inbound number shown comes from the application's startup data, not from
            // userPhone. A null anywhere in this chain lands in the catch after the earlier texts
            // are already set.
            callingInboundPhoneText.setText(m_App.getStartupData().getShareTxt().getIncoming_call_number());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void finishThisActivity(){
        HashMap<String,String> eventMap=new HashMap<>();
        eventMap.put("Channel",getString(R.string.event_calling));
        // Logs the back event with the calling channel before the page closes.
        MobclickAgent.onEvent(m_Context, "ClickDetailsBack",eventMap);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();
            // Back is handled here and returns false without calling super, so finishThisActivity
            // is the only close path for this key.
            return false;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goToOtherPage() {
        // 0 opens the wait page, 2 and 3 open the complete page, and 4 to 6 open the fail page.
        // Each route passes orderId on and finishes this activity. Any other status falls to
        // default, and the user stays here.
        switch(status){
            case 0:
                Intent waitIntent= new Intent(m_Context,ConsultWaitActivity.class);
                waitIntent.putExtra("orderId",orderId);
                m_Context.startActivity(waitIntent);
                finish();
                break;
            case 2:
            case 3:
                Intent completeIntent = new Intent(m_Context, CompleteConsultActivity.class);
                completeIntent.putExtra("orderId",orderId);
                m_Context.startActivity(completeIntent);
                finish();
                break;
            case 4:
            case 5:
            case 6:
                Intent failIntent = new Intent(m_Context, ConsultCallFailActivity.class);
                failIntent.putExtra("orderId",orderId);
                m_Context.startActivity(failIntent);
                finish();
                break;
            default:
                break;
        }
    }
}
