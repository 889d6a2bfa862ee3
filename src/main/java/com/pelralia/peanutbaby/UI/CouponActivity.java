/*
 * Shows the signed-in user's coupons in a list with pull-to-refresh and load-more paging, fetching
 * each page from the server on a background thread. getCouponData builds the request and posts the
 * outcome to getCouponDataHandler on the main thread. The handler routes it to a failure path or a
 * success path, and the success path parses the JSON into couponItems, which the adapter renders.
 * The flags getDataFirstTime, haveNoNetPage and pullUpToGetData decide whether full-screen
 * loading, no-net and no-data panels appear or only toasts, and whether a page replaces the list
 * or is appended. Each onResume reloads from page 0.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.adapter.CouponAdapter;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener so the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore, once initView has registered this activity.
 */
public class CouponActivity extends BaseActivity implements XListView.IXListViewListener {

	private final String TAG = "CouponActivity";

	private Context m_Context;
	
	/*---上部的简单titlebar---*/
	ImageButton title_btn_left;
	ImageButton title_btn_right;
	ImageButton title_previous;
	ImageButton title_next;
	TextView title_title;
	
	/*------中部的显示信息区----*/
	private XListView couponCouponList;
	private LinearLayout couponNoDataBack;
	private LinearLayout couponNoNetBack;
	private LinearLayout couponLoadingBack;
	private ImageView couponNoDataImage;
	private ImageView couponNoNetImage;
	private ImageView couponLoadingImage;
	
	/*------具体的初始信息----*/
	private boolean showNoMoreDataToast = false;//是否要弹出列表为空的提示
	/**
	 * Stays true until a response carries the expected result code; while true, failures show
	 * full-page panels instead of toasts.
	 */
	private boolean getDataFirstTime = true;//是否第一次获取数据
	private boolean pullUpToGetData = false;//是否是上拉的获取数据
	/**
	 * Set when the no-net panel is shown, so that the next fetch shows the loading panel again
	 * instead of leaving the error in place.
	 */
	private boolean haveNoNetPage = false;//是否有没有网络连接的页面
	/**
	 * Next page to request: the server's page plus one after each successful parse, or 1 when the
	 * response has no page field.
	 */
	private int willGetDataPage = 0;
	
	/**
	 * Each map holds the keys id, amount, datestart, dateend and used; the adapter receives this
	 * same list instance.
	 */
	private ArrayList<HashMap<String, Object>> couponItems = new ArrayList<HashMap<String, Object>>();//列表item信息
	private CouponAdapter couponAdapter;//用于操作列表item的adapter
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		
		m_Context = this;
		
		// The adapter is built on couponItems itself, so clearing or adding to that list followed
		// by notifyDataSetChanged updates the screen.
		couponAdapter = new CouponAdapter(m_Context, couponItems);
		
		//判断是否已有用户登录，如果没有则直接进入登录界面
		if(APP_Sharedpreference.getSharedpreferences(m_Context, "initiativelyExit", "true").equals("true")){
			startActivity(new Intent(m_Context, LogInActivity.class));
			finish();
		}
		
		initTitleBar();//初始化title控件
		
		initView();//初始化界面控件
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
		MobclickAgent.onPageStart(TAG); // 统计页面
		
		// Resets to page 0 in replace mode, so returning to the screen reloads the first page
		// instead of appending to the current list.
		willGetDataPage = 0;
		pullUpToGetData = false;
		getCouponData(willGetDataPage);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, CouponActivity.class);
		return intent;
	}

	public static void intentTo(Context context) {
		context.startActivity(newIntent(context));
	}
	
	/**
	 * Only the back button and the title are shown; the back button closes the activity. Any
	 * exception while binding views is printed and ignored.
	 */
	private void initTitleBar() {
		try {
			title_btn_left = (ImageButton)findViewById(R.id.title_btn_left);
			title_btn_right = (ImageButton)findViewById(R.id.title_btn_right);
			title_previous = (ImageButton)findViewById(R.id.title_previous);
			title_next = (ImageButton)findViewById(R.id.title_next);
			title_title = (TextView)findViewById(R.id.title_title);
			
			/*----左上角的返回键----*/
			title_btn_left.setVisibility(View.VISIBLE);
			
			/*----右上角的更新键----*/
			title_btn_right.setVisibility(View.INVISIBLE);
			
			/*----上一个按钮----*/
			title_previous.setVisibility(View.INVISIBLE);
			
			/*----下一个按钮----*/
			title_next.setVisibility(View.INVISIBLE);
			
			/*----中间的标题文字----*/
			title_title.setVisibility(View.VISIBLE);
			title_title.setText(getString(R.string.coupon_title));
			
			/*----设置按钮的背景图片----*/ 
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
			couponCouponList = (XListView)findViewById(R.id.couponCouponList);
			couponNoDataBack = (LinearLayout)findViewById(R.id.couponNoDataBack);
			couponNoNetBack = (LinearLayout)findViewById(R.id.couponNoNetBack);
			couponLoadingBack = (LinearLayout)findViewById(R.id.couponLoadingBack);
			couponNoDataImage = (ImageView)findViewById(R.id.couponNoDataImage);
			couponNoNetImage = (ImageView)findViewById(R.id.couponNoNetImage);
			couponLoadingImage = (ImageView)findViewById(R.id.couponLoadingImage);
			
			couponCouponList.setPullLoadEnable(true);
			couponCouponList.setXListViewListener(this);
			
			BasicTool.showDrawablePic(couponNoNetImage, R.drawable.no_net_image, false);
			BasicTool.showDrawablePic(couponLoadingImage, R.drawable.loading_image, false);
			BasicTool.showDrawablePic(couponNoDataImage, R.drawable.no_data_image, false);
			
			// All four areas start hidden; getCouponData and the response handlers decide which
			// one becomes visible.
			couponCouponList.setVisibility(View.GONE);
			couponNoDataBack.setVisibility(View.GONE);
			couponNoNetBack.setVisibility(View.GONE);
			couponLoadingBack.setVisibility(View.GONE);
			
			// Tapping the no-net image retries from page 0.
			couponNoNetImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					willGetDataPage = 0;
					getCouponData(willGetDataPage);
				}
			});
			
			couponCouponList.setAdapter(couponAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getCouponData(final int page){
		showNoMoreDataToast = false;//设置当前没有显示数据为空的提示，因为马上就要获取新数据了
		// The append flag is captured now and sent back in msg.arg1, so the handler treats the
		// response the way the request was made even if the field changes meanwhile.
		final boolean pullUp = pullUpToGetData;
		
		//这几种情况都需要显示加载页面
		if(haveNoNetPage || getDataFirstTime){
			couponNoNetBack.setVisibility(View.GONE);
			couponLoadingBack.setVisibility(View.VISIBLE);
			couponNoDataBack.setVisibility(View.GONE);
			couponCouponList.setVisibility(View.GONE);
		}
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Common parameters plus the stored token (empty when absent), the user id,
					// the page number and from=my, each URL-encoded as UTF-8.
					String getCouponUrlString = 
							ConstData.CouponListURLHead 
							+ CommonParam.commonParam()
							+ "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8")
							+ "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
							+ "&page=" + URLEncoder.encode(page+"", "UTF-8")
							+ "&from=" + URLEncoder.encode("my","UTF-8");
					String jsonString = BasicTool.GETRequestForJson(getCouponUrlString);
					// A "-1" body or any exception, including a URL-encoding failure, is reported
					// as what = -1.
					if (jsonString.equals("-1")) {
						getCouponDataHandler.sendEmptyMessage(-1);
					}else {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("couponDataJsonString", jsonString);
						msg.setData(bundle);
						msg.what = 0;
						msg.arg1 = pullUp ? 1 : 0;
						getCouponDataHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					getCouponDataHandler.sendEmptyMessage(-1);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs where
	 * the views may be changed.
	 */
	private Handler getCouponDataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				getCouponJsonDataFailed();
				break;
			case 0:
				// Restores the append mode captured when the request was made (arg1 1 means
				// load-more).
				pullUpToGetData = msg.arg1 == 1;
				String recordDataJsonString = msg.getData().getString("couponDataJsonString");
				getCouponJsonDataSucceeded(recordDataJsonString);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Before the first success the no-net panel replaces everything. Afterwards the list
	 * indicators are stopped and a toast is shown unless showNoMoreDataToast is set.
	 */
	private void getCouponJsonDataFailed(){
		if(getDataFirstTime){
			couponNoNetBack.setVisibility(View.VISIBLE);
			couponLoadingBack.setVisibility(View.GONE);
			couponNoDataBack.setVisibility(View.GONE);
			haveNoNetPage = true;
		}else{
			onLoad();
			if (!showNoMoreDataToast) {
				showToast(getString(R.string.toast_no_net));
			}
		}
	}
	
	private void getCouponJsonDataSucceeded(String couponDataJsonString){
		try {
			// Stops the list indicators only once the list itself is in use; the first load uses
			// the loading panel instead.
			if (!getDataFirstTime) {
				onLoad();
			}
			// 将服务器端返回的结果信息转化为JSObject
			JSONObject json = new JSONObject(couponDataJsonString);
			// 获取JS的result信息
			String resultString = json.getString("result");
			// 判断获取是否成功
			if (resultString.equals(ConstData.RightResult)) {
				getDataFirstTime = false;//不再是第一次获取数据
				haveNoNetPage = false;
				// Load-more appends to the current items; a refresh clears them first. For
				// example, page 0 with ten coupons sets willGetDataPage to 1, and a pull-up then
				// appends page 1's coupons below them.
				if (pullUpToGetData) {
					dealCouponJsonDataObject(json.getJSONObject("data"));
				}else {
					couponItems.clear(); //先清空所有records中的信息
					dealCouponJsonDataObject(json.getJSONObject("data"));
				}
			}
			// 如果获取失败
			else {
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				// An empty result on the first load shows the no-data panel; on a later load it
				// only shows a toast.
				if(errCode == ConstData.NoMoreDataErrorCode){
					if (getDataFirstTime) {
						couponNoNetBack.setVisibility(View.GONE);
						couponNoDataBack.setVisibility(View.VISIBLE);
						couponLoadingBack.setVisibility(View.GONE);
						couponCouponList.setVisibility(View.GONE);
					}else {
						showToast(getString(R.string.toast_no_more_data));
					}
				}else {
					// Other error codes go to the shared error handler; before the first success
					// the no-net panel is also shown.
					BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
					if(getDataFirstTime){
						couponNoNetBack.setVisibility(View.VISIBLE);
						couponNoDataBack.setVisibility(View.GONE);
						couponLoadingBack.setVisibility(View.GONE);
						couponCouponList.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed response while the loading panel is still up forces the first-load
			// failure path, so the no-net panel replaces the spinner.
			if(couponLoadingBack.getVisibility()==View.VISIBLE){
				getDataFirstTime=true;
				getCouponJsonDataFailed();
			}
		}
	}
	
	/**
	 * Reads the "coupons" array into maps, refreshes the adapter, advances the page counter and
	 * picks the list or the no-data panel.
	 */
	private void dealCouponJsonDataObject(JSONObject jsonData){
		try {
			JSONArray dataList = jsonData.getJSONArray("coupons");
			for (int i = 0; i < dataList.length(); i++) {
				JSONObject couponItemJson = dataList.getJSONObject(i);
				HashMap<String, Object> map = new  HashMap<String, Object>(); //每次都初始化新的map
				map.put("id", couponItemJson.getString("id"));
				// Stored as the text of a double, so an amount of 5 becomes "5.0".
				map.put("amount", couponItemJson.getDouble("amount") + "");
				map.put("datestart", couponItemJson.getString("datestart"));
				map.put("dateend", couponItemJson.getString("dateend"));
				map.put("used", couponItemJson.getBoolean("used"));
				// A missing or mistyped field throws and ends the loop; coupons added before that
				// point stay in the list.
				couponItems.add(map);
			}
			couponAdapter.notifyDataSetChanged();//进行列表更新
			// A response page of 2 sets willGetDataPage to 3 for the next load-more.
			if (jsonData.has("page")) {
				int page = jsonData.getInt("page");
				willGetDataPage = page+1;
			}else {
				willGetDataPage = 1;
			}
			couponNoNetBack.setVisibility(View.GONE);
			couponLoadingBack.setVisibility(View.GONE);
			// An empty list after a successful parse shows the no-data panel, including after a
			// refresh that cleared the old items.
			if (couponItems.size() == 0) {
				couponNoDataBack.setVisibility(View.VISIBLE);
				couponCouponList.setVisibility(View.GONE);
			}
			else {
				couponNoDataBack.setVisibility(View.GONE);
				couponCouponList.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(couponLoadingBack.getVisibility()==View.VISIBLE){
				getDataFirstTime=true;
				getCouponJsonDataFailed();
			}
		}
	}

	@Override
	public void onRefresh() {
		pullUpToGetData = false;
		getCouponData(0);
	}
	
	/**
	 * Stops both the refresh and load-more indicators and shows the current time, formatted with
	 * two spaces between the date and the time, as the last update.
	 */
	private void onLoad() {
		couponCouponList.stopRefresh();
		couponCouponList.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		Date      curDate    =   new    Date(System.currentTimeMillis());//获取当前时间
		String    updateTimeString      =   formatter.format(curDate);
		couponCouponList.setRefreshTime(updateTimeString);
	}
	
	@Override
	public void onLoadMore() {
		pullUpToGetData = true;
		getCouponData(willGetDataPage);
	}
}
