/*
 * Lets the user set a pregnancy due date, either by picking it directly or by working it out from
 * the last menstrual period and the cycle length, and then saves it. onCreate reads a preference
 * into logState, builds the views, picks the tab from the "statue" extra, and decides whether to
 * check the network. Dialog picks fill pending strings. The done buttons or the back-key prompt
 * copy one of them into updateDueDateString and call saveDueDateChange. With logState 0 the date
 * is stored locally at once. Otherwise it is posted on a worker thread and stored only after the
 * handler sees a success result.
 */
package com.pelralia.peanutbaby.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.Dialog.ChangeBirthDialog;
import com.pelralia.peanutbaby.UI.Dialog.LastMenstruationDialog;
import com.pelralia.peanutbaby.UI.Dialog.MenstrualCycleDialog;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 说明:预产期界面
 */
public class DueActivity extends BaseActivity
{
    private final String TAG = "DueActivity";

    private MyApplication m_App;

    private Context m_Context;
    /**
     * 0 when the "initiativelyExit" preference is "true" or absent (its default is "true"),
     * otherwise 1. 0 saves the date locally only and 1 sends it to the server first.
     */
    private int logState;

    private ImageButton title_btn_left;

    private LinearLayout dueNoNetBack, dueDueDateContentBack;
    private ScrollView dueMyDueDateBack,dueCountDueDateBack;

    private TextView dueSetDueDatePage,dueCountDueDatePage,dueMyDateText,dueLastMenstruationText;
    private TextView dueMenstrualCycleText,dueCountResultText;

    private ImageView dueDueDateTopBack;

    /**
     * Date chosen on the set tab in display format. Empty means nothing has been picked yet, and
     * the done button and the back prompt both test for that.
     */
    private String newSetDueDateString="";
    /**
     * The date actually being saved, in display format. It is copied from one of the two pending
     * strings just before saveDueDateChange runs.
     */
    private String updateDueDateString="";
    /**
     * updateDueDateString reformatted as yyyy-MM-dd. getDueDateJsonString reads it, so
     * saveDueDateChange must set it before updateDueDate starts.
     */
    private String updateDueDateStringForServer="";

    /**
     * True while the set tab is shown. The back prompt uses it to prefer that tab's pending date
     * over the other tab's.
     */
    private boolean inSetDueDateView=true;

    /**
     * Both stay unset (null and -1) until their dialogs return. countDueDate runs only once both
     * have been chosen.
     */
    private Date lastMenstruationDate=null;
    private int menstrualCycleInteger=-1;
    private String newCountDueDateString="";

    /**
     * Set only by the back prompt's confirm button, so that a successful save can dismiss that
     * dialog. It stays null when saving from a done button.
     */
    private DialogInterface m_Dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_due);

        m_App=(MyApplication)getApplication();
        m_Context=this;

        // Reading with default "true" means a fresh install takes the local-only path.
        if(APP_Sharedpreference.getSharedpreferences(m_Context, "initiativelyExit", "true").equals("true"))
        {
            logState=0;
        }
        else
        {
            logState=1;
        }

        initTitleBar();
        // Views must be bound before the tab switch below, because dueSetDueDate and
        // dueCountDueDate use those fields.
        initView();

        // A "statue" extra of "set" or "count" opens that tab. Any other value, or none, keeps the
        // set tab that initView already showed.
        if(getIntent()!=null)
        {
            String statue=getIntent().getStringExtra("statue");
            if(statue!=null&&statue.equals("set"))
            {
                dueSetDueDate();
            }
            else if(statue!=null&&statue.equals("count"))
            {
                dueCountDueDate();
            }
        }

        // initView hides both the content and the no-network panels, so one of these branches must
        // make one of them visible.
        if(logState==0)
        {
            dueDueDateContentBack.setVisibility(View.VISIBLE);
            dueNoNetBack.setVisibility(View.GONE);

        }
        else
        {
            checkNet();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Analytics session and page timing under TAG. These calls are paired with the ones in
        // onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * A null active network shows only the no-network panel, and any network shows the content. It
     * runs from onCreate when logState is 1 and again from the reload image.
     */
    private void checkNet()
    {
        ConnectivityManager conManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=conManager.getActiveNetworkInfo();
        if(netInfo==null)
        {
            dueDueDateContentBack.setVisibility(View.GONE);
            dueNoNetBack.setVisibility(View.VISIBLE);
        }
        else
        {
            dueDueDateContentBack.setVisibility(View.VISIBLE);
            dueNoNetBack.setVisibility(View.GONE);
        }
    }

    private void initTitleBar()
    {
        try
        {
            title_btn_left=(ImageButton)findViewById(R.id.title_btn_left);
            ImageButton title_btn_right=(ImageButton)findViewById(R.id.title_btn_right);
            ImageButton title_previous=(ImageButton)findViewById(R.id.title_previous);
            ImageButton title_next=(ImageButton)findViewById(R.id.title_next);
            TextView title_title=(TextView)findViewById(R.id.title_title);

            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);

            title_title.setText(getString(R.string.my_due_date));

            BasicTool.showDrawablePic(title_btn_left,R.drawable.back_button,false);

            // The back button goes through the same unsaved-change prompt as the hardware back
            // key.
            title_btn_left.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finishThisActivity();
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view, sets the initial tab to set, shows the stored due date, and wires all
     * click handlers. If any lookup throws, the catch stops the remaining setup, so later fields
     * and listeners stay unset.
     */
    private void initView()
    {
        try
        {
            dueMyDueDateBack=(ScrollView)findViewById(R.id.dueMyDueDateBack);
            dueNoNetBack=(LinearLayout)findViewById(R.id.dueNoNetBack);
            ImageView dueNoNetImage=(ImageView)findViewById(R.id.dueNoNetImage);

            Button dueSetDueDateDoneButton=(Button)findViewById(R.id.dueSetDueDateDoneButton);
            LinearLayout dueSetDateBack=(LinearLayout)findViewById(R.id.dueSetDateBack);

            dueMyDateText=(TextView)findViewById(R.id.dueMyDateText);
            dueCountDueDatePage=(TextView)findViewById(R.id.dueCountDueDatePage);
            dueSetDueDatePage=(TextView)findViewById(R.id.dueSetDueDatePage);

            dueDueDateContentBack=(LinearLayout)findViewById(R.id.dueDueDateContentBack);

            dueCountDueDateBack=(ScrollView)findViewById(R.id.dueCountDueDateBack);

            Button dueCountDueDateDoneButton=(Button)findViewById(R.id.dueCountDueDateDoneButton);
            LinearLayout dueLastMenstruationBack=(LinearLayout)findViewById(R.id.dueLastMenstruationBack);
            LinearLayout dueMenstrualCycleBack=(LinearLayout)findViewById(R.id.dueMenstrualCycleBack);

            dueLastMenstruationText=(TextView)findViewById(R.id.dueLastMenstruationText);
            dueMenstrualCycleText=(TextView)findViewById(R.id.dueMenstrualCycleText);
            dueCountResultText=(TextView)findViewById(R.id.dueCountResultText);

            dueDueDateTopBack=(ImageView)findViewById(R.id.dueDueDateTopBack);

            ImageView dueMyDateRightArrow=(ImageView)findViewById(R.id.dueMyDateRightArrow);
            ImageView dueCountResultRightArrow=(ImageView)findViewById(R.id.dueCountResultRightArrow);
            ImageView dueMenstrualCycleRightArrow=(ImageView)findViewById(R.id.dueMenstrualCycleRightArrow);
            ImageView dueLastMenstruationRightArrow=(ImageView)findViewById(R.id.dueLastMenstruationRightArrow);

            BasicTool.showDrawablePic(dueMyDateRightArrow,R.drawable.due_red_right_arrow,false);
            BasicTool.showDrawablePic(dueMenstrualCycleRightArrow,R.drawable.due_red_right_arrow,false);
            BasicTool.showDrawablePic(dueLastMenstruationRightArrow,R.drawable.due_red_right_arrow,false);

            dueSetDueDatePage.setTextColor(getResources().getColor(R.color.white));
            dueCountDueDatePage.setTextColor(getResources().getColor(R.color.standard_red));

            BasicTool.showDrawablePic(dueDueDateTopBack,R.drawable.due_top_back_1,false);

            dueDueDateContentBack.setVisibility(View.GONE);
            dueNoNetBack.setVisibility(View.GONE);

            dueMyDueDateBack.setVisibility(View.VISIBLE);
            dueCountDueDateBack.setVisibility(View.GONE);
            inSetDueDateView=true;

            BasicTool.showDrawablePic(dueNoNetImage,R.drawable.no_net_image,false);

            // The stored date is copied into the application object first, and both texts below
            // read it back from there.
            m_App.setMyDueDate(APP_Sharedpreference.getSharedpreferences(m_Context,"myDueDate",getString(R.string.default_due_date)));

            // An empty value or the default-date string counts as no due date, so prompts are
            // shown instead of a computed pregnancy age.
            if(m_App.getMyDueDate().equals("")||m_App.getMyDueDate().equals(getString(R.string.default_due_date)))
            {
                dueMyDateText.setText(getString(R.string.due_please_choose_date));
                dueCountResultText.setText(getString(R.string.no_due_date));
            }
            else
            {
                changeMyDateText(m_App.getMyDueDate());
                dueCountResultText.setText(m_App.getMyDueDate());
            }

            dueSetDueDatePage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dueSetDueDate();
                }
            });

            dueCountDueDatePage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dueCountDueDate();
                }
            });

            dueNoNetImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    clickReloadButton();
                }
            });

            dueSetDateBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    clickSetDataBack();
                }
            });

            dueSetDueDateDoneButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    clickSetDueDateDoneButton();
                }
            });

            dueLastMenstruationBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    clickLastMenstruationBack();
                }
            });

            dueMenstrualCycleBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    clickMenstrualCycleBack();
                }
            });

            dueCountDueDateDoneButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    clickCountDueDateDoneButton();
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the set-date panel, swaps the tab text colours and the header image, and records the
     * tab. dueCountDueDate is its mirror image.
     */
    private void dueSetDueDate()
    {
        dueMyDueDateBack.setVisibility(View.VISIBLE);
        dueCountDueDateBack.setVisibility(View.GONE);

        dueSetDueDatePage.setTextColor(getResources().getColor(R.color.white));
        dueCountDueDatePage.setTextColor(getResources().getColor(R.color.standard_red));

        BasicTool.showDrawablePic(dueDueDateTopBack,R.drawable.due_top_back_1,false);

        inSetDueDateView=true;
    }

    private void dueCountDueDate()
    {
        dueMyDueDateBack.setVisibility(View.GONE);
        dueCountDueDateBack.setVisibility(View.VISIBLE);

        dueSetDueDatePage.setTextColor(getResources().getColor(R.color.standard_red));
        dueCountDueDatePage.setTextColor(getResources().getColor(R.color.white));

        BasicTool.showDrawablePic(dueDueDateTopBack,R.drawable.due_top_back_2,false);

        inSetDueDateView=false;
    }

    private void clickReloadButton()
    {
        checkNet();
    }

    private void clickSetDataBack()
    {
        try
        {
            // The picked date is formatted for display and kept as pending. Nothing is saved until
            // a done button or the back prompt confirms it.
            ChangeBirthDialog mChangeBirthDialog=new ChangeBirthDialog(m_Context);
            mChangeBirthDialog.show();
            mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener()
            {
                @Override
                public void onClick(String year,String month,String day)
                {
                    newSetDueDateString=BasicTool.FormatDate(year,month,day,m_Context);
                    changeMyDateText(newSetDueDateString);
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends the elapsed pregnancy time to dateText. BasicTool gives the days left until
     * dateText, and subtracting them from ConstData.Today_Due_Days_Total gives the days already
     * past. Example: 45 past days gives 6 weeks and 3 days. 42 gives only the week part, because
     * an empty day part is dropped. 0 gives "0" plus the day unit, since both parts are empty.
     */
    private void changeMyDateText(String dateText)
    {
        int fertility_remaining_days_from_today = BasicTool.computeFertilityRemainingDaysFromToday(this,dateText);
        int fertility_past_days = ConstData.Today_Due_Days_Total - fertility_remaining_days_from_today;
        int fertility_past_weeks = fertility_past_days / 7;
        int fertility_past_days_lessOneWeek = fertility_past_days % 7;

        String fertility_past_weeks_string;
        String fertility_past_days_lessOneWeek_string;
        String fertility_expected_due_date_past;

        if(fertility_past_weeks == 0)
        {
            fertility_past_weeks_string = "";
        }
        else
        {
            fertility_past_weeks_string = fertility_past_weeks
                    + getString(R.string.today_title_week);
        }

        if(fertility_past_days_lessOneWeek == 0)
        {
            fertility_past_days_lessOneWeek_string = "";
        }
        else
        {
            fertility_past_days_lessOneWeek_string = fertility_past_days_lessOneWeek
                    + getString(R.string.today_title_day);
        }

        fertility_expected_due_date_past = fertility_past_weeks_string
                + fertility_past_days_lessOneWeek_string;

        // Without this fallback, a zero count would show empty parentheses after the pregnancy
        // label.
        if(fertility_expected_due_date_past.equals("")==true)
        {
            fertility_expected_due_date_past="0" + getString(R.string.today_title_day);
        }

        StringBuilder showDateBuilder=new StringBuilder();
        showDateBuilder.append(dateText)
                .append("(")
                .append(getString(R.string.due_pregnancy))
                .append(fertility_expected_due_date_past)
                .append(")");

        String showDateString=showDateBuilder.toString();

        dueMyDateText.setText(showDateString);
    }

    private void clickSetDueDateDoneButton()
    {
        // Empty means no date was picked on this tab, so the user gets a toast and nothing is
        // saved.
        if(newSetDueDateString.equals("")||newSetDueDateString==null)
        {
            notNullShow();
        }
        else
        {
            updateDueDateString=newSetDueDateString;
            saveDueDateChange();
        }
    }

    private void clickCountDueDateDoneButton()
    {
        if(newCountDueDateString.equals("")||newCountDueDateString==null)
        {
            notNullShow();
        }
        else
        {
            updateDueDateString=newCountDueDateString;
            saveDueDateChange();
        }
    }

    private void notNullShow()
    {
        Toast.makeText(this,"预产期日期不能为空",Toast.LENGTH_SHORT).show();
    }

    /**
     * 选择最后月经时间
     */
    private void clickLastMenstruationBack()
    {
        try
        {
            LastMenstruationDialog mLastMenstruationDialog=new LastMenstruationDialog(m_Context);
            mLastMenstruationDialog.show();
            mLastMenstruationDialog.setBirthdayListener(new LastMenstruationDialog.OnBirthListener()
            {
                @Override
                public void onClick(String year,String month,String day)
                {
                    // The server-format string is parsed into a Date for the arithmetic in
                    // countDueDate, while the label uses the display format.
                    String dateString=BasicTool.FormatDateForServer(year,month,day);

                    lastMenstruationDate=BasicTool.getDateFromString(dateString);

                    dueLastMenstruationText.setText(BasicTool.FormatDate(year,month,day,m_Context));

                    // Recalculates as soon as both inputs exist, whichever dialog is answered
                    // second.
                    if(lastMenstruationDate!=null&&menstrualCycleInteger>=20)
                    {
                        countDueDate();
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 选择月经周期
     */
    private void clickMenstrualCycleBack()
    {
        try
        {
            MenstrualCycleDialog mMenstrualCycleDialog=new MenstrualCycleDialog(m_Context);
            mMenstrualCycleDialog.show();
            mMenstrualCycleDialog.setMenstrualCycleListener(new MenstrualCycleDialog.OnMenstrualCycleListener()
            {
                @Override
                public void onClick(int selectPosition)
                {
                    // Dialog positions start at 20 days, so position 0 is 20 and position 8 is 28.
                    // After any pick the value is at least 20, and the test below passes.
                    menstrualCycleInteger=selectPosition+20;
                    dueMenstrualCycleText.setText(menstrualCycleInteger+getString(R.string.unit_day2));

                    if(lastMenstruationDate!=null&&menstrualCycleInteger>=20)
                    {
                        countDueDate();
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 计算预产期
     */
    private void countDueDate()
    {
        long lastMenstruationMillions=lastMenstruationDate.getTime();
        long dayMillisec=24*60*60*1000;
        long menstrualCycleMillisec= menstrualCycleInteger *dayMillisec;
        long dueDateMillisec=lastMenstruationMillions+menstrualCycleMillisec+dayMillisec*252;//月经周期之后再加252天

        Date due=new Date(dueDateMillisec);
        SimpleDateFormat mSimpleDateFormat=new SimpleDateFormat(getString(R.string.date_format));
        newCountDueDateString=mSimpleDateFormat.format(due);

        dueCountResultText.setText(newCountDueDateString);
    }

    /**
     * Local path: it logs the event, stores the date in preferences and the application object,
     * flags the change, and closes. Server path: it parses the display date with date_format,
     * rewrites it as yyyy-MM-dd, and starts the upload. If parsing fails, the catch leaves the
     * screen open with nothing sent.
     */
    private void saveDueDateChange()
    {
        try
        {
            if(logState==0)
            {
                MobclickAgent.onEvent(m_Context,"ResetDueDate");

                if(m_Dialog!=null)
                {
                    m_Dialog.dismiss();
                }

                APP_Sharedpreference.saveSharedpreferences(m_Context,"myDueDate",updateDueDateString);
                m_App.setMyDueDate(updateDueDateString);

                // Tells other screens through the application object that the due date has
                // changed.
                m_App.setChangeDueDate(true);

                // Opened from the first-run SetDueDataActivity: go on to MainActivity and close
                // that screen too; from the Me tab this screen just closes.
                if(SetDueDataActivity.m_Context!=null)
                {
                    MainActivity.intentTo(m_Context,0);
                    SetDueDataActivity.m_Context.finish();
                }

                finish();
            }
            else
            {
                SimpleDateFormat mSimpleDateFormat=new SimpleDateFormat(getString(R.string.date_format));
                // updateDueDateString must be in the date_format pattern here, or parse throws and
                // the upload is skipped.
                Date updateDueDateDate=mSimpleDateFormat.parse(updateDueDateString);
                SimpleDateFormat mSimpleDateFormat2=new SimpleDateFormat("yyyy-MM-dd");
                updateDueDateStringForServer=mSimpleDateFormat2.format(updateDueDateDate);
                updateDueDate();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the network call off the UI thread and reports back only through updateDueDateHandler.
     * A reply of "-1" or any exception becomes message -1. A reply of "-1" or any exception
     * becomes message -1, and any other reply is passed on in a bundle as message 0.
     */
    private void updateDueDate()
    {
        Thread mThread=new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Token and user id are URL-encoded as UTF-8 so that reserved characters
                    // cannot break the query string.
                    String updateDueDateUrlString=ConstData.ChangeUserInfoURLHead+ CommonParam.commonParam()
                            + "&status=pregnant"
                            + "&access="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context,"token",""),"UTF-8")
                            + "&userid="
                            + URLEncoder.encode(UserBasicInfo.getUserId(),"UTF-8");

                    // The body is built twice, once for the signed URL and once as the POST body.
                    // Both read the same updateDueDateStringForServer value, so they match.
                    String updateDueDateJsonString= BasicTool.POSTRequestForJson(BasicTool.getSidUrlWithBody(updateDueDateUrlString,getDueDateJsonString()),getDueDateJsonString());

                    if(updateDueDateJsonString.equals("-1"))
                    {
                        updateDueDateHandler.sendEmptyMessage(-1);
                    }
                    else
                    {
                        Message msg=new Message();
                        Bundle bundle=new Bundle();
                        bundle.putString("updateDueDateJsonString",updateDueDateJsonString);
                        msg.setData(bundle);
                        msg.what=0;

                        updateDueDateHandler.sendMessage(msg);
                    }

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    updateDueDateHandler.sendEmptyMessage(-1);
                }
            }
        });
        mThread.start();
    }

    // -1: 无网络, 0: 请求成功
    private Handler updateDueDateHandler=new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch(msg.what)
            {
                case -1:
                {
                    showToast(getString(R.string.toast_no_net));
                    break;
                }

                case 0:
                {
                    Bundle bundle=msg.getData();
                    String updateDueDateJsonString=bundle.get("updateDueDateJsonString").toString();
                    dealUpdateDueDateJsonString(updateDueDateJsonString);
                    break;
                }
            }
        }

    };

    /**
     * On the server's success result, it shows any points description, dismisses the back prompt
     * if one is open, stores the date like the local path does, updates PersonalSettingActivity,
     * and closes. Otherwise errcode and errmsg go to BasicTool. A missing key throws and is
     * caught, leaving the screen open.
     */
    private void dealUpdateDueDateJsonString(String updateDueDateJsonString)
    {
        try
        {
            JSONObject json=new JSONObject(updateDueDateJsonString);

            String resultString=json.getString("result");

            if(resultString.equals(ConstData.RightResult))
            {
                MobclickAgent.onEvent(m_Context,"ResetDueDate");

                JSONObject jsonData=json.getJSONObject("data");

                if(jsonData.has("points"))
                {
                    JSONObject pointsObject=jsonData.getJSONObject("points");
                    String descriptionString=pointsObject.getString("description");
                    showToast(descriptionString);
                }

                if(m_Dialog!=null)
                {
                    m_Dialog.dismiss();
                }

                APP_Sharedpreference.saveSharedpreferences(m_Context,"myDueDate",updateDueDateString);
                m_App.setMyDueDate(updateDueDateString);

                m_App.setChangeDueDate(true);

                PersonalSettingActivity.setUserDueDate(updateDueDateString);

                finish();
            }
            else
            {
                int errorCode=json.getInt("errcode");
                String errorMsg=json.getString("errmsg");

                BasicTool.dealErrorCodeInJson(m_Context,errorCode,errorMsg);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the server-format date as {"duedate": ...}. If building the JSON fails, it returns an
     * empty string, which then becomes the request body.
     */
    private String getDueDateJsonString()
    {
        try
        {
            JSONObject json=new JSONObject();

            json.put("duedate",updateDueDateStringForServer);

            return json.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * With no pending date on either tab, the screen just closes. Otherwise a dialog asks whether
     * to save. Confirm saves the current tab's pending date, or the other tab's if the current one
     * is empty. Cancel discards both and closes.
     */
    private void finishThisActivity()
    {
        if((!newSetDueDateString.equals("")&&newSetDueDateString!=null)||(!newCountDueDateString.equals("")&&newCountDueDateString!=null))
        {
            AlertDialog.Builder builder=new AlertDialog.Builder(m_Context);

            builder.setTitle(getString(R.string.due_save_alert_title));
            builder.setMessage(getString(R.string.due_save_alert_msg));

            builder.setPositiveButton(getString(R.string.due_save_alert_sure),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,int which)
                        {
                            // Kept so that the save path can dismiss this dialog once the save
                            // succeeds.
                            m_Dialog=dialog;

                            if(inSetDueDateView)
                            {
                                if(!newSetDueDateString.equals("")&&newSetDueDateString!=null)
                                {
                                    updateDueDateString=newSetDueDateString;
                                }
                                else
                                {
                                    updateDueDateString=newCountDueDateString;
                                }
                            }
                            else
                            {
                                if(!newCountDueDateString.equals("")&&newCountDueDateString!=null)
                                {
                                    updateDueDateString=newCountDueDateString;
                                }
                                else
                                {
                                    updateDueDateString=newSetDueDateString;
                                }
                            }

                            saveDueDateChange();
                        }
                    }
            );

            builder.setNegativeButton(getString(R.string.due_save_alert_cancel),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,int which)
                        {
                            dialog.dismiss();

                            finish();
                        }
                    }
            );

            builder.show();
        }
        else
        {
            finish();
        }
    }

    /**
     * The back key is routed to the save prompt instead of the default close. All other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        boolean returnValue=false;

        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            finishThisActivity();
        }
        else
        {
            returnValue=super.onKeyDown(keyCode,event);
        }

        return returnValue;
    }

}
