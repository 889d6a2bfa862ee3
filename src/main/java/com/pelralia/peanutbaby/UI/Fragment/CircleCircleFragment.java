/*
 * Loads a list of circles and a banner carousel from the server with Volley, and switches between
 * a loading panel, a no-network panel, an empty panel and the list depending on the result.
 * onCreateView inflates the layout, wires the views and starts both requests, and onResume, the
 * no-network retry and onRefresh start them again. getCircleData builds its URL with
 * getCircleDataUrlString, parses the "list" array into circleCircleDataItems, which the adapter is
 * built from, and sets panel visibility. getBannerData refills the static bannerItems and notifies
 * the same adapter. Each request field keeps the request in flight, so a new call cancels the
 * previous one, and onDestroy cancels both.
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
import com.pelralia.peanutbaby.BannerLoop.CycleViewPager;
import com.pelralia.peanutbaby.Data.CircleData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.AllCircleActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.AnimatorUtil;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.adapter.WhatCircleAdapter;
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

/**
 * Registers as the XListView listener, but onCreateView turns off both pull refresh and pull load
 * on the list.
 */
public class CircleCircleFragment extends Fragment implements XListView.IXListViewListener {
	private final String TAG = "CircleCircleFragment";

	private Context m_Context;
	private View rootView;
	private XListView circleCircleList;
	private TextView circleCircleJoinMoreCircle;
	private TextView circleCircleMyCircleJoinMore;
	/**
	 * The same list instance is passed to WhatCircleAdapter and is changed in place, followed by
	 * notifyDataSetChanged. Whether it is empty also decides if a failure replaces the screen with
	 * the no-network panel.
	 */
	private ArrayList<CircleData> circleCircleDataItems = new ArrayList<CircleData>();

	/**
	 * Holds the latest circle request, so a new fetch or onDestroy can cancel it before another
	 * response arrives.
	 */
	private JsonObjectRequest getCircleDataRequest;
	private JsonObjectRequest getBannerDataRequest;
	private WhatCircleAdapter mWhatCircleAdapter;

	private LinearLayout noNetBack;
	private LinearLayout loadingBack;
	private ImageView noNetImage;
	private ImageView loadingImage;
	private ScrollView circleCircleNoDataBack;
	private TextView circleCircleJoinCircle;
	private ImageView circleCircleJoinCircleImage;
	private ScrollView circleCircleContentBack;
	private ImageView circleCircleJoinMoreCircleImage;

	private ImageView circleCircleMyCircleImage;
	private ImageView circleCircleMyCircleRightArrow;

	/**
	 * Static, so it outlives this fragment and is shared by every instance. Every banner response
	 * clears it before the result code is checked.
	 */
	public static ArrayList<BannerInfo> bannerItems = new ArrayList<BannerInfo>();

	private CycleViewPager cycleViewPager;
	private ImageView iv_float_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity context is captured here and used for URL building, requests, toasts and
		// starting activities.
		m_Context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_circle_circle, container,
				false);
		// This must come after inflate, because it looks views up in rootView, and before
		// getCircleData, which sets the visibility of those panels.
		initNoNetAndLoadingAndNoDataView();
		circleCircleList = (XListView) rootView
				.findViewById(R.id.circleCircleList);
		circleCircleJoinMoreCircle = (TextView) rootView
				.findViewById(R.id.circleCircleJoinMoreCircle);
		circleCircleMyCircleJoinMore = (TextView) rootView
				.findViewById(R.id.circleCircleMyCircleJoinMore);
		iv_float_button = (ImageView) rootView.findViewById(R.id.iv_float_button);
		// The floating button appears only when the application flag allows it. Its image and the
		// command run on tap both come from static fields of DailyFragment.
		if (MyApplication.getInstance().isShowFloatButton()) {
			iv_float_button.setVisibility(View.VISIBLE);
			BasicTool.showInternetPic(iv_float_button,
					DailyFragment.float_img_url);
			iv_float_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CMDUtil.cmdUtil(m_Context, DailyFragment.float_img_cmd);

				}
			});
		} else {

			iv_float_button.setVisibility(View.GONE);
		}

		// When scrolling starts, the button slides right once; when it stops, it slides back.
		// inRight keeps repeated scroll events from restarting the same animation.
		circleCircleList.setOnAnimatorScrollListener(new XListView.OnAnimatorScrollListener() {

			@Override
			public void onXScrollingStart() {

				if (!inRight) {
					AnimatorUtil.startRightAnimation(iv_float_button);
					inRight = true;
				}
			}

			@Override
			public void onXScrollingFinish() {
				if (inRight) {
					AnimatorUtil.startLeftAnimation(iv_float_button);
					inRight = false;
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
		// Clearing first means a recreated view starts empty, which makes getCircleData show the
		// loading panel instead of stale rows.
		circleCircleDataItems.clear();
		mWhatCircleAdapter = new WhatCircleAdapter(m_Context,
				circleCircleDataItems, true);
		circleCircleList.setPullLoadEnable(false);
		circleCircleList.setPullRefreshEnable(false);
		circleCircleList.setAdapter(mWhatCircleAdapter);
		// onResume also clears the list and calls both loaders, so on first display these requests
		// are cancelled and sent again almost at once.
		getCircleData();
		getBannerData();
		return rootView;
	}

	/**
	 * Stops the list's refresh and load-more indicators and stamps the refresh time in the pattern
	 * yyyy-MM-dd  HH:mm, with two spaces between the date and the time.
	 */
	private void completeLoad() {
		circleCircleList.stopRefresh();
		circleCircleList.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		Date updateTime = new Date(System.currentTimeMillis());
		final String updateTimeString = formatter.format(updateTime);
		circleCircleList.setRefreshTime(updateTimeString);
	}

	/**
	 * Hides all three state panels. A tap on the no-network image retries both loads, and a tap on
	 * the empty-state content opens AllCircleActivity. Any exception while looking up views is
	 * only printed.
	 */
	private void initNoNetAndLoadingAndNoDataView() {

		try {
			noNetBack = (LinearLayout) rootView.findViewById(R.id.noNetBack);
			loadingBack = (LinearLayout) rootView
					.findViewById(R.id.loadingBack);
			noNetImage = (ImageView) rootView.findViewById(R.id.noNetImage);
			loadingImage = (ImageView) rootView.findViewById(R.id.loadingImage);
			circleCircleNoDataBack = (ScrollView) rootView
					.findViewById(R.id.circleCircleNoDataBack);
			circleCircleJoinCircle = (TextView) rootView
					.findViewById(R.id.circleCircleJoinCircle);
			circleCircleJoinCircleImage = (ImageView) rootView
					.findViewById(R.id.circleCircleJoinCircleImage);
			LinearLayout circleCircleNoDataContent = (LinearLayout) rootView
					.findViewById(R.id.circleCircleNoDataContent);

			BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image,
					false);
			BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image,
					false);
			BasicTool.showDrawablePic(circleCircleJoinCircleImage,
					R.drawable.no_data_post, false);

			noNetBack.setVisibility(View.GONE);
			loadingBack.setVisibility(View.GONE);
			circleCircleNoDataBack.setVisibility(View.GONE);

			noNetImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickNoNetImage();
				}
			});
			circleCircleNoDataContent
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickJoinCircle();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Emptying the list first makes getCircleData show the loading panel again during the retry.
	 */
	private void clickNoNetImage() {
		circleCircleDataItems.clear();
		getCircleData();
		getBannerData();
	}

	/**
	 * Appends the common query parameters. When logged in, it also adds the stored token as access
	 * and the user id, both URL-encoded. The URL always ends with an empty groupid. An exception
	 * yields an empty string.
	 */
	private String getCircleDataUrlString() {
		try {
			String url = ConstData.CircleListURLHead
					+ CommonParam.commonParam();
			if (BasicTool.isLoginState(m_Context)) {
				url += ("&access=" + URLEncoder.encode(
						APP_Sharedpreference.getSharedpreferences(m_Context,
								"token", ""), "UTF-8") + "&userid=" + URLEncoder
						.encode(UserBasicInfo.getUserId(), "UTF-8"));
			}
			url += ("&groupid=");
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private void getCircleData() {
		try {
			// The loading panel replaces the screen only when nothing is listed yet. A reload with
			// existing items keeps the old list visible until the response arrives.
			if (circleCircleDataItems.size() <= 0) {
				noNetBack.setVisibility(View.GONE);
				loadingBack.setVisibility(View.VISIBLE);
				circleCircleNoDataBack.setVisibility(View.GONE);
				circleCircleList.setVisibility(View.GONE);
				iv_float_button.setVisibility(View.GONE);

			}

			// Cancelling the older request keeps two responses from clearing and refilling the
			// shared list one after the other.
			if (getCircleDataRequest != null) {
				getCircleDataRequest.cancel();
			}
			getCircleDataRequest = new JsonObjectRequest(
					getCircleDataUrlString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String result = response.getString("result");
								if (result.equals(ConstData.RightResult)) {
									JSONObject dataJsonObject = response
											.getJSONObject("data");
									JSONArray circleListArray = dataJsonObject
											.getJSONArray("list");
									// The list is replaced rather than appended to, so a reload
									// never duplicates circles.
									circleCircleDataItems.clear();

									// An empty array shows the no-data panel. This branch does not
									// call completeLoad, so any running refresh indicator is left
									// as it is.
									if (circleListArray.length() == 0) {
										noNetBack.setVisibility(View.GONE);
										loadingBack.setVisibility(View.GONE);
										circleCircleNoDataBack
												.setVisibility(View.VISIBLE);
										circleCircleList
												.setVisibility(View.GONE);
										iv_float_button.setVisibility(View.GONE);
									} else {
										noNetBack.setVisibility(View.GONE);
										loadingBack.setVisibility(View.GONE);
										circleCircleNoDataBack
												.setVisibility(View.GONE);
										circleCircleList
												.setVisibility(View.VISIBLE);
										iv_float_button.setVisibility(View.VISIBLE);
										// Each entry must have id, title, desc, imgurl and a
										// boolean added field. A missing key throws and jumps to
										// the catch below, leaving the entries parsed so far in
										// the list.
										for (int i = 0; i < circleListArray
												.length(); i++) {
											JSONObject circleItemObject = circleListArray
													.getJSONObject(i);
											CircleData circleItem = new CircleData();
											circleItem
													.setId(circleItemObject
															.getString("id"));
											circleItem.setTitle(circleItemObject
													.getString("title"));
											circleItem
													.setDesc(circleItemObject
															.getString("desc"));
											circleItem
													.setImgurl(circleItemObject
															.getString("imgurl"));
											circleItem
													.setAdded(circleItemObject
															.getBoolean("added"));
											circleCircleDataItems
													.add(circleItem);
										}
										mWhatCircleAdapter
												.notifyDataSetChanged();
										completeLoad();
									}
								} else {
									// A non-success result passes errcode and errmsg to BasicTool.
									// The no-network panel appears only if no circles are listed.
									int errCode = response.getInt("errcode");
									String errMsg = response.getString("errmsg");
									BasicTool.dealErrorCodeInJson(m_Context,
											errCode, errMsg);

									if (circleCircleDataItems.size() <= 0) {
										dealViewWhenGetCircleDataFail();
									}
									completeLoad();
								}
							} catch (Exception e) {
								// When parsing fails, the no-network panel appears only if nothing
								// was listed. The current view is kept otherwise.
								e.printStackTrace();
								if (circleCircleDataItems.size() <= 0) {
									dealViewWhenGetCircleDataFail();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error, a list that already has items stays on screen,
							// but the no-network toast is shown in every case.
							Log.e(TAG, error.getMessage(), error);
							if (circleCircleDataItems.size() <= 0) {
								dealViewWhenGetCircleDataFail();
							}

							showToast(getString(R.string.toast_no_net));
						}
					});
			RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
			mQueue.add(getCircleDataRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

/**
 * Reloads without clearing, so the current circles stay visible while both requests run.
 */
@Override
public void onRefresh() {
	getCircleData();
	getBannerData();
}

@Override
public void onLoadMore() {

}


	/**
	 * The banner URL is the common query parameters plus position=circle.
	 */
	private void getBannerData() {
		try {
			String url = ConstData.BannerLoopURLHead
					+ CommonParam.commonParam()
					+ "&position="
					+ URLEncoder.encode("circle", "UTF-8");
			Log.i("TAGGGG","url = "+url);
			if (getBannerDataRequest != null) {
				getBannerDataRequest.cancel();
			}
			getBannerDataRequest = new JsonObjectRequest(
					url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Because clearing happens before the result check, a non-success
								// response leaves the carousel list empty.
								bannerItems.clear();
								String resultString = response.getString("result");
								if (resultString.equals(ConstData.RightResult)) {
									JSONObject carouselJsonObject = response.getJSONObject("data");
									JSONArray carouselArray = carouselJsonObject.getJSONArray("carousel");
									for (int i = 0; i < carouselArray.length(); i++) {
										JSONObject jo = carouselArray.getJSONObject(i);
										BannerInfo item = new BannerInfo();
										item.setImageUrl(jo.getString("imgurl"));
										item.setCmd(jo.getJSONObject("cmd"));
										bannerItems.add(item);
									}
									
									
									mWhatCircleAdapter.notifyDataSetChanged();
									completeLoad();
									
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
			
			RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
			// completeLoad runs as soon as the request is queued, stopping the indicators before
			// any reply. A successful reply calls it again to update the time.
			completeLoad();
			mQueue.add(getBannerDataRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows only the no-network panel, whose image retries the load, and hides the loading panel,
	 * empty panel, list and floating button.
	 */
	private void dealViewWhenGetCircleDataFail() {
		noNetBack.setVisibility(View.VISIBLE);
		loadingBack.setVisibility(View.GONE);
		circleCircleNoDataBack.setVisibility(View.GONE);
		circleCircleList.setVisibility(View.GONE);
		iv_float_button.setVisibility(View.GONE);
	}

	private void clickJoinCircle() {
		startActivity(new Intent(m_Context, AllCircleActivity.class));
	}

	private void clickJoinMoreCircle() {
		startActivity(new Intent(m_Context, AllCircleActivity.class));
	}

	private void clickMyCircleJoinMore() {
		startActivity(new Intent(m_Context, AllCircleActivity.class));
	}

	/**
	 * Records whether the floating button is in its slid-right position, so the scroll callbacks
	 * animate it only on a real change of state.
	 */
	boolean inRight = false;

	private void showToast(String text) {
		Toast toast = Toast.makeText(m_Context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume clears and reloads the list, so returning from AllCircleActivity shows the
		// loading panel and then fresh joined states.
		circleCircleDataItems.clear();
		getCircleData();
		getBannerData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests means Volley does not deliver their listeners, so no
		// callback touches this fragment's views after it is destroyed.
		if (getCircleDataRequest != null) {
			getCircleDataRequest.cancel();
		}
		if (getBannerDataRequest != null) {
			getBannerDataRequest.cancel();
		}
	}
}
