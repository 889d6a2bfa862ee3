/*
 * Shows a paged feed of posts in an XListView with pull-to-refresh and load-more, and fetches
 * carousel banners into a static list. onCreateView, onRefresh, onLoadMore, onResume and the retry
 * tap all call getPostsData and getBannerData, which send Volley requests on the shared queue.
 * Every post request reads the same state: the nextString cursor picks the page, and the loadMore
 * flag decides whether the response replaces or extends circleDynamicDataItems, which the adapter
 * displays. Four screen states (loading, no network, no data, list) are switched by visibility,
 * and only one is shown after each response.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.Data.PostListData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.AllCircleActivity;
import com.pelralia.peanutbaby.UI.CircleActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.AnimatorUtil;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.adapter.PostListAdapter;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDynamicFragment extends Fragment implements XListView.IXListViewListener{
	private final String TAG = "CircleDynamicFragment";

	private View rootView;
	private Context m_Context;

	private ScrollView circleDynamicNoDataBack;
	private TextView circleDynamicJoinCircle;
	private ImageView circleDynamicJoinCircleImage;
	
	//加载页面
	private LinearLayout loadingBack, noNetBack;
	private ImageView noNetImage, loadingImage;

	private XListView circleDynamicList;
	private PostListAdapter postAdapter;
	private ArrayList<PostListData> circleDynamicDataItems = new ArrayList<PostListData>();
	/**
	 * Paging cursor sent as the next parameter. Empty asks for the first page, and it is replaced
	 * only by a successful posts response.
	 */
	private String nextString = "";
	/**
	 * True makes the next successful response append to the list. False makes it clear the list
	 * first.
	 */
	private boolean loadMore = false;

	/**
	 * Static, so it is shared by every instance of this fragment. Each banner response clears and
	 * refills it.
	 */
	public static ArrayList<BannerInfo> bannerItems = new ArrayList<BannerInfo>();
	/**
	 * The most recently created request of each kind.
	 */
	private JsonObjectRequest getPostsDataRequest,getBannerDataRequest;

	//悬浮按钮
	private ImageView iv_float_button;
	/**
	 * Whether the float button was last animated in. It makes each start and finish animation run
	 * once per scroll rather than on every callback.
	 */
	boolean inRight=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Activity context kept for requests, toasts, image loading and navigation.
		m_Context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "CircleDynamicFragmentonCreateView");
		//圈子--动态
		rootView = inflater.inflate(R.layout.fragment_circle_dynamic, container, false);
		
		//初始化无网络无数据页面
		initNoNetAndLoadingAndNoDataView();
		
		circleDynamicList = (XListView) rootView.findViewById(R.id.circleDynamicList);
		
		//悬浮按钮
		iv_float_button = (ImageView) rootView.findViewById(R.id.iv_float_button);
		// The app-wide flag decides whether the float button exists here at all. Its image and
		// click command come from DailyFragment's static fields.
		if (MyApplication.getInstance().isShowFloatButton()) {
			iv_float_button.setVisibility(View.VISIBLE);
			//显示网络上面的图片
			BasicTool.showInternetPic(iv_float_button, DailyFragment.float_img_url);
			iv_float_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//执行点击后的跳转
					CMDUtil.cmdUtil(m_Context, DailyFragment.float_img_cmd);
				}
			});
		}else {
			iv_float_button.setVisibility(View.GONE);
		}
		
		circleDynamicList.setPullLoadEnable(true);
		circleDynamicList.setXListViewListener(this);
		circleDynamicList.setOnAnimatorScrollListener(new XListView.OnAnimatorScrollListener() {
			
			@Override
			public void onXScrollingStart() {
				if(!inRight){
			    	//从右进入自己布局
					AnimatorUtil.startRightAnimation(iv_float_button);
			    	inRight=true;
				}
			}
			
			@Override
			public void onXScrollingFinish() {
				if(inRight){
			    	//从左隐藏自己布局
					AnimatorUtil.startLeftAnimation(iv_float_button);
			    	inRight=false;
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		//显示帖子列表
		postAdapter = new PostListAdapter(m_Context, circleDynamicDataItems, null, false);
		circleDynamicList.setAdapter(postAdapter);

		// The item list is a field, so it outlives the view. It is cleared here so a recreated
		// view starts from page one instead of showing stale posts.
		nextString = "";
		circleDynamicDataItems.clear();
		loadMore = false;
		getPostsData();
		getBannerData();
		
		return rootView;
	}
	
	/**
	 * 初始化无网络加载无内容页面
	 **/
	private void initNoNetAndLoadingAndNoDataView(){
		// Every lookup and listener sits in one try, so a missing view stops the rest of this
		// setup without crashing onCreateView.
		try{
			noNetBack = (LinearLayout) rootView.findViewById(R.id.noNetBack);
			loadingBack = (LinearLayout) rootView.findViewById(R.id.loadingBack);
			noNetImage = (ImageView) rootView.findViewById(R.id.noNetImage);
			loadingImage = (ImageView) rootView.findViewById(R.id.loadingImage);
			
			circleDynamicNoDataBack = (ScrollView) rootView.findViewById(R.id.circleDynamicNoDataBack);
			circleDynamicJoinCircle = (TextView) rootView.findViewById(R.id.circleDynamicJoinCircle);
			circleDynamicJoinCircleImage = (ImageView) rootView.findViewById(R.id.circleDynamicJoinCircleImage);
			
			LinearLayout circleDynamicNoDataContent = (LinearLayout) rootView.findViewById(R.id.circleDynamicNoDataContent);
			
			//加载本地图片
			BasicTool.showDrawablePic(noNetImage,R.drawable.no_net_image, false);
			BasicTool.showDrawablePic(loadingImage,R.drawable.loading_image, false);
			BasicTool.showDrawablePic(circleDynamicJoinCircleImage,R.drawable.no_data_post, false);
			
			// All overlays start hidden. getPostsData then picks which one to show.
			noNetBack.setVisibility(View.GONE);
			loadingBack.setVisibility(View.GONE);
			circleDynamicNoDataBack.setVisibility(View.GONE);
			
			//无网络页面重新请求数据
			noNetImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickNoNetImage();
				}
			});
			
			//加入一个圈子
			circleDynamicNoDataContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickJoinCircle();
				}
			});
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * 点击重新请求数据
	 **/
	private void clickNoNetImage(){
		nextString = "";
		circleDynamicDataItems.clear();
		getPostsData();
		getBannerData();
	}
	
	/**
	 * 点击加入一个圈子
	 **/
	private void clickJoinCircle(){
		Intent intent = new Intent(m_Context,AllCircleActivity.class);
		startActivity(intent);
	};
	
	/**
	 * 获取帖子列表
	 **/
	private void getPostsData(){
		try{
			// The loading overlay replaces the list only when nothing is held yet. A refresh or
			// load-more with items keeps the list on screen.
			if(circleDynamicDataItems.size()<=0){
				circleDynamicNoDataBack.setVisibility(View.GONE);
				noNetBack.setVisibility(View.GONE);
				circleDynamicList.setVisibility(View.GONE);
				iv_float_button.setVisibility(View.GONE);
				loadingBack.setVisibility(View.VISIBLE);
			}
			Log.i("TAGGGG","url = "+getPostDynamicUrlString());
			// A page still on its way would land on top of the one asked for now.
			if (getPostsDataRequest != null) {
				getPostsDataRequest.cancel();
			}
			getPostsDataRequest = new JsonObjectRequest(getPostDynamicUrlString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String result = response.getString("result");
								if (result.equals(ConstData.RightResult)) {
									JSONObject jsonData = response.getJSONObject("data");
									JSONArray listJsonArray = jsonData.getJSONArray("list");
									// An empty page counts as "no data" only when nothing is held.
									// For example, a load-more that returns zero items while 20
									// are shown takes the else branch and leaves the 20 as they
									// are.
									if(listJsonArray.length()==0 && circleDynamicDataItems.size()<=0){
										circleDynamicNoDataBack.setVisibility(View.VISIBLE);
										noNetBack.setVisibility(View.GONE);
										circleDynamicList.setVisibility(View.GONE);
										iv_float_button.setVisibility(View.GONE);
										loadingBack.setVisibility(View.GONE);
									}else{
										circleDynamicNoDataBack.setVisibility(View.GONE);
										noNetBack.setVisibility(View.GONE);
										circleDynamicList.setVisibility(View.VISIBLE);
										iv_float_button.setVisibility(MyApplication.getInstance().isShowFloatButton() ? View.VISIBLE : View.GONE);
										loadingBack.setVisibility(View.GONE);
										// A first page or refresh (loadMore false) replaces the
										// list. This is why onRefresh doesn't clear it up front,
										// so the old items stay visible until new ones arrive.
										if(!loadMore){
											circleDynamicDataItems.clear();
										}
										PostListData postListData;
										for (int i = 0; i < listJsonArray.length(); i++) {
											JSONObject item = listJsonArray.getJSONObject(i);
											// Entries with a referral key are skipped. A page made
											// only of such entries can therefore still end in the
											// no-data view below.
											if(!item.has("referral")){
												postListData = new PostListData();
												postListData.setId(item.optString("id"));
												postListData.setTitle(item.optString("title"));
												postListData.setIsEssence(item.optBoolean("is_essence"));
												postListData.setHasImg(item.optBoolean("has_img"));
												postListData.setTime(item.optString("time"));
												postListData.setAuthor(item.optString("author"));
												postListData.setAuthorTag(item.optString("author_tag"));
												postListData.setReplyNum(item.optInt("reply_num"));
												postListData.setContent(item.optString("content"));
												postListData.setCircleId(item.optString("circleid"));
												postListData.setCircleName(item.optString("circle"));
												postListData.setAuthorHead(item.optString("author_head"));
												circleDynamicDataItems.add(postListData);
											}
										}
										// This is reached when the page had entries but all of
										// them were skipped, and nothing was already held.
										if(circleDynamicDataItems.size()<=0){
											circleDynamicNoDataBack.setVisibility(View.VISIBLE);
											noNetBack.setVisibility(View.GONE);
											circleDynamicList.setVisibility(View.GONE);
											iv_float_button.setVisibility(View.GONE);
											loadingBack.setVisibility(View.GONE);
										}else{
											postAdapter.notifyDataSetChanged();
										}
									}
									// The cursor advances only after parsing succeeds. If the
									// response has no next key, the catch below runs and the
									// cursor stays put, so the following load-more asks for the
									// same page again.
									nextString = jsonData.getString("next");
								}else{
									int errCode = response.getInt("errcode");
									String errMsg = response.getString("errmsg");
									BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
									
									// A failure shows the no-network overlay only when no items
									// are held. Otherwise the current list stays and only the
									// error handler's message appears.
									if(circleDynamicDataItems.size()<=0)getPostsDataFail();
								}
							} catch (Exception e) {
								e.printStackTrace();
								if(circleDynamicDataItems.size()<=0)getPostsDataFail();
							}
							// This runs after success, server error and parse failure alike, so
							// the pull header and load-more footer always stop.
							completeLoad();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							showToast(getString(R.string.toast_no_net));
							if(circleDynamicDataItems.size()<=0)getPostsDataFail();
							completeLoad();
						}
					});
			// The tag lets cancelAll(this) in onDestroy reach every request this fragment queued.
			// That includes earlier banner requests whose field reference has since been
			// overwritten.
			getPostsDataRequest.setTag(this);
			// Uncached, so the shared queue does not hold back a second first-page request until
			// the first returns; a late first page would be appended after a load-more.
			getPostsDataRequest.setShouldCache(false);
			RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
			mQueue.add(getPostsDataRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a banner request for the circle position. Unlike getPostsData, it does not cancel a
	 * request that is still pending.
	 */
	private void getBannerData() {
		try {
			String pramUrlString =ConstData.BannerLoopURLHead
					+ CommonParam.commonParam()+"&position="
					+ URLEncoder.encode("circle","UTF-8");
			Log.e("CircleDynamicFragment", "getBannerData: "+pramUrlString);
			getBannerDataRequest = new JsonObjectRequest(
					pramUrlString, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// The list is cleared before the result is checked, so a failed or
								// non-matching response leaves it empty. If a later carousel entry
								// lacks imgurl or cmd, the loop stops there and keeps the entries
								// before it; for example, a bad third entry leaves two.
								bannerItems.clear();
								String resultString = response.getString("result");
								if (resultString.equals(ConstData.RightResult)) {
									JSONArray carouselArray = response.getJSONObject("data")
											.getJSONArray("carousel");
									for (int i = 0; i < carouselArray.length(); i++) {
										JSONObject item = carouselArray.getJSONObject(i);
										BannerInfo bannerInfo = new BannerInfo();
										bannerInfo.setImageUrl(item.getString("imgurl"));
										bannerInfo.setCmd(item.getJSONObject("cmd"));
										bannerItems.add(bannerInfo);
									}
								} 
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("Main", error.getMessage(), error);
						}
					});
			getBannerDataRequest.setTag(this);
			RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
			mQueue.add(getBannerDataRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取帖子列表失败
	 **/
	private void getPostsDataFail(){
		// This is the no-network state. Tapping its image calls clickNoNetImage, which resets the
		// cursor and list and requests again.
		circleDynamicNoDataBack.setVisibility(View.GONE);
		noNetBack.setVisibility(View.VISIBLE);
		circleDynamicList.setVisibility(View.GONE);
		iv_float_button.setVisibility(View.GONE);
		loadingBack.setVisibility(View.GONE);
	}
	
	/**
	 * 拼接获取帖子列表URL
	 **/
	private String getPostDynamicUrlString(){
		// Returns an empty string if encoding throws. The request is still sent with that string
		// as its URL.
		String pramUrlString = "";
		try{
			String pulseUrlHead = ConstData.CirclePostsListURLHead;
			pramUrlString =pulseUrlHead + CommonParam.commonParam();
			// When logged in, the stored token and user id are added as access and userid
			// parameters.
			if(BasicTool.isLoginState(m_Context)){
				pramUrlString = pramUrlString
								+ "&access="
								+ URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""),"UTF-8") 
								+ "&userid="
								+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
			}
			pramUrlString = pramUrlString
					+ "&next="
					+ URLEncoder.encode(nextString,"UTF-8")
					+ "&circleid="
					+ URLEncoder.encode("","UTF-8")
					+ "&type="
					+ URLEncoder.encode("","UTF-8");
		}catch(Exception e){e.printStackTrace(); pramUrlString = "";}
		return pramUrlString;
	}

	@Override
	public void onRefresh() {
		// Going back to page one with loadMore false makes the response replace the current items.
		nextString = "";
		loadMore = false;
		getPostsData();
		getBannerData();
	}

	@Override
	public void onLoadMore() {
		// Keeps the cursor from the last successful response. Banners are fetched again on every
		// load-more as well.
		loadMore = true;
		getPostsData();
		getBannerData();
	}
	
	private void completeLoad() {
		circleDynamicList.stopRefresh();
		circleDynamicList.stopLoadMore();
		// The refresh label uses the device's default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		Date updateTime = new Date(System.currentTimeMillis());
		String updateTimeString = formatter.format(updateTime);
		//刷新显示的时间
		circleDynamicList.setRefreshTime(updateTimeString);
	}

	@Override
	public void onResume() {
		super.onResume();
		//登录状态改变刷新页面
		if(CircleActivity.loginStateChange){
			CircleActivity.loginStateChange = false;
			nextString = "";
			loadMore = false;
			circleDynamicDataItems.clear();
			getPostsData();
			getBannerData();
		}else{
			// With no login change, it reloads only when the list is empty, such as after a failed
			// first load.
			if(circleDynamicDataItems.size()<=0){
				nextString = "";
				loadMore = false;
				circleDynamicDataItems.clear();
				getPostsData();
				getBannerData();
			}
		}
	}
	
	private void showToast(String text) {
		Toast.makeText(m_Context, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Volley does not deliver responses for cancelled requests. Cancelling here keeps
		// callbacks from touching views and context after the fragment is destroyed.
		if (getBannerDataRequest!= null) {
			getBannerDataRequest.cancel();
		}
		if (getPostsDataRequest!= null) {
			getPostsDataRequest.cancel();
		}
		RequestManager.getRequestQueue(m_Context).cancelAll(this);
	}
}
