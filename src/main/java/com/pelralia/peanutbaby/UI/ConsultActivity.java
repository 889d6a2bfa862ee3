/*
 * Shows the consultation entry screen: a banner carousel, three introduction cards that open web
 * pages or run a server command, and a start button that leads to order submission once the
 * phone-state permission is granted. onCreate first builds the views with placeholder titles,
 * listeners and a one-image banner. Two Volley requests on one lazily created queue then replace
 * these with server-supplied text, links, icons and carousel items. A first-visit overlay, laid
 * out in onResume from the screen size, blocks the start button until it is dismissed, and the
 * dismissal is kept in shared preferences that onResume rereads each time. A local broadcast and
 * an application-wide flag keep the title-bar message icon current.
 */
package com.pelralia.peanutbaby.UI;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.BannerLoop.CycleViewPager;
import com.pelralia.peanutbaby.BannerLoop.ViewFactory;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.GetCommonUrlParam;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.PermissionUtil;
import com.pelralia.peanutbaby.Util.RoundImageView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultActivity extends BaseActivity {

    /**
     * Log tag for the banner request URL printed in getBannerData.
     */
    private final String TAG = ConsultActivity.class.getSimpleName();

    /**
     * Default targets of the first two cards, used only until a successful config response
     * installs server URLs; getWebviewUrl appends the common webview parameters when a card is
     * clicked.
     */
    private final String consultIntroductionAboveBackUrl = ConstData.ServerURLHead_Https + "/moon/2016/pingjia/pingjia.jsp";
    private final String consultIntroductionBelowBackUrl = ConstData.ServerURLHead_Https + "/moon/2016/pingjia/jieshao.jsp";

    private Context m_Context;
    private MyApplication m_App;
    private LinearLayout consultIntroductionAboveBack;
    private LinearLayout consultIntroductionBelowBack;
    private LinearLayout consultPayBelowIntroduction;
    private CycleViewPager consultBannerLoop;
    private ImageButton consultBeginConsult;
    private RoundImageView consultIntroductionAboveIcon, consultIntroductionBelowIcon, consultIntroductionPayIcon;
    private RelativeLayout consultDialog;
    private ImageView consultDialogBackImage, consultDialogClose, consultDialogBegin, consultBeginConsultLace, consultBeginConsultTip;
    private CardView card_consult_list;
    private TextView consultIntroductionAboveLargeTitle, consultIntroductionAboveSmallTitle, consultIntroductionBelowLargeTitle,
            consultIntroductionBelowSmallTitle, consultPayBelowLargeTitle, consultPayBelowSmallTitle, consultBeginConsultText;

    private AnimationSet animationSet;
    private ImageButton title_btn_right;

    /**
     * Views handed to the carousel, rebuilt on every setBannerData call; onDestroy recycles the
     * bitmaps they hold.
     */
    private List<ImageView> bannerImageViews = new ArrayList<>();
    private JsonObjectRequest getDataRequest, getBannerDataRequest;
    private RequestQueue requestQueue;
    private BroadcastReceiver bcReceiver;

    private long exitTime = 0;

    /**
     * Banner entries in display order; the banner response clears this list and refills it before
     * setBannerData reads it.
     */
    private ArrayList<BannerInfo> bannerItems = new ArrayList<>();

    /**
     * True while the first-visit overlay is up, and the start button ignores clicks while it is
     * set; onResume recomputes it from shared preferences and both overlay buttons clear it.
     */
    private boolean hasCover = false;

    private JSONObject jsonBtnUp, jsonBtnDown, jsonBtn_thd;
    /**
     * Command for the third card, read when the card is clicked; it is null when the response has
     * no "cmd" object, because optJSONObject is used.
     */
    private JSONObject btn_thd_cmd;

    private int REQUEST_PERMISSION = 4369;

    /**
     * The order of steps matters: permissionUtil must exist before any permission result arrives,
     * and the title bar, animation and views must be found before onResume touches
     * title_btn_right, consultBeginConsultLace and consultDialog. getData runs last because its
     * response handlers write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult);
        m_App = (MyApplication) getApplication();
        m_Context = this;

        // Counts one entry into this screen with the analytics agent.
        MobclickAgent.onEvent(this, "EnterConsult");

        permissionUtil = PermissionUtil.getUtilInstance(this);
        initTitleBar();
        initAnimation();
        initView();
        initBroadcast();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ConsultActivity"); //统计页面
        // 设置是否有新消息
        if (title_btn_right != null) {
            // The new-message icon needs both the app-wide flag and a logged-in user;
            // clickMessageRemind clears the flag, so returning from the message center brings back
            // the normal icon.
            if (m_App.isQa_HasNewMessage() && BasicTool.isLoginState(m_Context)) {
                showDrawablePic(title_btn_right, R.drawable.message_reminder_new);
            } else {
                showDrawablePic(title_btn_right, R.drawable.message_reminder_normal);
            }
        }

        // The overlay shows unless the stored value is exactly "true". On a first visit the key is
        // absent, the "" default comes back, hasCover becomes true and dealScreen lays out the
        // overlay.
        hasCover = !APP_Sharedpreference.getSharedpreferences(m_Context, "alreadyCloseConsultDialog", "").equals("true");

        if (hasCover) {
            dealScreen();
        } else {
            consultDialog.setVisibility(View.GONE);
            // The lace animation runs only when no overlay is shown. Dismissing the overlay with
            // its close button does not start it; it starts at the next onResume.
            startAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ConsultActivity");
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending requests stops Volley from delivering their responses to this
        // destroyed screen; the shared queue is stopped after both.
        super.onDestroy();
        if (getBannerDataRequest != null) {
            getBannerDataRequest.cancel();
        }

        if (getDataRequest != null)
            getDataRequest.cancel();

        if (requestQueue != null)
            requestQueue.stop();

        // Pairs with the registration in initBroadcast, on the same context.
        LocalBroadcastManager.getInstance(m_Context).unregisterReceiver(bcReceiver);

        // Recycles the bitmap behind each carousel view once the screen is gone.
        if (bannerImageViews.size() > 0) {
            for (int i = 0; i < bannerImageViews.size(); i++) {
                releaseImageViewResouce(bannerImageViews.get(i));
            }
        }
    }

    // *****获取Intent*****
    public static Intent newIntent(Context context) {
        // Explicit intent with no extras; intentTo starts this screen from any context.
        Intent intent = new Intent(context, ConsultActivity.class);
        return intent;
    }

    // *****跳转*****
    public static void intentTo(Context from) {
        from.startActivity(newIntent(from));
    }

    /**
     * Shows the back button and the title, and hides the previous and next arrows. The right
     * button starts with the normal icon, and onResume then chooses the real state.
     */
    private void initTitleBar() {
        ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
        title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
        ImageButton title_previous = (ImageButton) findViewById(R.id.title_previous);
        ImageButton title_next = (ImageButton) findViewById(R.id.title_next);
        TextView title_title = (TextView) findViewById(R.id.title_title);

        title_btn_left.setVisibility(View.VISIBLE);
        title_previous.setVisibility(View.INVISIBLE);
        title_next.setVisibility(View.INVISIBLE);
        title_title.setVisibility(View.VISIBLE);
        title_btn_right.setVisibility(View.VISIBLE);

        title_title.setText(getString(R.string.tab_consult));
        showDrawablePic(title_btn_left, R.drawable.back_button);
        showDrawablePic(title_btn_right, R.drawable.message_reminder_normal);

        title_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clickMessageRemind();
            }
        });
        title_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Logged-in users go to the message center after the app-wide flag is cleared. Others go to
     * login with the flag kept, so after logging in and returning, onResume shows the new-message
     * icon.
     */
    private void clickMessageRemind() {
        if (BasicTool.isLoginState(m_Context)) {
            m_App.setQa_HasNewMessage(false);
            Intent intent = new Intent(m_Context, MessageCenterActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(m_Context, LogInActivity.class);
            startActivity(intent);
        }
    }

    // 注册广播，接收新消息提醒
    private void initBroadcast() {
        // Listens on the app's local broadcast manager for "Broadcast_QA_Message_New" only. The
        // flag is set whether or not the user is logged in, but the icon changes at once only when
        // logged in; otherwise onResume applies the flag later.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(m_Context);
        IntentFilter inFi = new IntentFilter();
        inFi.addAction("Broadcast_QA_Message_New");
        bcReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context cntxt, Intent data) {
                m_App.setQa_HasNewMessage(true);
                if (title_btn_right != null) {
                    if (BasicTool.isLoginState(m_Context)) {
                        BasicTool.showDrawablePic(title_btn_right, R.drawable.message_reminder_new, false);
                    }
                }
            }
        };
        broadcastManager.registerReceiver(bcReceiver, inFi);
    }

    // *************************************初始化动画*********************************************************
    private void initAnimation() {
        // Rotation and fade run as one set that shares its interpolator. fillAfter keeps the final
        // frame after the set ends, and the same set is reused on every startAnimation call.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.consult_rotate);
        Animation alpha = AnimationUtils.loadAnimation(this, R.anim.consult_alpha);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotate);
        animationSet.addAnimation(alpha);
        animationSet.setFillAfter(true);
    }

    // *******************************************初始化界面***************************************************
    private void initView() {
        // All lookups and listener setup sit in one try, so an exception skips every later step,
        // including setDefaultData, and is only printed.
        try {
            consultBeginConsult = (ImageButton) findViewById(R.id.consultBeginConsult);
            consultDialog = (RelativeLayout) findViewById(R.id.consultDialog);
            consultDialogBackImage = (ImageView) findViewById(R.id.consultDialogBackImage);
            card_consult_list = (CardView) findViewById(R.id.card_consult_list);
            consultDialogClose = (ImageView) findViewById(R.id.consultDialogClose);
            consultDialogBegin = (ImageView) findViewById(R.id.consultDialogBegin);
            consultBeginConsultTip = (ImageView) findViewById(R.id.consultBeginConsultTip);
            consultIntroductionAboveBack = (LinearLayout) findViewById(R.id.consultIntroductionAboveBack);
            consultIntroductionBelowBack = (LinearLayout) findViewById(R.id.consultIntroductionBelowBack);
            consultPayBelowIntroduction = (LinearLayout) findViewById(R.id.consultPayBelowIntroduction);
            consultIntroductionAboveIcon = (RoundImageView) findViewById(R.id.consultIntroductionAboveIcon);
            consultIntroductionBelowIcon = (RoundImageView) findViewById(R.id.consultIntroductionBelowIcon);
            consultIntroductionPayIcon = (RoundImageView) findViewById(R.id.consultIntroductionPayIcon);
            consultBannerLoop = (CycleViewPager) findViewById(R.id.consultBannerLoop);
            consultIntroductionAboveLargeTitle = (TextView) findViewById(R.id.consultIntroductionAboveLargeTitle);
            consultIntroductionAboveSmallTitle = (TextView) findViewById(R.id.consultIntroductionAboveSmallTitle);
            consultIntroductionBelowLargeTitle = (TextView) findViewById(R.id.consultIntroductionBelowLargeTitle);
            consultIntroductionBelowSmallTitle = (TextView) findViewById(R.id.consultIntroductionBelowSmallTitle);
            consultBeginConsultText = (TextView) findViewById(R.id.consultBeginConsultText);
            consultBeginConsultLace = (ImageView) findViewById(R.id.consultBeginConsultLace);
            consultPayBelowLargeTitle = (TextView) findViewById(R.id.consultPayBelowLargeTitle);
            consultPayBelowSmallTitle = (TextView) findViewById(R.id.consultPayBelowSmallTitle);

            showDrawablePic(consultIntroductionAboveIcon, R.drawable.consult_introduction_icon_one);
            showDrawablePic(consultIntroductionBelowIcon, R.drawable.consult_introduction_icon_two);
            showDrawablePic(consultIntroductionPayIcon, R.drawable.consult_introduction_icon_three);
            showDrawablePic(consultBeginConsultLace, R.drawable.consult_begin_consult_lace);
            showDrawablePic(consultBeginConsult, R.drawable.consult_begin_consult_normal);

            // The tip badge depends on the stored type: "free" and "discount" each pick an image,
            // and any other value, including the empty default, leaves the tip as the layout
            // defines it.
            String cousultType = APP_Sharedpreference.getSharedpreferences(m_Context, "startup_consult_btn_type", "");
            if (cousultType.equals("free")) {
                showDrawablePic(consultBeginConsultTip, R.drawable.consult_begin_free);
            } else if (cousultType.equals("discount")) {
                showDrawablePic(consultBeginConsultTip, R.drawable.consult_begin_discount);
            }

            // Swaps to the pressed image on down and back on up; returning false lets the click
            // listener still receive the click.
            consultBeginConsult.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showDrawablePic(consultBeginConsult, R.drawable.consult_begin_consult_press);
                    } else if (event.getAction() == MotionEvent.ACTION_UP){
                        showDrawablePic(consultBeginConsult, R.drawable.consult_begin_consult_normal);
                    }
                    return false;
                }
            });

            consultBeginConsult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored while the overlay is up. With READ_PHONE_STATE already
                    // granted the order screen opens at once; otherwise the permission is
                    // requested with code 819, which onRequestPermissionsResult matches to
                    // continue.
                    if (!hasCover) {
                        MobclickAgent.onEvent(m_Context, "ClickConsultNextStep");
                        boolean phonePermission = getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
                                getPackageName()) == PackageManager.PERMISSION_GRANTED;
                        if (phonePermission) {
                            clickBeginConsult();
                        } else {
                            ActivityCompat.requestPermissions(
                                    ConsultActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 819
                            );
                        }
                    }
                }
            });

            // Remembers the dismissal, hides the overlay and shows the card list that dealScreen
            // hid.
            consultDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    APP_Sharedpreference.saveSharedpreferences(m_Context, "alreadyCloseConsultDialog", "true");
                    consultDialog.setVisibility(View.GONE);
                    card_consult_list.setVisibility(View.VISIBLE);
                    hasCover = false;
                }
            });
            // Stores the dismissal and opens the order screen without checking the phone
            // permission; this listener changes no visibility itself.
            consultDialogBegin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    APP_Sharedpreference.saveSharedpreferences(m_Context, "alreadyCloseConsultDialog", "true");
                    hasCover = false;
                    clickBeginConsult();
                }
            });

            setDefaultData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder behaviour before the config response arrives: the first two cards open fixed
     * pages titled from string resources, and the third opens the recharge screen with "0". A
     * successful getData response replaces all three listeners.
     */
    private void setDefaultData() {
        // *****************************************设置点击事件***************************************************
        consultIntroductionAboveBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String url = getWebviewUrl(consultIntroductionAboveBackUrl);
                ApplistAlertActivity.intentTo(m_Context, url, getString(R.string.consult_introduction_above_large_title),
                        getString(R.string.consult_introduction_above_small_title), "0");
            }
        });

        consultIntroductionBelowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String url = getWebviewUrl(consultIntroductionBelowBackUrl);
                ApplistAlertActivity.intentTo(m_Context, url, getString(R.string.consult_introduction_below_large_title),
                        getString(R.string.consult_introduction_below_small_title), "0");
            }
        });
        consultPayBelowIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RechargeActivity.intentTo(m_Context, "0");
            }
        });

        // *****设置默认轮播图片********
        bannerItems.clear();
        // Default banner of one entry whose image is a drawable-scheme URI wrapping a fixed id,
        // with no command; with a single item setBannerData adds no wrap-around copies.
        BannerInfo info = new BannerInfo();
        info.setImageUrl(ImageDownloader.Scheme.DRAWABLE.wrap("2130837648"));
        bannerItems.add(info);
        setBannerData(CycleViewPager.mCycleViewListener);
    }

    /**
     * Fetches the carousel for the "consult" position. On success the list is refilled from
     * data.carousel, and each item needs an "imgurl" string and a "cmd" object. A missing key
     * throws partway through the loop, is caught, and skips setBannerData, so the carousel keeps
     * its earlier views. A result other than ConstData.RightResult also skips setBannerData, after
     * the list has already been cleared.
     */
    private void getBannerData() {
        try {
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException, which
            // the outer try catches.
            String url = ConstData.BannerLoopURLHead + CommonParam.commonParam() + "&position=" + URLEncoder.encode("consult", "UTF-8");
            Log.e(TAG, "consult: " + url);
            getBannerDataRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // 清空 图片地址
                        bannerItems.clear();
                        String result = response.getString("result");
                        if (result.equals(ConstData.RightResult)) {
                            JSONObject dataObj = response.getJSONObject("data");
                            JSONArray messagesArr = dataObj.getJSONArray("carousel");
                            for (int i = 0; i < messagesArr.length(); i++) {
                                JSONObject obj = messagesArr.getJSONObject(i);

                                BannerInfo info = new BannerInfo();
                                info.setImageUrl(obj.getString("imgurl"));
                                info.setCmd(obj.getJSONObject("cmd"));

                                bannerItems.add(info);
                            }
                            setBannerData(CycleViewPager.mCycleViewListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // Network errors are only logged, so the default banner stays.
                    Log.e("Main", arg0.getMessage(), arg0);
                }
            });

            RequestQueue mQueue = getRequestQueue();
            mQueue.add(getBannerDataRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the screen config. On success it sets the button text and then fills the three cards
     * in order. Each card's "title" and "text", and the first two cards' "url", are read with
     * getString, so a missing key throws, is caught, and leaves earlier views updated and later
     * ones at their defaults. "imgurl" is optional. A network failure shows the no-network toast.
     * The banner request is queued right after on the same queue and does not wait for this one.
     */
    private void getData() {
        getDataRequest = new JsonObjectRequest(ConstData.ConsultConfigURLHead + CommonParam.commonParam(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("TAGGGGG", "onResponseUrl = " + ConstData.ConsultConfigURLHead + CommonParam.commonParam());
                        try {
                            String result = response.getString("result");
                            if (result.equals(ConstData.RightResult)) {
                                JSONObject dataObject = response.getJSONObject("data");

                                String consult_btn_text = dataObject.getString("consult_btn_text");
                                consultBeginConsultText.setText(consult_btn_text);

                                // Titles and texts are captured in final locals, so each page
                                // opens with the same strings the card shows.
                                jsonBtnUp = dataObject.getJSONObject("btn_up");
                                final String btn_up_title = jsonBtnUp.getString("title");
                                consultIntroductionAboveLargeTitle.setText(btn_up_title);
                                final String btn_up_text = jsonBtnUp.getString("text");
                                consultIntroductionAboveSmallTitle.setText(btn_up_text);
                                // The icon is replaced only when "imgurl" is present; otherwise
                                // the bundled icon set in initView stays, and that icon is also
                                // passed as both fallback images.
                                if (jsonBtnUp.has("imgurl")) {
                                    String btn_up_imgUrl = jsonBtnUp.getString("imgurl");
                                    showInternetPic(consultIntroductionAboveIcon, btn_up_imgUrl, R.drawable.consult_introduction_icon_one,
                                            R.drawable.consult_introduction_icon_one);
                                }
                                // Replaces the listener from setDefaultData; the common parameters
                                // are appended when the card is clicked.
                                final String btn_up_url = jsonBtnUp.getString("url");
                                consultIntroductionAboveBack.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ApplistAlertActivity.intentTo(m_Context, getWebviewUrl(btn_up_url), btn_up_title, btn_up_text, "0");
                                    }
                                });

                                jsonBtnDown = dataObject.getJSONObject("btn_down");
                                final String btn_down_title = jsonBtnDown.getString("title");
                                consultIntroductionBelowLargeTitle.setText(btn_down_title);
                                final String btn_down_text = jsonBtnDown.getString("text");
                                consultIntroductionBelowSmallTitle.setText(btn_down_text);
                                if (jsonBtnDown.has("imgurl")) {
                                    String btn_down_imgUrl = jsonBtnDown.getString("imgurl");
                                    showInternetPic(consultIntroductionBelowIcon, btn_down_imgUrl, R.drawable.consult_introduction_icon_two,
                                            R.drawable.consult_introduction_icon_two);
                                }
                                final String btn_down_url = jsonBtnDown.getString("url");
                                consultIntroductionBelowBack.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ApplistAlertActivity.intentTo(m_Context, getWebviewUrl(btn_down_url), btn_down_title, btn_down_text, "0");
                                    }
                                });

                                jsonBtn_thd = dataObject.getJSONObject("btn_thd");
                                final String btn_thd_title = jsonBtn_thd.getString("title");
                                consultPayBelowLargeTitle.setText(btn_thd_title);
                                final String btn_thd_text = jsonBtn_thd.getString("text");
                                consultPayBelowSmallTitle.setText(btn_thd_text);
                                if (jsonBtn_thd.has("imgurl")) {
                                    String btn_thd_imgUrl = jsonBtn_thd.getString("imgurl");
                                    showInternetPic(consultIntroductionPayIcon, btn_thd_imgUrl, R.drawable.consult_introduction_icon_three,
                                            R.drawable.consult_introduction_icon_three);
                                }
                                // optJSONObject rather than getJSONObject, so a missing "cmd" does
                                // not abort the rest of the handler.
                                btn_thd_cmd = jsonBtn_thd.optJSONObject("cmd");
                                consultPayBelowIntroduction.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the field when clicked, so a later response that
                                        // changes btn_thd_cmd also changes what this click runs.
                                        CMDUtil.cmdUtil(m_Context, btn_thd_cmd);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(m_Context, getString(R.string.toast_no_net), Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue mQueue = getRequestQueue();
        mQueue.add(getDataRequest);

        getBannerData();
    }

    /**
     * One queue is created on first use and shared by both requests; onDestroy stops it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(m_Context);
        }
        return requestQueue;
    }

    /**
     * Joins the common webview parameters with "&" if the URL already has a "?" anywhere, else
     * with "?". For example, ".../pingjia.jsp" becomes ".../pingjia.jsp?" plus the parameters, and
     * "page?id=3" becomes "page?id=3&" plus the parameters.
     */
    private String getWebviewUrl(String url) {
        if (url.contains("?")) {
            url += "&" + GetCommonUrlParam.getWebviewCommonUrlParam(m_Context);
        } else {
            url += "?" + GetCommonUrlParam.getWebviewCommonUrlParam(m_Context);
        }

        return url;
    }

    /**
     * Hides the card list, shows the overlay, and lays out its background, close and begin images
     * from sizes given for a 720-pixel-wide reference, scaled to this screen and centred in the
     * space left below the bars.
     */
    private void dealScreen() {
        card_consult_list.setVisibility(View.GONE);
        consultDialog.setVisibility(View.VISIBLE);

        WindowManager wm = getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The usable height subtracts 45dp and 50dp from the display height. Example: 1080x1920 at
        // density 3 gives 1920 - 135 - 150 = 1635.
        int screenHeight = wm.getDefaultDisplay().getHeight() - dip2px(45) - dip2px(50);
        // The reference sizes are scaled by this ratio, so a 1080-wide screen gives 1.5. The
        // 560x768 background is then centred: offsetHeight = (1635 - 1152) / 2 + 0.5 = 242 and
        // offsetWidth = (1080 - 840) / 2 + 0.5 = 120, where adding 0.5 before the int cast rounds
        // positive values to the nearest pixel.
        double scale = screenWidth / 720.0;

        // 计算背景图片在Y轴上的平移量
        int offsetHeight = (int) ((screenHeight - 768.0 * scale) / 2.0 + 0.5);
        // 计算背景图片在X轴上的平移量
        int offsetWidth = (int) ((screenWidth - 560.0 * scale) / 2.0 + 0.5);

        // 设置dialog的背景尺寸以及平移量
        int backImageWidth = (int) (560.0 * scale + 0.5);
        // In the example the background is 840x1152, and equal margins of 120 and 242 on opposite
        // sides centre it in the RelativeLayout.
        int backImageHeight = (int) (768.0 * scale + 0.5);
        RelativeLayout.LayoutParams backImageParma = new RelativeLayout.LayoutParams(backImageWidth, backImageHeight);
        backImageParma.setMargins(offsetWidth, offsetHeight, offsetWidth, offsetHeight);
        consultDialogBackImage.setLayoutParams(backImageParma);

        // 设置dialog的关闭按钮的平移量以及尺寸
        int closeWidth = (int) (60.0 * scale + 0.5);
        // In the example the close button is 90x90 and sits 108 * 1.5 = 162 pixels below the
        // background's top edge.
        int closeHeight = (int) (60.0 * scale + 0.5);
        int closeWidthOffset = (int) (108.0 * scale + 0.5);
        // 平移量
        int realOffsetWidth = offsetWidth + backImageWidth - closeWidth;
        // The left margin 120 + 840 - 90 = 870 puts the close button flush with the background's
        // right edge. The top margin is 242 + 162 = 404, and in the next lines the right margin is
        // 120 and the bottom margin is 242 + 1152 - 90 = 1304.
        int realOffsetHeight = offsetHeight + closeWidthOffset;
        // 距右和距底的边距
        int rightOffsetWidth = offsetWidth;
        int bottomOffsetHeight = offsetHeight + backImageHeight - closeHeight;
        RelativeLayout.LayoutParams closeImageParma = new RelativeLayout.LayoutParams(closeWidth, closeHeight);
        closeImageParma.setMargins(realOffsetWidth, realOffsetHeight, rightOffsetWidth, bottomOffsetHeight);
        consultDialogClose.setLayoutParams(closeImageParma);

        // 设置dialog开始按钮的平移量以及尺寸
        int beginWidth = (int) (500.0 * scale + 0.5);
        // In the example the begin image is 750x126. It is aligned to the background's bottom,
        // inset 15dp plus offsetWidth on each side (45 + 120 = 165 at density 3) and lifted 12dp
        // (36 pixels).
        int beginHeight = (int) (84.0 * scale + 0.5);
        RelativeLayout.LayoutParams beginImageParma = new RelativeLayout.LayoutParams(beginWidth, beginHeight);
        beginImageParma.setMargins(dip2px(15) + offsetWidth, 0, dip2px(15) + offsetWidth, dip2px(12));
        beginImageParma.addRule(RelativeLayout.ALIGN_BOTTOM, consultDialogBackImage.getId());
        consultDialogBegin.setLayoutParams(beginImageParma);

        // 向dialog加载3张图片
        BasicTool.showDrawablePic(consultDialogBackImage, R.drawable.consult_dialog_back_image, false);
        BasicTool.showDrawablePic(consultDialogClose, R.drawable.consult_dialog_close, false);
        BasicTool.showDrawablePic(consultDialogBegin, R.drawable.consult_dialog_begin, false);
    }

    /**
     * Converts dp to pixels with rounding: at density 3, 15 gives 45; at density 1.5, 15 gives
     * 22.5 + 0.5 = 23.
     */
    private int dip2px(int dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // *****点击开始咨询*****
    private void clickBeginConsult() {
        // Opens order submission as a new consultation, with redial false and an empty cstid. It
        // is reached from the start button once permission is held, from the permission callback,
        // and from the overlay's begin image.
        Intent intent = new Intent(m_Context, SubmitOrderActivity.class);
        intent.putExtra("redial", false);
        intent.putExtra("cstid", "");
        startActivity(intent);
    }

    // *****开始动画*****
    private void startAnimation() {
        // Clearing first makes each call restart the shared set from its first frame.
        consultBeginConsultLace.clearAnimation();
        consultBeginConsultLace.startAnimation(animationSet);
    }

    // *****************************************设置轮播图数据**********************************************
    private void setBannerData(CycleViewPager.ImageCycleViewClickListener mCycleViewListener) {
        // When there is more than one item, the views get a copy of the last item before the list
        // and a copy of the first after it. Items A, B, C give views C, A, B, C, A, which is two
        // more views than items, and the centred indicator is turned on.
        bannerImageViews.clear();
        if (bannerItems.size() > 1) {
            bannerImageViews.add(ViewFactory.getImageView(m_Context, bannerItems.get(bannerItems.size() - 1).getImageUrl()));

            for (int i = 0; i < bannerItems.size(); i++) {
                bannerImageViews.add(ViewFactory.getImageView(m_Context, bannerItems.get(i).getImageUrl()));
            }

            bannerImageViews.add(ViewFactory.getImageView(m_Context, bannerItems.get(0).getImageUrl()));
            consultBannerLoop.setShowIndicator(true);
            consultBannerLoop.setIndicatorCenter();
        } else {
            // With one item or none, each item gets one view and no copies are added.
            for (int i = 0; i < bannerItems.size(); i++) {
                bannerImageViews.add(ViewFactory.getImageView(m_Context, bannerItems.get(i).getImageUrl()));
            }
        }

        // An empty list hides the carousel; any item makes it visible again.
        if (bannerItems.size() == 0 || bannerItems == null) {
            consultBannerLoop.setVisibility(View.GONE);
        } else {
            consultBannerLoop.setVisibility(View.VISIBLE);
        }

        // Hands over both lists and the click listener, then sets the auto-scroll interval.
        consultBannerLoop.setData(bannerImageViews, bannerItems, mCycleViewListener);
        consultBannerLoop.setTime(ConstData.BannerLoopTime);
    }

    /**
     * Recycles the bitmap only when the view holds a BitmapDrawable whose bitmap exists and is not
     * yet recycled. Null views and other drawable types are skipped, and any exception is printed.
     */
    private void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null)
            return;
        try {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检查权限的回调
    private PermissionUtil permissionUtil;

    /**
     * Delegates to permissionUtil, which calls permissonGranted with the request code. This
     * callback defines only the granted case, and only code 819 from the start button continues to
     * the order screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.PermissionResult permissionResult = new PermissionUtil.PermissionResult() {
            @Override
            public void permissonGranted(int requestCode) {
                if (requestCode == 819) {
                    clickBeginConsult();
                }
            }
        };
        permissionUtil.requestPermissionsResult(requestCode, permissions, grantResults, permissionResult);
    }

}
