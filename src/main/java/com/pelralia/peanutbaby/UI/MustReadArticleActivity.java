/*
 * Shows a pull-to-refresh, load-more list of "must" type articles fetched from the server with
 * Volley. Each onResume resets the paging state and rebuilds the title bar, the loading and
 * no-network views and the list, then requests the first page. onRefresh and onLoadMore reuse
 * getData with a different lastid and loadMore flag. Responses replace or extend articleDatas,
 * which StaggeredAdapter reads directly, and lastid tracks the last item's id so the next page
 * continues from it. When nothing is loaded, failures switch to the no-network view, whose image
 * retries from the first page.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.MustReadArticleListData;
import com.pelralia.peanutbaby.Data.SuggestionSaveData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.loadingview.LoadingView;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.WaterfallListView.XListView.XListView;
import com.pelralia.peanutbaby.WaterfallListView.lib.internal.PLA_AdapterView;
import com.pelralia.peanutbaby.adapter.BaseBaseAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener so the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore.
 */
public class MustReadArticleActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private final String TAG = "MustReadArticleActivity";
	private Context m_Context;

	private StaggeredAdapter mAdapter;// 设置一个适配器
	ImageButton title_btn_left;
	ImageButton title_btn_right;
	ImageButton title_previous;
	ImageButton title_next;
	TextView title_title;

	private LinearLayout noNetBack;
	private ImageView noNetImage;
	private RelativeLayout relativelayout_content;
	private LoadingView loadingView;
	
	/**
	 * Created in onCreate and stopped in onDestroy; every page request goes through it.
	 */
	private RequestQueue mQueue;
	// JsonObjectRequest跟Volley沟通的对象，数据请求（包括从网络或者内存 返回）都由其管理。
	private JsonObjectRequest getDataRequest;

	/**
	 * Shared with StaggeredAdapter by reference, so changes here show after notifyDataSetChanged;
	 * emptied by initData and by any response handled with loadMore false.
	 */
	private ArrayList<MustReadArticleListData> articleDatas = new ArrayList<MustReadArticleListData>();

	/**
	 * The literal string "null" is sent as lastid for the first page; after each successful
	 * response it holds the id of the last loaded article.
	 */
	private String lastid = "null";

	private XListView articleList;

	/**
	 * Sent as the gettype query value.
	 */
	private final String TASKTYPE_PREVIOUS = "up";
	private final String TASKTYPE_NEXT = "down";
	
	private final String ARTICLETYPE = "must";
	/**
	 * Read when a response arrives, not when the request is sent: false makes the response replace
	 * articleDatas, true appends to it.
	 */
	private boolean loadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_must_read_article);
		m_Context = this;
		// The queue must exist before onResume calls getData.
		mQueue = Volley.newRequestQueue(m_Context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);

		// Runs on every resume, so returning to this screen drops loaded pages and reloads from
		// the first page; initData must run before getData so lastid is "null".
		initData();
		initTitleBar();
		initNoNetPageAndLoadingPage();
		initLessonList();
		getData(lastid, TASKTYPE_NEXT);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers, so pending requests are not processed once the
		// activity is gone.
		mQueue.stop();
		super.onDestroy();
	}
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, MustReadArticleActivity.class);
		return intent;
	}

	public static void intentTo(Context context) {
		context.startActivity(newIntent(context));
	}

	/**
	 * Resets paging to a first-page request; used on resume and by the retry tap.
	 */
	private void initData() {
		lastid = "null";
		loadMore = false;
		articleDatas.clear();
	}

	private void initTitleBar() {
		try {
			title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
			title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
			title_previous = (ImageButton) findViewById(R.id.title_previous);
			title_next = (ImageButton) findViewById(R.id.title_next);
			title_title = (TextView) findViewById(R.id.title_title);
			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_right.setVisibility(View.INVISIBLE);
			title_previous.setVisibility(View.INVISIBLE);
			title_next.setVisibility(View.INVISIBLE);
			title_title.setVisibility(View.VISIBLE);
			title_title.setText(getString(R.string.must_read_title));

			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button,
					false);

			title_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initNoNetPageAndLoadingPage() {
		try {
			noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
			noNetImage = (ImageView) findViewById(R.id.noNetImage);
			
			relativelayout_content = (RelativeLayout) findViewById(R.id.relativelayout_content);
			RelativeLayout.LayoutParams relativeParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			relativeParms.addRule(RelativeLayout.CENTER_IN_PARENT);
			// onResume calls this each time, so a LoadingView from an earlier call is removed
			// before a new one is added, keeping one centred in the content area.
			if (loadingView != null) {
				relativelayout_content.removeView(loadingView);
			}
			loadingView = new LoadingView(this);
			loadingView.setLayoutParams(relativeParms);
			relativelayout_content.addView(loadingView);
			
			noNetBack.setVisibility(View.GONE);
			BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image);
			// Retry resets lastid and the list, then requests the first page again.
			noNetImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					initData();
					getData(lastid, TASKTYPE_NEXT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initLessonList() {
		articleList = (XListView) findViewById(R.id.articleList);
		// Enables the pull-up footer that triggers onLoadMore.
		articleList.setPullLoadEnable(true);
		articleList.setXListViewListener(this);

		mAdapter = new StaggeredAdapter(m_Context, articleDatas);
		articleList.setAdapter(mAdapter);
		articleList.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The list's positions run one ahead of articleDatas, so position 1 opens
				// articleDatas.get(0).
				int realPosition = position - (1);
				TodaySuggestionActivity.intentTo(m_Context, articleDatas.get(realPosition).getId(), articleDatas.get(realPosition).getSummary());
			}
		});
	}
	
	private void getData(String markId, String getType) {
		try {
			// With nothing loaded, the list and no-network view are hidden so only the loading
			// view shows; once items are shown, refresh and load-more keep the list visible.
			if (articleDatas.size() <= 0) {
				noNetBack.setVisibility(View.GONE);
				articleList.setVisibility(View.GONE);
			}
			
			// Values are URL-encoded; the first page sends type=must, lastid=null and gettype=down
			// after the common parameters.
			String url = ConstData.GetArticleListURLHead+CommonParam.commonParam()+"&type="+URLEncoder.encode(ARTICLETYPE, "UTF-8")+"&lastid="+URLEncoder.encode(markId, "UTF-8")+"&gettype="+URLEncoder.encode(getType, "UTF-8");
			Log.i("TAGGG", "url = "+url);
			
			// A null body makes this a GET request; Volley delivers both listeners on the main
			// thread, so they can touch views directly.
			getDataRequest = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								String result = response
										.getString("result");
								if (result.equals(ConstData.RightResult)) {
									JSONArray listJsonArray = response.getJSONObject("data").getJSONArray("posts");
									// An empty page counts as a failure only when nothing is
									// loaded; otherwise it goes to the else branch.
									if (listJsonArray.length() == 0
											&& articleDatas.size() <= 0) {
										getDataFail();
									} else {
										noNetBack.setVisibility(View.GONE);
										articleList.setVisibility(View.VISIBLE);
										loadingView.setVisibility(View.GONE);
										
										// Old items are dropped only here, after a successful
										// reply, so a refresh that fails leaves the previous list
										// in place.
										if(!loadMore){
											articleDatas.clear();
										}

										for (int i = 0; i < listJsonArray
												.length(); i++) {
											JSONObject lessonObject = listJsonArray
													.getJSONObject(i);
											// getString throws if any of these keys is missing,
											// which jumps to the outer catch; posts already added
											// stay in articleDatas, but lastid is not moved and
											// the adapter is not notified.
											MustReadArticleListData lesson = new MustReadArticleListData(
													lessonObject.getString("id"),
													lessonObject.getString("imgurl"),
													lessonObject.getString("summary"),
													lessonObject.getString("title"),
													lessonObject.getString("tag"),
													lessonObject.getString("tag_2"));
											articleDatas.add(lesson);

										}
										// Reached when a refresh returns an empty page: the list
										// was cleared above and nothing was added, so the
										// no-network view is shown.
										if(articleDatas.size()<=0){
											getDataFail();
										}else{
											// The next onLoadMore asks for posts after this id.
											lastid = articleDatas.get(articleDatas.size() - 1).getId();
											mAdapter.notifyDataSetChanged();
										}
									}
								} else {
									// 错误代码在请求服务器
									int errcode = response
											.getInt("errcode");
									String errmsg = response
											.getString("errmsg");
									// Server error codes go to BasicTool; the no-network view
									// replaces the list only when it is empty.
									BasicTool.dealErrorCodeInJson(m_Context,
											errcode, errmsg);
									if (articleDatas.size() <= 0) {
										getDataFail();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (articleDatas.size() <= 0) {
									getDataFail();
								}
							}
							// Runs after success and after every handled failure so the pull
							// indicators stop.
							stopLoad();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							showToast(getString(R.string.toast_no_net));
							if (articleDatas.size() <= 0) {
								getDataFail();
							}
							stopLoad();
						}
					});

			mQueue.add(getDataRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows only the no-network view; every caller checks that articleDatas is empty first, so a
	 * later failure never hides a loaded list.
	 */
	private void getDataFail() {
		noNetBack.setVisibility(View.VISIBLE);
		articleList.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Adapter over the activity's articleDatas list; it keeps no copy, so getCount reflects the
	 * list at each call.
	 */
	public class StaggeredAdapter extends BaseBaseAdapter {
		private ArrayList<MustReadArticleListData> datas;
		private Context m_Context;
		/**
		 * Reassigned on each getView call and only meaningful within that call.
		 */
		ViewHolder holder;

		public StaggeredAdapter(Context context,
				ArrayList<MustReadArticleListData> datas) {
			this.m_Context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MustReadArticleListData data = datas.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.waterfall_infos_list, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.news_time);
				holder.mIvReadLantern = (ImageView) convertView
						.findViewById(R.id.iv_read_lantern);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions 1 and 2 get a 145dp image height, every other row 200dp.
			if (position == 1 || position == 2) {
				RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, dip2px(m_Context, 145.0F));
				holder.imageView.setLayoutParams(linearParams);
			} else {
				RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, dip2px(m_Context, 200.0F));
				holder.imageView.setLayoutParams(linearParams);
			}

			holder.contentView.setText(data.getTitle());
			if(!TextUtils.isEmpty(data.getTagWeek())){
				holder.timeView.setText(data.getTagWeek());
			}

			showInternetPic(holder.imageView, data.getImgurl());
			// 设置阅读状态显示灯
			boolean isReading = false;
			// Read state comes from the local SuggestionDetailTable, looked up by article id for
			// each row; a missing record counts as unread and shows the gray light.
			FinalDb fdb = FinalDb.create(m_Context,
					"SuggestionDetailTable");
			SuggestionSaveData sd = fdb.findById(data.getId(),
					SuggestionSaveData.class);
			if (sd != null) {
				isReading = sd.isAlreadyRead();
			}

			if (isReading) {
				showDrawablePic(holder.mIvReadLantern,
						R.drawable.lighting_light);
			} else {
				showDrawablePic(holder.mIvReadLantern, R.drawable.gray_light);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView contentView;
			TextView timeView;
			ImageView mIvReadLantern;
		}
	}
	
	/**
	 * Pull-down asks for the first page with lastid "null"; loadMore false makes the response
	 * replace the list.
	 */
	@Override
	public void onRefresh() {
		loadMore = false;
		getData("null", TASKTYPE_NEXT);
	}

	/**
	 * Pull-up continues after the last loaded id and appends the new posts.
	 */
	@Override
	public void onLoadMore() {
		loadMore = true;
		getData(lastid, TASKTYPE_NEXT);
	}

	/**
	 * Stops both the refresh and load-more indicators, whichever started the request, then stamps
	 * the list with the current time in "yyyy-MM-dd  HH:mm" form.
	 */
	private void stopLoad() {
		articleList.stopRefresh();
		articleList.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		Date date = new Date(System.currentTimeMillis());
		String time = format.format(date);
		articleList.setRefreshTime(time);
	}
	
}
