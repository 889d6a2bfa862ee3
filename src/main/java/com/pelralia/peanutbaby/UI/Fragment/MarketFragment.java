/*
 * Shows one product group of the in-app shop as a paged, pull-to-refresh list, with the group's
 * carousel banners at the top and buttons that open the order and cart screens. The group id and
 * group object come in as fragment arguments. Each onStart rebuilds the product and banner lists
 * and the adapter, then requests the first page. The Volley response either fills mProducts and
 * shows the list, or switches to the no-network page. Pull-up sends the stored next cursor for the
 * following page, and pull-down clears that cursor and reloads from the start.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.BannerLoop.CycleViewPager;
import com.pelralia.peanutbaby.Data.Product;
import com.pelralia.peanutbaby.Data.ProductGroup;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.MarketCartActivity;
import com.pelralia.peanutbaby.UI.MarketOrdersActivity;
import com.pelralia.peanutbaby.UI.SetDueDataActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.UrlUtils;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.adapter.MarketProductsAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.pelralia.peanutbaby.volley.xinvolley.VolleyController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketFragment extends Fragment implements XListView.IXListViewListener{
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    static final String PRODUCT_GROUP = "product_group";
    static final String GROUP_ID = "group_id";
    private RelativeLayout rlMarket;
    private XListView lvMarketProduct;
    private LinearLayout noNetBack, loadingBack;
    private ImageView noNetImage, loadingImage;
    private RelativeLayout rlOrderCart;
    private Button btOrder, btShoppingCart;

    /**
     * next is the paging cursor the server returned last; an empty string asks for the first page.
     * mGroupId is sent as the groupid request parameter.
     */
    private String next = "", mGroupId;
    MarketProductsAdapter mMarketProductsAdapter;
    ProductGroup mProductGroup;
    /**
     * Decides whether a response appends to mProducts or replaces it. onLoadMore sets it to true
     * and onRefresh sets it to false.
     */
    private boolean isLoadMore = false;
    /**
     * Starts as an empty list in initData and is replaced by the group's carousel list when that
     * list has entries.
     */
    private List<BannerInfo> mBannerInfos;

    /**
     * The list the adapter renders; initData creates a new one on each reload.
     */
    private List<Product> mProducts;

    /**
     * Use this factory rather than the constructor, because onCreate only reads these two values
     * from the arguments Bundle.
     */
    public static MarketFragment newInstance(String groupId, ProductGroup productGroup) {
        MarketFragment fragment = new MarketFragment();
        Bundle args = new Bundle();
        args.putString(GROUP_ID, groupId);
        args.putSerializable(PRODUCT_GROUP, productGroup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_market, container, false);
        rlMarket = (RelativeLayout) view.findViewById(R.id.rl_market);
        lvMarketProduct = (XListView) view.findViewById(R.id.lv_market_product);

        rlOrderCart = (RelativeLayout) view.findViewById(R.id.rl_order_cart);
        btOrder = (Button) view.findViewById(R.id.bt_order);
        btShoppingCart = (Button) view.findViewById(R.id.bt_shopping_cart);
        //noNet页面
        noNetBack = (LinearLayout) view.findViewById(R.id.noNetBack);
        noNetImage = (ImageView) view.findViewById(R.id.noNetImage);
        //loading页面
        loadingBack = (LinearLayout) view.findViewById(R.id.loadingBack);
        loadingImage = (ImageView) view.findViewById(R.id.loadingImage);
        BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image);
        noNetBack.setOnClickListener(new View.OnClickListener() {  //没网点击重新刷新
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image);

        // Enables both pull gestures so that XListView calls back into onRefresh and onLoadMore,
        // through the listener set on the next lines.
        lvMarketProduct.setPullLoadEnable(true);
        lvMarketProduct.setPullRefreshEnable(true);
        lvMarketProduct.setXListViewListener(this);

        btOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击去我的订单
                startActivity(MarketOrdersActivity.newIntent(getContext()));
            }
        });
        btShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MarketCartActivity.newIntent(getContext()));
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mGroupId and mProductGroup stay null; getBannerData then dereferences
        // mProductGroup.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mGroupId = bundle.getString(GROUP_ID);
            mProductGroup = (ProductGroup) bundle.getSerializable(PRODUCT_GROUP);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the order or cart screen, so the list is
        // rebuilt and reloaded each time.
        initData();
    }

    private void initData() {
        // A previous last page may have disabled pull-up, so it is enabled again before the new
        // load.
        lvMarketProduct.setPullLoadEnable(true);
        mProducts = new ArrayList<>();
        mBannerInfos = new ArrayList<>();
        // A fresh adapter over new empty lists drops whatever the previous load showed.
        mMarketProductsAdapter = new MarketProductsAdapter(mProducts, mBannerInfos, getContext());
        lvMarketProduct.setAdapter(mMarketProductsAdapter);
        getBannerData();
        // Hides the content and the no-network page and shows the loading page until the response
        // arrives; the handlers below undo this.
        rlMarket.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
        loadingBack.setVisibility(View.VISIBLE);
        // The empty cursor is passed explicitly, so the first page is always requested here,
        // whatever the next field holds.
        getMarketListData("");  //此处是新建
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * Builds a GET URL from the access token, user id, group id and cursor, then queues a
     * JsonObjectRequest. The answer is handled asynchronously on the listeners below.
     */
    private void getMarketListData(String next) {
        Map<String, String> params = new HashMap<>();
        params.put("access", UserBasicInfo.getAccessToken());
        params.put("userid", UserBasicInfo.getUserId());
        params.put("groupid", mGroupId);  //分组的key也就是group_id
        params.put("next", next);
        final String url = UrlUtils.createUrl(ConstData.GetShopProductListURLHead, params);
        Logger.d(url);

        final JsonRequest<JSONObject> shopProductListRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String resultString = response.getString("result");  //得到result者类型String
                            //返回值正确的情况下
                            if (resultString.equals(ConstData.RightResult)) {
                                JSONObject jsonData =  response.getJSONObject("data");
                                String innerNext = jsonData.optString("next");
                                // A non-empty next is stored for the following pull-up. An empty
                                // one marks the last page and turns pull-up off. For example, if
                                // page one returns a cursor, onLoadMore sends it back; if page two
                                // returns none, no third request can be triggered by pulling up.
                                if (!TextUtils.isEmpty(innerNext)) {
                                    setNext(innerNext);
                                } else {
                                    lvMarketProduct.setPullLoadEnable(false);
                                }
                                // getJSONArray throws when products is missing, which the catch
                                // below turns into the no-network page.
                                JSONArray objectArray = jsonData.getJSONArray("products");
                                // The flag is read here, when the response arrives, so the
                                // onLoadMore assignment made after queueing the request is already
                                // in effect.
                                if (!isLoadMore) {  //不是上拉加载更多时先清空原有数据
                                    mProducts.clear();
                                }
                                // The opt getters fill in defaults for missing fields: empty
                                // string, false, 0 or NaN. This way a partial item still becomes a
                                // Product instead of aborting the page.
                                for (int i = 0; i < objectArray.length(); i++) {
                                    JSONObject item = objectArray.getJSONObject(i);
                                    final Product product = new Product();
                                    product.setId(item.optString("id"));
                                    product.setIconURL(item.optString("title_icon"));
                                    product.setImageURL(item.optString("imgurl"));
                                    product.setTitle(item.optString("title"));
                                    product.setPostage(item.optBoolean("postage"));
                                    product.setUseBuyNum(item.optInt("user_buy"));
                                    product.setCmd(item.optJSONObject("cmd"));
                                    final String type = item.optString("shop_type");
                                    product.setType(type);

                                    // Trial items carry remaining days and applicant count; every
                                    // other shop_type carries a current and an original price.
                                    if (type.equals("try")) {
                                        product.setRemainDays(item.optInt("remain_day"));
                                        product.setApplicantNum(item.optInt("applicants_num"));
                                    } else {
                                        product.setPrice(item.optDouble("price"));
                                        product.setOriPrice(item.optDouble("ori_price"));
                                    }
                                    mProducts.add(product);
                                }
                                rlMarket.setVisibility(View.VISIBLE);
                                loadingBack.setVisibility(View.GONE);
                                notifyPoductListView();  //刷新数据
                            } else {
                                Logger.d(url);
                                int errCode = response.getInt("errcode");

                                // Running out of data is not shown as a failure: pull-up is turned
                                // off, the existing list stays visible and only the server message
                                // is passed on.
                                if (errCode == ConstData.NoMoreDataErrorCode) {
                                    lvMarketProduct.stopLoadMore();
                                    lvMarketProduct.setPullLoadEnable(false);
                                    rlMarket.setVisibility(View.VISIBLE);
                                    loadingBack.setVisibility(View.GONE);
                                    String errMsg = response.getString("errmsg");
                                    BasicTool.dealErrorCodeInJson(getContext(), errCode, errMsg);
                                } else {
                                    // Any other error code hides the list and shows the no-network
                                    // page, where a tap calls initData again.
                                    String errMsg = response.getString("errmsg");
                                    BasicTool.dealErrorCodeInJson(getContext(), errCode, errMsg);
                                    getDataFail();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            getDataFail();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getDataFail();
                Logger.d(error);
            }
        });
        VolleyController.getInstance(getContext()).getRequestQueue().add(shopProductListRequest);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lvMarketProduct != null) {
            // Only the rows currently attached as children are visited, so recycled or off-screen
            // rows are not reached here.
            int total = lvMarketProduct.getChildCount();
            for (int i = 0; i < total; i++) {
                View view = lvMarketProduct.getChildAt(i);
                // The banner row is tagged with a CycleViewPager and every other row with a
                // ViewHolder, so the cast below is limited to non-null tags that are not banners.
                boolean isCycleViewPager = view.getTag() instanceof CycleViewPager;  //获取tag,查看是否是轮播图
                if (view.getTag() != null && !isCycleViewPager) {
                    final  MarketProductsAdapter.ViewHolder viewHolder = (MarketProductsAdapter.ViewHolder) view.getTag();
                    Logger.d(viewHolder);
                    //先释放一次资源
                    if (viewHolder.mIvCommodityPicLeft != null) {
                        releaseImageViewResouce(viewHolder.mIvCommodityPicLeft);
                    }
                    if (viewHolder.mIvTitleIconLeft != null) {
                        releaseImageViewResouce(viewHolder.mIvTitleIconLeft);
                    }
                    if (viewHolder.mIvPinkageLeft != null) {
                        releaseImageViewResouce(viewHolder.mIvPinkageLeft);
                    }
                    if (viewHolder.mIvIsTrailLeft != null) {
                        releaseImageViewResouce(viewHolder.mIvIsTrailLeft);
                    }

                    if (viewHolder.mIvCommodityPicRight!= null) {
                        releaseImageViewResouce(viewHolder.mIvCommodityPicRight);
                    }
                    if (viewHolder.mIvTitleIconRight != null) {
                        releaseImageViewResouce(viewHolder.mIvTitleIconRight);
                    }
                    if (viewHolder.mIvPinkageRight != null) {
                        releaseImageViewResouce(viewHolder.mIvPinkageRight);
                    }
                    if (viewHolder.mIvIsTrailRight != null) {
                        releaseImageViewResouce(viewHolder.mIvIsTrailRight);
                    }
                }
            }
        }
    }

    /**
     * Recycles only a BitmapDrawable's bitmap that is not already recycled. Other drawable types
     * are left as they are, and any exception is printed and ignored.
     */
    private void releaseImageViewResouce(ImageView imageView) {
        if (imageView != null) {
            try{
                Drawable drawable = imageView.getDrawable();  //获取原来得drawable
                if(drawable != null && drawable instanceof BitmapDrawable ) {
                    BitmapDrawable  bitmapDrawable  = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();  //获取原来的bitmap
                    if(bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();  //回收bitmap
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyPoductListView() {
        // Passes the current banner list in again, because getBannerData may have replaced the
        // reference the adapter was built with.
        mMarketProductsAdapter.setBannerInfos(mBannerInfos);  //加入轮播图
        mMarketProductsAdapter.setProducts(mProducts);
        mMarketProductsAdapter.notifyDataSetChanged();  //刷新数据
        // Ends the pull-up indicator once the new page is shown.
        lvMarketProduct.stopLoadMore();
    }

    /**
     * Shows the no-network page, whose click listener retries through initData.
     */
    private void getDataFail() {
        rlMarket.setVisibility(View.GONE);
        noNetBack.setVisibility(View.VISIBLE);
        loadingBack.setVisibility(View.GONE);
    }

    //获取前面轮播图的数据
    private void getBannerData() {
        // The carousels are adopted only when there is at least one; otherwise the empty list from
        // initData stays in place.
        if (mProductGroup.getCarousels() != null && mProductGroup.getCarousels().size() > 0) {
            mBannerInfos = mProductGroup.getCarousels();
        }
    }

    //加载完成后停止刷新并更新刷新时间
    private void onLoad() {
        // Stops both indicators and stamps the refresh header with the current local time, as
        // year-month-day and hour:minute.
        lvMarketProduct.stopRefresh();
        lvMarketProduct.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        Date updateTime = new Date(System.currentTimeMillis());
        String updateTimeString = formatter.format(updateTime);
        lvMarketProduct.setRefreshTime(updateTimeString);
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor and the append flag makes the next response replace mProducts with
        // the first page.
        next = "";  //如果是刷新的话 那么后面参数置为空进行获取数据
        isLoadMore = false;
        getMarketListData(next);
        lvMarketProduct.setPullLoadEnable(true);  //设置为能够上拉加载
        // The indicator stops immediately after the request is queued, without waiting for the
        // response.
        onLoad();
    }

    @Override
    public void onLoadMore() {  //上拉加载更多
        // Sends the stored cursor from the last successful page. The request is asynchronous, so
        // setting the flag after it still takes effect before the response is handled.
        getMarketListData(next);
        isLoadMore = true;
    }
}
