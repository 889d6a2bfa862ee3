/*
 * Sets up process-wide services at app start and holds in-memory state that screens share through
 * getters and setters on the single instance. onCreate installs crash handling, the local
 * database, the core library, the image loader, the server URL heads, flags restored from
 * SharedPreferences, the HTTP client and the trade SDK. It also drives the consultation status
 * loop. checkNewestStatus fetches the latest order on a worker thread and hands the JSON to a
 * main-thread handler. dealCheckNewestStatusJsonString saves the status, then starts a countdown
 * or opens a result screen. Countdown ends and delayed repeats call checkNewestStatus again, so
 * polling goes on while the order stays unfinished.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alibaba.nb.android.trade.AliTradeSDK;
import com.alibaba.nb.android.trade.callback.AliTradeInitCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.pelralia.libcore.ZlhLibCore;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CompleteConsultActivity;
import com.pelralia.peanutbaby.UI.ConsultCallFailActivity;
import com.pelralia.peanutbaby.UI.ConsultCallingActivity;
import com.pelralia.peanutbaby.UI.ConsultResultDialogActivity;
import com.pelralia.peanutbaby.UI.ConsultWaitActivity;
import com.pelralia.peanutbaby.Util.xinutil.CrashHandler;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.Util.xinutil.VersionUtil;
import com.pelralia.peanutbaby.startup.StartupData;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Application subclass that also enables multidex; Android creates it once per process before any
 * activity. Its field initializers, including the Handler fields below, run on the main thread.
 */
public class MyApplication extends MultiDexApplication {
    private final String TAG = "MyApplication";
    /**
     * Set at the start of onCreate and read through getInstance; it is null before the Application
     * has been created.
     */
    public static MyApplication instance;

    // 记录是否已经初始化
    public static boolean AlreadyInit = false;
    // 是否成功获取启动页数据
    private boolean getStartupDataSuccessfully;
    // 通过预产期校验
    private boolean notTerminated;
    /**
     * Loaded in initData from the "myDueDate" preference, falling back to the default due date
     * string resource.
     */
    private String myDueDate;
    //超级妈妈
    private boolean superMom;
    /**
     * Restored in initData from the "MessageCenterHasNew" preference; only the exact string "true"
     * sets it.
     */
    private boolean hasNewMessage = false;
    /**
     * Restored in initData from the "Qa_Message_New" preference; only the exact string "true" sets
     * it.
     */
    private boolean qa_HasNewMessage = false;

    private int personalState;
    // 界面上控制圈子TAB的隐藏显示
    private boolean hideCircleTab;

    // 宫缩计数
    private boolean isContractionsStop = true;
    private String contractionOutTime = null;
    private int contractionOutCount = 0;

    /**
     * Application context captured in onCreate; every SharedPreferences read or write in this
     * class and every activity start goes through it.
     */
    private Context m_Context;

    // 最新一次咨询的状态
    private String newestUnstable;
    /**
     * Mirrors the "unstableOrderId" preference; an empty string means no unfinished order is
     * recorded.
     */
    private String unstableOrderId;
    /**
     * Last order status returned by the server, also saved as the "nowStatus" preference so
     * initData can restore it as a number.
     */
    private int nowStatus;
    /**
     * Set when the status request fails, when the server result is not the expected value, or when
     * the handler receives what -1; cleared on a good reply.
     */
    private boolean checkNewestStatusFail = false;

    // 保存启动页数据
    private StartupData startupData;

    // 咨询Tab 显示方式
    private int consultTabShowType;

    // 是否交过费
    private boolean accountPaid;

    // 记录是否在咨询提交的等待过程中，会用来显示倒计时数字
    private boolean nowInWaitActivity;
    // 当前正在查看的咨询订单id
    private String checkingOrderIdString;
    // 5分钟、1分钟轮循计时器
    private Timer timer_FiveMinutes, timer_OneMinute;
    /**
     * Task for the current queue countdown; kept so clearAllTimer and fiveMinutesTimerComplete can
     * cancel it.
     */
    private TimerTask_FiveMinutes timerTask_fiveMinutes;
    /**
     * Task for the current one-minute countdown; kept so it can be cancelled the same way.
     */
    private TimerTask_OneMinute timerTask_oneMinute;
    /**
     * Remaining seconds for each countdown. They change only inside the main-thread handlers, so
     * the timer threads never touch them.
     */
    private int leftSeconds_FiveMinutes, leftSeconds_OneMinute;

    // 记录程序是否正在运行
    private boolean isActive;
    /**
     * Flag for other screens to signal that the due date changed; this class only resets it to
     * false in initData.
     */
    private boolean changeDueDate;
    //   title的红点
    private boolean redPoint_Consult;
    private boolean redPoint_Coupon;
    private boolean redPoint_PersonalTab;
    private boolean redPoint_Points;
    // 活动红点显示对应的ActivityId
    private String activityRedpointID = "";
    // 咨询红点显示对应的ConsultId
    private String consultRedPointId = "";
    // 是否显示咨询导航按钮
    private boolean isShowConsultNavBtn = true;

    //是否关联了线下订单
    private boolean isShowGoodsBadge;
    //商品tab是否需要点击两次—>线下订单认证的关联搜索条件是否有变化
    private boolean isGoodsBadgeRepeat;

    /**
     * Plain flag for other screens; nothing in this class reads it.
     */
    private boolean isShowConsultSection;

    /**
     * Plain flag for other screens; nothing in this class reads it.
     */
    private boolean isShowFloatButton;

    // 论坛入口默认显示哪个Tab
    private String forumEntryTab;

    // 阿里百川的appKey
    public String aliAppKey;

    // 字符编码格式
    private String charSetString = "UTF-8";

    public boolean isShowGoodsBadge() {
        return isShowGoodsBadge;
    }

    public void setShowGoodsBadge(boolean showGoodsBadge) {
        isShowGoodsBadge = showGoodsBadge;
    }

    public boolean isGoodsBadgeRepeat() {
        return isGoodsBadgeRepeat;
    }

    public void setGoodsBadgeRepeat(boolean goodsBadgeRepeat) {
        isGoodsBadgeRepeat = goodsBadgeRepeat;
    }

    public boolean isShowConsultSection() {
        return isShowConsultSection;
    }

    public void setShowConsultSection(boolean showConsultSection) {
        isShowConsultSection = showConsultSection;
    }

    public boolean isShowFloatButton() {
        return isShowFloatButton;
    }

    public void setShowFloatButton(boolean showFloatButton) {
        isShowFloatButton = showFloatButton;
    }

    /**
     * Runs once on the main thread when the process starts, before any activity.
     */
    @Override
    public void onCreate() {
        // The framework requires super.onCreate first; Android throws if it is skipped.
        super.onCreate();

        // All steps share one try block, so an exception skips every step after it. For example,
        // if initConfiguration throws, the URL heads, restored flags, toast registration and
        // logger setup are all skipped. The trade SDK and HTTP client setup below still run
        // because they sit outside the block.
        try {
            // m_Context must be set before initConfiguration and initData, since both read
            // preferences and device parameters through it.
            m_Context = getApplicationContext();
            // Publishing the instance early lets code running during the later init steps reach
            // getInstance.
            instance = this;

            // Installed first so that later failures during startup reach the crash handler.
            CrashHandler.getInstance().init(this,true);
            // 阿里百川的appKey
            this.aliAppKey=getString(R.string.baichuan_appKey);

            // Realm must be initialized before any Realm instance is opened anywhere in the app.
            Realm.init(this);

            initConfiguration();
            // Must run before anything builds a request URL, since every ConstData URL head is
            // assigned here.
            initTestEnvironment();
            // Runs after initTestEnvironment but needs only preferences and the channel name, not
            // the URL heads.
            initData();

            ToastUtils.register(this);

            // Log level NONE turns off all output through Logger while keeping its method-count
            // and offset settings.
            Logger.init("applog").methodCount(4).logLevel(LogLevel.NONE).methodOffset(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //百川 异步初始化方法
        AliTradeSDK.asyncInit(this, aliAppKey, new AliTradeInitCallback() {
            // Called when async init succeeds; it passes the app version name to the SDK.
            @Override
            public void onSuccess() {
                // 传递应用的版本信息
                AliTradeSDK.setISVVersion(VersionUtil.getVersion(getApplicationContext()));
            }

            // Init failure is only logged with its code and message; startup continues without
            // retrying.
            @Override
            public void onFailure(int code, String msg) {
                Log.e("ali", "初始化电商服务失败" + code + msg);
            }
        });

        // Runs after the try block, so the HTTP client is set up even when an earlier step failed.
        initOkGo();
    }

    /**
     * Sets the global defaults for every OkGo request: 60-second connect, read and write timeouts,
     * no response caching, three retries and cookies that persist on disk.
     */
    private void initOkGo() {
        //必须调用初始化
        OkGo.init(this);
        //以下都不是必须的，根据需要自行选择,一般来说只需要 debug,缓存相关,cookie相关的 就可以了
        try {
            // The setters are chained on one builder, so an exception part-way skips the rest.
            // Settings not yet applied keep the library defaults, and the exception is only
            // printed.
            OkGo.getInstance()
                    .debug("OkGo", Level.INFO, true)//全局设置是否打开调试
                    .setConnectTimeout(60 * 1000)//全局的连接超时时间
                    .setReadTimeOut(60 * 1000)//全局的读取超时时间
                    .setWriteTimeOut(60 * 1000)//全局的写入超时时间
                    .setCacheMode(CacheMode.NO_CACHE)//全局统一缓存模式
                    .setCacheTime(-1)//全局统一缓存时间，永不过期
                    .setRetryCount(3)//全局统一超时重连次数
                    .setCookieStore(new PersistentCookieStore());//cookie持久化存储，如果cookie不过期，则一直有效
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the instance stored in onCreate, or null if called before the Application has been
     * created.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    // 初始化参数
    private void initData() {
        // The preference is read with the default due date resource as fallback, so myDueDate is
        // never left unset here.
        myDueDate = APP_Sharedpreference.getSharedpreferences(
                getApplicationContext(), "myDueDate",
                getString(R.string.default_due_date));

        // 是否成功获取启动页数据
        getStartupDataSuccessfully = false;
        // 通过预产期校验
        notTerminated = false;

        //超级妈妈
        this.superMom = false;

        // Every flag below starts as false or zero on each launch; only the values read from
        // preferences carry over between runs.
        personalState = 0;

        consultTabShowType = 0;

        accountPaid = false;
        // 界面上控制圈子TAB的隐藏显示
        hideCircleTab = true;

        // 记录是否在咨询提交的等待过程中
        nowInWaitActivity = false;
        checkingOrderIdString = "";
        // 记录程序是否正在运行
        isActive = false;

        checkNewestStatusFail = false;

        changeDueDate = false;

        redPoint_Consult = false;
        redPoint_Coupon = false;
        redPoint_PersonalTab = false;
        redPoint_Points = false;

        // Restores the unfinished-order record that dealCheckNewestStatusJsonString saved in an
        // earlier run.
        newestUnstable = APP_Sharedpreference.getSharedpreferences(m_Context, "newestUnstable", "false");
        unstableOrderId = APP_Sharedpreference.getSharedpreferences(m_Context, "unstableOrderId", "");
        // parseInt throws on a non-numeric value, which aborts the rest of onCreate's try block.
        // Values written by this class are always built from an int, so they parse.
        nowStatus = Integer.parseInt(APP_Sharedpreference.getSharedpreferences(m_Context, "nowStatus", "0"));

        // The channel name comes from the manifest metadata key given here and is stored in a
        // global for other code to read.
        ConstData.APP_ChannelName = BasicTool.getChannelName(m_Context, "UMENG_CHANNEL");
        // Any stored value other than the exact string "true", including a missing key, leaves the
        // flag false.
        if (APP_Sharedpreference.getSharedpreferences(m_Context, "MessageCenterHasNew", "").equals("true")) {
            hasNewMessage = true;
        } else {
            hasNewMessage = false;
        }

        if (APP_Sharedpreference.getSharedpreferences(m_Context, "Qa_Message_New", "").equals("true")) {
            qa_HasNewMessage = true;
        } else {
            qa_HasNewMessage = false;
        }

    }

    // 一些基本的系统设置
    private void initConfiguration() throws Exception {
        // Initializes the core library with the app name, version, device id and market channel
        // read from the context.
        ZlhLibCore.init(GetCommonUrlParam.getCommonAppName(m_Context),
                GetCommonUrlParam.getCommonVersion(m_Context),
                GetCommonUrlParam.getCommonUdid(m_Context),
                GetCommonUrlParam.getCommonMarket(m_Context), m_Context);

        // 图片初始化
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        // ImageLoader is a singleton; init with default settings must come before any image load
        // call.
        ImageLoader.getInstance().init(configuration);

        // Reached only when both inits above return without throwing.
        AlreadyInit = true;
    }


    // newestUnstable 保存在本地，如果值不为 “false” 且有未完成的订单id，
    // 开线程查询该订单的最新状态
    public void checkNewestStatus() {
        // Reads from preferences rather than trusting the fields, so a record cleared or written
        // elsewhere is seen. For example, newestUnstable "true" with unstableOrderId "" still
        // returns early.
        newestUnstable = APP_Sharedpreference.getSharedpreferences(m_Context, "newestUnstable", "false");
        unstableOrderId = APP_Sharedpreference.getSharedpreferences(m_Context, "unstableOrderId", "");

        if (newestUnstable.equals("false") || unstableOrderId.equals("")) {
            return;
        }

        // The network call must not run on the main thread; the worker only builds the URL,
        // fetches and posts the result to the handler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query is the consultation detail head, then the common parameters, then
                    // the encoded access token, user id and order id. Encoding keeps reserved
                    // characters in the token or id from breaking the query string.
                    String checkNewestStatusUrlString = ConstData.ConsultRecordDetailURLHead
                            + CommonParam.commonParam()
                            + "&access="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), charSetString)
                            + "&userid="
                            + URLEncoder.encode(UserBasicInfo.getUserId(), charSetString)
                            + "&id="
                            + URLEncoder.encode(unstableOrderId, charSetString);

                    // The "-1" string is taken as the failure value returned by the GET helper.
                    String jsonString = BasicTool.GETRequestForJson(checkNewestStatusUrlString);

                    if (jsonString.equals("-1")) {
                        checkNewestStatusHandler.sendEmptyMessage(-1);
                    } else {
                        // The JSON travels in the message's Bundle with what 0, so parsing and
                        // every UI step happen on the main thread.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("checkNewestStatusJsonString",
                                jsonString);
                        msg.setData(bundle);
                        msg.what = 0;
                        checkNewestStatusHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while building the URL or fetching also reports what -1, so the
                    // fail flag is set the same way as for a "-1" reply.
                    checkNewestStatusHandler.sendEmptyMessage(-1);
                }

            }

        });
        thread.start();

    }


    /**
     * Created during field initialization on the main thread, so its messages are handled there
     * and it may start activities and change countdown state.
     */
    private Handler checkNewestStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 carries the reply under "checkNewestStatusJsonString" and passes it on
                // for parsing.
                case 0:
                    Bundle bundle = msg.getData();
                    dealCheckNewestStatusJsonString(bundle.get("checkNewestStatusJsonString").toString());
                    break;
                // what -1 marks the check as failed; no timer is restarted here, so polling stops
                // until something calls checkNewestStatus again.
                case -1:
                    checkNewestStatusFail = true;
                    break;
            }
        }
    };

    /**
     * Parses the order detail reply and moves the consultation flow forward. Unfinished orders
     * restart the countdown for their status. Finished orders clear the record and then either
     * switch the open consult screen to its result or show a result dialog.
     */
    private void dealCheckNewestStatusJsonString(String checkNewestStatusJsonString) {
        try {

            JSONObject json = new JSONObject(checkNewestStatusJsonString);

            // A reply whose "result" is not ConstData.RightResult counts as a failure and changes
            // nothing else.
            String resultString = json.getString("result");

            if (resultString.equals(ConstData.RightResult)) {
                checkNewestStatusFail = false;
                // 确认最新状态成功，进入后续盘查流程
                // 首先清掉所有定时器
                clearAllTimer();
                // 状态0，排队5分钟倒计时。
                // 状态1，抽点时长1分钟倒计时。
                // 状态2表示坐席正在联系中，3为咨询完成，4为此次咨询失败，5为放弃，6为系统自动关闭订单。
                // 如果状态为2、3、4、5、6，一，显示结束activity；二，弹出结果弹窗
                JSONObject consultInfoJson = json.getJSONObject("data").getJSONObject("consultinfo");

                // Missing "data", "consultinfo", "status" or "id" throws JSONException, which is
                // only printed. Values saved before the failing key stay saved.
                int statusInt = consultInfoJson.getInt("status");
                APP_Sharedpreference.saveSharedpreferences(m_Context, "nowStatus", statusInt + "");

                // The status is stored in the preference and the field before branching, so both
                // hold the newest value whatever branch follows.
                nowStatus = statusInt;

                String orderIdString = consultInfoJson.getString("id");

                // isUnstable decides which statuses count as unfinished. The notes above describe
                // 0 as waiting in the queue and 1 as a one-minute call stage.
                if (BasicTool.isUnstable(statusInt)) {
                    // 记录未完成的订单
                    APP_Sharedpreference.saveSharedpreferences(m_Context, "newestUnstable", "true");
                    APP_Sharedpreference.saveSharedpreferences(m_Context, "unstableOrderId", orderIdString);

                    // Status 0 restarts the queue countdown from the start time saved for this
                    // order, not from a full wait.
                    if (statusInt == 0) {
                        startFiveMinutesTimer(orderIdString);
                    } else if (statusInt == 1) {
                        // Status 1 starts a fresh 60-second countdown; when it ends it calls
                        // checkNewestStatus again.
                        startOneMinutesTimer();
                        if (nowInWaitActivity) {
                            Intent intent = new Intent(
                                    m_Context,
                                    ConsultCallingActivity.class);
                            intent.putExtra("orderId", orderIdString);
                            // An activity started from the Application context needs
                            // FLAG_ACTIVITY_NEW_TASK; without it Android throws.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                } else {
                    // 清除未完成的订单记录
                    APP_Sharedpreference.saveSharedpreferences(m_Context, "newestUnstable", "false");
                    APP_Sharedpreference.saveSharedpreferences(m_Context, "unstableOrderId", "");
                    // The screen switch needs both conditions: a consult screen on top and the
                    // same order id. For example, a result screen open for order B while order A
                    // finishes leads to the dialog branch for A.
                    if (inConsultDetail() && checkingOrderIdString.equals(orderIdString)) {
                        String activityName = BasicTool
                                .getRunningActivityName(m_Context);
                        // When the same order's result or fail screen is already on top, neither
                        // branch starts anything, so nothing new opens.
                        if (activityName.contains("ConsultWaitActivity")
                                || activityName.contains("ConsultCallingActivity")) {
                            // 直接调到结果Activity
                            if (statusInt == 2 || statusInt == 3) {
                                Intent intent = new Intent(
                                        m_Context,
                                        CompleteConsultActivity.class);
                                intent.putExtra("orderId", orderIdString);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (statusInt == 4 || statusInt == 5
                                    || statusInt == 6) {
                                Intent intent = new Intent(
                                        m_Context,
                                        ConsultCallFailActivity.class);
                                intent.putExtra("orderId", orderIdString);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // 如果和最后记录的alertidstring 不同，表示不是已经显示过的弹窗
                        if (!orderIdString
                                .equals(APP_Sharedpreference
                                        .getSharedpreferences(m_Context,
                                                "lastAlertIdString", ""))) {
                            if (statusInt == 2 || statusInt == 3) {
                                showOrderCompleteAlert(orderIdString);
                            } else if (statusInt == 4 || statusInt == 5
                                    || statusInt == 6) {
                                showOrderFailAlert(orderIdString);
                            }
                        }
                    }
                }
            } else {
                // Marks the check as failed. Timers were not cleared on this path, so a countdown
                // already running keeps going.
                checkNewestStatusFail = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels both tasks, both timers and any pending repeat check. A cancelled java.util.Timer
     * cannot be scheduled again, which is why the start methods always create a fresh Timer.
     */
    private void clearAllTimer() {
        handler_RepeatRequest.removeCallbacksAndMessages(null);
        if (timerTask_fiveMinutes != null) {
            timerTask_fiveMinutes.cancel();
        }
        if (timerTask_oneMinute != null) {
            timerTask_oneMinute.cancel();
        }
        if (timer_FiveMinutes != null) {
            timer_FiveMinutes.cancel();
        }
        if (timer_OneMinute != null) {
            timer_OneMinute.cancel();
        }
    }

    /**
     * Counts down the queue wait for one order, resuming from a start time saved per order so the
     * wait survives a restart. If the wait has already passed, it goes straight to the completion
     * path without a timer.
     */
    private void startFiveMinutesTimer(String orderIdString) {
        // The start time is saved under the order id with "TimerStart" appended. A stored "0" or a
        // missing key means this order has no countdown yet.
        String timeKey = orderIdString + "TimerStart";

        long startTime = Long.parseLong(APP_Sharedpreference
                .getSharedpreferences(m_Context, timeKey, "0"));

        int waitMinutes;
        try {
            // The wait length comes from the startup data only after it was fetched. A missing or
            // non-numeric value throws, and the catch falls back to five minutes.
            if (getStartupDataSuccessfully) {
                waitMinutes = Integer.parseInt(startupData.getShareTxt().getWait_minute());
            } else {
                waitMinutes = 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            waitMinutes = 5;
        }

        // 首次创建
        if (startTime == 0) {
            APP_Sharedpreference.saveSharedpreferences(m_Context, timeKey,
                    System.currentTimeMillis() + "");
            leftSeconds_FiveMinutes = waitMinutes * 60;
        } else {
            // Worked example: a 5-minute wait started 200 s ago gives 300000 − 200000 = 100000 ms,
            // so 100 s remain. An elapsed time of 300 s or more gives ≤ 0 and ends the countdown
            // at once.
            long leftSecondMilli = waitMinutes * 60 * 1000
                    - (System.currentTimeMillis() - startTime);
            if (leftSecondMilli <= 0) {
                fiveMinutesTimerComplete();
                return;
            } else {
                leftSeconds_FiveMinutes = (int) (leftSecondMilli / 1000);
            }
        }

        timerTask_fiveMinutes = new TimerTask_FiveMinutes();
        // The timer thread is a daemon, so it does not keep the process alive. Its task only posts
        // a message, and the decrement happens on the main thread.
        timer_FiveMinutes = new Timer(true);
        // 延迟1秒，间隔1秒
        timer_FiveMinutes.schedule(timerTask_fiveMinutes, 1000, 1000);
    }

    /**
     * Ends the queue countdown and schedules the next status check. The first time this runs for
     * an order the check comes after 3 s, and later times it comes every 60 s. Each check reaches
     * startFiveMinutesTimer again while the status is 0. The saved start time is then past, so
     * this method runs again and keeps a 60-second poll going.
     */
    private void fiveMinutesTimerComplete() {
        if (timerTask_fiveMinutes != null) {
            timerTask_fiveMinutes.cancel();
        }
        if (timer_FiveMinutes != null) {
            timer_FiveMinutes.cancel();
        }
        // The order comes from the saved unstableOrderId, so the per-order completion flag uses
        // the same key the tick handler reads.
        String orderIdString = APP_Sharedpreference.getSharedpreferences(
                m_Context, "unstableOrderId", "");
        if (APP_Sharedpreference.getSharedpreferences(m_Context,
                orderIdString + "fiveMinutesComplete", "false").equals("true")) {
            // handler_RepeatRequest is bound to the main looper, as are startFiveMinutesTimer and
            // handler_FiveMinutes that reach this method, so the delayed check runs there too.
            handler_RepeatRequest.postDelayed(new Runnable() {
                public void run() {
                    // 每60s 更新一次
                    handler_RepeatRequest.sendEmptyMessage(0);
                }

            }, 60 * 1000);
        } else {
            handler_RepeatRequest.postDelayed(new Runnable() {
                public void run() {
                    // 首次在5分钟后 3s更新一次
                    handler_RepeatRequest.sendEmptyMessage(0);
                }

            }, 3000);
            // The flag is set after the 3-second check is posted, so only the first completion for
            // an order gets the short delay.
            APP_Sharedpreference.saveSharedpreferences(m_Context, orderIdString
                    + "fiveMinutesComplete", "true");
        }
    }

    /**
     * After 60 ticks the one-minute countdown stops and checks the status again. If the order is
     * still at status 1, the reply starts another 60-second countdown, so the check repeats about
     * once a minute.
     */
    private void oneMinuteTimerComplete() {
        if (timerTask_oneMinute != null) {
            timerTask_oneMinute.cancel();
        }
        if (timer_OneMinute != null) {
            timer_OneMinute.cancel();
        }
        checkNewestStatus();
    }

    /**
     * Handles the once-a-second tick of the queue countdown on the main thread.
     */
    private Handler handler_FiveMinutes = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String orderIdString = APP_Sharedpreference
                            .getSharedpreferences(m_Context, "unstableOrderId",
                                    "");
                    // An order whose countdown already completed skips the count and goes to the
                    // completion path, which schedules the next check.
                    if (APP_Sharedpreference.getSharedpreferences(m_Context,
                            orderIdString + "fiveMinutesComplete", "false")
                            .equals("true")) {
                        fiveMinutesTimerComplete();
                    } else {
                        // Worked example: starting from 100, the 100th tick brings the count to 0,
                        // shows 0 on the waiting screen, then ends the countdown.
                        leftSeconds_FiveMinutes--;

                        if (nowInWaitActivity
                                && leftSeconds_FiveMinutes >= 0) {
                            // A static call on the waiting screen class; it is made only while
                            // that screen is marked visible and for values of zero or more.
                            ConsultWaitActivity
                                    .setRemainTime(leftSeconds_FiveMinutes);
                        }
                        if (leftSeconds_FiveMinutes <= 0) {
                            fiveMinutesTimerComplete();
                        }
                    }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the once-a-second tick of the one-minute countdown. With a 1 s delay and 1 s period,
     * the count reaches 0 on the 60th tick, 60 s after it started.
     */
    private Handler handler_OneMinute = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    leftSeconds_OneMinute--;
                    if (leftSeconds_OneMinute <= 0) {
                        oneMinuteTimerComplete();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs a status check for any message. Both delayed runnables in fiveMinutesTimerComplete send
     * what 0 to it, and clearAllTimer removes pending runnables and messages.
     */
    private Handler handler_RepeatRequest = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkNewestStatus();
                    break;
                default:
                    checkNewestStatus();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the Timer thread and only posts a tick, keeping all countdown state on the main
     * thread.
     */
    private class TimerTask_FiveMinutes extends TimerTask {
        public void run() {
            handler_FiveMinutes.sendEmptyMessage(0);
        }
    }

    /**
     * Runs on the Timer thread and only posts a tick to the one-minute handler.
     */
    private class TimerTask_OneMinute extends TimerTask {
        public void run() {
            handler_OneMinute.sendEmptyMessage(0);
        }
    }

    /**
     * Always counts a full 60 seconds; unlike the queue countdown, no start time is saved, so a
     * restart begins the minute again.
     */
    private void startOneMinutesTimer() {
        leftSeconds_OneMinute = 60;
        timerTask_oneMinute = new TimerTask_OneMinute();
        timer_OneMinute = new Timer(true);
        // 延迟1秒，间隔1秒
        timer_OneMinute.schedule(timerTask_oneMinute, 1000, 1000);
    }


    /**
     * Opens the result dialog activity with type "complete"; the fail variant below differs only
     * in that extra.
     */
    private void showOrderCompleteAlert(String orderIdString) {
        Intent intent = new Intent(m_Context, ConsultResultDialogActivity.class);
        intent.putExtra("orderId", orderIdString);
        intent.putExtra("type", "complete");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the same dialog activity with type "fail" for statuses 4, 5 and 6.
     */
    private void showOrderFailAlert(String orderIdString) {
        Intent intent = new Intent(m_Context, ConsultResultDialogActivity.class);
        intent.putExtra("orderId", orderIdString);
        intent.putExtra("type", "fail");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * True when the name of the running activity, as reported by BasicTool, contains any of the
     * four consult screen class names. It matches by substring, not exact equality.
     */
    private boolean inConsultDetail() {
        String activityName = BasicTool.getRunningActivityName(m_Context);

        return (activityName.contains("CompleteConsultActivity")
                || activityName.contains("ConsultCallFailActivity")
                || activityName.contains("ConsultWaitActivity") || activityName
                .contains("ConsultCallingActivity"));
    }

    /**
     * Picks the test or live server head from ConstData.AppInTest, lets a "peanutbaby.server"
     * system property override both heads, then builds every endpoint URL from the HTTPS head.
     * Every head below is derived after the override, so changing this order would leave endpoints
     * pointing at the unoverridden server.
     */
    private void initTestEnvironment() {

        if (ConstData.AppInTest) {
            ConstData.ServerURLHead_Http = "http://test.server.example";
            ConstData.ServerURLHead_Https = "http://test.server.example";
        } else {
            ConstData.ServerURLHead_Http = "http://api.server.example";
            ConstData.ServerURLHead_Https = "https://api.server.example";
        }
        // 设置 peanutbaby.server 时，所有接口指向该服务器（如本机的替身服务器）
        String serverHead = System.getProperty("peanutbaby.server");
        // When the property is absent, SharePostUrl is not assigned here and keeps whatever value
        // ConstData gives it.
        if (serverHead != null) {
            ConstData.ServerURLHead_Http = serverHead;
            ConstData.ServerURLHead_Https = serverHead;
            ConstData.SharePostUrl = ConstData.ServerURLHead_Https + "/app/share_video.jsp?";
        }

        // Most heads end with "?" so callers can append the query; a few below, such as the
        // command, shop and knowledge heads, do not.
        ConstData.LessonTagListURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/vd/vd_tag_list?";
        ConstData.TodayDataURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/period/tip_info?";
        ConstData.LessonDataURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/vd/vd_list_v4?";

        ConstData.GetCaptchaURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/vc/get?";
        ConstData.QuickLoginURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/quicklogin?";
        ConstData.DefaultLoginURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/login?";
        ConstData.UserRegistURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/regist?";
        ConstData.GetUserPersonalInfoURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/getui?";
        ConstData.ChangeUserInfoURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/modify?";
        ConstData.GetUserBalanceURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/fortune/balance?";

        ConstData.UserRechargeURLHead = ConstData.ServerURLHead_Https
                + "/peanutsvr/api/fortune/payorder?";
        ConstData.OtherLogInURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/othlogin?";
        ConstData.BindPhoneURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/bindph?";
        ConstData.VerifyCaptchaURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/vc/verify?";
        ConstData.ResetSecretURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/reset_passwd?";
        ConstData.ChangeSecretURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/change_passwd?";
        ConstData.UserLogoutURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/logout?";
        ConstData.SubmitOrderInfoURLHead = ConstData.ServerURLHead_Https
                + "/peanutsvr/api/consult/preinfo?";
        ConstData.EvaluateURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/consult/appraise?";
        ConstData.EvaluateTextConfigURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/consult/appraise/items?";
        ConstData.ComplainURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/consult/complain/new?";
        ConstData.ConsultConfigURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/consult/main/config?";
        ConstData.ConsultRecordHistoryURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/consult/history?";
        ConstData.ConsultRecordDetailURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/consult/detail?";
        ConstData.CouponListURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/coupon/list?";
        ConstData.SubmitOrderURLHead = ConstData.ServerURLHead_Https
                + "/peanutsvr/api/consult/new?";
        ConstData.CancelOrderURLHead = ConstData.ServerURLHead_Https
                + "/peanutsvr/api/consult/close?";
        ConstData.ComplainProgressURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/consult/complain/detail?";
        ConstData.UpdateDeviceInfoURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/updev?";
        ConstData.GetUserSumInfoURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/getsumui?";
        ConstData.GetPersonalRedPointURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/getsumbadge?";
        ConstData.GetStartUpURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/config/startup?";
        ConstData.GetUserPointsURLHead = ConstData.ServerURLHead_Https
                + "/peanutsvr/api/points/get?";
        ConstData.DownloadRecordingURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/consult/audiorecord?";
        ConstData.PointsNotifyURLHead = ConstData.ServerURLHead_Https
                + "/peanutsvr/api/points/notify?";

        ConstData.ClickUsefulOrUselessURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/vd/op?";
        ConstData.CircleListURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/circle/list?";
        ConstData.CircleURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/circle/detail?";
        ConstData.CircleAddOrQuitURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/circle/add?";
        ConstData.AllCircleGroupsURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/circle/groups?";
        ConstData.CirclePostsListURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/article/list?";
        // Built from the same path as CircleURLHead, so both fields hold the same URL.
        ConstData.SingleCircleURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/circle/detail?";
        ConstData.GetPostDetailURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/article/detail?";
        ConstData.GetReplyListURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/reply/list?";
        ConstData.CollectPostURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/article/collect?";
        ConstData.ReportPostURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/article/report?";
        ConstData.MyTopicURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/article/my?";
        ConstData.SendReplyURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/reply/create?";
        ConstData.PostPicURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/image/upload?";
        ConstData.PublishPostURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/article/create/finish?";
        ConstData.ChangeHeadURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/user/change_headimg?";
        ConstData.DailySuggestionURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/period/suggest?";
        ConstData.FirstPageURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/period/tip_info_v4?";
        ConstData.LessonDetailURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/vd/detail?";
        ConstData.BannerLoopURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/carousel/get?";
        ConstData.TopTopicsURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/forum/toptopics?";

        ConstData.DeseaseOrderURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/consult/desease/new?";
        ConstData.RechargeActivityURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/balance/activity?";

        ConstData.FinishQuizURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/quiz/finish?";

        //意见反馈
        ConstData.WriteFeedbackURLHead = ConstData.ServerURLHead_Https + "/peanut/api/feedback/create?";

        ConstData.GetArticleListURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/post/list?";
        ConstData.SearchCMDURLHead = ConstData.ServerURLHead_Https
                + "/peanut/api/cmd/get";
        ConstData.GetShopProductListURLHead = ConstData.ServerURLHead_Https + "/peanut/api/shop/products610";
        ConstData.GetShopGoupInfoURLHead = ConstData.ServerURLHead_Https + "/peanut/api/shop/groupinfo610";

        ConstData.GetKnowledgeClassifyURLHead = ConstData.ServerURLHead_Https + "/peanut/api/kownledge/classify";
        ConstData.GetKnowledgeSubclassURLHead = ConstData.ServerURLHead_Https + "/peanut/api/kownledge/subclass";

        ConstData.GetQAList = ConstData.ServerURLHead_Https + "/peanut/api/qa/questionList?";
        ConstData.GetQuestionDetail = ConstData.ServerURLHead_Https + "/peanut/api/qa/questionDetail?";
        ConstData.AskQuestion = ConstData.ServerURLHead_Https + "/peanut/api/qa/createQuestion?";
        // Built from the same path as PostPicURLHead.
        ConstData.PostImg = ConstData.ServerURLHead_Https + "/peanut/api/image/upload?";
        ConstData.AnswerQuestion = ConstData.ServerURLHead_Https + "/peanut/api/qa/createAnswer?";
        ConstData.AddLike = ConstData.ServerURLHead_Https + "/peanut/api/qa/appraiseAnswer?";
        ConstData.AddAttention = ConstData.ServerURLHead_Https + "/peanut/api/qa/followQuestion?";
        ConstData.Report = ConstData.ServerURLHead_Https + "/peanut/api/qa/report?";
        ConstData.MyPersonalQA = ConstData.ServerURLHead_Https + "/peanut/api/qa/myQuestion?";
        ConstData.ShareInQAActivity = ConstData.ServerURLHead_Https + "/peanut/questionShare.jsp?";
        ConstData.MessageCenterURLHead = ConstData.ServerURLHead_Https + "/peanut/api/message/my?";
        ConstData.MessageReadURLHead = ConstData.ServerURLHead_Https + "/peanut/api/message/read?";
        ConstData.AccessIsEffective = ConstData.ServerURLHead_Https + "/peanut/api/user/access/validate?";

        //知识大百科
        ConstData.EncyclopediaPeriodList = ConstData.ServerURLHead_Https + "/peanut/api/lore/period?";
        ConstData.EncyclopediaThemeList = ConstData.ServerURLHead_Https + "/peanut/api/lore/topic?";
        ConstData.EncyclopediaKnowledgeList = ConstData.ServerURLHead_Https + "/peanut/api/lore/point?";
        ConstData.EncyclopediaDetail = ConstData.ServerURLHead_Https + "/peanut/api/lore/detail?";

        //首页
        ConstData.HomeView = ConstData.ServerURLHead_Https + "/peanut/api/page/home?";

        //课程详情
        ConstData.ClassDetail = ConstData.ServerURLHead_Https + "/peanut/api/course/detail?";
        //课程测试调查问卷
        ConstData.CourseTest = ConstData.ServerURLHead_Https + "/peanut/courseQuestion.jsp?";

        //课程专辑
        ConstData.LessonVideoAlbumsURLHead = ConstData.ServerURLHead_Https + "/peanut/api/course/album?";
        //课程专辑详情
        ConstData.LessonAlbumDetailURLHead = ConstData.ServerURLHead_Https + "/peanut/api/course/list?";

        //完善用户信息
        ConstData.UserFinish = ConstData.ServerURLHead_Https + "/peanut/api/user/complete?";

        //查询搜索推荐接口
        ConstData.SuggestSearch = ConstData.ServerURLHead_Https + "/peanut/api/search/keyword?";

        //查询搜索结果
        ConstData.SearchResult = ConstData.ServerURLHead_Https + "/peanut/api/search/search?";

        //孕妈待领用品
        ConstData.DeliveryPackage = ConstData.ServerURLHead_Https + "/peanut/api/tool/deliveryPackageList?";
    }

    // 获取原始的apk文件的签名
    @SuppressWarnings("deprecation")
    private String getOriginalAPK() {
        String pkgname = "com.pelralia.peanutbaby";
        String md5_sign = null;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    pkgname, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            StringBuilder builder = new StringBuilder();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (Signature signature : signatures) {
                builder.append(signature.toCharsString());
                baos.write(signature.toByteArray());
            }
            // The digest covers the concatenated signature bytes, so both the set and the order of
            // the signatures change the result. MD5 always gives 16 bytes, which become 32 hex
            // characters.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(baos.toByteArray());
            String digest = bytes2hexString(md.digest());
            md5_sign = digest;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5_sign;
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first; an empty array gives an
     * empty string.
     */
    public static String bytes2hexString(byte[] b) {
        char[] hexstr = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        char[] str = new char[b.length * 2];
        int k = 0;
        for (int i = 0; i < b.length; i++) {
            byte b0 = b[i];
            // >>> binds tighter than &, so this is (b0 >>> 4) & 0xf. The mask strips the sign
            // extension of negative bytes. Example: byte 0xAB is −85, which becomes 0xFFFFFFAB as
            // an int and 0x0FFFFFFA after the shift; the mask leaves 0xA, so 'a' and then 'b' are
            // written.
            str[k++] = hexstr[b0 >>> 4 & 0xf];
            str[k++] = hexstr[b0 & 0xf];
        }
        return new String(str);
    }

    /**
     * Startup data set by other screens; startFiveMinutesTimer reads the wait length from it once
     * the success flag is set.
     */
    public StartupData getStartupData() {
        return startupData;
    }

    public void setStartupData(StartupData startupData) {
        this.startupData = startupData;
    }

    public int getConsultTabShowType() {
        return consultTabShowType;
    }

    public void setConsultTabShowType(int consultTabShowType) {
        this.consultTabShowType = consultTabShowType;
    }

    public boolean isAccountPaid() {
        return accountPaid;
    }

    public void setAccountPaid(boolean accountPaid) {
        this.accountPaid = accountPaid;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getActive() {
        return isActive;
    }

    public String getNewestUnstable() {
        return newestUnstable;
    }

    public void setNewestUnstable(String newestUnstable) {
        this.newestUnstable = newestUnstable;
    }

    public String getUnstableOrderId() {
        return unstableOrderId;
    }

    public void setUnstableOrderId(String unstableOrderId) {
        this.unstableOrderId = unstableOrderId;
    }

    /**
     * Screens set this on show and hide. It gates the remaining-time updates and the jump to the
     * calling screen.
     */
    public void setNowInWaitActivity(boolean nowInWaitActivity) {
        this.nowInWaitActivity = nowInWaitActivity;
    }

    public boolean getNowInWaitActivity() {
        return nowInWaitActivity;
    }

    public int getNowStatus() {
        return nowStatus;
    }

    public void setNowStatus(int nowStatus) {
        this.nowStatus = nowStatus;
    }

    public void setCheckNewestStatusFail(boolean checkNewestStatusFail) {
        this.checkNewestStatusFail = checkNewestStatusFail;
    }

    public boolean getCheckNewestStatusFail() {
        return checkNewestStatusFail;
    }

    public void setRedPoint_Consult(boolean redPoint_Consult) {
        this.redPoint_Consult = redPoint_Consult;
    }

    public void setRedPoint_Coupon(boolean redPoint_Coupon) {
        this.redPoint_Coupon = redPoint_Coupon;
    }

    public void setRedPoint_PersonalTab(boolean redPoint_PersonalTab) {
        this.redPoint_PersonalTab = redPoint_PersonalTab;
    }

    public boolean getRedPoint_Consult() {
        return redPoint_Consult;
    }

    public boolean getRedPoint_Coupon() {
        return redPoint_Coupon;
    }

    public boolean getRedPoint_PersonalTab() {
        return redPoint_PersonalTab;
    }

    public void setChangeDueDate(boolean changeDueDate) {
        this.changeDueDate = changeDueDate;
    }

    public boolean getChangeDueDate() {
        return changeDueDate;
    }

    public void setRedPoint_Points(boolean redPoint_Points) {
        this.redPoint_Points = redPoint_Points;
    }

    public boolean getRedPoint_Points() {
        return redPoint_Points;
    }

    /**
     * The empty string set in initData never matches a real order id, so nothing is treated as the
     * viewed order until a screen sets it.
     */
    public String getCheckingOrderIdString() {
        return checkingOrderIdString;
    }

    public void setCheckingOrderIdString(String checkingOrderIdString) {
        this.checkingOrderIdString = checkingOrderIdString;
    }

    public String getActivityRedpointID() {
        return activityRedpointID;
    }

    public void setActivityRedpointID(String activityRedpointID) {
        this.activityRedpointID = activityRedpointID;
    }

    public boolean isSuperMom() {
        return superMom;
    }

    public void setSuperMom(boolean superMom) {
        this.superMom = superMom;
    }

    public boolean isHideCircleTab() {
        return hideCircleTab;
    }

    public void setHideCircleTab(boolean hideCircleTab) {
        this.hideCircleTab = hideCircleTab;
    }

    // 消息入口随圈子一起隐藏（同 TodayActivity）
    public boolean isMessageEntryHidden() {
        return hideCircleTab;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public boolean isQa_HasNewMessage() {
        return qa_HasNewMessage;
    }

    public void setQa_HasNewMessage(boolean qa_HasNewMessage) {
        this.qa_HasNewMessage = qa_HasNewMessage;
    }

    public boolean isContractionsStop() {
        return isContractionsStop;
    }

    public void setContractionsStop(boolean contractionsStop) {
        isContractionsStop = contractionsStop;
    }

    public String getContractionOutTime() {
        return contractionOutTime;
    }

    public void setContractionOutTime(String contractionOutTime) {
        this.contractionOutTime = contractionOutTime;
    }

    public int getContractionOutCount() {
        return contractionOutCount;
    }

    public void setContractionOutCount(int contractionOutCount) {
        this.contractionOutCount = contractionOutCount;
    }

    public int getPersonalState() {
        return personalState;
    }

    public void setPersonalState(int personalState) {
        this.personalState = personalState;
    }

    public void setNotTerminated(boolean notTerminated) {
        this.notTerminated = notTerminated;
    }

    public boolean isNotTerminated() {
        return notTerminated;
    }

    /**
     * Setting this to true makes the next queue countdown read its wait length from the startup
     * data.
     */
    public void setGetStartupDataSuccessfully(boolean getStartupDataSuccessfully) {
        this.getStartupDataSuccessfully = getStartupDataSuccessfully;
    }

    public boolean isGetStartupDataSuccessfully() {
        return getStartupDataSuccessfully;
    }

    public String getMyDueDate() {
        return myDueDate;
    }

    public void setMyDueDate(String myDueDate) {
        this.myDueDate = myDueDate;
    }

    public boolean isShowConsultNavBtn() {
        return isShowConsultNavBtn;
    }

    public void setShowConsultNavBtn(boolean showConsultNavBtn) {
        isShowConsultNavBtn = showConsultNavBtn;
    }

    // 课程详情页底部的咨询按钮
    public boolean isBottomButtonVisible() {
        return isShowConsultNavBtn;
    }

    public String getConsultRedPointId() {
        return consultRedPointId;
    }

    public void setConsultRedPointId(String consultRedPointId) {
        this.consultRedPointId = consultRedPointId;
    }

    public String getForumEntryTab() {
        return forumEntryTab;
    }

    public void setForumEntryTab(String forumEntryTab) {
        this.forumEntryTab = forumEntryTab;
    }
}
