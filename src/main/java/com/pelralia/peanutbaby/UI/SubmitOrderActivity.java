/*
 * Lets a user pick a call length, apply a coupon and points, attach up to three pictures and
 * submit an order priced per minute. Each onResume calls getOrderData, which takes one of two
 * paths. The logged-in path uses a worker thread and a main-thread Handler. The logged-out path
 * uses a Volley request plus a phone and captcha login. Pricing is a chain over shared fields:
 * changeNeedMoney sets the total and the amount due, filterCoupon lists and picks coupons, and
 * filterPoint lists and applies points, so a duration change must rerun all three in that order.
 * Submitting sends the order from a worker thread and opens the waiting screen on success, while
 * an order already in progress is routed to a screen chosen by its status. The public static
 * picPathItems list backs the picture grid and is cleared when this screen is destroyed.
 */
package com.pelralia.peanutbaby.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.PostPic;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SelectImgsFromPhone.activities.AlbumSelectImgsActivity;
import com.pelralia.peanutbaby.SelectImgsFromPhone.activities.GalleryPreviewImgsActivity;
import com.pelralia.peanutbaby.UI.Dialog.ChooseCouponDialog;
import com.pelralia.peanutbaby.UI.Dialog.UsePointsDialog;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ChoosePhotoTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.startup.StartupData;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitOrderActivity extends BaseActivity {
    private final String TAG = "SubmitOrderActivity";
    /**
     * Extra key for the redial flag; newIntent writes it and onCreate reads it, with false as the
     * default.
     */
    private static String INTENT_REDIAL = "redial";

    /**
     * Extra key for the id sent as cstid; onCreate reads it, and a missing extra leaves
     * redialIdString null.
     */
    private static String INTENT_CSTID = "cstid";
    /**
     * Pictures chosen for this order. Being static and public, the list outlives one instance and
     * can be reached from other classes. AddPicAdapter draws straight from it, the camera result
     * appends to it, and onDestroy empties it so the next order starts without pictures.
     */
    public static ArrayList<PostPic> picPathItems = new ArrayList<PostPic>();
    /**
     * Volley queue for the logged-out fetch, the captcha request and the login request; their
     * callbacks arrive on the main thread, so they touch views directly. onDestroy stops it.
     */
    private RequestQueue mQueue;
    private Context m_Context;

    //以下为标题栏和等待加载部件
    private LinearLayout noNetBack, loadingBack;

    private ImageView noNetImage, loadingImage;
    private ProgressDialog waitingDialog;

    //以下为主页面部件和变量的定义
    private LinearLayout submitOrderContentBack;
    private ImageView submitExplainRightArrow, submitCouponDownwardArrow,
            submitGreenPhoneIcon, submitPointsDownwardArrow, iv_phone_edit,
            submitPayIntroductionFold;
    private TextView submitCouponNameText, submitPricePerMinute,
            submitRemainingNumber, submit_phone_time, submitPayIntroductionMessage,
            submitPayIntroductionTitle, submitOriginalPricePerMinute,
            submitActualPaymentText, submitPointsAmountText;
    private EditText submitUserPhoneText;
    private CardView card_unLogin, card_have_login;
    /**
     * Part of the amount due that the balance does not cover, floored at 0 by changeNeedMoney;
     * clickSubmitButton refuses to send while it is above 0.
     */
    private double needRechargeMoney = 0;

    private LinearLayout submitExplainBack, submitCouponBack, submitSubmitOrderBack;
    private Button submitSubmitButton, submitFirstDuration, submitSecondDuration,
            submitThirdDuration;

    //未登录时生成订单
    private Button submitLogoutSureButton, submitLogoutGetCaptcha;
    private EditText submitLogoutUserPhone, submitLogoutEnterCaptcha;
    private LinearLayout submitPointsBack, submitSubmitInfoLogoutBack, submitSubmitInfoLoginBack;

    private DisplayImageOptions options;
    private LinearLayout submit_upload_area;
    /**
     * Minute options from the server's durs array, filled from index 0. The array has three slots,
     * so a longer durs list throws inside the parser and ends in its catch, which shows the no-net
     * view.
     */
    private int[] durationTimes = {0, 0, 0};
    /**
     * How many durs entries were read; it decides how many duration buttons are visible. The
     * logged-in parser only adds to it, so onResume and the quick-login success reset it to 0
     * before each fetch.
     */
    private int durationTimesTotal = 0;
    private boolean showLeft = false;
    /**
     * Remaining places, shown only when showLeft is true; 0 when the server omits left.
     */
    private int leftAmount = 0;
    private String userPhone = "";
    /**
     * Wallet balance from the logged-in data; changeNeedMoney subtracts it from the amount due to
     * get needRechargeMoney, and it does not change the displayed payment.
     */
    private double userBalance = 0.0;
    /**
     * Coupon rows shown by ChooseCouponDialog and read by useCoupon. filterCoupon rebuilds this
     * list with a placeholder whose id is -1 at position 0, so only positions above 0 are real
     * coupons.
     */
    private ArrayList<HashMap<String, Object>> couponItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Every coupon parsed from couponlist, each a map with id, type, amount, lowlimit and dateend.
     * filterCoupon adds a text key to these same maps and puts them into couponItems, which is why
     * indexOf can turn a pick from this list into a position in that one.
     */
    private ArrayList<HashMap<String, Object>> originalCouponItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows for UsePointsDialog, rebuilt by filterPoint. Position 0 has amount 0, and any further
     * rows hold money amounts in descending order, so position 1, when present, is the largest
     * usable amount.
     */
    private ArrayList<HashMap<String, Object>> pointsItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Price times the chosen minutes, before coupon and points. filterCoupon, filterPoint and
     * useCoupon compare against it, so changeNeedMoney must run before them.
     */
    private double needMoneyTotal = 0.0;
    /**
     * Total minus coupon minus points, floored at 0; this is the figure shown as the actual
     * payment.
     */
    private double actualPayMoney = 0.0;
    /**
     * Money value of the applied coupon, capped at needMoneyTotal by useCoupon.
     */
    private double couponAmount = 0.0;
    /**
     * Money taken from points, in whole money units; the submit request multiplies it by
     * pointsMoneyRate and sends the resulting point count.
     */
    private int pointsForMoney = 0;
    /**
     * Points needed for one money unit: 100 unless the server sends points_money_rate. filterPoint
     * and the hint text divide by it.
     */
    private int pointsMoneyRate = 100;
    /**
     * Points balance; userPoints / pointsMoneyRate, an integer division, is the most money the
     * points can cover.
     */
    private int userPoints = 0;
    /**
     * Hint for the points row, built by the logged-in parser from userPoints and pointsMoneyRate
     * and set in refreshPageWithData_Login.
     */
    private String submitPointsAmountTextHint = "";
    /**
     * Id of the applied coupon, sent as the coupon parameter; an empty string means no coupon.
     */
    private String couponIdString = "";

    private boolean redialBoolean = false;//是否重新拨打
    private String redialIdString = "";//被重拨的医生的id
    /**
     * Minutes sent as the wait parameter; taken from the startup data, or 5 when that data did not
     * load.
     */
    private int waitMinute = 5;
    /**
     * Payment notes for the foldable message; an empty string makes initView hide the message.
     */
    private String payIntroduction = "";
    /**
     * Decides whether the submit button sends the order or only shows a no-service toast; set by
     * the logged-in parser.
     */
    private boolean inService = false;
    private boolean firstFilterCoupon = true;
    /**
     * firstCreate_Login makes refreshPageWithData_Login reset the duration choice on its first run
     * only, so later resumes keep the length the user picked.
     */
    private boolean firstCreate_Login = true, firstCreate_Logout = true;
    /**
     * The chosen coupon's position in couponItems (what useCoupon, the dialog and filterPoint
     * read), or -1 for none. filterCoupon picks afresh by an index into originalCouponItems and
     * then turns the pick into its position in couponItems.
     */
    private int leftTime = 0, RightItemPos = -1;


    /**
     * Handler of the captcha countdown, replaced by initCaptchaCountDown. It is null until then,
     * and refreshPageWithData_Logout runs that method before anything posts to it.
     */
    private Handler captchaTimeHandler;

    /**
     * Countdown step, rebuilt by initCaptchaCountDown; it reposts itself through the captcha
     * button, so stopping it needs removeCallbacks on both queues.
     */
    private Runnable captchaTimeRunnable;
    /**
     * Unit price per minute and the original unit price; the latter is -1 when the server sends no
     * origin_price.
     */
    private double callUnitPrice = 0.0, originalCallUnitPrice = -1;
    /**
     * Whether the struck-through original price is visible; true only when show_origin_price is
     * present and true.
     */
    private boolean showOriginalPrice = false;
    //以下为添加图片部件和变量的定义
    private GridView submitAddImage;
    private TextView submitAddImageHintText;
    private EditText submit_desc_text;
    private ImageView submitAddImage1, submitAddImage2, submitAddImage3;
    private ImageButton addPicDelete1, addPicDelete2, addPicDelete3;
    private RelativeLayout submitAddImageLayout1, submitAddImageLayout2,
            submitAddImageLayout3;

    /**
     * Adapter of the picture grid, created in initView; onResume calls it, so initView must run
     * first.
     */
    private AddPicAdapter addPicAdapter;

    /**
     * Path of the file the camera is asked to write; takePhoto sets it and onActivityResult adds
     * it to picPathItems.
     */
    private String path = "", defaultPicURi;
    /**
     * Request code of the camera capture, matched in onActivityResult.
     */
    private static final int RQ_GET_PIC_FROM_CAMERA = 100;
    private static final int RQ_GET_PIC_FROM_ALBUM = 101;
    private final String TempFileName = "temppic.jpg";
    /**
     * Temporary image file on external storage, deleted in onDestroy if it exists.
     */
    private File tempFile;
    private ScrollView scroll;
    /**
     * isFold is true while the payment notes are collapsed; the fold arrow's click flips it.
     */
    private boolean isSending = false, isFold = true;
    /**
     * Index into durationTimes of the chosen length. It starts at -1, but initView calls
     * clearChooseDuration, which sets 0 before any price math indexes the array with it.
     */
    private int chooseDuration = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        m_Context = this;
        // Publishes this instance in a static field; onDestroy sets it back to null.
        ActivityFactory.submitOrderActivity = this;
        mQueue = Volley.newRequestQueue(m_Context);
        Intent intent = getIntent();
        redialBoolean = intent.getBooleanExtra(INTENT_REDIAL, false);
        // Null when the extra is absent. The submit URL encodes this value, and URLEncoder throws
        // on null inside the worker's try, which ends in the no-network toast.
        redialIdString = intent.getStringExtra(INTENT_CSTID);

        MyApplication m_App = (MyApplication) getApplication();
        // Startup data supplies the wait minutes and the payment notes; without it the defaults 5
        // and an empty text are used. parseInt needs wait_minute to be a decimal integer.
        if (m_App.isGetStartupDataSuccessfully()) {
            StartupData startupData = m_App.getStartupData();
            waitMinute = Integer.parseInt(startupData.getShareTxt()
                    .getWait_minute());
            payIntroduction = startupData.getShareTxt()
                    .getPay_introductions();
        } else {
            waitMinute = 5;
            payIntroduction = "";
        }

        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(false).showImageOnFail(R.drawable.list_pic_load_failed)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // Temp file directly under the external storage root, named by TempFileName.
        tempFile = new File(Environment.getExternalStorageDirectory(),
                TempFileName);
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(false).showImageOnFail(R.drawable.list_pic_load_failed)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        tempFile = new File(Environment.getExternalStorageDirectory(),
                TempFileName);
        // One progress dialog, reused by the submit request and the active-order lookup; each of
        // them dismisses it on both success and failure.
        waitingDialog = new ProgressDialog(m_Context);
        waitingDialog.setMessage(getString(R.string.wait_loading));
        // Any broadcast with the action finish closes this screen; the receiver is removed again
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        registerReceiver(broadcastReceiver, filter);
        // Views are bound here, before onResume, because its getOrderData and adapter refresh need
        // them.
        initTitleBar();
        initNoNetAndLoadingView();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("SubmitOrderActivity");
        // Cleared before each fetch because the logged-in parser only increments it. Without this
        // the count would grow on every resume, and the button visibility check would fall through
        // to a single button.
        durationTimesTotal = 0;
        // Refetches every time the screen returns, so price, balance and coupons follow the server
        // and the login state is checked again.
        getOrderData();
        // Redraws the grid, since a camera result or another screen may have changed picPathItems
        // while this one was hidden.
        addPicAdapter.notifyDataSetChanged();
        // The hint text depends on whether any picture is attached.
        if (picPathItems.size() > 0) {
            submitAddImageHintText.setText(getString(R.string.write_post_add_content));
        } else {
            submitAddImageHintText
                    .setText(getString(R.string.submit_add_content));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("SubmitOrderActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so it does not outlive the screen.
        ActivityFactory.submitOrderActivity = null;
        unregisterReceiver(broadcastReceiver);
        // Stops the dispatchers of this screen's Volley queue.
        mQueue.stop();
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        Log.e(TAG, "onDestroy: ");
        // Empties the static picture list so the next order starts with none.
        picPathItems.clear();
        System.gc();
    }

    //Intent shortcuts
    public static Intent newIntent(Context context, boolean redial,String cstid) {

        // Builds the launch intent; redial and cstid go into the extras that onCreate reads, and a
        // null cstid reaches the activity as null.
        Intent intent = new Intent(context, SubmitOrderActivity.class);
        intent.putExtra(INTENT_REDIAL,redial);
        intent.putExtra(INTENT_CSTID,cstid);
        return intent;

    }

    /**
     * create a target activity intent and startActivity.
     */
    public static void intentTo(Context context, boolean redial,String cstid) {
        context.startActivity(newIntent(context, redial,cstid));
    }

    private void initTitleBar() {
        // Only the back button and the title stay visible, and back goes through
        // finishThisActivity, which may ask before closing. A missing view throws into the catch,
        // which only logs it.
        try {
            ImageButton title_btn_left = (ImageButton) this
                    .findViewById(R.id.title_btn_left);
            ImageButton title_btn_right = (ImageButton) this
                    .findViewById(R.id.title_btn_right);
            ImageButton title_previous = (ImageButton) this
                    .findViewById(R.id.title_previous);
            ImageButton title_next = (ImageButton) this
                    .findViewById(R.id.title_next);
            TextView title_title = (TextView) this
                    .findViewById(R.id.title_title);
            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);
            title_title.setText(getString(R.string.submit_order_title));
            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button,
                    false);
            title_btn_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finishThisActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNoNetAndLoadingView() {
        // Binds the no-network and loading overlays, both hidden at the start; the fetch methods
        // switch them on and off later.
        try {
            noNetBack = (LinearLayout) this.findViewById(R.id.noNetBack);
            loadingBack = (LinearLayout) this.findViewById(R.id.loadingBack);
            noNetImage = (ImageView) this.findViewById(R.id.noNetImage);
            loadingImage = (ImageView) this.findViewById(R.id.loadingImage);
            BasicTool
                    .showDrawablePic(noNetImage, R.drawable.no_net_image, false);
            BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image,
                    false);
            noNetBack.setVisibility(View.GONE);
            loadingBack.setVisibility(View.GONE);
            // Tapping the no-network image retries through getOrderData, which again picks the
            // logged-in or the logged-out fetch.
            noNetImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickReloadButton();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickReloadButton() {
        // Retry entry of the no-network overlay; getOrderData chooses the fetch path from the
        // current login state.
        getOrderData();
    }

    private void initView() {
        // Binds every view of the form, wires its click handlers and marks the first duration as
        // chosen. No price math runs here, because the price and durations have not arrived yet.
        submitExplainRightArrow = (ImageView) this
                .findViewById(R.id.submitExplainRightArrow);
        submitCouponDownwardArrow = (ImageView) this
                .findViewById(R.id.submitCouponDownwardArrow);
        submitGreenPhoneIcon = (ImageView) this
                .findViewById(R.id.submitGreenPhoneIcon);
        submitPricePerMinute = (TextView) this
                .findViewById(R.id.submitPricePerMinute);
        submitRemainingNumber = (TextView) this
                .findViewById(R.id.submitRemainingNumber);
        submitUserPhoneText = (EditText) this
                .findViewById(R.id.submitUserPhoneText);
        submitCouponNameText = (TextView) this
                .findViewById(R.id.submitCouponNameText);
        submit_phone_time = (TextView) this
                .findViewById(R.id.submit_phone_time);

        submitExplainBack = (LinearLayout) this
                .findViewById(R.id.submitExplainBack);
        submitCouponBack = (LinearLayout) this
                .findViewById(R.id.submitCouponBack);
        submitSubmitButton = (Button) this
                .findViewById(R.id.submitSubmitButton);
        submitFirstDuration = (Button) this
                .findViewById(R.id.submitFirstDuration);
        submitSecondDuration = (Button) this
                .findViewById(R.id.submitSecondDuration);
        submitThirdDuration = (Button) this
                .findViewById(R.id.submitThirdDuration);

        submitOrderContentBack = (LinearLayout) this
                .findViewById(R.id.submitOrderContentBack);
        submitPayIntroductionMessage = (TextView) this
                .findViewById(R.id.submitPayIntroductionMessage);
        submitOriginalPricePerMinute = (TextView) this
                .findViewById(R.id.submitOriginalPricePerMinute);
        submitPointsDownwardArrow = (ImageView) this
                .findViewById(R.id.submitPointsDownwardArrow);
        submitPointsAmountText = (TextView) this
                .findViewById(R.id.submitPointsAmountText);
        submitActualPaymentText = (TextView) this
                .findViewById(R.id.submitActualPaymentText);
        submitSubmitInfoLogoutBack = (LinearLayout) this
                .findViewById(R.id.submitSubmitInfoLogoutBack);
        submitSubmitInfoLoginBack = (LinearLayout) this
                .findViewById(R.id.submitSubmitInfoLoginBack);
        card_have_login = (CardView) this
                .findViewById(R.id.card_have_login);
        submitPointsBack = (LinearLayout) this
                .findViewById(R.id.submitPointsBack);
        submitSubmitOrderBack = (LinearLayout) this
                .findViewById(R.id.submitSubmitOrderBack);
        submitLogoutGetCaptcha = (Button) this
                .findViewById(R.id.submitLogoutGetCaptcha);
        submitLogoutSureButton = (Button) this
                .findViewById(R.id.submitLogoutSureButton);
        submitLogoutUserPhone = (EditText) this
                .findViewById(R.id.submitLogoutUserPhone);
        submitLogoutEnterCaptcha = (EditText) this
                .findViewById(R.id.submitLogoutEnterCaptcha);
        submitAddImage = (GridView) this.findViewById(R.id.submitAddImage);
        submitAddImageHintText = (TextView) this
                .findViewById(R.id.submitAddImageHintText);
        submit_desc_text = (EditText) this
                .findViewById(R.id.submit_desc_text);
        submit_upload_area = (LinearLayout) this
                .findViewById(R.id.submit_upload_area);
        submitPayIntroductionFold = (ImageView) this
                .findViewById(R.id.submitPayIntroductionFold);
        BasicTool.showDrawablePic(submitPayIntroductionFold,
                R.drawable.arrow_red, false);
        scroll = (ScrollView) this.findViewById(R.id.scroll);
        iv_phone_edit = (ImageView) this
                .findViewById(R.id.iv_phone_edit);
        card_unLogin = (CardView) this
                .findViewById(R.id.card_unLogin);

        submitPayIntroductionTitle = (TextView) this
                .findViewById(R.id.submitPayIntroductionTitle);


        // Focuses the phone field and sends it a synthetic touch-down a few pixels inside its left
        // and top edges, so tapping the pencil icon acts like tapping the field itself.
        iv_phone_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submitUserPhoneText.requestFocus();
                submitUserPhoneText.requestFocusFromTouch();
                submitUserPhoneText.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN,
                        submitUserPhoneText.getLeft() + 5,
                        submitUserPhoneText.getTop() + 5, 0));
            }
        });

        // Tapping the notes title runs the fold arrow's handler, so both share one isFold state.
        submitPayIntroductionTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayIntroductionFold.callOnClick();
            }
        });

        submitOrderContentBack.setVisibility(View.GONE);
        BasicTool.showDrawablePic(submitGreenPhoneIcon,
                R.drawable.phone_white, false);
        BasicTool.showDrawablePic(iv_phone_edit,
                R.drawable.phone_edit, false);
        BasicTool.showDrawablePic(submitCouponDownwardArrow,
                R.drawable.submit_down_arrow, false);
        BasicTool.showDrawablePic(submitPointsDownwardArrow,
                R.drawable.submit_down_arrow, false);
        BasicTool.showDrawablePic(submitExplainRightArrow,
                R.drawable.submit_right_arrow, false);
        // Opens the service description page with a URL made of the HTTPS server head, the page
        // path and the common parameters.
        submitExplainBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Channel", getString(R.string.event_order_page));
                MobclickAgent.onEvent(m_Context, "ClickInstruction", map);

                Intent intent = new Intent(m_Context,
                        ServiceIntroductionActivity.class);
                String url = ConstData.ServerURLHead_Https + "/service/service_desc.jsp?"
                        + CommonParam.commonParam();

                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // The grid adapter reads the static picPathItems list directly, so no copy is passed in.
        addPicAdapter = new AddPicAdapter(m_Context);
        submitAddImage.setAdapter(addPicAdapter);

        submitCouponBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clickCouponBack();
            }
        });
        // Toggles the payment notes. When expanding, the scroll to the bottom is posted so it runs
        // after the message is visible and laid out; any main-thread Handler would do, and
        // getOrderDataHandler_Login is the one used.
        submitPayIntroductionFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isFold) {
                    submitPayIntroductionMessage.setVisibility(View.VISIBLE);
                    getOrderDataHandler_Login.post(new Runnable() {

                        @Override
                        public void run() {
                            scroll.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    isFold = false;
                } else {
                    submitPayIntroductionMessage.setVisibility(View.GONE);
                    isFold = true;
                }
            }
        });
        submitPointsBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPointsBack();
            }
        });
        submitFirstDuration.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFirstDuration();
            }
        });
        submitSecondDuration.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSecondDuration();
            }
        });
        submitThirdDuration.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseThirdDuration();
            }
        });
        // Marks the first duration as chosen without repricing, since price and durations are
        // still unknown.
        clearChooseDuration();


        // An empty text hides the notes; otherwise only the text is set, and the visibility stays
        // as the layout defines it.
        if (payIntroduction.equals("")) {
            submitPayIntroductionMessage.setVisibility(View.GONE);
        } else {
            submitPayIntroductionMessage.setText(payIntroduction);
        }
    }

    private void chooseFirstDuration() {
        // Highlights the first duration and grays the other two. Coupon and points depend on the
        // total, so clearCouponAndPoint drops them and chooses again for the new length.
        submitFirstDuration.setTextColor(getResources().getColor(
                R.color.standard_red));
        submitFirstDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_red_6px));
        submitSecondDuration.setTextColor(getResources().getColor(
                R.color.text_gray));
        submitSecondDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_gray_6px));
        submitThirdDuration.setTextColor(getResources().getColor(
                R.color.text_gray));
        submitThirdDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_gray_6px));
        chooseDuration = 0;
        clearCouponAndPoint();
    }

    private void chooseSecondDuration() {
        // Same as chooseFirstDuration but for the second button; only the highlighted button and
        // the index differ.
        submitFirstDuration.setTextColor(getResources().getColor(
                R.color.text_gray));
        submitFirstDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_gray_6px));
        submitSecondDuration.setTextColor(getResources().getColor(
                R.color.standard_red));
        submitSecondDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_red_6px));
        submitThirdDuration.setTextColor(getResources().getColor(
                R.color.text_gray));
        submitThirdDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_gray_6px));
        // Index 1 makes changeNeedMoney use durationTimes[1] for the total.
        chooseDuration = 1;
        clearCouponAndPoint();
    }

    private void chooseThirdDuration() {
        // Same as chooseFirstDuration but for the third button.
        submitFirstDuration.setTextColor(getResources().getColor(
                R.color.text_gray));
        submitFirstDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_gray_6px));
        submitSecondDuration.setTextColor(getResources().getColor(
                R.color.text_gray));
        submitSecondDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_gray_6px));
        submitThirdDuration.setTextColor(getResources().getColor(
                R.color.standard_red));
        submitThirdDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_red_6px));

        // Index 2 makes changeNeedMoney use durationTimes[2] for the total.
        chooseDuration = 2;
        clearCouponAndPoint();
    }

    private void clearCouponAndPoint() {
        // Zeroes coupon and points before repricing, so the new total starts from scratch. The
        // order matters: changeNeedMoney sets needMoneyTotal, filterCoupon picks a coupon for that
        // total and may call useCoupon, and filterPoint then uses the resulting couponAmount.
        couponIdString = "";
        couponAmount = 0.0;
        pointsForMoney = 0;
        submitCouponNameText.setText("");
        submitPointsAmountText.setText("");
        changeNeedMoney();
        filterCoupon();
        filterPoint();
    }

    private void changeNeedMoney() {
        // Computes every money figure from the shared fields. Example: price 2.5 and 10 minutes
        // give a total of 25; with a 5 coupon and 3 from points the payment is 17, and a balance
        // of 10 leaves 7 to recharge. A negative result is shown and used as 0.
        needMoneyTotal = callUnitPrice * durationTimes[chooseDuration];
        actualPayMoney = BasicTool.keepTwoDecimal(needMoneyTotal
                - couponAmount - pointsForMoney);
        if (actualPayMoney <= 0) {
            actualPayMoney = 0;
        }
        // The balance only lowers the amount to recharge; the displayed payment is still the
        // figure before the balance.
        needRechargeMoney = BasicTool.keepTwoDecimal(actualPayMoney - userBalance);
        if (needRechargeMoney <= 0) {
            needRechargeMoney = 0;
        }
        submitActualPaymentText.setText(getString(R.string.submit_actual_payment)
                + BasicTool.removeExcessZero(actualPayMoney + ""));

        // Both price labels now show totals for the chosen length, replacing the per-minute texts
        // set earlier by the refresh methods.
        submitOriginalPricePerMinute.setText(BasicTool
                .removeExcessZero(BasicTool.keepTwoDecimal(originalCallUnitPrice
                        * durationTimes[chooseDuration]) + "") + getString(R.string.unit_money));

        submitPricePerMinute.setText(BasicTool
                .removeExcessZero(BasicTool.keepTwoDecimal(callUnitPrice
                        * durationTimes[chooseDuration]) + "") + getString(R.string.unit_money));
    }

    private void filterCoupon() {
        // Rebuilds couponItems for the current needMoneyTotal, picks a default coupon and applies
        // it through useCoupon. Any exception, for example a map value of an unexpected type or an
        // unparsable date, is only logged.
        try {
            RightItemPos = -1;
            ArrayList<HashMap<String, Object>> couponItemsSelected = new ArrayList<HashMap<String, Object>>();
            // Trackers of the pick: amountMax is the smallest type 0 gap so far, lowlimitMax the
            // smallest type 1 total-minus-amount, and dateendMax the earliest end date among exact
            // type 0 matches. Their starting values stand for nothing seen yet.
            String amountMax = "999", lowlimitMax = "999", dateendMax = "2099-12-31";
            // A leading entry with id -1 is dropped before the scan, so the indexes kept below
            // point at real coupons.
            if (originalCouponItems.size() > 0) {
                String itemIdString = (String) originalCouponItems.get(0).get("id");
                if (itemIdString.equals("-1")) {
                    originalCouponItems.remove(0);
                }
                // Example with a total of 30 and type 0 coupons of 20 and then 35: the gaps are 10
                // and then 5, so the 35 coupon ends as the pick, and useCoupon later caps its
                // value at 30.
                for (int i = 0; i < originalCouponItems.size(); i++) {
                    HashMap<String, Object> item = originalCouponItems.get(i);
                    String amountString = BasicTool.removeExcessZero(BasicTool
                            .keepTwoDecimal((Double) item.get("amount")) + "");
                    String lowlimitString = BasicTool
                            .removeExcessZero(BasicTool
                                    .keepTwoDecimal((Double) item.get("lowlimit"))
                                    + "");
                    String dateendString = (String) item.get("dateend");
                    int type = (Integer) item.get("type");
                    // Type 0 coupons are listed whatever the total.
                    if (type == 0) {
                        String text = getString(R.string.submit_preferential)
                                + amountString + getString(R.string.unit_money) + " "
                                + getString(R.string.submit_use_deadline) + dateendString;
                        item.put("text", text);
                        couponItemsSelected.add(item);
                        // An exact match becomes the pick when it ends before the earliest exact
                        // match seen. The gap tracker is separate, so a later inexact coupon whose
                        // gap is below amountMax can still take the pick.
                        if (Double.valueOf(amountString) == needMoneyTotal) {
                            if (BasicTool.getDateFromString(dateendString).before(
                                    BasicTool.getDateFromString(dateendMax))) {
                                dateendMax = dateendString;
                                RightItemPos = i;
                            }
                        } else {
                            // Absolute difference between coupon amount and total; the coupon with
                            // the smallest difference so far becomes the pick.
                            Double moneyDiff = Double.valueOf(amountString) > needMoneyTotal ? Double
                                    .valueOf(amountString) - needMoneyTotal
                                    : needMoneyTotal
                                    - Double.valueOf(amountString);
                            if (moneyDiff < Double.valueOf(amountMax)) {
                                amountMax = String.valueOf(moneyDiff);
                                RightItemPos = i;
                            }
                        }
                    } else if (type == 1) {
                        // Type 1 coupons are listed only when the total reaches their lowlimit.
                        // One that is not listed can still be picked below, and the index mapping
                        // after the loop then turns that pick into none.
                        double lowlimit = (Double) item.get("lowlimit");
                        if (needMoneyTotal >= BasicTool.keepTwoDecimal(lowlimit)) {
                            String text = getString(R.string.submit_satisfy) + lowlimitString + getString(R.string.submit_reduce)
                                    + amountString + " " + getString(R.string.submit_use_deadline) + dateendString;
                            item.put("text", text);
                            couponItemsSelected.add(item);
                        }
                        // With nothing picked yet, a type 1 coupon whose lowlimit is at least the
                        // total is picked when total minus amount is smallest so far. Once
                        // something is picked, a later coupon whose lowlimit the total reaches
                        // replaces it only if its amount is not below the current pick's amount.
                        if (RightItemPos == -1) {
                            if (Double.valueOf(lowlimitString) >= needMoneyTotal) {
                                Double moneyDiff = needMoneyTotal
                                        - Double.valueOf(amountString);
                                if (moneyDiff < Double.valueOf(lowlimitMax)) {
                                    lowlimitMax = String.valueOf(moneyDiff);
                                    RightItemPos = i;
                                }
                            }
                        } else {
                            if (Double.valueOf(lowlimitString) <= needMoneyTotal
                                    && Double.valueOf(amountString) >= BasicTool
                                    .keepTwoDecimal((Double) originalCouponItems
                                            .get(RightItemPos).get("amount"))) {
                                RightItemPos = i;
                            }
                        }
                    }
                }
            }
            // The shown list always starts with an entry whose id is -1: a no-coupon row when
            // nothing was listed, or a do-not-use row ahead of the listed coupons.
            if (couponItemsSelected.size() == 0) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("text", getString(R.string.submit_no_coupon));
                item.put("id", "-1");
                couponItemsSelected.add(item);
            } else {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("text", getString(R.string.submit_not_use_coupon));
                item.put("id", "-1");
                couponItemsSelected.add(0, item);
            }

            // Refilled in place, so the list object itself stays the same.
            couponItems.clear();
            for (int i = 0; i < couponItemsSelected.size(); i++) {
                couponItems.add(couponItemsSelected.get(i));
            }

            // Position 0 of couponItems is always the placeholder entry. A pick that is not listed
            // (its minimum spend not reached) counts as none.
            RightItemPos = RightItemPos == -1 ? -1 : couponItems.indexOf(originalCouponItems.get(RightItemPos));
            // Applies the pick only for a real coupon. With no pick useCoupon is not called and
            // couponAmount keeps its value, which clearCouponAndPoint zeroes before calling this
            // method.
            if (RightItemPos > 0) {
                useCoupon(RightItemPos);
            }
            // The hint shows when no coupon text has been set.
            submitCouponNameText.setHint(getString(R.string.submit_choose_coupon));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void filterPoint() {
        // Rebuilds pointsItems and applies a default points amount. amountExceptCoupon is what the
        // coupon leaves of the total, truncated to whole units and floored at 0; the usable
        // maximum is the smaller of that and what the points can buy.
        int amountExceptCoupon = 0;
        if (needMoneyTotal - couponAmount <= 0) {
            amountExceptCoupon = 0;
        } else {
            amountExceptCoupon = (int) (needMoneyTotal - couponAmount);
        }
        // Integer division: 350 points at rate 100 buy 3 units, and 99 points buy none.
        int canConvertAmount = userPoints / pointsMoneyRate;
        // Example: a total of 25 with a 23.5 coupon leaves 1.5, truncated to 1, so even with 3
        // units available only 1 is offered.
        int maxConvertAmount = getMin(amountExceptCoupon, canConvertAmount);
        pointsItems.clear();
        // With too few points for a single unit, only the no-points row exists, and position 0 is
        // applied.
        if (canConvertAmount <= 0) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", getString(R.string.submit_no_points_can_use));
            map.put("amount", 0);
            pointsItems.add(map);
            usePoints(0);
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", getString(R.string.submit_not_use_points));
            map.put("amount", 0);
            pointsItems.add(map);
            // Rows run from maxConvertAmount down to 1: at rate 100 with a maximum of 3 they read
            // 300, 200 and 100 points. When maxConvertAmount is 0, no rows are added and the list
            // holds only position 0.
            for (int i = maxConvertAmount; i >= 1; i--) {
                HashMap<String, Object> map1 = new HashMap<String, Object>();
                map1.put("text", pointsMoneyRate * i + getString(R.string.unit_points) + "="
                        + i + getString(R.string.unit_money));
                map1.put("amount", i);
                pointsItems.add(map1);
            }

            // Default choice: position 1, the largest amount, when no coupon is picked or the
            // total exceeds the picked coupon's uncapped amount; otherwise position 0. The
            // position 0 branch applies 0 and still reaches the comparison, with an amount of 0.
            if (RightItemPos != -1) {
                Double RightAmount = 0.0;
                if (RightItemPos == 0) {
                    usePoints(0);
                } else {
                    RightAmount = Double.valueOf(couponItems.get(RightItemPos).get("amount").toString());
                }
                if (needMoneyTotal > RightAmount) {
                    // usePoints ignores a position past the end of the list, so when only position
                    // 0 exists this leaves pointsForMoney unchanged, and the clamp below deals
                    // with it.
                    usePoints(1);
                } else {
                    usePoints(0);
                }

            } else {
                usePoints(1);
            }
        }
        // Clamps a stale pointsForMoney to what is usable now: to 0 with the matching gray text
        // when nothing is usable, or down to maxConvertAmount otherwise. A value at or below the
        // maximum is kept.
        if (pointsForMoney > maxConvertAmount) {
            if (maxConvertAmount <= 0) {
                if (canConvertAmount <= 0) {
                    pointsForMoney = 0;
                    submitPointsAmountText.setTextColor(getResources().getColor(
                            R.color.text_gray));
                    submitPointsAmountText
                            .setText(getString(R.string.submit_no_points_can_use));
                } else if (amountExceptCoupon <= 0) {
                    pointsForMoney = 0;
                    submitPointsAmountText.setTextColor(getResources().getColor(
                            R.color.text_gray));
                    submitPointsAmountText
                            .setText(getString(R.string.submit_not_use_points));
                }
            } else {
                pointsForMoney = maxConvertAmount;
                submitPointsAmountText.setTextColor(getResources().getColor(
                        R.color.standard_red));
                submitPointsAmountText.setText(getString(R.string.submit_already_coverted)
                        + pointsForMoney + getString(R.string.unit_money));
            }
        }
        // Recomputes the payment with the final points amount.
        changeNeedMoney();
    }

    private int getMin(int num1, int num2) {
        return num1 >= num2 ? num2 : num1;
    }

    private void clickCouponBack() {
        // Opens the coupon dialog over couponItems. Choosing position 0, the placeholder, sets
        // RightItemPos to -1 so filterPoint treats it as no coupon, and useCoupon(0) zeroes the
        // coupon.
        try {
            MobclickAgent.onEvent(m_Context, "ClickCouponPullDown");
            ChooseCouponDialog chooseCouponDialog = new ChooseCouponDialog(
                    m_Context, couponItems);
            chooseCouponDialog.show();
            chooseCouponDialog
                    .setCouponListener(new ChooseCouponDialog.OnCouponListener() {
                        public void onClick(int selectPosition) {
                            RightItemPos = selectPosition > 0 ? selectPosition : -1;
                            useCoupon(selectPosition);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickPointsBack() {
        // Opens the points dialog over pointsItems; the chosen row is applied as it is, without
        // rebuilding the list.
        try {
            UsePointsDialog usePointsDialog = new UsePointsDialog(m_Context,
                    pointsItems);
            usePointsDialog.show();
            usePointsDialog
                    .setPointsListener(new UsePointsDialog.OnPointsListener() {
                        public void onClick(int selectPosition) {
                            usePoints(selectPosition);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void useCoupon(int selectPosition) {
        // Applies the row at selectPosition in couponItems; an empty list does nothing. Position 0
        // is the placeholder and clears the coupon id and amount.
        if (couponItems.size() != 0) {
            HashMap<String, Object> item = couponItems.get(selectPosition);
            String text = item.get("text").toString();
            if (selectPosition == 0) {
                couponIdString = "";
                couponAmount = 0.0;
            } else {
                couponAmount = (Double) item.get("amount");
                couponIdString = (String) item.get("id");
            }
            // A coupon worth more than the total counts only up to the total: a 35 coupon on a 30
            // total is worth 30, which leaves 0 to pay.
            if (couponAmount >= needMoneyTotal) {
                couponAmount = needMoneyTotal;
            }
            // A positive amount shows the converted value in red; otherwise the row's own text is
            // shown in gray.
            if (couponAmount > 0) {
                submitCouponNameText.setTextColor(getResources().getColor(
                        R.color.standard_red));
                String couponAmountString = BasicTool.removeExcessZero(""
                        + BasicTool.keepTwoDecimal(couponAmount));
                submitCouponNameText.setText(getString(R.string.submit_already_coverted)
                        + couponAmountString + getString(R.string.unit_money));
                filterPoint();
            } else {
                submitCouponNameText.setTextColor(getResources().getColor(
                        R.color.text_gray));
                submitCouponNameText.setText(text);
            }
            // Points are rebuilt after every coupon change, because the coupon changes how much is
            // left for points to cover; changeNeedMoney then shows the final figures.
            filterPoint();
            changeNeedMoney();
        }
    }

    private void usePoints(int selectPosition) {
        // Positions outside the list are ignored and leave pointsForMoney unchanged, which
        // filterPoint relies on.
        if (selectPosition < pointsItems.size()) {
            HashMap<String, Object> item = pointsItems.get(selectPosition);
            String text = item.get("text").toString();
            int amount = (Integer) item.get("amount");
            pointsForMoney = amount;
            // Amount 0, found in position 0, shows the row's own label in gray instead of a
            // converted value.
            if (pointsForMoney > 0) {
                submitPointsAmountText.setTextColor(getResources().getColor(
                        R.color.standard_red));
                submitPointsAmountText.setText(getString(R.string.submit_already_coverted)
                        + amount + getString(R.string.unit_money));
            } else {
                submitPointsAmountText.setTextColor(getResources().getColor(
                        R.color.text_gray));
                submitPointsAmountText.setText(text);
            }
            changeNeedMoney();
        }
    }

    private void clickSubmitButton() {
        // Checks in order: an uncovered payment blocks first, then a phone field whose length is
        // not 11. Only then is the request built, on a worker thread, because the GET call blocks.
        if (needRechargeMoney > 0) {
            showToast(getString(R.string.toast_lack_balance));
        } else if (submitUserPhoneText.length() != 11) {
            showToast(getString(R.string.toast_wrong_phone_num));
        } else {
            userPhone = submitUserPhoneText.getText().toString();
            waitingDialog.show();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sends the chosen minutes, the unit price, the phone, the points as a
                        // point count (3 units at rate 100 send 300), the coupon id (empty for
                        // none), the wait minutes and the redial data, each URL-encoded.
                        String submitOrderUrlString = ConstData.SubmitOrderURLHead
                                + CommonParam.commonParam()
                                + "&access="
                                + URLEncoder.encode(
                                APP_Sharedpreference.getSharedpreferences(
                                        m_Context, "token", ""), "UTF-8")
                                + "&userid="
                                + URLEncoder.encode(
                                UserBasicInfo.getUserId(), "UTF-8")
                                + "&dur="
                                + URLEncoder.encode(durationTimes[chooseDuration] + "", "UTF-8")
                                + "&price="
                                + URLEncoder.encode(
                                BasicTool.removeExcessZero(""
                                        + BasicTool
                                        .keepTwoDecimal(callUnitPrice)),
                                "UTF-8")
                                + "&phone="
                                + URLEncoder.encode(userPhone, "UTF-8")
                                + "&points="
                                + URLEncoder.encode(
                                pointsForMoney * pointsMoneyRate + "", "UTF-8")
                                + "&coupon="
                                + URLEncoder.encode(couponIdString, "UTF-8")
                                + "&wait="
                                + URLEncoder.encode(waitMinute + "", "UTF-8") +
                                "&redial=" +
                                URLEncoder.encode("" + redialBoolean, "UTF-8") +
                                "&cstid=" +
                                URLEncoder.encode(redialIdString, "UTF-8");
                        // A body of "-1" is treated as the failure result of GETRequestForJson and
                        // becomes message -1; any other body goes to the handler as message 0 with
                        // the body in its bundle.
                        String jsonString = BasicTool
                                .GETRequestForJson(BasicTool
                                        .getSidUrl(submitOrderUrlString));
                        if (jsonString.equals("-1")) {
                            submitOrderHandler.sendEmptyMessage(-1);
                        } else {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("submitOrderJsonString", jsonString);
                            msg.setData(bundle);
                            msg.what = 0;
                            submitOrderHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        submitOrderHandler.sendEmptyMessage(-1);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Built on the main thread together with the activity, so messages sent from the worker are
     * handled there, where views may be touched. Message 0 carries the response body; -1 shows the
     * network toast and closes the progress dialog.
     */
    private Handler submitOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    dealSubmitOrderJsonString(bundle
                            .get("submitOrderJsonString").toString());
                    break;
                case -1:
                    showToast(getString(R.string.toast_no_net));
                    waitingDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void dealSubmitOrderJsonString(String submitOrderJsonString) {
        Log.i("Submit", "submitOrderJsonString=" + submitOrderJsonString);
        try {
            JSONObject json = new JSONObject(submitOrderJsonString);
            String resultString = json.getString("result");
            // A matching result with consultinfo stores the new order id as unstable, has the
            // application check the newest status, and opens the waiting screen; a result with
            // tips only shows its message. Any other result goes to the shared error handler.
            if (resultString.equals(ConstData.RightResult)) {
                MobclickAgent.onEvent(m_Context, "OrderSubmitSuccess");
                waitingDialog.dismiss();
                JSONObject jsonData = json.getJSONObject("data");
                if (jsonData.has("consultinfo")) {
                    String idString = jsonData.getJSONObject("consultinfo")
                            .getString("id");
                    APP_Sharedpreference.saveSharedpreferences(m_Context,
                            "newestUnstable", "true");
                    APP_Sharedpreference.saveSharedpreferences(m_Context,
                            "unstableOrderId", idString);
                    MyApplication m_App = (MyApplication) getApplication();
                    m_App.checkNewestStatus();
                    Intent intent = new Intent(m_Context,
                            ConsultWaitActivity.class);
                    intent.putExtra("orderId", idString);
                    startActivity(intent);
                    finish();
                } else if (jsonData.has("tips")) {
                    JSONObject tipsJson = jsonData.getJSONObject("tips");
                    if (tipsJson.has("msg")) {
                        String text = tipsJson.getString("msg");
                        showToast(text);
                    }
                }
            } else {
                waitingDialog.dismiss();
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure is reported the same way as a network failure, through message -1.
            submitOrderHandler.sendEmptyMessage(-1);
        }
    }

    private void getOrderData_Login() {
        // Shows the loading overlay and fetches the logged-in data on a worker thread with the
        // stored token and user id; the result reaches dealOrderDataJsonString_Login through
        // getOrderDataHandler_Login.
        submitOrderContentBack.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
        loadingBack.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String getOrderDataUrlString = ConstData.SubmitOrderInfoURLHead
                            + CommonParam.commonParam()
                            + "&access="
                            + URLEncoder.encode(
                            APP_Sharedpreference.getSharedpreferences(
                                    m_Context, "token", ""), "UTF-8")
                            + "&userid="
                            + URLEncoder.encode(
                            UserBasicInfo.getUserId(), "UTF-8");
                    String jsonString = BasicTool
                            .GETRequestForJson(getOrderDataUrlString);
                    if (jsonString.equals("-1")) {
                        getOrderDataHandler_Login.sendEmptyMessage(-1);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("getOrderDataJsonString", jsonString);
                        msg.setData(bundle);
                        msg.what = 0;
                        getOrderDataHandler_Login.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getOrderDataHandler_Login.sendEmptyMessage(-1);
                }
            }
        });
        thread.start();
    }

    private void getOrderData_Logout() {
        // Logged-out fetch through Volley, whose callbacks run on the main thread. It reads only
        // price, durations, remaining places and the original price; coupons, points and balance
        // are not part of this path.
        try {
            submitOrderContentBack.setVisibility(View.GONE);
            noNetBack.setVisibility(View.GONE);
            loadingBack.setVisibility(View.VISIBLE);
            String getOrderDataUrlString = ConstData.SubmitOrderInfoURLHead
                    + CommonParam.commonParam();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getOrderDataUrlString, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("Submit", response.toString());
                                String resultString = response.getString("result");
                                if (resultString.equals(ConstData.RightResult)) {
                                    JSONObject jsonData = response.getJSONObject("data");
                                    callUnitPrice = jsonData.getDouble("price");
                                    JSONArray durJsonArray = jsonData.getJSONArray("durs");
                                    // Reset here because this parser counts the entries itself.
                                    durationTimesTotal = 0;
                                    for (int i = 0; i < durJsonArray.length(); i++) {
                                        durationTimesTotal++;
                                        durationTimes[i] = durJsonArray.getInt(i);
                                    }
                                    showLeft = jsonData.getBoolean("showleft");
                                    if (jsonData.has("left")) {
                                        leftAmount = jsonData.getInt("left");
                                    } else {
                                        leftAmount = 0;
                                    }
                                    // True only when the flag is present and true.
                                    showOriginalPrice = jsonData.has("show_origin_price") &&
                                            jsonData.getBoolean("show_origin_price") ? true : false;
                                    if (jsonData.has("origin_price")) {
                                        originalCallUnitPrice = jsonData.getDouble("origin_price");
                                    } else {
                                        originalCallUnitPrice = -1;
                                    }
                                    refreshPageWithData_Logout();
                                } else {
                                    // An error result shows the no-net overlay and passes the code
                                    // and message to the shared handler.
                                    setVisibleWhenGetOrderDataFail();
                                    int errCode = response.getInt("errcode");
                                    String errMsg = response.getString("errmsg");
                                    BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                setVisibleWhenGetOrderDataFail();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Basic", error.getMessage(), error);
                    setVisibleWhenGetOrderDataFail();
                    showToast(getString(R.string.toast_no_net));
                }
            });
            mQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            setVisibleWhenGetOrderDataFail();
            showToast(getString(R.string.toast_no_net));
        }
    }

    private void setVisibleWhenGetOrderDataFail() {
        // The content, no-net and loading areas are shown one at a time; this state shows only
        // no-net.
        submitOrderContentBack.setVisibility(View.GONE);
        noNetBack.setVisibility(View.VISIBLE);
        loadingBack.setVisibility(View.GONE);
    }

    private void setVisibleWhenGetOrderDataSucceed() {
        // Shows only the content area.
        submitOrderContentBack.setVisibility(View.VISIBLE);
        noNetBack.setVisibility(View.GONE);
        loadingBack.setVisibility(View.GONE);
    }

    private void dealOrderDataJsonString_Login(String orderDataJsonString) {
        Log.i("Submit", "orderDataJsonString=" + orderDataJsonString);
        // Parses the logged-in data. Any missing required key, such as price, durs, phone,
        // userbalance or points, throws into the catch, which shows the no-net overlay.
        try {
            JSONObject json = new JSONObject(orderDataJsonString);
            String resultString = json.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                submitOrderContentBack.setVisibility(View.VISIBLE);
                noNetBack.setVisibility(View.GONE);
                loadingBack.setVisibility(View.GONE);
                JSONObject jsonData = json.getJSONObject("data");
                // An order still in progress replaces the form with a dialog, and nothing else is
                // parsed.
                if (jsonData.has("active_cstid")) {
                    dealActiveOrder(jsonData.getString("active_cstid"));
                } else {
                    callUnitPrice = jsonData.getDouble("price");
                    JSONArray durJsonArray = jsonData.getJSONArray("durs");
                    // durationTimesTotal is only incremented here, relying on the reset done
                    // before the fetch.
                    for (int i = 0; i < durJsonArray.length(); i++) {
                        durationTimesTotal++;
                        durationTimes[i] = durJsonArray.getInt(i);
                    }
                    showLeft = jsonData.getBoolean("showleft");
                    if (jsonData.has("left")) {
                        leftAmount = jsonData.getInt("left");
                    } else {
                        leftAmount = 0;
                    }
                    userPhone = jsonData.getString("phone");
                    userBalance = jsonData.getDouble("userbalance");
                    inService = jsonData.getBoolean("in_service");
                    userPoints = jsonData.getInt("points");
                    // The upload area is only ever made visible; nothing here hides it again.
                    if (jsonData.getBoolean("show_desc_section")) {
                        submit_upload_area.setVisibility(View.VISIBLE);
                    }
                    JSONArray couponJsonArray = jsonData.getJSONArray("couponlist");
                    // Replaces the previous coupon list; each coupon needs all five keys, or the
                    // whole parse fails.
                    originalCouponItems.clear();
                    for (int i = 0; i < couponJsonArray.length(); i++) {
                        JSONObject couponJsonItem = couponJsonArray
                                .getJSONObject(i);
                        HashMap<String, Object> couponItem = new HashMap<String, Object>();
                        couponItem.put("id", couponJsonItem.getString("id"));
                        couponItem.put("type", couponJsonItem.getInt("type"));
                        couponItem.put("amount",
                                couponJsonItem.getDouble("amount"));
                        couponItem.put("lowlimit",
                                couponJsonItem.getDouble("lowlimit"));
                        couponItem.put("dateend",
                                couponJsonItem.getString("dateend"));
                        originalCouponItems.add(couponItem);
                    }
                    showOriginalPrice = jsonData.has("show_origin_price") &&
                            jsonData.getBoolean("show_origin_price") ? true : false;
                    if (jsonData.has("origin_price")) {
                        originalCallUnitPrice = jsonData.getDouble("origin_price");
                    } else {
                        originalCallUnitPrice = -1;
                    }
                    if (jsonData.has("points_money_rate")) {
                        pointsMoneyRate = jsonData.getInt("points_money_rate");
                    } else {
                        pointsMoneyRate = 100;
                    }

                    // Example: 80 points at rate 100 give the cannot-use hint naming 80 and 100;
                    // 250 points give the can-use hint naming 250 and 2.
                    if (userPoints < pointsMoneyRate) {
                        submitPointsAmountTextHint = getString(R.string.submit_cannot_use_points_1) +
                                userPoints + getString(R.string.submit_cannot_use_points_2)
                                + pointsMoneyRate + getString(R.string.submit_cannot_use_points_3);
                    } else {
                        submitPointsAmountTextHint = getString(R.string.submit_can_use_points_1)
                                + userPoints + getString(R.string.submit_can_use_points_2)
                                + userPoints / pointsMoneyRate + getString(R.string.unit_money);
                    }
                    refreshPageWithData_Login();
                }
            } else {
                submitOrderContentBack.setVisibility(View.GONE);
                noNetBack.setVisibility(View.VISIBLE);
                loadingBack.setVisibility(View.GONE);
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setVisibleWhenGetOrderDataFail();
        }
    }

    /**
     * Main-thread side of the logged-in fetch: message 0 parses the body, and -1 shows the no-net
     * overlay and toast. initView also posts its scroll Runnable on it.
     */
    private Handler getOrderDataHandler_Login = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    dealOrderDataJsonString_Login(bundle.get(
                            "getOrderDataJsonString").toString());
                    break;
                case -1:
                    submitOrderContentBack.setVisibility(View.GONE);
                    noNetBack.setVisibility(View.VISIBLE);
                    loadingBack.setVisibility(View.GONE);
                    showToast(getString(R.string.toast_no_net));
                    break;
                default:
                    break;
            }
        }
    };

    private void dealActiveOrder(final String orderIdString) {
        // Hides all three areas and shows a dialog that cannot be cancelled, so the user must
        // either look at the active order or leave this screen.
        submitOrderContentBack.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
        loadingBack.setVisibility(View.GONE);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Channel", getString(R.string.event_order_in_progress));
        MobclickAgent.onEvent(m_Context, "AlertShow", map);

        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.alert_active_title));
        builder.setMessage(getString(R.string.alert_active_text));
        builder.setPositiveButton(getString(R.string.alert_active_look),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Channel",
                                getString(R.string.event_order_in_progress));
                        MobclickAgent
                                .onEvent(m_Context, "AlertEnter", map);

                        dialog.dismiss();
                        getActiveOrderDetailData(orderIdString);
                    }
                });
        builder.setNegativeButton(getString(R.string.alert_active_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }

    private void getActiveOrderDetailData(final String orderIdString) {
        // Fetches the active order by id on a worker thread with the progress dialog up; every
        // failure on this path ends by closing this screen.
        waitingDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String getActiveOrderDetailDataUrlString = ConstData.ConsultRecordDetailURLHead
                            + CommonParam.commonParam()
                            + "&access="
                            + URLEncoder.encode(
                            APP_Sharedpreference.getSharedpreferences(
                                    m_Context, "token", ""), "UTF-8")
                            + "&userid="
                            + URLEncoder.encode(
                            UserBasicInfo.getUserId(), "UTF-8")
                            + "&id=" + URLEncoder.encode(orderIdString, "UTF-8");
                    String jsonString = BasicTool
                            .GETRequestForJson(getActiveOrderDetailDataUrlString);
                    if (jsonString.equals("-1")) {
                        getActiveOrderDetailDataHandler.sendEmptyMessage(-1);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("activeOrderDetailDataJsonString",
                                jsonString);
                        msg.setData(bundle);
                        msg.what = 0;
                        getActiveOrderDetailDataHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getActiveOrderDetailDataHandler.sendEmptyMessage(-1);
                }
            }
        });
        thread.start();
    }

    /**
     * Message 0 parses the detail body; message -1 shows the network toast and closes this screen,
     * so a failed lookup never goes back to the form.
     */
    private Handler getActiveOrderDetailDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    dealActiveOrderDetailDataJsonString(bundle.get(
                            "activeOrderDetailDataJsonString").toString());
                    break;
                case -1:
                    showToast(getString(R.string.toast_no_net));
                    waitingDialog.dismiss();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void dealActiveOrderDetailDataJsonString(
            String activeOrderDetailDataJsonString) {
        // On success the consultinfo status picks the next screen; an error result is handled and
        // closes this screen, and a parse error is sent as message -1 with the same outcome.
        try {
            JSONObject json = new JSONObject(activeOrderDetailDataJsonString);
            String resultString = json.getString("result");
            if (resultString.equals(ConstData.RightResult)) {
                JSONObject consultInfoJson = json.getJSONObject("data")
                        .getJSONObject("consultinfo");
                String idString = consultInfoJson.getString("id");
                int statusInt = consultInfoJson.getInt("status");
                waitingDialog.dismiss();
                goToOrderDetailPage(statusInt, idString);
            } else {
                waitingDialog.dismiss();
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            getActiveOrderDetailDataHandler.sendEmptyMessage(-1);
        }
    }

    private void goToOrderDetailPage(int status, String idString) {
        // Status 0 opens the waiting screen, 1 the calling screen, 2 and 3 the completed screen,
        // and 4 to 6 the call-failed screen, each with the order id; any other status only closes
        // this screen. Every branch finishes this activity.
        switch (status) {
            case 0:
                Intent intent_1 = new Intent(m_Context,
                        ConsultWaitActivity.class);
                intent_1.putExtra("orderId", idString);
                m_Context.startActivity(intent_1);
                finish();
                break;
            case 1:
                Intent intent_2 = new Intent(m_Context,
                        ConsultCallingActivity.class);
                intent_2.putExtra("orderId", idString);
                m_Context.startActivity(intent_2);
                finish();
                break;
            case 2:
                Intent intent_3 = new Intent(m_Context,
                        CompleteConsultActivity.class);
                intent_3.putExtra("orderId", idString);
                m_Context.startActivity(intent_3);
                finish();
                break;
            case 3:
                Intent intent_7 = new Intent(m_Context,
                        CompleteConsultActivity.class);
                intent_7.putExtra("orderId", idString);
                m_Context.startActivity(intent_7);
                finish();
                break;
            case 4:
                Intent intent_4 = new Intent(m_Context,
                        ConsultCallFailActivity.class);
                intent_4.putExtra("orderId", idString);
                m_Context.startActivity(intent_4);
                finish();
                break;
            case 5:
                Intent intent_5 = new Intent(m_Context,
                        ConsultCallFailActivity.class);
                intent_5.putExtra("orderId", idString);
                m_Context.startActivity(intent_5);
                finish();
                break;
            case 6:
                Intent intent_6 = new Intent(m_Context,
                        ConsultCallFailActivity.class);
                intent_6.putExtra("orderId", idString);
                m_Context.startActivity(intent_6);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    private void refreshPageWithData_Login() {
        // Fills the logged-in form from the parsed fields and then reprices.
        MobclickAgent.onEvent(m_Context, "ClickBeginConsultSuccess");
        if (showOriginalPrice) {
            submitOriginalPricePerMinute.setVisibility(View.VISIBLE);
            submitOriginalPricePerMinute.setText(BasicTool.removeExcessZero("" + BasicTool.keepTwoDecimal(originalCallUnitPrice)) + getString(R.string.unit_price_per_minute));
            // setFlags replaces the whole flag set of the paint, which drops anti-aliasing, so it
            // is turned back on next.
            submitOriginalPricePerMinute.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            submitOriginalPricePerMinute.getPaint().setAntiAlias(true);
        } else {
            submitOriginalPricePerMinute.setVisibility(View.INVISIBLE);
        }
        submitPricePerMinute.setText(BasicTool.removeExcessZero(callUnitPrice + "")
                + getString(R.string.unit_price_per_minute));
        if (showLeft) {
            submitRemainingNumber.setVisibility(View.VISIBLE);
            submitRemainingNumber.setText(getString(R.string.submit_left) + leftAmount
                    + getString(R.string.submit_places_num));

        } else {
            submitRemainingNumber.setVisibility(View.GONE);
        }
        // Resets the chosen duration only on the first fill, keeping the user's choice on later
        // resumes.
        if (firstCreate_Login) {
            clearChooseDuration();
            firstCreate_Login = false;
        }
        // Shows the first duration, not the chosen one.
        submit_phone_time.setText(durationTimes[0] + getString(R.string.unit_minute));


        submitFirstDuration.setText(durationTimes[0] + getString(R.string.unit_minute));
        submitSecondDuration.setText(durationTimes[1] + getString(R.string.unit_minute));
        submitThirdDuration.setText(durationTimes[2] + getString(R.string.unit_minute));


        // Three entries show three buttons and two show two; any other count, including 0 or a
        // count that grew past 3, shows only the first.
        if (durationTimesTotal == 3) {
            submitFirstDuration.setVisibility(View.VISIBLE);
            submitSecondDuration.setVisibility(View.VISIBLE);
            submitThirdDuration.setVisibility(View.VISIBLE);

        } else if (durationTimesTotal == 2) {
            submitFirstDuration.setVisibility(View.VISIBLE);
            submitSecondDuration.setVisibility(View.VISIBLE);
            submitThirdDuration.setVisibility(View.GONE);

        } else {
            submitFirstDuration.setVisibility(View.VISIBLE);
            submitSecondDuration.setVisibility(View.GONE);
            submitThirdDuration.setVisibility(View.GONE);
        }
        submitUserPhoneText.setText(userPhone);
        submitPointsAmountText.setHint(submitPointsAmountTextHint);

        // The click listener is replaced on every refresh, so the latest in_service value decides
        // what the button does.
        if (inService) {
            submitSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(m_Context, "ClickConsultNextStep");
                    clickSubmitButton();
                }
            });
            submitSubmitButton.setBackgroundColor(getResources().getColor(R.color.standard_red));
        } else {
            submitSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showShort(getString(R.string.no_doctor_service));
                }
            });
            submitSubmitButton.setBackgroundColor(getResources().getColor(R.color.button_gray_back));
        }
        // Reprices with the new data in the same order as clearCouponAndPoint, but without zeroing
        // coupon and points first.
        changeNeedMoney();
        filterCoupon();
        filterPoint();
    }

    private void refreshPageWithData_Logout() {
        // Fills the logged-out form with price, remaining places and durations, then sets up the
        // captcha controls. No pricing chain runs here, since this path has no coupons, points or
        // balance.
        Log.e(TAG, "refreshPageWithData_Logout: ");
        MobclickAgent.onEvent(m_Context, "ClickBeginConsultSuccess1");
        setVisibleWhenGetOrderDataSucceed();
        if (showOriginalPrice) {
            submitOriginalPricePerMinute.setVisibility(View.VISIBLE);
            submitOriginalPricePerMinute.setText(BasicTool.removeExcessZero("" + BasicTool.keepTwoDecimal(originalCallUnitPrice)) + getString(R.string.unit_price_per_minute));
            submitOriginalPricePerMinute.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            submitOriginalPricePerMinute.setVisibility(View.INVISIBLE);
        }
        submitPricePerMinute.setText(BasicTool.removeExcessZero(callUnitPrice + "")
                + getString(R.string.unit_price_per_minute));
        if (showLeft) {
            submitRemainingNumber.setVisibility(View.VISIBLE);
            submitRemainingNumber.setText(getString(R.string.submit_left) + leftAmount
                    + getString(R.string.submit_places_num));
        } else {
            submitRemainingNumber.setVisibility(View.GONE);
        }
        submit_phone_time.setText(durationTimes[0] + getString(R.string.unit_minute));

        submitFirstDuration.setText(durationTimes[0] + getString(R.string.unit_minute));
        submitSecondDuration.setText(durationTimes[1] + getString(R.string.unit_minute));
        submitThirdDuration.setText(durationTimes[2] + getString(R.string.unit_minute));
        if (durationTimesTotal == 3) {
            submitFirstDuration.setVisibility(View.VISIBLE);
            submitSecondDuration.setVisibility(View.VISIBLE);
            submitThirdDuration.setVisibility(View.VISIBLE);
        } else if (durationTimesTotal == 2) {
            submitFirstDuration.setVisibility(View.VISIBLE);
            submitSecondDuration.setVisibility(View.VISIBLE);
            submitThirdDuration.setVisibility(View.GONE);
        } else {
            submitFirstDuration.setVisibility(View.VISIBLE);
            submitSecondDuration.setVisibility(View.GONE);
            submitThirdDuration.setVisibility(View.GONE);
        }
        // The countdown must exist before checkGetCaptchaButtonState, which may post it at once.
        initCaptchaCountDown();
        submitLogoutGetCaptcha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCaptcha();
            }
        });
        checkGetCaptchaButtonState();
        submitLogoutSureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfoWhenLogout();
            }
        });
    }

    private void getCaptcha() {
        // Checks the phone field (empty, then length not 11) before asking for a code.
        String phoneNumString = submitLogoutUserPhone.getText().toString();
        if (phoneNumString.equals("")) {
            showToast(getString(R.string.please_input_phone_num));
        } else if (phoneNumString.length() != 11) {
            showToast(getString(R.string.toast_wrong_phone_num));
        } else {
            MobclickAgent.onEvent(m_Context, "ClickCAPTCHA3");
            try {
                String getCaptchaUrlString;
                // A user logged in through weixin asks for a code to bind the phone; everyone else
                // asks for a quick-login code. Both send the previous vcid as oldid, empty when
                // none is stored.
                if (BasicTool.isLoginState(m_Context)
                        && APP_Sharedpreference
                        .getSharedpreferences(m_Context, "loginMethod",
                                "").equals("weixin")) {
                    getCaptchaUrlString = ConstData.GetCaptchaURLHead
                            + CommonParam.commonParam() + "&type="
                            + URLEncoder.encode("mb", "UTF-8") + "&target="
                            + URLEncoder.encode(phoneNumString, "UTF-8") + "&usefor="
                            + URLEncoder.encode("bindph", "UTF-8") + "&oldid="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""),
                            "UTF-8");
                } else {
                    getCaptchaUrlString = ConstData.GetCaptchaURLHead
                            + CommonParam.commonParam() + "&type="
                            + URLEncoder.encode("mb", "UTF-8") + "&target="
                            + URLEncoder.encode(phoneNumString, "UTF-8") + "&usefor="
                            + URLEncoder.encode("quicklogin", "UTF-8") + "&oldid="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", ""),
                            "UTF-8");
                }
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getCaptchaUrlString, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String resultString = response.getString("result");
                                    if (resultString.equals(ConstData.RightResult)) {
                                        JSONObject jsonData = response.getJSONObject("data");
                                        // The vcid is stored for submitInfoWhenLogout, and the
                                        // send time is stored so checkGetCaptchaButtonState can
                                        // resume the countdown later.
                                        String vcidString = jsonData.getString("vcid");
                                        APP_Sharedpreference
                                                .saveSharedpreferences(m_Context, "vcidString", vcidString);

                                        long currentTime = System.currentTimeMillis();
                                        APP_Sharedpreference.saveSharedpreferences(m_Context,
                                                "lastTime_GetCaptcha", currentTime + "");
                                        // 61 because the runnable decrements before drawing, so
                                        // the first value shown is 60. Pending ticks are removed
                                        // from both queues first, since the runnable reposts
                                        // itself through the button; this keeps a single countdown
                                        // running.
                                        leftTime = 61;
                                        captchaTimeHandler.removeCallbacks(captchaTimeRunnable);
                                        submitLogoutGetCaptcha.removeCallbacks(captchaTimeRunnable);
                                        captchaTimeHandler.post(captchaTimeRunnable);
                                    } else {
                                        int errCode = response.getInt("errcode");
                                        String errMsg = response.getString("errmsg");
                                        BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Submit", error.getMessage(), error);
                        showToast(getString(R.string.toast_no_net));
                    }
                });
                mQueue.add(jsonObjectRequest);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getString(R.string.toast_no_net));
            }
        }
    }

    private void initCaptchaCountDown() {
        // Removes the old runnable from both queues before replacing it; an old one left posted
        // would keep ticking on the button.
        if (captchaTimeRunnable != null) {
            captchaTimeHandler.removeCallbacks(captchaTimeRunnable);
            submitLogoutGetCaptcha.removeCallbacks(captchaTimeRunnable);
        }
        captchaTimeHandler = new Handler();
        captchaTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick decrements leftTime and shows it on a gray, unclickable button; at 0
                // the red, clickable button comes back. The runnable reposts itself after a second
                // only while leftTime stays above 0, so from 61 the button shows 60 down to 1 and
                // then resets.
                if (leftTime > 0) {
                    leftTime--;
                    submitLogoutGetCaptcha
                            .setBackgroundResource(R.drawable.fillet_btn_gray999_8px);
                    submitLogoutGetCaptcha
                            .setText(getString(R.string.register_already_sent) + "("
                                    + leftTime + ")");
                    submitLogoutGetCaptcha.setClickable(false);
                    if (leftTime <= 0) {
                        submitLogoutGetCaptcha
                                .setBackgroundResource(R.drawable.fillet_btn_red_8px);
                        submitLogoutGetCaptcha
                                .setText(getString(R.string.register_get_captcha));
                        submitLogoutGetCaptcha.setClickable(true);
                    }
                    if (leftTime > 0) {
                        submitLogoutGetCaptcha.postDelayed(this, 1000);
                    }
                }
            }
        };
    }

    private void checkGetCaptchaButtonState() {
        try {
            // Resumes a countdown from the stored send time. The default "0" makes the interval
            // huge, so no countdown starts, and a parse failure is only logged.
            String lastTimeString_GetCaptcha = APP_Sharedpreference
                    .getSharedpreferences(this, "lastTime_GetCaptcha", "0");
            long lastTime_GetCaptcha = Long.parseLong(lastTimeString_GetCaptcha);
            long currentTime = System.currentTimeMillis();
            long intervalTime_GetCaptcha = (currentTime - lastTime_GetCaptcha) / 1000;
            // Example: a code sent 15 seconds ago gives 60 - 15 = 45, plus 1 to offset the first
            // decrement, so the button shows 45. A negative interval, from a clock set back, is
            // ignored.
            if (intervalTime_GetCaptcha < 60 && intervalTime_GetCaptcha >= 0) {
                leftTime = (int) (60 - intervalTime_GetCaptcha);
                leftTime++;
                captchaTimeHandler.post(captchaTimeRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitInfoWhenLogout() {
        // Checks an empty phone, then an empty captcha, then the phone length, before logging in.
        String phoneNumString = submitLogoutUserPhone.getText().toString();
        String captchaString = submitLogoutEnterCaptcha.getText().toString();
        if (phoneNumString.equals("")) {
            showToast(getString(R.string.please_input_phone_num));
        } else if (captchaString.equals("")) {
            showToast(getString(R.string.toast_please_input_captcha));
        } else if (phoneNumString.length() != 11) {
            showToast(getString(R.string.toast_wrong_phone_num));
        } else {
            MobclickAgent.onEvent(m_Context, "ClickConfirm1");
            try {
                String quickLoginUrlString;
                // A weixin login binds the phone to the current account using its token; otherwise
                // a quick login goes by phone number alone. Both send the stored vcid, or "0" when
                // none is stored, and the code that was typed in.
                if (BasicTool.isLoginState(m_Context)
                        && APP_Sharedpreference
                        .getSharedpreferences(m_Context, "loginMethod",
                                "").equals("weixin")) {
                    quickLoginUrlString = ConstData.BindPhoneURLHead
                            + CommonParam.commonParam() + "&access="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""),
                            "UTF-8")
                            + "&userid="
                            + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                            + "&ph="
                            + URLEncoder.encode(phoneNumString, "UTF-8") + "&codeid="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", "0"), "UTF-8")
                            + "&code="
                            + URLEncoder.encode(captchaString, "UTF-8");
                } else {
                    quickLoginUrlString = ConstData.QuickLoginURLHead
                            + CommonParam.commonParam() + "&regstr="
                            + URLEncoder.encode(phoneNumString, "UTF-8") + "&codeid="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "vcidString", "0"), "UTF-8")
                            + "&code="
                            + URLEncoder.encode(captchaString, "UTF-8");
                }
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(BasicTool.getSidUrl(quickLoginUrlString), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String resultString = response.getString("result");
                                    if (resultString.equals(ConstData.RightResult)) {
                                        JSONObject jsonData = response.getJSONObject("data");
                                        JSONObject userinfoJson = jsonData.getJSONObject("userinfo");
                                        // Saves the account fields; head and regtype are required,
                                        // and a missing one throws into the catch, which only
                                        // logs.
                                        UserBasicInfo.saveUserId(userinfoJson.getString("id"));
                                        boolean isAccountPaid = userinfoJson.getBoolean("account_paid");
                                        MyApplication.getInstance().setAccountPaid(isAccountPaid);
                                        if (userinfoJson.has("nickname")) {
                                            UserBasicInfo.saveUserNickname(userinfoJson.getString("nickname"));
                                        } else {
                                            UserBasicInfo.saveUserNickname(getString(R.string.default_nickname));
                                        }
                                        UserBasicInfo.saveHeadUrl(userinfoJson.getString("head"));
                                        if (userinfoJson.has("mobile")) {
                                            UserBasicInfo.saveMobileNum(userinfoJson.getString("mobile"));
                                        } else {
                                            UserBasicInfo.saveMobileNum("");
                                        }
                                        if (userinfoJson.has("duedate")) {
                                            BasicTool.updateDueDateFromServer(m_Context, userinfoJson.getString("duedate"));
                                        } else {
                                            MyApplication m_App = (MyApplication) getApplication();
                                            m_App.setMyDueDate(getString(R.string.default_due_date));
                                            m_App.setChangeDueDate(true);
                                            UserBasicInfo.saveDueDate(m_App.getMyDueDate());
                                        }
                                        UserBasicInfo.saveRegisterType(userinfoJson.getInt("regtype"));
                                        // Only a response with accesstoken stores a token and
                                        // marks the login as done.
                                        if (jsonData.has("accesstoken")) {
                                            JSONObject accessTokenJson = jsonData.getJSONObject("accesstoken");
                                            APP_Sharedpreference.saveSharedpreferences(m_Context, "token", accessTokenJson.getString("token"));
                                            APP_Sharedpreference.saveSharedpreferences(m_Context, "expire", accessTokenJson.getInt("expire") + "");
                                            BasicTool.userLoginSuccessfully(m_Context, "quick");
                                            BasicTool.updateDeviceInformation(m_Context);
                                        }
                                        if (jsonData.has("points")) {
                                            String descriptionString = jsonData
                                                    .getJSONObject("points").getString("description");
                                            showToast(descriptionString);
                                        }
                                        MobclickAgent.onEvent(m_Context, "ClickConfirm1Success");
                                        // Resets the duration choice and count, then refetches.
                                        // getOrderData takes the logged-in path only with a login
                                        // state and a non-empty saved mobile, so a response
                                        // without mobile keeps this screen on the logged-out form.
                                        clearChooseDuration();
                                        durationTimesTotal = 0;
                                        getOrderData();
                                    } else {
                                        int errCode = response.getInt("errcode");
                                        String errMsg = response.getString("errmsg");
                                        BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Submit", error.getMessage(), error);
                        showToast(getString(R.string.toast_no_net));
                    }
                });
                mQueue.add(jsonObjectRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getOrderData() {
        // Logged in with a saved mobile number shows the order card and submit area and uses the
        // worker fetch; otherwise the phone and captcha card shows and the Volley fetch runs.
        if (BasicTool.isLoginState(m_Context)
                && !UserBasicInfo.getMobileNum().equals("")) {
            card_unLogin.setVisibility(View.GONE);
            card_have_login.setVisibility(View.VISIBLE);
            submitSubmitOrderBack.setVisibility(View.VISIBLE);
            getOrderData_Login();
        } else {
            card_have_login.setVisibility(View.GONE);
            card_unLogin.setVisibility(View.VISIBLE);
            submitSubmitOrderBack.setVisibility(View.GONE);
            getOrderData_Logout();
        }
    }

    private void clearChooseDuration() {
        // Marks the first duration as chosen, by color and by index, without repricing; callers
        // reprice afterwards when they need to.
        submitFirstDuration.setTextColor(getResources().getColor(
                R.color.standard_red));
        submitFirstDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_red_6px));
        submitSecondDuration.setTextColor(getResources().getColor(
                R.color.text_gray));
        submitSecondDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_gray_6px));
        submitThirdDuration.setTextColor(getResources().getColor(
                R.color.text_gray));
        submitThirdDuration.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.hollow_btn_gray_6px));
        chooseDuration = 0;
    }

//-------------------------------------------------

//以下为添加图片模块

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Closes this screen for any broadcast that matches the finish filter registered in
        // onCreate.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void finishThisActivity() {
        // Asks before leaving only when at least one picture is attached and the description is
        // non-empty; if either is missing, the screen closes at once.
        MobclickAgent.onEvent(m_Context, "ClickOrderBack");
        if (picPathItems.size() != 0
                && !TextUtils.isEmpty(submit_desc_text.getText().toString())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
            builder.setTitle(getString(R.string.reply_back_alert_title));
            builder.setMessage(getString(R.string.reply_back_alert_msg));
            builder.setNegativeButton(
                    getString(R.string.reply_back_alert_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(
                    getString(R.string.reply_back_alert_sure),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.show();
        } else {
            finish();
        }
    }

    private void previewSelectedImgs(int position) {
        // Opens the preview at the tapped position; from carries this class's simple name.
        Intent intent = new Intent(m_Context,
                GalleryPreviewImgsActivity.class);
        intent.putExtra("from", getClass().getSimpleName());
        intent.putExtra("ID", position);
        startActivity(intent);
    }

    private void clickAddPic() {
        // Item 0 opens the album picker and item 1 the camera.
        new AlertDialog.Builder(m_Context)
                .setItems(
                        new String[]{
                                getString(R.string.write_post_get_pic_from_album),
                                getString(R.string.write_post_get_pic_from_camera)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        chooseAlbumPic();
                                        break;
                                    case 1:
                                        takePhoto();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();

    }

    private File compressImage(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int scale = (int) Math.sqrt(options.outHeight * options.outWidth
                    / 1000000);
            scale += 1;
            int count = 1;
            while (scale > count) {
                count *= 2;
            }
            options.inSampleSize = count;
            options.inJustDecodeBounds = false;
            Bitmap bitmap1 = BitmapFactory.decodeFile(path, options);

            if (this.tempFile.exists()) {
                this.tempFile.delete();
            }
            this.tempFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(this.tempFile);
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();

            if (!bitmap1.isRecycled()) {
                bitmap1.recycle();
            }

            return this.tempFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void chooseAlbumPic() {
        // Started without a request code; the grid is redrawn by onResume when this screen comes
        // back.
        Intent intent = new Intent(m_Context,
                AlbumSelectImgsActivity.class);
        intent.putExtra("from", getClass().getSimpleName());
        startActivity(intent);
    }

    private void takePhoto() {
        // Asks the camera to write a new file named by the current time in milliseconds under
        // MyPicture: on external storage when ChoosePhotoTool reports a card, otherwise under the
        // system root directory.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        StringBuffer sDir = new StringBuffer();
        if (ChoosePhotoTool.hasSDcard()) {
            sDir.append(Environment.getExternalStorageDirectory().getPath()
                    + "/MyPicture/");
        } else {

            String dataPath = Environment.getRootDirectory().getPath();
            sDir.append(dataPath + "/MyPicture/");
        }
        File fileDir = new File(sDir.toString());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File file = new File(fileDir, String.valueOf(System
                .currentTimeMillis()) + ".jpg");
        // Kept so onActivityResult knows which file to add.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, RQ_GET_PIC_FROM_CAMERA);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishThisActivity; super is not called for it, so the confirmation
        // decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds the captured file only for a successful camera result while fewer than three
        // pictures are attached; onResume runs next and redraws the grid.
        switch (requestCode) {
            case RQ_GET_PIC_FROM_CAMERA:
                if (picPathItems.size() < 3) {
                    if (resultCode == RESULT_OK) {
                        picPathItems.add(new PostPic(path));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Grid of attached pictures plus one add tile, backed directly by the static picPathItems
     * list.
     */
    public class AddPicAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private DisplayImageOptions picOptions;
        private AddPicItemHolder holder;

        public AddPicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            picOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.select_imgs_pictures_no)
                    .showImageOnLoading(R.drawable.select_imgs_pictures_no)
                    .cacheInMemory(false).cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

        }

        @Override
        public int getCount() {
            // An add tile follows the pictures until three are attached: 2 pictures give 3 cells
            // with the tile last, and 3 pictures give 3 cells with no tile.
            return picPathItems.size() < 3 ? picPathItems.size() + 1 : 3;
        }

        @Override
        public Object getItem(int position) {
            return picPathItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            try {
                // A new cell is inflated and its image sized square by getImageWidth; a recycled
                // cell reuses the holder kept in its tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.write_post_add_pic,
                            null);
                    holder = new AddPicItemHolder();
                    holder.image = (ImageView) convertView
                            .findViewById(R.id.addPicImage);
                    holder.deleteButton = (ImageButton) convertView
                            .findViewById(R.id.addPicDelete);
                    holder.addPicBack = (RelativeLayout) convertView
                            .findViewById(R.id.addPicBack);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            getImageWidth(), getImageWidth());
                    holder.image.setLayoutParams(layoutParams);
                    convertView.setTag(holder);
                } else {
                    holder = (AddPicItemHolder) convertView.getTag();
                }

                BasicTool.showDrawablePic(holder.deleteButton,
                        R.drawable.write_post_pic_delete, false);
                // Removes the picture at this cell's position if it still exists, then redraws the
                // grid; the position is the one the cell had when it was drawn.
                holder.deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position < picPathItems.size()) {
                            picPathItems.remove(position);
                        }
                        addPicAdapter.notifyDataSetChanged();
                    }
                });
                // Cells below the picture count show the file and open the preview on tap; the
                // cell at the count shows the add drawable through the drawable scheme, hides
                // delete and opens the source choice.
                if (position < picPathItems.size()) {
                    String picUrl = ImageDownloader.Scheme.FILE
                            .wrap(picPathItems.get(position).getPicPath());
                    ImageLoader.getInstance().displayImage(picUrl, holder.image,
                            picOptions);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            previewSelectedImgs(position);
                        }
                    });
                } else if (position == picPathItems.size()) {
                    String picUrl = ImageDownloader.Scheme.DRAWABLE
                            .wrap(String.valueOf(R.drawable.add_pic));
                    ImageLoader.getInstance().displayImage(picUrl, holder.image,
                            picOptions);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.image.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            clickAddPic();
                        }
                    });
                }
                return convertView;
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }
        }

        /**
         * Width of each picture: screen width minus 24, 32 and 110 dp, split in three. If those
         * come to 72, 96 and 330 px on a 1080 px screen, each cell is (1080 - 498) / 3 = 194 px
         * square.
         */
        private int getImageWidth() {
            int imageWidth;
            imageWidth = (ConstData.ScreenWidth - BasicTool.dip2px(
                    m_Context, 24)
                    - BasicTool.dip2px(m_Context, 32) - BasicTool
                    .dip2px(m_Context, 110)) / 3;
            return imageWidth;
        }

        /**
         * View references of one grid cell, stored in that cell's tag.
         */
        public class AddPicItemHolder {
            public ImageView image;
            public ImageButton deleteButton;
            public RelativeLayout addPicBack;
        }
    }
}
