/*
 * The user's order list from the trade SDK is shown inside this activity's own WebView. onCreate
 * sets the layout and title bar, then initView enables JavaScript and asks the SDK service to
 * render its orders page in that WebView in H5 mode, with orderType and the app version as
 * "isv_code". Activity results and back presses are forwarded to the SDK as events, and page start
 * and end are reported to the analytics agent under TAG.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.nb.android.trade.AliTradeEvent;
import com.alibaba.nb.android.trade.AliTradeSDK;
import com.alibaba.nb.android.trade.callback.AliTradeProcessCallback;
import com.alibaba.nb.android.trade.model.AliOpenType;
import com.alibaba.nb.android.trade.model.AliTradeResult;
import com.alibaba.nb.android.trade.model.AliTradeShowParams;
import com.alibaba.nb.android.trade.uibridge.AliTradeBasePage;
import com.alibaba.nb.android.trade.uibridge.AliTradeMyOrdersPage;
import com.alibaba.nb.android.trade.uibridge.IAliTradeService;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.xinutil.VersionUtil;
import com.pelralia.peanutbaby.customView.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class MarketOrdersActivity extends BaseActivity {
    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    private final String TAG = "MarketOrdersActivity";
    private LinearLayout mTitleBarBack;
    private ImageButton mTitleBtnLeft;
    private TextView mTitleTitle;
    private ImageButton mTitleBtnRight;
    private TextView mTvClose;

    private String mCommodityDetailUrl;
    private WebView mWebViewCommodityDetail;
    private CustomProgressDialog customProgressDialog;
    /**
     * Extra parameters handed to the SDK's show call; filled in initView.
     */
    private Map<String, String> exParams = new HashMap<>();

    /**
     * Order type passed to the orders page constructor; it stays 0 because nothing in this class
     * changes it.
     */
    private int orderType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);
        initTitleBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so each visible period is recorded as one page start and one page
        // end.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * The intent carries no extras, so orderType is not taken from the caller.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MarketOrdersActivity.class);
        return intent;
    }

    public static void intentTo(Context context) {
        context.startActivity(newIntent(context));
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Any exception while finding or setting up the title views is printed and swallowed, so
        // onCreate still goes on to initView.
        try {
            // 左边按钮
            mTitleBtnLeft = (ImageButton) findViewById(R.id.title_btn_left);
            // 标题栏标题
            mTitleTitle = (TextView) findViewById(R.id.title_title);
            // 标题栏右边按钮
            mTitleBtnRight = (ImageButton) findViewById(R.id.title_btn_right);
            mTvClose = (TextView) findViewById(R.id.tv_close);
            // The close text is removed from layout, while the right button stays invisible but
            // keeps its space.
            mTvClose.setVisibility(View.GONE);
            mTitleBtnLeft.setVisibility(View.VISIBLE);
            mTitleBtnRight.setVisibility(View.INVISIBLE);
            mTitleTitle.setVisibility(View.VISIBLE);
            mTitleTitle.setText("我的订单");
            BasicTool.showDrawablePic(mTitleBtnLeft, R.drawable.back_button, false);
            mTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The left button goes through onBackPressed, so the SDK's back decision also
                    // applies to it.
                    MarketOrdersActivity.this.onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(){
        customProgressDialog = CustomProgressDialog.createDialog(m_Context);
        mWebViewCommodityDetail = (WebView) findViewById(R.id.webView_commodity_detail);
        // JavaScript is enabled before show because the SDK renders an H5 page in this WebView.
        mWebViewCommodityDetail.getSettings().setJavaScriptEnabled(true);
        // The picture listener is registered with an empty body, so new pictures trigger no
        // action.
        mWebViewCommodityDetail.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
            }
        });

        // "isv_code" is set to the app version returned by VersionUtil.
        exParams.put("isv_code", VersionUtil.getVersion(m_Context));
        //获取类型为IAliTradeService的实例对象
        IAliTradeService aliTradeService = AliTradeSDK.getService(IAliTradeService.class);
        //构造一个AliTradeMyOrdersPage对象
        AliTradeBasePage aliTradeBasePage = new AliTradeMyOrdersPage(orderType, true);
        //构造一个AliTradeShowParams对象，通过它来确定用WebView还是客户端打开页面
        AliTradeShowParams aliTradeShowParams = new AliTradeShowParams(AliOpenType.H5, false);
        //通过show方法，打开页面
        aliTradeService.show(this, mWebViewCommodityDetail, null, aliTradeBasePage, aliTradeShowParams, null, exParams, new AliTradeProcessCallback() {
            // The SDK reports success or failure of opening the page through these callbacks; each
            // only shows a toast.
            @Override
            public void onTradeSuccess(AliTradeResult tradeResult) {
                Toast.makeText(MarketOrdersActivity.this, "WebView代理打开成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure text appends code and msg directly, with no separator.
                Toast.makeText(MarketOrdersActivity.this, "WebView代理打开失败" + code + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The request code, result code and data are handed to the trade SDK as an event; super is
        // not called.
        AliTradeEvent.postEvent(4097, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 由交易SDK的返回结果决定是否自行处理返回
        if (4100 == AliTradeEvent.postEvent(4099, mWebViewCommodityDetail, this)) {
            if (mWebViewCommodityDetail.canGoBack()) {
                mWebViewCommodityDetail.goBack();
            } else {
                finish();
            }
        }
    }

}
