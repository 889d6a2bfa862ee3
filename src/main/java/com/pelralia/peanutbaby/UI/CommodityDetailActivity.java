/*
 * Opens a product detail page, whose URL arrives as an intent extra, inside this activity's
 * WebView through the AliTrade SDK. newIntent and intentTo store the URL under one key, and
 * onCreate reads it back before initTitleBar wires the back and close controls. initView then
 * hands the WebView, the page and the extra parameters to the SDK's show call, whose callback
 * shows a success or failure toast. Activity results and back presses go to AliTradeEvent first; a
 * back press falls through to WebView history or finishing only when the returned code is 4100.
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
import com.alibaba.nb.android.trade.uibridge.AliTradePage;
import com.alibaba.nb.android.trade.uibridge.IAliTradeService;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.xinutil.VersionUtil;
import com.pelralia.peanutbaby.customView.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class CommodityDetailActivity extends BaseActivity {
    /**
     * Key for the URL extra, shared by newIntent when writing and by onCreate when reading.
     */
    private static final String COMMODITY_DETAIL_URL = "commodity_detail_url";

    private LinearLayout mTitleBarBack;
    private ImageButton mTitleBtnLeft;
    private TextView mTitleTitle;
    private ImageButton mTitleBtnRight;
    private WebView mWebViewCommodityDetail;
    private String mCommodityDetailUrl;
    private CustomProgressDialog customProgressDialog;
    private final String TAG = CommodityDetailActivity.class.getSimpleName();
    private TextView mTvClose;
    /**
     * Extra parameters passed to the SDK's show call; initView puts the app version under
     * isv_code.
     */
    private Map<String, String> exParams = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);

        // This is null when the activity was started without the extra; the value goes straight to
        // AliTradePage in initView.
        mCommodityDetailUrl = getIntent().getStringExtra(COMMODITY_DETAIL_URL);

        // Title views are wired before initView so that the back button exists before the page
        // loads.
        initTitleBar();

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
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
     * Builds the launch intent that carries the product URL under COMMODITY_DETAIL_URL.
     */
    public static Intent newIntent(Context context, String commodityDetailUrl) {
        Intent intent = new Intent(context, CommodityDetailActivity.class);
        intent.putExtra(COMMODITY_DETAIL_URL, commodityDetailUrl);
        return intent;
    }

    public static void intentTo(Context context, String commodityDetailUrl) {
        context.startActivity(newIntent(context, commodityDetailUrl));
    }

    private void initTitleBar() {
        // Any exception while finding or wiring the title views is printed and swallowed, which
        // leaves the controls after the failing one unwired.
        try {

            mTitleBtnLeft = (ImageButton) findViewById(R.id.title_btn_left);
            mTitleTitle = (TextView) findViewById(R.id.title_title);
            mTitleBtnRight = (ImageButton) findViewById(R.id.title_btn_right);
            mTvClose = (TextView) findViewById(R.id.tv_close);
            mTitleBtnLeft.setVisibility(View.VISIBLE);
            mTitleBtnRight.setVisibility(View.INVISIBLE);
            mTitleTitle.setVisibility(View.VISIBLE);

            mTitleTitle.setText("商品详情");
            BasicTool.showDrawablePic(mTitleBtnLeft, R.drawable.back_button, false);
            mTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title back button goes through onBackPressed, so it gets the same SDK
                    // handling as the hardware back key.
                    onBackPressed();
                }
            });

            mTvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close finishes the activity at once and skips the WebView history.
                    CommodityDetailActivity.this.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        customProgressDialog = CustomProgressDialog.createDialog(m_Context);

        mWebViewCommodityDetail = (WebView) findViewById(R.id.webView_commodity_detail);
        // JavaScript is turned on for the pages the SDK renders in this WebView.
        mWebViewCommodityDetail.getSettings().setJavaScriptEnabled(true);
        mWebViewCommodityDetail.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
            }
        });


        // 您可以设置一些自定义参数，如：
        exParams.put("isv_code", VersionUtil.getVersion(m_Context));

        IAliTradeService aliTradeService = AliTradeSDK.getService(IAliTradeService.class);
        AliTradeBasePage aliTradeBasePage = new AliTradePage(mCommodityDetailUrl);


        //设置页面打开方式
        AliTradeShowParams aliTradeShowParams = new AliTradeShowParams(AliOpenType.H5,false);

        // Both the close notifier and the callback parameters are passed as null; the callback
        // below only shows a toast for success or failure.
        aliTradeService.show(this,
                mWebViewCommodityDetail,  //用于绘制页面的WebView
                null,   //页面关闭时的通知方，用于接收页面关闭的通知以便关闭页面
                aliTradeBasePage,  //要打开的页面
                aliTradeShowParams,  //页面的打开参数
                null,  //回调参数，用于替换页面回调地址中的占位符
                exParams,  //页面的附加参数，会添加到页面url空事号的query部分
                new AliTradeProcessCallback() {  //处理结果的回调

                    //当处理流程未抛出异常时，该方法将被回调
                    //处理开始且未抛出异常就认为该处理成功了
                    @Override
                    public void onTradeSuccess(AliTradeResult tradeResult) {
                        Toast.makeText(CommodityDetailActivity.this, "WebView代理打开成功", Toast.LENGTH_SHORT).show();

                    }

                    //当处理流程中止并抛出异常时，该方法将被回调
                    @Override
                    public void onFailure(int code, String msg) {
                        Toast.makeText(CommodityDetailActivity.this, "WebView代理打开失败" + code + msg, Toast.LENGTH_SHORT).show();

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the SDK with event code 4097 and the request code,
        // result code and data unchanged.
        AliTradeEvent.postEvent(4097, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
       // Posts event 4099 with the WebView and this activity. Only a return of 4100 lets this
       // method go back one page in the WebView, or finish when there is no history; any other
       // code does nothing more here.
       int code= AliTradeEvent.postEvent(4099, mWebViewCommodityDetail,this);
        if(4100 == code){
            if (mWebViewCommodityDetail.canGoBack()){
                mWebViewCommodityDetail.goBack();
            }else{
                finish();
            }
        }
    }

}
