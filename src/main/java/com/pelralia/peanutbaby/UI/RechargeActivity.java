/*
 * Recharge screen: the user enters an amount, or has it prefilled from the launching intent, picks
 * Alipay or WeChat, and the activity asks the server for a signed payment order and hands it to
 * that SDK. A tap on the next-step button runs clickNextStep, then checkAmount, then
 * goToRechargeMoney, which writes the request URL into the static YOUR_URL and starts a
 * PaymentTask. PaymentTask fetches the order off the main thread; getChannelData saves the order
 * id and extracts the channel data, and onPostExecute launches the SDK for the request's channel.
 * Alipay results come back through mHandler on the main thread, where success reports points and
 * closes the screen. The fields payMethod and amountText carry the user's choice and input between
 * these steps and must be set before goToRechargeMoney runs.
 */
package com.pelralia.peanutbaby.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.xx.PayResult;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

//充值
public class RechargeActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and used later for preferences, toasts, intents and SDK
     * calls.
     */
    private Context m_Context;
    private final String TAG = "RechargeActivity";
    ImageButton title_btn_left, title_btn_right, title_previous, title_next;
    TextView title_title;
    private EditText rechargeInputAmount;
    private Button rechargePayNextStep;
    private ImageView rechargeAliPayChoose, rechargeWxPayChoose;
    private ImageView rechargeAliPayIcon, rechargeWxPayIcon;
    private LinearLayout rechargeAliPayBack, rechargeWxPayBack;
    /**
     * The value -1, set in initView, means no method is chosen yet, and goToRechargeMoney refuses
     * to continue until one row has been tapped.
     */
    private int payMethod;//0为支付宝,1为微信
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_WECHAT = "wx";
    private static final int REQUEST_CODE_PAYMENT = 139810;
    private final static String INTENT_MONEY = "money";
    /**
     * Raw text of the amount field, captured on the button tap or after prefilling; checkAmount
     * validates it and it is sent unchanged as the money parameter of the request URL.
     */
    String amountText = "";
    private static final int DECIMAL_DIGITS = 2;//小数点后保留几位
    /**
     * Guards the one-time prefill in onResume.
     */
    private boolean stillNeedMoney = true;
    /**
     * Static, so it is shared by every instance; goToRechargeMoney writes it just before execute
     * and PaymentTask reads it in the background, so the write must come first.
     */
    private static String YOUR_URL = "";
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("RechargeActiviity", "MSG   " + msg.what);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the string returned by PayTask.pay on the pay thread.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (BasicTool.isLoginState(m_Context)) {
                            // Points are reported only for a logged-in user; the success toast and
                            // finish happen either way.
                            BasicTool.pointsNotifyFromClient(m_Context, "pay");
                        }
                        showToast(getString(R.string.recharge_result_success));
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToast(getString(R.string.recharge_result_onsure));
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            showToast(getString(R.string.recharge_result_fail));
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        m_Context = this;
        initTitleBar();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        try {

            // The flag is cleared before the extra is read, so the prefill runs on the first
            // resume only, and coming back from the login screen or a payment app keeps whatever
            // the user typed. A missing extra leaves 0 and a non-numeric one throws into the
            // catch; in both cases the field stays empty.
            if (stillNeedMoney) {
                stillNeedMoney = false;
                Intent intent = getIntent();
                double needMoney = 0;
                if (intent.hasExtra(INTENT_MONEY)) {
                    needMoney = Double.parseDouble(intent.getStringExtra(INTENT_MONEY));
                }

                if (needMoney > 0) {
                    addNeedMoney(needMoney);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * 充值需求金额
     */
    public static Intent newIntent(Context context, String money) {
        // The amount travels as a string, such as "12.5", and is parsed with Double.parseDouble in
        // onResume.
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra(INTENT_MONEY, money);
        return intent;
    }

    /**
     * 直接充值需求金额
     */
    public static void intentTo(Context context, String money) {
        context.startActivity(newIntent(context, money));
    }

    private void initTitleBar() {
        try {


            title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
            title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
            title_previous = (ImageButton) findViewById(R.id.title_previous);
            title_next = (ImageButton) findViewById(R.id.title_next);
            title_title = (TextView) findViewById(R.id.title_title);

            // Only the back button and the title are shown; the other title bar buttons are
            // hidden.
            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);

            title_title.setText(getString(R.string.recharge));

            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

            title_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        try {
            rechargeInputAmount = (EditText) findViewById(R.id.rechargeInputAmount);
            rechargeAliPayBack = (LinearLayout) findViewById(R.id.rechargeAliPayBack);
            rechargeWxPayBack = (LinearLayout) findViewById(R.id.rechargeWxPayBack);
            rechargeAliPayChoose = (ImageView) findViewById(R.id.rechargeAliPayChoose);
            rechargeWxPayChoose = (ImageView) findViewById(R.id.rechargeWxPayChoose);
            rechargePayNextStep = (Button) findViewById(R.id.rechargePayNextStep);
            rechargeAliPayIcon = (ImageView) findViewById(R.id.rechargeAliPayIcon);
            rechargeWxPayIcon = (ImageView) findViewById(R.id.rechargeWxPayIcon);

            BasicTool.showDrawablePic(rechargeAliPayIcon, R.drawable.pay_by_ali, false);
            BasicTool.showDrawablePic(rechargeWxPayIcon, R.drawable.pay_by_weixin, false);
            rechargeAliPayBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseAliMethod();
                }
            });

            rechargeWxPayBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseWxMethod();
                }
            });

            rechargePayNextStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickNextStep();
                }
            });

            rechargeInputAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Android uses the returned text in place of the typed source, and null means keep the
            // source as typed.
            InputFilter lengthfilter = new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                           int dend) {
                    CharSequence result = null;
                    if (!"".equals(source.toString())) {
                        // 已输入的
                        String inputed = dest.toString();
                        // Only text typed after the dot is limited. Once two decimals are present,
                        // a further character typed in the decimal part is dropped.
                        String[] numArray = inputed.split("\\.");

                        // The check applies only when the dot exists and the edit position is
                        // after it. With dest "3." the split yields a single element, so the first
                        // digit typed after the dot is accepted.
                        if (numArray.length > 1 && dstart > inputed.indexOf(".")) {
                            String eduSouce = numArray[1];
                            // 输入小数的字数
                            int dotValue = eduSouce.length() + 1;
                            // Example: dest "3.45" with one digit typed at the end gives
                            // numArray[1] "45", dotValue 3 and diff 1; dest "3.4" gives dotValue 2
                            // and diff 0, so that digit is kept.
                            int diff = dotValue - DECIMAL_DIGITS;
                            if (diff > 0) {
                                // With one typed character and diff 1 the subsequence is empty, so
                                // the keystroke is dropped.
                                result = source.subSequence(start, end - diff);
                            }
                        }
                    }
                    return result;
                }
            };
            // setFilters replaces any filters already on the field, so this is its only filter.
            rechargeInputAmount.setFilters(new InputFilter[]{lengthfilter});


            BasicTool.showDrawablePic(rechargeAliPayChoose, R.drawable.recharge_unselect, false);
            BasicTool.showDrawablePic(rechargeWxPayChoose, R.drawable.recharge_unselect, false);
            // Resets the choice and text so the screen starts with neither method selected;
            // onCreate runs before onResume, so a prefill is not wiped by this.
            payMethod = -1;
            amountText = "";
            rechargeInputAmount.setText("");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void chooseAliMethod() {
        try {
            // The two choose methods keep the icons and payMethod in step, so the one selected
            // image always matches the stored value.
            BasicTool.showDrawablePic(rechargeAliPayChoose, R.drawable.recharge_select, false);
            BasicTool.showDrawablePic(rechargeWxPayChoose, R.drawable.recharge_unselect, false);
            payMethod = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void chooseWxMethod() {
        try {
            BasicTool.showDrawablePic(rechargeWxPayChoose, R.drawable.recharge_select, false);
            BasicTool.showDrawablePic(rechargeAliPayChoose, R.drawable.recharge_unselect, false);
            payMethod = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickNextStep() {
        amountText = rechargeInputAmount.getText().toString();
        // Without a login the typed text is kept in amountText but no payment starts; the login
        // screen is opened instead.
        if (isLoginState()) {
            checkAmount();
        } else {
            showToast(getString(R.string.not_login));
            startActivity(new Intent(m_Context, LogInActivity.class));
        }
    }

    private void checkAmount() {
        boolean amountOK = true;
        // The empty and misplaced-dot cases return at once with their own toast.
        if (amountText.equals("")) {
            amountOK = false;
            showToast(getString(R.string.recharge_input_amount));
            return;
        } else if (amountText.indexOf(".") == 0 || amountText.indexOf(".") == amountText.length() - 1) {
            amountOK = false;
            showToast(getString(R.string.recharge_wrong_amount));
            return;
        } else {
            Double amountDouble = Double.parseDouble(amountText);
            if (amountDouble <= 0) {
                amountOK = false;
                showToast(getString(R.string.recharge_wrong_amount));
            } else if (amountDouble >= 10000000) {
                amountOK = false;
                showToast(getString(R.string.recharge_wrong_amount));
            }
        }

        // amountOK can only be false here after the range checks, since the earlier branches
        // already returned.
        if (amountOK) {
            Log.i("RechargeActiviity", "点击了" + payMethod);
            goToRechargeMoney();
        }
    }

    private void goToRechargeMoney() {

        if (payMethod == -1) {
            showToast(getString(R.string.recharge_choose_one_method));

        } else {
            Double amountDouble = Double.parseDouble(amountText);
            // The amount is converted to cents: "12.34" times 100 is about 1234.0 as a double, and
            // rounding half up at scale 0 turns it into exactly 1234.
            amountDouble = amountDouble * 100;
            BigDecimal bigDecimal = new BigDecimal(amountDouble);
            bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
            // A scale-0 BigDecimal prints as a plain integer string, so Integer.valueOf can parse
            // it.
            int amount = Integer.valueOf(bigDecimal.toString());
            // A value under half a cent rounds to 0 and is rejected here.
            if (amount <= 0) {
                showToast(getString(R.string.recharge_wrong_amount));
            } else {
                if (payMethod == 0) {
                    // The query carries the stored token, the user id, the platform name and the
                    // amount as typed, for example "12.5", not the cent value.
                    YOUR_URL = ConstData.UserRechargeURLHead
                            + CommonParam.commonParam() + "&access=" + APP_Sharedpreference.getSharedpreferences(m_Context, "token", "") +
                            "&userid=" + UserBasicInfo.getUserId() + "&platform=alipay" + "&money=" + amountText;
                    // The cent amount goes only into the PaymentRequest; the task keeps its
                    // channel to pick the SDK when the response arrives.
                    new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, amount));
                } else if (payMethod == 1) {
                    YOUR_URL = ConstData.UserRechargeURLHead
                            + CommonParam.commonParam() + "&access=" + APP_Sharedpreference.getSharedpreferences(m_Context, "token", "")
                            + "&userid=" + UserBasicInfo.getUserId() + "&platform=wx"
                            + "&money=" + amountText;
                    new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, amount));
                }
            }
        }
    }

    /**
     * Returns the channel_data object as a JSON string on success, and "" for an error response or
     * any parsing problem; callers test for "" before launching an SDK.
     */
    private String getChannelData(String resultJsonString) {
        String resultDataString = "";
        try {
            JSONObject json = new JSONObject(resultJsonString);
            String resultString = json.getString("result");
            if (resultString.equals(ConstData.RightResult)) {//请求到正确数据
                JSONObject dataJson = json.getJSONObject("data");
                String orderIdString = dataJson.getString("orderid");
                // The order being paid is kept in the "rechargeOrderId" preference.
                saveOrderIdString(orderIdString);
                JSONObject channelDataJson = dataJson.getJSONObject("channel_data");
                resultDataString = channelDataJson.toString();

            } else {//请求到错误码
                // On a non-success result the error code and message are handed to BasicTool and
                // "" is returned.
                int errCode = json.getInt("errcode");
                String errMsg = json.getString("errmsg");
                BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
            }
        } catch (Exception e) {
            // A missing key or malformed JSON also ends here and yields "".
            e.printStackTrace();
        }
        return resultDataString;
    }

    private void saveOrderIdString(String orderIdString) {
        APP_Sharedpreference.saveSharedpreferences(m_Context, "rechargeOrderId", orderIdString);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        /**
         * 支付结果返回
         */
        if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            // Only a result with this request code and RESULT_OK is read; pay_result holds one of
            // the four strings compared below, and "cancel" shows no toast.
            String result = data.getExtras().getString("pay_result");
            if (result.equals("success")) {////	success：支付成功
                if (BasicTool.isLoginState(m_Context)) {
                    BasicTool.pointsNotifyFromClient(m_Context, "pay");
                }

                showToast(getString(R.string.recharge_result_success));
                finish();

            } else if (result.equals("fail")) {////		failed ：支付失败
                showToast(getString(R.string.recharge_result_fail));

            } else if (result.equals("cancel")) {////	cancel ：支付操作被用户取消
            } else if (result.equals("invalid")) {////	invalid ：支付没有被处理
                showToast(getString(R.string.recharge_result_invalid));
            }

        }
    }

    /**
     * 打开充值界面的时候，输入需要充值的金额，并且只保留两位小数。
     * used:(自动添加需要充值的金额 用于app直接调起充值APP 用户不用输入金额)
     */
    private void addNeedMoney(double needMoney) {
        //小数点最多保存两位小数
        String needMoneyString = "" + needMoney;
        // Double's string form is cut to at most two decimals before it is placed in the field.
        int position = needMoneyString.indexOf(".");
        if (position >= 0) {
            // Only strings with more than two digits after the dot are changed; "12.5", with the
            // dot at 2 and length 4, is kept as it is.
            if (position < (needMoneyString.length() - 3)) {
                // Example: 12.3456 plus 0.01 is about 12.3556, and cutting at position plus three
                // gives "12.35".
                double newMoney = needMoney + 0.01;
                needMoneyString = "" + newMoney;
                needMoneyString = needMoneyString.substring(0, position + 3);
            }
        }
        // The field is empty at this point, so the decimal filter passes the text through;
        // amountText is then read back so it matches what is shown.
        rechargeInputAmount.setText(needMoneyString);
        amountText = rechargeInputAmount.getText().toString();
    }

    /**
     * Carries the channel name and the amount in cents from goToRechargeMoney into PaymentTask.
     */
    class PaymentRequest {
        String channel;
        int amount;

        public PaymentRequest(String channel, int amount) {
            this.channel = channel;
            this.amount = amount;
        }
    }

    /**
     * A new task is created on each tap, since an AsyncTask instance can be executed only once.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        private String channel;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            PaymentRequest paymentRequest = pr[0];
            // Stored in a field so onPostExecute can branch on it; AsyncTask makes values set in
            // doInBackground visible in onPostExecute.
            channel = paymentRequest.channel;
            String payJson = new Gson().toJson(paymentRequest);
            String data = null;
            try {
                // The request uses the static URL set just before execute; any exception leaves
                // data null.
                String payurl = BasicTool.getSidUrl(YOUR_URL);
                data = BasicTool.GETRequestForJson(payurl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // onPostExecute的入参是doInBackground的返回值
            Log.i("RechargeActiviity", "data   " + data);
            // A null response and the string "-1" are both treated as no data and show the same
            // toast.
            if (data != null && !data.equals("-1")) {
                String channel_data = getChannelData(data);
                // This branches on the channel stored in the request, not on the selection at the
                // time the response arrives.
                if (CHANNEL_ALIPAY.equals(channel)) {
                    //data是从服务拿到的支付凭据内容
                    //调起sdk，等待回调
                    try {
                        // An empty string from getChannelData means the server reported an error
                        // or the JSON was unusable, so the SDK is not called.
                        if (!channel_data.equals("")) {
                            JSONObject channel_json = new JSONObject(channel_data);
                            String orderInfo = channel_json.getString("orderInfo");
                            String sign = channel_json.getString("sign");
                            String sign_type = channel_json.getString("sign_type");

                            // The pay string is the server's orderInfo, then the sign in double
                            // quotes, then the sign_type value, joined with ampersands.
                            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + sign_type;
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(RechargeActivity.this);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(payInfo);

                                    // The result goes back through mHandler under SDK_PAY_FLAG,
                                    // the only code handleMessage acts on.
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (CHANNEL_WECHAT.equals(channel)) {

                    //data是从服务拿到的支付凭据内容
                    //调起sdk，等待回调
                    try {
                        if (!channel_data.equals("")) {
                            JSONObject channel_json = new JSONObject(channel_data);
                            String appid = channel_json.getString("appid");
                            String noncestr = channel_json.getString("noncestr");
                            String package_wx = channel_json.getString("package");
                            String partnerid = channel_json.getString("partnerid");
                            String prepayid = channel_json.getString("prepayid");
                            String sign = channel_json.getString("sign");
                            String timestamp = channel_json.getString("timestamp");
                            // The app id comes from the server response, and the same value is
                            // registered with the SDK and copied into the request.
                            IWXAPI iwxapi = WXAPIFactory.createWXAPI(RechargeActivity.this, appid);
                            iwxapi.registerApp(appid);
                            PayReq request = new PayReq();
                            request.appId = appid;
                            request.partnerId = partnerid;
                            request.prepayId = prepayid;
                            request.packageValue = package_wx;
                            request.nonceStr = noncestr;
                            request.timeStamp = timestamp;
                            request.sign = sign;
                            // Every PayReq field is copied straight from channel_data; a missing
                            // key throws JSONException before anything is sent.
                            iwxapi.sendReq(request);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Shown when the order request threw or returned "-1".
                showToast(getString(R.string.recharge_not_get_charge_data));
            }

        }
    }

}
