/*
 * Wires a test screen's buttons to the trade SDK for logging in and out, showing the session
 * state, and opening the order list, the cart, a fixed product page or another activity. onCreate
 * builds one H5 show-parameter object and one extra-parameter map that the three show calls share.
 * It looks up the trade service once, while the login service is looked up again on every click.
 * Each SDK call reports its outcome only through a toast in its callback. onActivityResult hands
 * results on to the SDK, and a private helper builds a form POST request whose headers come from
 * CookieUtil.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.nb.android.trade.AliTradeEvent;
import com.alibaba.nb.android.trade.AliTradeSDK;
import com.alibaba.nb.android.trade.bridge.login.AliTradeLoginService;
import com.alibaba.nb.android.trade.bridge.login.callback.AliTradeLoginCallback;
import com.alibaba.nb.android.trade.callback.AliTradeProcessCallback;
import com.alibaba.nb.android.trade.model.AliOpenType;
import com.alibaba.nb.android.trade.model.AliTradeResult;
import com.alibaba.nb.android.trade.model.AliTradeShowParams;
import com.alibaba.nb.android.trade.uibridge.AliTradeBasePage;
import com.alibaba.nb.android.trade.uibridge.AliTradeMyCartsPage;
import com.alibaba.nb.android.trade.uibridge.AliTradeMyOrdersPage;
import com.alibaba.nb.android.trade.uibridge.AliTradePage;
import com.alibaba.nb.android.trade.uibridge.IAliTradeService;
import com.alibaba.nb.android.trade.utils.AliTradeResultCode;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.orhanobut.logger.Logger;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.CookieUtil;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class TstActivity extends Activity {

    /**
     * Looked up once in onCreate; each show method checks it for null first and only toasts when
     * it is missing, so nothing reaches the SDK.
     */
    private IAliTradeService aliTradeService;
    private Button buttonWebView;
    private Button mButtonLogin;
    private Button mButtonLogout;
    private Button mButtonCart;
    private Button mBtOrder;
    private Button mButtonCommodity;
    private Button buttonUserStatus;

    private AliTradeShowParams aliTradeShowParams;
    /**
     * Passed as the first argument of the orders page; nothing in this class reassigns it, so
     * every orders call uses 0.
     */
    private int orderType = 0;   //订单类型

    /**
     * Holds the last page built by showOrder or showCart, and each call replaces it; showUrl
     * builds its own page and leaves this field as it was.
     */
    private AliTradeBasePage aliTradeBasePage;
    /**
     * Extra key/value pairs sent with every show call; filled once in onCreate and never changed
     * afterwards.
     */
    private Map<String, String> exParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tst);

        // One show-parameter object is shared by the orders, cart and URL pages, so changing the
        // open type here changes all three.
        aliTradeShowParams = new AliTradeShowParams(AliOpenType.H5, false);
        exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        exParams.put("alibaba", "阿里巴巴");

        buttonUserStatus = (Button) findViewById(R.id.button_user_status);
        mButtonLogin = (Button) findViewById(R.id.button_login);
        mButtonLogout = (Button) findViewById(R.id.button_logout);
        mButtonCart = (Button) findViewById(R.id.button_cart);
        mBtOrder = (Button) findViewById(R.id.bt_order);
        buttonWebView = (Button) findViewById(R.id.button2_webView);
        mButtonCommodity = (Button) findViewById(R.id.button_commodity);

        aliTradeService = AliTradeSDK.getService(IAliTradeService.class);

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAli();
            }
        });
        mButtonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutAli();
            }
        });
        buttonUserStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched per click, so the null check reflects the SDK's state at the moment of
                // the tap rather than at onCreate.
                AliTradeLoginService aliTradeLoginService =
                        AliTradeSDK.getService(AliTradeLoginService.class);
                if (aliTradeLoginService == null) {
                    Toast.makeText(TstActivity.this, "loginService不可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // isLogin() is logged and its toString() is shown, so the toast displays the
                // boolean as text.
                Session session = aliTradeLoginService.getSession();
                Logger.d(session.isLogin());
                ToastUtils.showShort(session.isLogin().toString());
            }
        });

        mBtOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrder();
            }
        });
        mButtonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCart();
            }
        });
        mButtonCommodity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUrl();
            }
        });

        buttonWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TstActivity.this,CommodityDetailActivity.class));
            }
        });

    }

    private void loginAli() {
        AliTradeLoginService aliTradeLoginService =
                AliTradeSDK.getService(AliTradeLoginService.class);
        // Both a non-null service and isServiceAvliable() are required; if either fails, only a
        // toast appears and no login page opens.
        if (aliTradeLoginService != null && aliTradeLoginService.isServiceAvliable()) {
            //显示手机淘宝登录页面
            aliTradeLoginService.showLogin(this, new AliTradeLoginCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(TstActivity.this, "登录成功 ", Toast.LENGTH_LONG)
                            .show();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // The failure code and message are dropped here, whereas the logout failure
                    // appends them to its toast.
                    Toast.makeText(TstActivity.this, "登录失败 ", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(this, "loginService不可用", Toast.LENGTH_SHORT).show();
        }
    }

    private void logoutAli() {
        AliTradeLoginService aliTradeLoginService =
                AliTradeSDK.getService(AliTradeLoginService.class);
        if (aliTradeLoginService != null && aliTradeLoginService.isServiceAvliable()) {
            // Same guard as login; the outcome arrives only through the callback, and on failure
            // the code and message are joined into the toast text.
            aliTradeLoginService.logout(this, new LogoutCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(TstActivity.this, "退出登录成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int code, String msg) {
                    Toast.makeText(TstActivity.this, "退出登录失败 " + code + msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "loginService不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 使用通用类直接打开我的订单
     */
    public void showOrder() {
        if (aliTradeService == null) {
            Toast.makeText(this, "无法获取tradeService", Toast.LENGTH_SHORT).show();
        } else {
            // The second constructor argument is true on every call, and with orderType fixed at
            // 0, each call opens the same page.
            aliTradeBasePage = new AliTradeMyOrdersPage(orderType, true);
            // The outcome is reported only through the callback below, so this method itself gives
            // the caller no success or failure value.
            aliTradeService.show(this, aliTradeBasePage, aliTradeShowParams, null, exParams,
                    new AliTradeProcessCallback() {

                        @Override
                        public void onTradeSuccess(AliTradeResult tradeResult) {
                            Toast.makeText(TstActivity.this, "显示我的订单成功", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Toast.makeText(TstActivity.this, "显示我的订单失败 " + code + msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        }
    }

    public void showCart() {
        if (aliTradeService == null) {
            Toast.makeText(this, "无法获取tradeService", Toast.LENGTH_SHORT).show();
        } else {
            aliTradeBasePage = new AliTradeMyCartsPage();

            aliTradeService.show(this, aliTradeBasePage, aliTradeShowParams, null, exParams,
                    new AliTradeProcessCallback() {
                        @Override
                        public void onTradeSuccess(AliTradeResult tradeResult) {
                            Toast.makeText(TstActivity.this, "打开购物车成功", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Only the query-order-exception code gets the plain failure toast.
                            // Any other code gets the second message with the numeric code
                            // appended; for example, code 5 gives that text followed by 5.
                            if (code == AliTradeResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
                                Toast.makeText(TstActivity.this, "打开购物车失败", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(TstActivity.this, "取消购物车失败" + code, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    public void showUrl() {
        if (aliTradeService == null) {
            Toast.makeText(this, "无法获取tradeService", Toast.LENGTH_SHORT).show();
        } else {
            // The address is split across two literals only for line length; the concatenation
            // forms one constant string, so the emptiness check below sees a non-empty value.
            String url = "https://detail.tmall"
                    + ".com/item.htm?id=532080052193&ali_trackid=2:mm_30144252_4812069_57662881:1471329712_2k3_2028426084";
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, "URL为空", Toast.LENGTH_SHORT).show();
            } else {
                // A fresh page wraps the URL on each call, which is why aliTradeBasePage is not
                // touched here.
                aliTradeService.show(this, new AliTradePage(url), aliTradeShowParams, null,
                        exParams, new AliTradeProcessCallback() {

                            @Override
                            public void onTradeSuccess(AliTradeResult tradeResult) {
                                Toast.makeText(TstActivity.this, "打开链接成功", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                Toast.makeText(TstActivity.this, "打开链接失败" + code + msg, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first. Every result is then passed on unchanged with a fixed event
        // code, which lets the trade SDK see results of screens opened from this activity.
        super.onActivityResult(requestCode, resultCode, data);
        AliTradeEvent.postEvent(
                4097,
                requestCode, resultCode, data);
    }

    /**
     * Builds a form POST request from the caller's map. Errors only raise a toast, the success
     * listener does nothing, and the request object stays local to this method.
     */
    private void getLoginFromServer(final Map<String,String> params) {
        // Method 1 is Volley's POST, which is why getParams below supplies the request body.
        StringRequest stringRequest = new StringRequest(1, "url",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network or HTTP error ends in the same toast; the error object is never
                // inspected.
                Toast.makeText(getApplicationContext(), "服务器连接异常!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's map itself rather than a copy, so changes the caller makes
                // afterwards show up in the body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The user agent and an expiry of 10 are set on the shared CookieUtil instance
                // before the two values are read, and this repeats on every call to getHeaders.
                CookieUtil.getInstance().setUa("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_5) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36");
                CookieUtil.getInstance().setExpire(10);
                String magic1 = CookieUtil.getInstance().getMagic1();
                String magic2 = CookieUtil.getInstance().getMagic2();
                // Keys are sent exactly as named; HashMap accepts null, so a null from either
                // getter is stored as a null header value.
                map.put("magic1", magic1);
                map.put("magic2", magic2);

                return map;
            }
        };
    }
}
