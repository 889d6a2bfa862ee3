/*
 * Shows one forum post with its paged replies, and lets a logged-in user favourite, share, report
 * or reply to it. onResume reads the post id from the launching intent and calls getPostData. On
 * the first successful load that call builds a fresh reply adapter and calls getReplyData, whose
 * first good page draws the post header through refreshPostViewByData; later loads redraw only the
 * header. Pulling up from the bottom asks for the next reply page with the server's cursor kept in
 * nextString. Loading, no-network, deleted and content views are switched by visibility, and every
 * request goes through one lazily created Volley queue that onDestroy stops.
 */
package com.pelralia.peanutbaby.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.PostDetailData;
import com.pelralia.peanutbaby.Data.ReplyData;
import com.pelralia.peanutbaby.LinearListView.LinearListView;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.RoundImageView;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.JsonUtils;
import com.pelralia.peanutbaby.Util.xinutil.UrlUtils;
import com.pelralia.peanutbaby.adapter.PostReplyAdapter;
import com.pelralia.peanutbaby.biz.AdvertisementInPostReply;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDetailActivity extends BaseActivity {
	private final String TAG = "PostDetailActivity";
	private Context m_Context;

	/**
	 * Filled in place by each successful post response. The share text, the image grid, the
	 * favourite toggle and the circle checks all read it, so they see the latest response.
	 */
	private PostDetailData postDetailData = new PostDetailData();
	/**
	 * Reply rows in display order. The same list object is handed to PostReplyAdapter, so
	 * appending here and then calling notifyDataSetChanged is how new pages appear. It is cleared
	 * only on the first post load.
	 */
	private ArrayList<ReplyData> replyItems = new ArrayList<ReplyData>();

	private ImageButton title_btn_left, postDetailFavouriteButton, postDetailShareButton;
	private TextView title_title, postsDetailItemAuthorTag;
	private PullToRefreshScrollView postDetailScrollView;

	private ImageView noNetImage, loadingImage, postDetailDeleteImage,
			iv_floor_owner;
	private LinearLayout noNetBack, loadingBack;

	private RoundImageView postDetailLandlordHeadImage;
	private TextView postDetailCicleName, postDetailLandlordName,
			postDetailLandlordPostTitle, postDetailLandlordPostContent,
			postDetailLandlordPostTime, postDetailLandlordPostReply,
			postDetailLandlordPostReport, postDetailReplyLandlord;

	private LinearListView postDetailReplyList;
	private PostReplyAdapter postReplyAdapter;

	private GridView postDetailLandlordContentImageBack;

	/**
	 * Extra key under which newIntent stores the post id and onResume reads it back.
	 */
	private static String INTENT_POSTID = "postId";

	/**
	 * Paging cursor sent as next in the reply URL, empty for page one. The failure handlers use
	 * the empty value to tell a failed first page, which shows the no-network view, from a failed
	 * pull-up, which keeps the current list.
	 */
	private String postId, nextString = "";
	/**
	 * True until the first reply page has been handled. While it is true, a post response resets
	 * the reply list and starts paging; after that, a post response only redraws the header.
	 */
	private boolean firstGetPostData = true;

	/**
	 * Latest post request, kept so onDestroy can cancel it.
	 */
	private JsonObjectRequest getPostDataRequest;
	/**
	 * Latest reply request, kept so it can be cancelled on destroy and when a first load restarts
	 * paging from page one.
	 */
	private JsonObjectRequest getReplyDataRequest;

	/**
	 * Created on first use by getRequestQueue and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	// 贴子被删除
	private ScrollView postDeletedBack;

	/**
	 * Static, so it is shared by every open post screen. Once a membership check or a join
	 * succeeds, later replies in the same circle skip the server check. It is reset
	 * when any post screen is destroyed.
	 */
	public static boolean alreadyAddedCircle = false;

	// Circle whose membership a post screen or its reply list last confirmed.
	public static String addedCircleId;

	/**
	 * Builds the launch intent, with the post id as its only extra; onResume reads the id from it
	 * on every resume.
	 */
	public static Intent newIntent(Context context, String postId) {
		Intent intent = new Intent(context, PostDetailActivity.class);
		intent.putExtra(INTENT_POSTID, postId);

		return intent;
	}

	/**
	 * Starts the screen from any context, using the intent built by newIntent.
	 */
	public static void intentTo(Context context, String postId) {
		context.startActivity(newIntent(context, postId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		// Kept as the context for dialogs, requests and intents created inside listeners, where
		// this would refer to the listener object.
		m_Context = this;

		// Order matters: the title bar and overlay views must be found before onResume calls
		// getPostData, which changes their visibility and listeners.
		initTitleBar();
		initNoNetAndLoadingAndDeleteView();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("PostDetailActivity");
		
		// The id is read again and the post reloaded on every resume, so returning from the login
		// or reply screen updates the header and favourite state. The reply list itself is rebuilt
		// only on the first load.
		Intent intent = getIntent();
		postId = intent.getStringExtra(INTENT_POSTID);
		getPostData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("PostDetailActivity");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset so that the next post screen asks the server about circle membership again.
		// clickReplyLandlord ignores addedCircleId while this flag is false.
		alreadyAddedCircle = false;
		// The two fields hold only this screen's latest post and reply requests, so only those
		// can be cancelled here. Favourite, report and circle requests are not tracked.
		if (getPostDataRequest != null)
			getPostDataRequest.cancel();
		if (getReplyDataRequest != null)
			getReplyDataRequest.cancel();
		// The queue belongs to this screen alone, so it is stopped here; getRequestQueue would
		// create a new one if it were called again.
		if (mRequestQueue != null)
			mRequestQueue.stop();
	}

	private void initTitleBar() {
		title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
		postDetailFavouriteButton = (ImageButton) findViewById(R.id.postDetailFavouriteButton);
		postDetailShareButton = (ImageButton) findViewById(R.id.postDetailShareButton);

		title_title = (TextView) findViewById(R.id.title_title);
		postsDetailItemAuthorTag = (TextView) findViewById(R.id.postsDetailItemAuthorTag);
		
		title_title.setText(getString(R.string.post_detail_title));

		BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
		BasicTool.showDrawablePic(postDetailFavouriteButton, R.drawable.not_collect, false);
		BasicTool.showDrawablePic(postDetailShareButton, R.drawable.share_button_white, false);

		title_btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		if (ConstData.AppShowPrivateInfo) {
			// tapping the title 5 times within 2 seconds shows the post id
			title_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap raises the counter and then starts its own HideClick thread, so the
					// counter equals the number of taps whose two-second window is still open.
					HideClick hideClick = new HideClick();
					synchronized (HideClick.class) {
						++HideClick.sIsAlive;
					}
					hideClick.start();
					// Example: taps at 0.0, 0.4, 0.8, 1.2 and 1.6 s bring the count to 5 and show
					// the dialog. If the fifth tap came at 2.1 s instead, the first tap's thread
					// would already have taken one off, leaving 4, so nothing would show.
					if (HideClick.sIsAlive >= 5) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
						AlertDialog alertDialog = builder.setMessage("帖子的id为 ： "+postId).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
						// Touches outside do not close this dialog; the empty button listener
						// still closes it, because dialog buttons dismiss by default.
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
					}
				}
			});
		}
	}
	/**
	 * Counts title taps made in the last two seconds: each tap adds one to the shared counter and
	 * starts one thread that takes it back off after two seconds. The counter is static and
	 * volatile because every tap's thread and the click handler all read and write the same value.
	 */
	static class HideClick extends Thread{
		public static volatile int sIsAlive = 0;
		@Override
		public void run() {
			// An interrupt is only logged. The count is still taken off below, so every tap
			// eventually leaves the count.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (HideClick.class) {
				// This guard keeps the counter from going below zero.
				if (sIsAlive > 0) {
					--sIsAlive;
				}
			}
			super.run();
		}
	}
	/**
	 * Toggles the favourite on the server. getFavouriteUrlString picks collect or decollect from
	 * the current flag, and only a RightResult response flips postDetailData's flag and the icon,
	 * so a failed call leaves both unchanged. A user who is not logged in is sent to login
	 * instead.
	 */
	private void clickFavouriteButton() {
		MobclickAgent.onEvent(this, "postDetailFavouriteButton");
		if (BasicTool.isLoginState(m_Context)) {
			try {
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						getFavouriteUrlString(), null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								try {
									String result = response.getString("result");
									if (result.equals(ConstData.RightResult)) {
										if (postDetailData.getCollected()) {
											postDetailData.setCollected(false);
											showToast(getString(R.string.post_detail_cancel_collect));
											postDetailFavouriteButton
													.setImageResource(R.drawable.not_collect);
										} else {
											postDetailData.setCollected(true);
											showToast(getString(R.string.post_detail_collect_successful));
											postDetailFavouriteButton
													.setImageResource(R.drawable.already_collected);
										}
									} else {
										// Error codes the server reports go to dealErrorCodeInJson
										// with their message. A response that cannot be parsed is
										// only logged.
										int errCode = response
												.getInt("errcode");
										String errMsg = response
												.getString("errmsg");
										BasicTool.dealErrorCodeInJson(
												m_Context, errCode, errMsg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError error) {
								Log.e(TAG, error.getMessage(), error);
								showToast(getString(R.string.toast_no_net));
							}
						});
				RequestQueue mQueue = getRequestQueue();
				mQueue.add(jsonObjectRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			startActivity(new Intent(m_Context, LogInActivity.class));
		}
	}

	/**
	 * 分享帖子：和其他分享按钮一样打开分享面板，链接为 SharePostUrl 加帖子 id。
	 */
	private void clickShareButton() {
		new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						// The link and the text are built when a platform is tapped, from the post
						// data loaded by then. The share button only gets a listener in
						// refreshPostViewByData, so by that point postDetailData has been filled.
						UMWeb web = new UMWeb(ConstData.SharePostUrl + "id=" + postId);
						// The title is the app name between the two bracket strings, followed by
						// the post title; the post content becomes the description.
						web.setTitle(getString(R.string.unit_left_bracket) + getString(R.string.app_name)
								+ getString(R.string.unit_right_bracket) + postDetailData.getTitle());
						web.setDescription(postDetailData.getContent());
						web.setThumb(new UMImage(m_Context, R.drawable.ic_launcher));
						new ShareAction(PostDetailActivity.this).withMedia(web)
								.setPlatform(share_media).share();
					}
				}).open();
	}

	/**
	 * Finds the loading, no-network and deleted views, hides all three, and makes the no-network
	 * image retry the whole post load.
	 */
	private void initNoNetAndLoadingAndDeleteView() {
		try {
			noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
			loadingBack = (LinearLayout) findViewById(R.id.loadingBack);

			noNetImage = (ImageView) findViewById(R.id.noNetImage);
			loadingImage = (ImageView) findViewById(R.id.loadingImage);
			postDeletedBack = (ScrollView) findViewById(R.id.postDeletedBack);
			postDetailDeleteImage = (ImageView) findViewById(R.id.postDetailDeleteImage);
			
			BasicTool.showDrawablePic(noNetImage,
					R.drawable.no_net_image, false);
			BasicTool.showDrawablePic(loadingImage,
					R.drawable.loading_image, false);
			BasicTool.showDrawablePic(postDetailDeleteImage,
					R.drawable.topic_default, false);

			noNetBack.setVisibility(View.GONE);
			loadingBack.setVisibility(View.GONE);
			postDeletedBack.setVisibility(View.GONE);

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
	 * Binds the header and reply views and wires up the circle name, both reply buttons and the
	 * report button. The scroll view pulls only from its end, where a pull loads the next reply
	 * page; getPostData and getReplyData may later reset this mode or turn it off.
	 */
	private void initView() {
		postDetailScrollView = (PullToRefreshScrollView) findViewById(R.id.postDetailScrollView);

		postDetailCicleName = (TextView) findViewById(R.id.postDetailCicleName);
		postDetailLandlordName = (TextView) findViewById(R.id.postDetailLandlordName);
		postDetailLandlordPostTitle = (TextView) findViewById(R.id.postDetailLandlordPostTitle);
		postDetailLandlordPostContent = (TextView) findViewById(R.id.postDetailLandlordPostContent);
		postDetailLandlordPostTime = (TextView) findViewById(R.id.postDetailLandlordPostTime);

		postDetailLandlordPostReply = (TextView) findViewById(R.id.postDetailLandlordPostReply);
		postDetailLandlordPostReport = (TextView) findViewById(R.id.postDetailLandlordPostReport);
		postDetailReplyLandlord = (TextView) findViewById(R.id.postDetailReplyLandlord);

		iv_floor_owner = (ImageView) findViewById(R.id.iv_floor_owner);
		BasicTool.showDrawablePic(iv_floor_owner,
				R.drawable.floor_owener, false);

		postDetailLandlordHeadImage = (RoundImageView) findViewById(R.id.postDetailLandlordHeadImage);

		postDetailReplyList = (LinearListView) findViewById(R.id.postDetailReplyList);

		postDetailLandlordContentImageBack = (GridView) findViewById(R.id.postDetailLandlordContentImageBack);

		postDetailCicleName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickCircleName();
			}

		});

		postDetailLandlordPostReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickReplyLandlord();
			}

		});

		postDetailReplyLandlord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickReplyLandlord();
			}

		});

		postDetailLandlordPostReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickReportLandlord();
			}

		});

		// Clears the last-updated line, sets the pull, refreshing and release labels for the
		// bottom pull, then sets the mode.
		postDetailScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		postDetailScrollView.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_refresh_pull_up_for_more));
		postDetailScrollView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.pull_refresh_refreshing));
		postDetailScrollView.getLoadingLayoutProxy().setReleaseLabel(
				getString(R.string.pull_refresh_release_for_data));

		postDetailScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		postDetailScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						pullToLoading();
					}
				});
	}

	/**
	 * A retry repeats the full post load, which shows the loading view again.
	 */
	private void clickNoNetImage() {
		getPostData();
	}

	/**
	 * A pull-up asks only for the next reply page at nextString; the post itself is not reloaded.
	 */
	private void pullToLoading() {
		getReplyData();
	}

	/**
	 * Replying needs a login and membership of the post's circle. The circle is checked with the
	 * server unless alreadyAddedCircle is set and addedCircleId matches the post's circle.
	 */
	private void clickReplyLandlord() {
		if (BasicTool.isLoginState(m_Context)) {
			if (alreadyAddedCircle
					&& TextUtils.equals(addedCircleId, postDetailData.getCircleId())) {
				goToReplyPost();
			} else {
				checkAddState();
			}
		} else {
			startActivity(new Intent(m_Context, LogInActivity.class));
		}
	}

	/**
	 * Reached only after login and circle membership are confirmed by clickReplyLandlord,
	 * checkAddState or joinCircleBeforeReply. It passes empty replyTo and replyFloor and the post
	 * author's name.
	 */
	private void goToReplyPost() {
		Intent intent = new Intent(m_Context, ReplyPostActivity.class);
		intent.putExtra("postId", postId);
		intent.putExtra("replyTo", "");
		intent.putExtra("replyFloor", "");
		intent.putExtra("replyName", postDetailData.getAuthor());
		startActivity(intent);
	}

	/**
	 * Asks the server whether the user belongs to the post's circle, behind a progress dialog that
	 * is dismissed on every response and every error. A RightResult response stores
	 * data.circle.added in the shared flag. If it is true, the circle id is recorded and the reply
	 * screen opens; if false, the join prompt appears. A false answer also clears a flag that was
	 * set earlier for another circle.
	 */
	private void checkAddState() {
		try {
			final ProgressDialog waitingDialog = new ProgressDialog(m_Context);
			waitingDialog.setMessage(getString(R.string.wait_loading));
			waitingDialog.show();

			String urlString = ConstData.SingleCircleURLHead
					+ CommonParam.commonParam()
					+ "&access="
					+ URLEncoder.encode(APP_Sharedpreference
							.getSharedpreferences(m_Context, "token", ""),
							"UTF-8") + "&userid="
					+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
					+ "&circleid="
					+ URLEncoder.encode(postDetailData.getCircleId(), "UTF-8");
			Log.i(TAG, "url = " + ConstData.SingleCircleURLHead);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					urlString, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								waitingDialog.dismiss();
								String result = response.getString("result");
								if (result.equals(ConstData.RightResult)) {
									alreadyAddedCircle = response
											.getJSONObject("data")
											.getJSONObject("circle")
											.getBoolean("added");
									if (alreadyAddedCircle) {
										addedCircleId = postDetailData.getCircleId();
										goToReplyPost();
									} else {
										showJoinCircleAlert();
									}
								} else {
									// Any other result only toasts; the flag keeps its earlier
									// value.
									showToast(getString(R.string.toast_get_data_failed));

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							waitingDialog.dismiss();
							showToast(getString(R.string.toast_no_net));
						}
					});
			RequestQueue mQueue = getRequestQueue();
			mQueue.add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shown when the server reports that the user has not joined. Replying continues only through
	 * the Join button.
	 */
	private void showJoinCircleAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(getString(R.string.post_detail_join_alert_title));
		builder.setMessage(getString(R.string.post_detail_join_alert_msg));
		builder.setNegativeButton(getString(R.string.post_detail_join_alert_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.post_detail_join_alert_join),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						joinCircleBeforeReply();
					}
				});
		builder.show();
	}

	/**
	 * Sends op=add for the post's circle. On RightResult it sets the shared membership flag and
	 * id, marks CirclePostListActivity.circleAdded when that screen is still alive and shows the
	 * same circle, and then opens the reply screen. On failure it shows the add-circle-failed
	 * toast and stays on this screen.
	 */
	private void joinCircleBeforeReply() {
		try {
			String urlString = ConstData.CircleAddOrQuitURLHead
					+ CommonParam.commonParam()
					+ "&access="
					+ URLEncoder.encode(APP_Sharedpreference
							.getSharedpreferences(m_Context, "token", ""),
							"UTF-8") + "&userid="
					+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
					+ "&op=" + URLEncoder.encode("add", "UTF-8") + "&circleid="
					+ URLEncoder.encode(postDetailData.getCircleId(), "UTF-8");

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					urlString, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								String result = response.getString("result");
								if (result.equals(ConstData.RightResult)) {
									alreadyAddedCircle = true;
									addedCircleId = postDetailData.getCircleId();
									// The two CirclePostListActivity fields are compared only
									// while isDestroy is false.
									if (!CirclePostListActivity.isDestroy) {
										if (CirclePostListActivity.id
												.equals(postDetailData
														.getCircleId())) {
											CirclePostListActivity.circleAdded = true;
										}
									}
									goToReplyPost();
								} else {
									showToast(getString(R.string.toast_add_circle_fail));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							showToast(getString(R.string.toast_no_net));
						}
					});
			RequestQueue mQueue = getRequestQueue();
			mQueue.add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation before reportLandlord runs. A user who is not logged in goes to login
	 * instead.
	 */
	private void clickReportLandlord() {
		if (BasicTool.isLoginState(m_Context)) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
				builder.setTitle(getString(R.string.post_detail_report_alert_title));
				builder.setMessage(getString(R.string.post_detail_report_alert_msg));
				builder.setNegativeButton(getString(R.string.post_detail_report_alert_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(getString(R.string.post_detail_report_alert_sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								reportLandlord();
							}
						});
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			startActivity(new Intent(m_Context, LogInActivity.class));
		}
	}

	/**
	 * Reports this post with type article. A RightResult response shows a success toast; other
	 * results go to dealErrorCodeInJson.
	 */
	private void reportLandlord() {
		try {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					getReportUrlString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								String result = response.getString("result");
								if (result.equals(ConstData.RightResult)) {
									showToast(getString(R.string.post_detail_report_successful));
								} else {
									int errCode = response.getInt("errcode");
									String errMsg = response
											.getString("errmsg");
									BasicTool.dealErrorCodeInJson(m_Context,
											errCode, errMsg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							showToast(getString(R.string.toast_no_net));
						}
					});
			RequestQueue mQueue = getRequestQueue();
			mQueue.add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates one queue the first time it is needed and reuses it for every request on this
	 * screen; onDestroy stops it.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(m_Context);
		return mRequestQueue;
	}

	/**
	 * The circle name sits in the scroll view, which stays hidden until refreshPostViewByData, so
	 * by the time it can be tapped the circle id has been loaded.
	 */
	private void clickCircleName() {
		CirclePostListActivity.intentTo(m_Context, postDetailData.getCircleId());
	}

	/**
	 * Shows the loading view and hides the content. It removes the favourite and share listeners
	 * so neither can run until refreshPostViewByData sets them again. The request carries the
	 * token, the user id and the post id. A RightResult response overwrites postDetailData field
	 * by field; a failure shows either the deleted view or the no-network view.
	 */
	private void getPostData() {
		try {
			loadingBack.setVisibility(View.VISIBLE);
			noNetBack.setVisibility(View.GONE);
			postDetailReplyLandlord.setVisibility(View.GONE);
			postDetailScrollView.setVisibility(View.GONE);
			postDeletedBack.setVisibility(View.GONE);

			postDetailFavouriteButton.setOnClickListener(null);
			postDetailShareButton.setOnClickListener(null);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access",
					APP_Sharedpreference.getSharedpreferences(m_Context,
							"token", ""));
			params.put("userid", UserBasicInfo.getUserId());
			params.put("id", postId);

			String url = UrlUtils
					.createUrl(ConstData.GetPostDetailURLHead, params);
			getPostDataRequest = new JsonObjectRequest(
					url, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								String result = response.getString("result");
								if (result.equals(ConstData.RightResult)) {
									// The opt calls fill a missing key with a default: an empty
									// string, false or 0. The data and article objects must exist,
									// though, or getJSONObject throws and the catch shows the
									// no-network view.
									JSONObject articleJsonObject = response
											.getJSONObject("data")
											.getJSONObject("article");
									postDetailData.setId(articleJsonObject
											.optString("id"));
									postDetailData.setTitle(articleJsonObject
											.optString("title"));
									postDetailData
											.setIsEssence(articleJsonObject
													.optBoolean("is_essence"));
									postDetailData.setTime(articleJsonObject
											.optString("time"));
									postDetailData.setAuthor(articleJsonObject
											.optString("author"));
									postDetailData
											.setAuthorTag(articleJsonObject
													.optString("author_tag"));
									postDetailData
											.setAuthorHeadUrl(articleJsonObject
													.optString("author_head"));
									postDetailData.setReplyNum(articleJsonObject
											.optInt("reply_num"));
									postDetailData.setContent(articleJsonObject
											.optString("content"));
									postDetailData
											.setCircleId(articleJsonObject
													.optString("circleid"));
									postDetailData
											.setCollected(articleJsonObject
													.optBoolean("collected"));
									postDetailData
											.setCircleName(articleJsonObject
													.optString("circle"));

									// Each imglist entry is a two-element array: index 0 is the
									// thumbnail URL and index 1 is the full image. For example,
									// [[t1,o1],[t2,o2]] gives thumbnails [t1,t2] and originals
									// [o1,o2], and the matching lengths let one grid position pick
									// the right original.
									JSONArray imgListJsonArray = articleJsonObject
											.optJSONArray("imglist");
									ArrayList<String> thumbnailList = new ArrayList<String>();
									ArrayList<String> originList = new ArrayList<String>();

									for (int i = 0; i < imgListJsonArray
											.length(); i++) {
										JSONArray item = imgListJsonArray
												.getJSONArray(i);
										thumbnailList.add(item.getString(0));
										originList.add(item.getString(1));
									}
									postDetailData
											.setThumbnailList(thumbnailList);
									postDetailData.setOriginImg(originList);

									// On the first load this branch resets the cursor and the pull
									// mode, cancels any reply request still pending, rebuilds the
									// adapter over the emptied list and asks for page one; the
									// header is drawn when that page arrives. Later loads, such as
									// after a resume, only redraw the header.
									if (firstGetPostData) {
										nextString = "";
										postDetailScrollView
												.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
										if (getReplyDataRequest != null)
											getReplyDataRequest.cancel();
										replyItems.clear();

										postReplyAdapter = new PostReplyAdapter(
												m_Context, replyItems, postId,
												postDetailData.getCircleId());
										postDetailReplyList
												.setAdapter(postReplyAdapter);

										postDetailReplyList
												.setEmptyView(findViewById(R.id.empty_view));

										getReplyData();
									} else {
										refreshPostViewByData();
									}
								} else {
									// The deleted-post code switches to the deleted view with no
									// error toast. Every other code goes to dealErrorCodeInJson
									// and then to the no-network view.
									int errCode = response.getInt("errcode");
									String errMsg = response
											.getString("errmsg");
									if (errCode == ConstData.PostIsDeletedErrorCode) {
										// 30024 - 贴子被删除
										loadingBack.setVisibility(View.GONE);
										noNetBack.setVisibility(View.GONE);
										postDetailReplyLandlord
												.setVisibility(View.GONE);
										postDetailScrollView
												.setVisibility(View.GONE);
										postDeletedBack
												.setVisibility(View.VISIBLE);
									} else {
										BasicTool.dealErrorCodeInJson(
												m_Context, errCode, errMsg);
										dealViewWhenGetDataFail();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								dealViewWhenGetDataFail();
							}
						}

					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							showToast(getString(R.string.toast_no_net));
							dealViewWhenGetDataFail();
						}
					});
			RequestQueue mQueue = getRequestQueue();
			mQueue.add(getPostDataRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one reply page at nextString and appends it to replyItems. On the first load the
	 * header and content appear only once this first page succeeds. A failed first page shows the
	 * no-network view; a failed later page keeps the current list. onRefreshComplete runs after
	 * every response and every error, so the pull footer closes.
	 */
	private void getReplyData() {
		try {
			getReplyDataRequest = new JsonObjectRequest(
					getReplyUrlString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.e(TAG, "onResponseURl: " + ConstData.GetReplyListURLHead);
							try {
								String result = response.getString("result");
								// jsonData starts as an empty object, so a success without data
								// skips the loop, finds no next, and turns pull-up off.
								JSONObject jsonData = new JSONObject();
								if (result.equals(ConstData.RightResult)) {
									if (response.has("data")) {
										jsonData = response
												.getJSONObject("data");
										JSONArray replysJsonArray = jsonData
												.getJSONArray("replys");
										for (int i = 0; i < replysJsonArray
												.length(); i++) {
											JSONObject reply = replysJsonArray.getJSONObject(i);
											// Entries that carry referral are not turned into
											// reply rows, so they take no floor number.
											if (reply.has("referral")) {
												AdvertisementInPostReply ad = (AdvertisementInPostReply) JsonUtils.fromJson(reply, AdvertisementInPostReply.class);
											} else {
												ReplyData replyData = new ReplyData();
												replyData.setId(reply
														.optString("id"));
												replyData.setTime(reply
														.optString("time"));
												replyData.setAuthor(reply
														.optString("author"));
												replyData.setAuthorTag(reply
														.optString("author_tag"));
												JSONArray imgListJsonArray = reply
														.optJSONArray("imglist");
												ArrayList<String> thumbnailList = new ArrayList<String>();
												ArrayList<String> imgList = new ArrayList<String>();
												for (int j = 0; j < imgListJsonArray
														.length(); j++) {
													JSONArray item = imgListJsonArray
															.getJSONArray(j);
													thumbnailList.add(item
															.getString(0));
													imgList.add(item
															.getString(1));
												}
												replyData.setImglist(imgList);
												replyData
														.setThumbnailList(thumbnailList);
												// Unlike the opt calls above, these fields are
												// required. A reply without author_head, content or
												// sensitive throws into the catch below, which skips
												// the rest of that page; rows already added stay in
												// the list.
												replyData.setAuthorHeadUrl(reply
														.getString("author_head"));
												replyData.setContent(reply
														.getString("content"));

												// Without replyinfo, the row is labelled with the
												// string for replying to the post author.
												if (reply.has("replyinfo")) {
													replyData.setReplyInfo(reply
															.getString("replyinfo"));
												} else {
													replyData.setReplyInfo(getString(R.string.post_detail_reply_landlord));
												}

												replyData.setSensitive(reply
														.getBoolean("sensitive"));

												// 添加楼层
												replyData.setFloor(replyItems
														.size() + 1);

												// The floor set just above is the list size plus
												// one, so numbering runs on across pages. For
												// example, with 20 rows already kept, the next
												// page's first reply becomes floor 21.
												replyItems.add(replyData);
											}
										}
									}
									// Both conditions hold only on the first page of the first
									// load, so the header is drawn here once per screen. Later
									// post loads draw it from getPostData instead.
									if (nextString.equals("")
											&& firstGetPostData) {
										firstGetPostData = false;
										refreshPostViewByData();
									}
									// The server's "next" cursor is kept for the following pull-up
									// request. If a page has no "next", there is no further page
									// and pull-up is turned off.
									if (jsonData != null
											&& jsonData.has("next")) {
										nextString = jsonData
												.getString("next");
									} else {
										postDetailScrollView
												.setMode(PullToRefreshBase.Mode.DISABLED);
									}
									// The adapter holds this same list, so this call shows the
									// rows just appended.
									postReplyAdapter.notifyDataSetChanged();
								} else {
									int errCode = response.getInt("errcode");
									String errMsg = response
											.getString("errmsg");
									BasicTool.dealErrorCodeInJson(m_Context,
											errCode, errMsg);
									// An empty cursor means page one failed and nothing is on
									// screen yet, so the no-network view is shown. After a later
									// page fails, the list stays as it is.
									if (nextString.equals("")) {
										dealViewWhenGetDataFail();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (nextString.equals("")) {
									dealViewWhenGetDataFail();
								}
							}
							postDetailScrollView.onRefreshComplete();
						}

					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error.getMessage(), error);
							showToast(getString(R.string.toast_no_net));
							if (nextString.equals("")) {
								dealViewWhenGetDataFail();
							}
							postDetailScrollView.onRefreshComplete();
						}
					});
			RequestQueue mQueue = getRequestQueue();
			mQueue.add(getReplyDataRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves only the no-network view visible; tapping its image calls getPostData again.
	 */
	private void dealViewWhenGetDataFail() {
		loadingBack.setVisibility(View.GONE);
		noNetBack.setVisibility(View.VISIBLE);
		postDetailReplyLandlord.setVisibility(View.GONE);
		postDetailScrollView.setVisibility(View.GONE);
		postDeletedBack.setVisibility(View.GONE);
	}

	/**
	 * Switches to the content view, attaches again the favourite and share listeners that
	 * getPostData removed, and binds every header field from postDetailData. It runs after the
	 * first reply page and after each later post load.
	 */
	private void refreshPostViewByData() {
		loadingBack.setVisibility(View.GONE);
		noNetBack.setVisibility(View.GONE);
		postDetailReplyLandlord.setVisibility(View.VISIBLE);
		postDetailScrollView.setVisibility(View.VISIBLE);
		postDeletedBack.setVisibility(View.GONE);

		postDetailFavouriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickFavouriteButton();
			}

		});

		postDetailShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickShareButton();
			}

		});

		BasicTool.showInternetPic(postDetailLandlordHeadImage,
				postDetailData.getAuthorHeadUrl(),
				R.drawable.list_pic_loading, R.drawable.list_pic_load_failed);
		postDetailLandlordName.setText(postDetailData.getAuthor());
		postDetailCicleName.setText(postDetailData.getCircleName());
		postDetailLandlordPostTitle.setText(postDetailData.getTitle());
		postDetailLandlordPostContent.setText(postDetailData.getContent());
		postDetailLandlordPostTime.setText(postDetailData.getTime());
		
		// 发帖者标签
		if(!TextUtils.isEmpty(postDetailData.getAuthorTag())){
			postsDetailItemAuthorTag.setVisibility(View.VISIBLE);
			postsDetailItemAuthorTag.setText(postDetailData.getAuthorTag());
		}

		// The favourite icon follows the server's collected flag on every redraw.
		if (postDetailData.getCollected()) {
			BasicTool.showDrawablePic(postDetailFavouriteButton,
					R.drawable.already_collected, false);
		} else {
			BasicTool.showDrawablePic(postDetailFavouriteButton,
					R.drawable.not_collect, false);
		}

		// A new ImageAdapter on each redraw picks up the thumbnail list from the latest response.
		postDetailLandlordContentImageBack.setAdapter(new ImageAdapter());
		postDetailLandlordContentImageBack
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Full-size URLs reach SeeLargeImageActivity through its static picUrls
						// field, set before the activity starts. The intent carries only the
						// tapped position, which indexes both lists because they were filled in
						// step.
						SeeLargeImageActivity.picUrls = postDetailData
								.getOriginImg();
						Intent intent = new Intent(m_Context,
								SeeLargeImageActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}

				});
	}

	/**
	 * Builds the reply page URL. access and userid are added only when the user is logged in, and
	 * next is always present, empty for page one. For example, after a page returned next=abc, the
	 * following request ends with the encoded post id and then &next=abc. Any encoding failure
	 * returns an empty string.
	 */
	private String getReplyUrlString() {
		String replyUrlString = "";
		try {
			replyUrlString = ConstData.GetReplyListURLHead
					+ CommonParam.commonParam();
			if (BasicTool.isLoginState(m_Context)) {
				replyUrlString += "&access="
						+ URLEncoder.encode(APP_Sharedpreference
								.getSharedpreferences(m_Context, "token", ""),
								"UTF-8") + "&userid="
						+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
			}
			replyUrlString += "&id="
					+ URLEncoder.encode(postId, "UTF-8");
			replyUrlString += "&next="
					+ URLEncoder.encode(nextString, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			replyUrlString = "";
		}
		return replyUrlString;
	}

	/**
	 * Picks decollect when the post is already collected and collect otherwise, so the same button
	 * toggles both ways. It returns an empty string if encoding fails.
	 */
	private String getFavouriteUrlString() {
		try {
			String urlString = ConstData.CollectPostURLHead
					+ CommonParam.commonParam()
					+ "&access="
					+ URLEncoder.encode(APP_Sharedpreference
							.getSharedpreferences(m_Context, "token", ""),
							"UTF-8") + "&userid="
					+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
					+ "&id=" + URLEncoder.encode(postId, "UTF-8");
			String op = "";
			if (postDetailData.getCollected()) {
				op = "decollect";
			} else {
				op = "collect";
			}
			urlString += "&op=" + URLEncoder.encode(op, "UTF-8");
			return urlString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds the report URL with type=article and the post id. The credentials are added only when
	 * the user is logged in, and an encoding failure returns an empty string.
	 */
	private String getReportUrlString() {
		String reportUrlString = "";
		try {
			reportUrlString = ConstData.ReportPostURLHead
					+ CommonParam.commonParam();
			if (BasicTool.isLoginState(m_Context)) {
				reportUrlString += "&access="
						+ URLEncoder.encode(APP_Sharedpreference
								.getSharedpreferences(m_Context, "token", ""),
								"UTF-8") + "&userid="
						+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
			}
			reportUrlString += "&type=" + URLEncoder.encode("article", "UTF-8");
			reportUrlString += "&id="
					+ URLEncoder.encode(postId, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			reportUrlString = "";
		}
		return reportUrlString;
	}

	/**
	 * Backs the post's image grid with postDetailData's thumbnail list, read afresh on every call,
	 * so the count and the URLs follow the latest response.
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return postDetailData.getThumbnailList().size();
		}

		@Override
		public Object getItem(int position) {
			return postDetailData.getThumbnailList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ImageView mImageView;
				// convertView is reused when given; only newly created views get the square size
				// and the center crop.
				if (convertView == null) {
					mImageView = new ImageView(m_Context);
					mImageView.setLayoutParams(new AbsListView.LayoutParams(
							getImageWidth(), getImageWidth()));
					mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					mImageView = (ImageView) convertView;
				}
				BasicTool.showInternetPic(mImageView,
						(String) postDetailData.getThumbnailList().get(position),
						R.drawable.list_pic_loading,
						R.drawable.list_pic_load_failed);
				return mImageView;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * A third of the screen width after 24 dp and 20 dp are taken off. For example, if dip2px
		 * gives 72 and 60 px on a 1080 px screen, each side is (1080 - 72 - 60) / 3 = 316 px.
		 */
		private int getImageWidth() {
			return ((ConstData.ScreenWidth - BasicTool.dip2px(m_Context, 24) - BasicTool
					.dip2px(m_Context, 20)) / 3);
		}

	}
}
