/*
 * Shows a paged list of the user's topics fetched with Volley, with one of a loading panel, a
 * no-network panel, a no-data panel or the pull-to-refresh list visible after each load.
 * onCreateView, onResume, the no-network image, onRefresh and onLoadMore all call getTopicData,
 * which builds the URL from the cursor in nextString and the type from the arguments. The response
 * handler either replaces topicItems (loadMore false) or appends to them, then stores the server's
 * next cursor for the following page. Each reset sets nextString to empty and loadMore to false
 * before the call, so the request asks for the first page and the result replaces the list.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.PostListData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.XListView.XListView;
import com.pelralia.peanutbaby.adapter.PostListAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTopicFragment extends Fragment implements XListView.IXListViewListener {
	private final String TAG = "MyTopicFragment";
	/*
	 * 布局
	 */
	private LinearLayout noNetBack;
	private LinearLayout loadingBack;
	private ScrollView topicNoDataBack;
	private ImageView noNetImage;
	private ImageView loadingImage;
	private ImageView topicNoDataImage;
	private TextView topicNoDataTextAbove;
	/**
	 * Text for the no-data panel's upper line, read from the arguments under TopicType + "above";
	 * it stays null when there are no arguments.
	 */
	private String topicNoDataTextAboveString;
	private TextView topicNoDataTextBelow;
	private String topicNoDataTextBelowString;
	private XListView topicList;
	/*
	 * 数据
	 */
	public static String TopicType = "TopicType";
	/**
	 * Sent as the type query parameter; "d" is used when the fragment has no argument bundle.
	 */
	private String topicType = "d";
	/**
	 * Rows shown by postAdapter, which is built around this same list, so clearing or appending
	 * here and then calling notifyDataSetChanged changes the screen. Its size also decides whether
	 * a failure switches to the no-network panel.
	 */
	private ArrayList<PostListData> topicItems = new ArrayList<PostListData>();
	private PostListAdapter postAdapter;
	
	/**
	 * onDestroy cancels only the request this instance built most recently.
	 */
	private JsonObjectRequest getTopicDataRequest;
	private RequestQueue mQueue;
	/**
	 * Paging cursor taken from the next field of the last fully parsed page; the empty string asks
	 * for the first page.
	 */
	private String nextString = "";
	/**
	 * True only for pull-up loads; the response then appends to topicItems instead of clearing
	 * them first.
	 */
	private boolean loadMore = false;
	/*
	 * 其他
	 */
	private View rootView;
	private Context m_Context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle bundle = getArguments();
			// Without arguments the type falls back to "d" and both no-data texts stay null.
			topicType = bundle != null ? bundle.getString(TopicType) : "d";
			topicNoDataTextAboveString = bundle != null ? bundle.getString(TopicType + "above") : null;
			topicNoDataTextBelowString = bundle != null ? bundle.getString(TopicType + "below") : null;
			m_Context = getActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局
		rootView = inflater.inflate(R.layout.fragment_my_topic, container,
				false);
		// 初始化无网、正在加载view
		initNoNetAndLoadingAndNoDataView();
		// 显示正在加载，获取数据
		topicList = (XListView) rootView.findViewById(R.id.topicList);
		
		topicList.setPullLoadEnable(true);
		topicList.setXListViewListener(this);

		postAdapter = new PostListAdapter(m_Context, topicItems, true);
		topicList.setAdapter(postAdapter);

		// Each rebuilt view starts from the first page with an empty list, so getTopicData shows
		// the loading panel.
		nextString = "";
		topicItems.clear();
		loadMore = false;
		getTopicData();

		return rootView;
	}

	/**
	 * Finds the status panels, sets their images and no-data texts, hides all three, and makes the
	 * no-network image a retry button. It must run after rootView is inflated and before
	 * getTopicData, which toggles these views.
	 */
	private void initNoNetAndLoadingAndNoDataView() {
		try {
			/*
			 * 实例化布局
			 */
			noNetBack = (LinearLayout) rootView.findViewById(R.id.noNetBack);
			loadingBack = (LinearLayout) rootView.findViewById(R.id.loadingBack);
			topicNoDataBack = (ScrollView) rootView
					.findViewById(R.id.topicNoDataBack);
			noNetImage = (ImageView) rootView.findViewById(R.id.noNetImage);
			loadingImage = (ImageView) rootView.findViewById(R.id.loadingImage);
			topicNoDataImage = (ImageView) rootView
					.findViewById(R.id.topicNoDataImage);
			topicNoDataTextAbove=(TextView) rootView.findViewById(R.id.topicNoDataTextAbove);
			topicNoDataTextBelow=(TextView) rootView.findViewById(R.id.topicNoDataTextBelow);
			/*
			 * 设置图片资源
			 */
			BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image, false);
			BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image,
					false);
			BasicTool.showDrawablePic(topicNoDataImage,
					R.drawable.no_data_excellent, false);
			/*
			 * 设置文字
			 */
			topicNoDataTextAbove.setText(topicNoDataTextAboveString);
			topicNoDataTextBelow.setText(topicNoDataTextBelowString);
			/*
			 * 设置显示
			 */
			noNetBack.setVisibility(View.GONE);
			loadingBack.setVisibility(View.GONE);
			topicNoDataBack.setVisibility(View.GONE);
			/*
			 * 设置点击事件
			 */
			noNetImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickNoNetImage();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retry from the no-network panel: a full first-page reload, shown with the loading panel
	 * because the list is emptied first.
	 */
	private void clickNoNetImage() {
		nextString = "";
		loadMore = false;
		topicItems.clear();
		getTopicData();
	}

	private void getTopicData() {
		try {
			// The loading panel covers only an empty list; a refresh or load-more over existing
			// rows keeps the list visible while waiting.
			if (topicItems.size() <= 0) {
				topicList.setVisibility(View.GONE);
				noNetBack.setVisibility(View.GONE);
				topicNoDataBack.setVisibility(View.GONE);
				loadingBack.setVisibility(View.VISIBLE);
			}
			// A page still on its way would land on top of the one asked for now.
			if (getTopicDataRequest != null) {
				getTopicDataRequest.cancel();
			}
			getTopicDataRequest = new JsonObjectRequest(getTopicDataUrlString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String result = response.getString("result");
								if (result.equals(ConstData.RightResult)) {
									JSONObject jsonData = response
											.getJSONObject("data");
									JSONArray listJsonArray = jsonData
											.getJSONArray("list");
									// No rows on the server and none already shown, so the no-data
									// panel is shown instead of the list.
									if (listJsonArray.length() == 0
											&& topicItems.size() <= 0) {
										topicNoDataBack.setVisibility(View.VISIBLE);
										noNetBack.setVisibility(View.GONE);
										topicList.setVisibility(View.GONE);
										loadingBack.setVisibility(View.GONE);
									} else {
										topicNoDataBack.setVisibility(View.GONE);
										noNetBack.setVisibility(View.GONE);
										topicList.setVisibility(View.VISIBLE);
										loadingBack.setVisibility(View.GONE);
										// A refresh clears the old rows only here, when its page
										// has arrived, so they stay on screen while the request is
										// pending.
										if (!loadMore) {
											topicItems.clear();
											topicList.setPullLoadEnable(true);
										}
										// 判断是否还有数据加载
										if (listJsonArray.length() <= 0) {
											ToastUtils.showShort("没有更多数据");
											
											// A later successful refresh turns pull-to-load back
											// on.
											topicList.setPullLoadEnable(false);
										}
										// Entries with a referral key are skipped, so a page of 3
										// entries with 1 referral adds 2 rows. If every entry on a
										// first page is skipped, topicItems stays empty and the
										// check below shows the no-data panel. A missing field
										// throws and abandons the rest of the page.
										for (int i = 0; i < listJsonArray
												.length(); i++) {
											JSONObject item = listJsonArray
													.getJSONObject(i);
											if (!item.has("referral")) {
												PostListData postListData = new PostListData();
												postListData.setId(item
														.getString("id"));
												postListData
														.setTitle(item
																.getString("title"));
												postListData
														.setIsEssence(item
																.getBoolean("is_essence"));
											
												postListData.setHasImg(item
														.getBoolean("has_img"));
									
												postListData.setTime(item
														.getString("time"));
												postListData
														.setAuthor(item.getString("author"));
												postListData.setReplyNum(item
														.getInt("reply_num"));
												postListData.setContent(item
														.getString("content"));
												postListData
														.setCircleId(item.getString("circleid"));
												postListData
														.setCircleName(item.getString("circle"));
												postListData
														.setAuthorHead(item.getString("author_head"));
											
												topicItems.add(postListData);
											}
										}
										if (topicItems.size() > 0) {
											postAdapter.notifyDataSetChanged();
										} else {
											topicNoDataBack
													.setVisibility(View.VISIBLE);
											noNetBack.setVisibility(View.GONE);
											topicList
													.setVisibility(View.GONE);
											loadingBack.setVisibility(View.GONE);
										}
									}
									// The cursor advances only when the whole page parsed without
									// an exception; after a failure the next load-more asks for
									// the same page again.
									nextString = jsonData.getString("next");
								} else {
									// Server-reported error: BasicTool handles the code and
									// message, and the no-network panel replaces the screen only
									// when nothing is listed yet.
									int errCode = response.getInt("errcode");
									String errMsg = response
											.getString("errmsg");
									BasicTool.dealErrorCodeInJson(m_Context,
											errCode, errMsg);
									if (topicItems.size() <= 0) {
										getTopicDataFail();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (topicItems.size() <= 0) {
									getTopicDataFail();
								}
							}
							// Reached after every successful HTTP response, whatever its result,
							// so the pull indicators always stop.
							completeLoad();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							showToast(getString(R.string.toast_no_net));
							if (topicItems.size() <= 0) {
								getTopicDataFail();
							}
							completeLoad();
						}
					});
			// The request queue is created on first use and reused afterwards.
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(m_Context);
			}
			// Uncached, so the queue does not hold back the second first-page request (from
			// onResume) until the first returns; a late first page would be appended after a
			// load-more.
			getTopicDataRequest.setShouldCache(false);
			mQueue.add(getTopicDataRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows only the no-network panel, whose image retries the load.
	 */
	private void getTopicDataFail() {
		topicNoDataBack.setVisibility(View.GONE);
		noNetBack.setVisibility(View.VISIBLE);
		topicList.setVisibility(View.GONE);
		loadingBack.setVisibility(View.GONE);
	}

	/**
	 * Appends the common parameters, stored token, user id, paging cursor and type to the base
	 * URL, each value URL-encoded as UTF-8. If any step throws, the empty string is returned.
	 */
	private String getTopicDataUrlString() {
		try {
			// 获取参数
			String baseString = ConstData.MyTopicURLHead
					+ CommonParam.commonParam();
			// 传递token
			baseString += "&access="
					+ URLEncoder.encode(
							APP_Sharedpreference.getSharedpreferences(m_Context,
									"token", ""), "UTF-8");
			// 传递用户id
			baseString += "&userid="
					+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
			// 分页标记
			baseString += "&next=" + URLEncoder.encode(nextString, "UTF-8");
			// 添加type
			baseString += "&type=" + URLEncoder.encode(topicType, "UTF-8");
			return baseString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onRefresh() {
		nextString = "";
		loadMore = false;
		getTopicData();
	}

	@Override
	public void onLoadMore() {
		loadMore = true;
		getTopicData();
	}

	/**
	 * Ends both pull animations and stamps the list header with the current time as
	 * year-month-day, two spaces, then hours:minutes.
	 */
	private void completeLoad() {
		topicList.stopRefresh();
		topicList.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		Date updateTime = new Date(System.currentTimeMillis());
		String updateTimeString = formatter.format(updateTime);
		topicList.setRefreshTime(updateTimeString);
	}

	@Override
	public void onResume() {
		// 保证返回页面首页刷新
		super.onResume();
		// On first display onCreateView has already started a load with an empty list, so this
		// issues a second first-page request, which cancels the first. Coming back to a filled
		// list does not reload.
		if (topicItems.size() <= 0) {
			nextString = "";
			loadMore = false;
			topicItems.clear();
			getTopicData();
		}
	}

	private void showToast(String text) {

		Toast.makeText(m_Context, text, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancelling stops Volley from delivering the response to listeners that would touch the
		// destroyed views; getTopicData would create a new queue if called again.
		if(getTopicDataRequest!=null){
			getTopicDataRequest.cancel();
		}
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
	}
}
