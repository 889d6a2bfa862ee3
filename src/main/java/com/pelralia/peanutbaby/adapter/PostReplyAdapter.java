/*
 * Binds a list of ReplyData to rows that show the author's avatar, name, floor, reply target,
 * content, time, an optional author tag and a three-column thumbnail grid. Each row wires three
 * taps: a thumbnail opens SeeLargeImageActivity, report asks for confirmation and then sends a
 * report request, and reply runs a chain of login check, circle membership check, optional join
 * and finally ReplyPostActivity. Requests go on the Volley queue from RequestManager, with URLs
 * built from a ConstData head, CommonParam and URL-encoded token and user id. Circle membership is
 * shared through static fields of PostDetailActivity and CirclePostListActivity, which this
 * adapter both reads and writes.
 */
package com.pelralia.peanutbaby.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.ReplyData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CirclePostListActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.PostDetailActivity;
import com.pelralia.peanutbaby.UI.ReplyPostActivity;
import com.pelralia.peanutbaby.UI.SeeLargeImageActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.RoundImageView;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class PostReplyAdapter extends BaseAdapter {
	/**
	 * Tag for the Log.e calls in the three Volley error listeners.
	 */
	private final String TAG = "PostReplyAdapter";
	private Context m_Context;
	private LayoutInflater m_Inflater;

	/**
	 * Kept as the caller's list rather than a copy, and read on every getCount and getView call.
	 */
	private ArrayList<ReplyData> replyItems;
	private DisplayImageOptions options;
	/**
	 * Passed to ReplyPostActivity as the "postId" extra.
	 */
	private String postId;
	/**
	 * Used in the membership check, the join request, and to match the cached membership flag.
	 */
	private String circleId;

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ReplyItemHolder {
		public RoundImageView replyItemHeadImage;
		public TextView replyItemUserName;
		public TextView replyItemFloorNum;
		public TextView replyItemReplyTo;
		public TextView replyItemReplyContent;
		public TextView replyItemTime;
		public TextView replyItemReport;
		public TextView replyItemReply;
		public GridView replyDetailImageGridView;
		public TextView postsReplyAuthorTag;
	}

	/**
	 * Reassigned on every getView call, so it only describes the row being bound at that moment;
	 * the listeners capture replyData instead.
	 */
	private ReplyItemHolder m_ItemView;

	public PostReplyAdapter(Context context, ArrayList<ReplyData> list,
			String postId, String circleId) {
		this.m_Context = context;
		this.replyItems = list;
		this.postId = postId;
		this.circleId = circleId;

		this.m_Inflater = LayoutInflater.from(context);
		// Shared by avatars and thumbnails: placeholders for loading and failure, disk cache only,
		// and RGB_565 at 2 bytes per pixel to keep bitmaps small.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_pic_loading)
				.showImageOnFail(R.drawable.list_pic_load_failed)
				.cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return replyItems.size();
	}

	@Override
	public Object getItem(int position) {
		return replyItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				// Passing parent with attachToRoot false keeps the row XML's layout params without
				// adding the row to the list itself.
				convertView = m_Inflater.inflate(
						R.layout.post_reply_list_item, parent, false);
				m_ItemView = new ReplyItemHolder();
				m_ItemView.replyItemHeadImage = (RoundImageView) convertView
						.findViewById(R.id.replyItemHeadImage);
				m_ItemView.replyItemUserName = (TextView) convertView
						.findViewById(R.id.replyItemUserName);
				m_ItemView.replyItemFloorNum = (TextView) convertView
						.findViewById(R.id.replyItemFloorNum);
				m_ItemView.replyItemReplyTo = (TextView) convertView
						.findViewById(R.id.replyItemReplyTo);
				m_ItemView.replyItemReplyContent = (TextView) convertView
						.findViewById(R.id.replyItemReplyContent);
				m_ItemView.replyItemTime = (TextView) convertView
						.findViewById(R.id.replyItemTime);
				m_ItemView.replyItemReport = (TextView) convertView
						.findViewById(R.id.replyItemReport);
				m_ItemView.replyItemReply = (TextView) convertView
						.findViewById(R.id.replyItemReply);
				m_ItemView.replyDetailImageGridView = (GridView) convertView
						.findViewById(R.id.replyDetailImageGridView);
				m_ItemView.postsReplyAuthorTag = (TextView) convertView
						.findViewById(R.id.postsReplyAuthorTag);
				convertView.setTag(m_ItemView);
			} else {
				// A recycled row still holds the previous reply's texts, visibility and listeners,
				// so everything below is set again on every call.
				m_ItemView = (ReplyItemHolder) convertView.getTag();
			}
			// Declared final so the listeners below capture this row's reply rather than a
			// position that may be rebound later.
			final ReplyData replyData = replyItems.get(position);
			ImageLoader.getInstance().displayImage(
					replyData.getAuthorHeadUrl(),
					m_ItemView.replyItemHeadImage, options);

			m_ItemView.replyItemUserName.setText(replyData.getAuthor());
			// The floor number is concatenated with the unit string, so floor 3 is shown as "3"
			// followed by the unit_floor text.
			m_ItemView.replyItemFloorNum.setText(replyData.getFloor()
					+ m_Context.getString(R.string.unit_floor));
			m_ItemView.replyItemReplyTo.setText(replyData.getReplyInfo());
			m_ItemView.replyItemReplyContent.setText(replyData.getContent());
			m_ItemView.replyItemTime.setText(replyData.getTime());
			// TextUtils.isEmpty treats null as empty, so a missing tag hides the label with GONE
			// and takes no space.
			if (!TextUtils.isEmpty(replyData.getAuthorTag())) {
				m_ItemView.postsReplyAuthorTag.setVisibility(View.VISIBLE);
				m_ItemView.postsReplyAuthorTag.setText(replyData.getAuthorTag());
			} else {
				m_ItemView.postsReplyAuthorTag.setVisibility(View.GONE);
			}
			// An empty thumbnail list hides the grid. Otherwise a new inner adapter is set on each
			// bind, reading the captured replyData.
			if (replyData.getThumbnailList().size() > 0) {
				m_ItemView.replyDetailImageGridView.setVisibility(View.VISIBLE);
				m_ItemView.replyDetailImageGridView
						.setAdapter(new BaseAdapter() {
							@Override
							public int getCount() {
								return replyData.getThumbnailList().size();
							}

							@Override
							public Object getItem(int position) {
								return replyData.getThumbnailList().get(
										position);
							}

							@Override
							public long getItemId(int position) {
								return position;
							}

							@Override
							public View getView(int position,
									View convertView, ViewGroup parent) {
								try {
									ImageView imageView;
									if (convertView == null) {
										// New cells are square, with the side from getImageWidth,
										// and CENTER_CROP fills the square by cropping rather than
										// stretching.
										imageView = new ImageView(m_Context);
										imageView
												.setLayoutParams(new AbsListView.LayoutParams(
														getImageWidth(),
														getImageWidth()));
										imageView
												.setScaleType(ImageView.ScaleType.CENTER_CROP);
									} else {
										imageView = (ImageView) convertView;
									}
									// Each element is cast to String as the thumbnail URL; a
									// recycled cell gets its new image through displayImage.
									ImageLoader.getInstance().displayImage(
											(String) replyData
													.getThumbnailList().get(
															position),
											imageView, options);
									return imageView;
								} catch (Exception e) {
									e.printStackTrace();
									// Returning null from getView here leaves the grid with no
									// view for that cell.
									return null;
								}
							}

							// Splits the screen width minus 24dp of padding and 20dp of spacing
							// into three columns. If dip2px gives 72 and 60 on a 1080-pixel
							// screen, each cell is (1080 - 72 - 60) / 3 = 316 pixels.
							private int getImageWidth() {
								int imagePadding = 24;
								int imageGridHorizontalSpacing = 20;
								int data = (ConstData.ScreenWidth
										- (BasicTool.dip2px(m_Context,
												imagePadding)) - (BasicTool
											.dip2px(m_Context,
													imageGridHorizontalSpacing))) / 3;
								return data;
							}
						});
				// The tapped grid position is used as the index into getImglist, so the code
				// relies on both lists having the same order.
				m_ItemView.replyDetailImageGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView,
									View view, int pos, long id) {
								// The static URL list (the originals) must be assigned before
								// startActivity. The "ID" extra is only the index of the tapped image.
								SeeLargeImageActivity.picUrls = replyData
										.getImglist();
								Intent intent = new Intent(m_Context,
										SeeLargeImageActivity.class);
								intent.putExtra("ID", pos);
								m_Context.startActivity(intent);
							}
						});
			} else {
				m_ItemView.replyDetailImageGridView.setVisibility(View.GONE);
			}
			// Listeners are replaced on every bind so a recycled row acts on the reply it now
			// shows.
			m_ItemView.replyItemReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					clickReport(replyData.getId());
				}
			});
			m_ItemView.replyItemReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The floor is turned into a String by concatenation to match the String extra
					// that ReplyPostActivity receives.
					clickReply(replyData.getId(), replyData.getFloor() + "",
							replyData.getAuthor());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * A logged-out user is sent to LogInActivity and nothing is reported. Otherwise a dialog asks
	 * for confirmation, and only the positive button calls reportLandlord.
	 */
	private void clickReport(final String replyId){
		if (BasicTool.isLoginState(m_Context)) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
				builder.setTitle(m_Context
						.getString(R.string.post_detail_report_alert_title));
				builder.setMessage(m_Context
						.getString(R.string.post_detail_report_alert_msg));
				builder.setNegativeButton(m_Context
						.getString(R.string.post_detail_report_alert_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});

				builder.setPositiveButton(m_Context
						.getString(R.string.post_detail_report_alert_sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								reportLandlord(replyId);
							}
						});
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			m_Context.startActivity(new Intent(m_Context, LogInActivity.class));
		}
	}

	/**
	 * Sends the report on the shared RequestQueue. Success means "result" equals
	 * RightResult; any other result passes errcode and errmsg to dealErrorCodeInJson. A response
	 * missing those keys throws and is only printed, with no toast.
	 */
	private void reportLandlord(String replyId) {
		try {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					getReportUrlString(replyId),
					null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						String result = response.getString("result");
						if (result.equals(ConstData.RightResult)) {
							showToast(m_Context
									.getString(R.string.post_detail_report_successful));
						} else {
							int errCode = response.getInt("errcode");
							String errMsg = response.getString("errmsg");
							BasicTool.dealErrorCodeInJson(m_Context, errCode,
									errMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					showToast(m_Context.getString(R.string.toast_no_net));
				}
			});
			// Volley delivers both callbacks on the main thread, which is why they can show toasts
			// directly.
			RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
			mQueue.add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the report URL in a fixed order: head and common parameters, then access and userid
	 * only when logged in, then type=reply and the id. Any exception, for example a null replyId,
	 * is printed and "" is returned.
	 */
	private String getReportUrlString(String replyId) {
		String uriAPI = "";
		try {
			uriAPI = ConstData.ReportPostURLHead + CommonParam.commonParam();
			if (BasicTool.isLoginState(m_Context)) {
				uriAPI += "&access="
						+ URLEncoder.encode(
						APP_Sharedpreference.getSharedpreferences(
								m_Context, "token", ""), "UTF-8");
				uriAPI += "&userid="
						+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
			}
			uriAPI += "&type=" + URLEncoder.encode("reply", "UTF-8");
			uriAPI += "&id=" + URLEncoder.encode(replyId, "UTF-8");
			return uriAPI;
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * All toasts here use the short duration and the adapter's context.
	 */
	private void showToast(String string) {
		Toast.makeText(m_Context, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The static alreadyAddedCircle flag works as a cache. Once it is true for this post's circle,
	 * replying skips the membership request.
	 */
	private void clickReply(String replyTo, String replyFloor, String replyName) {
		try {
			if (BasicTool.isLoginState(m_Context)) {
				// Both conditions are needed because the static flag may have been set while
				// viewing a different circle.
				if (PostDetailActivity.alreadyAddedCircle
						&& TextUtils.equals(PostDetailActivity.addedCircleId, circleId)) {
					goToReplyPost(replyTo, replyFloor, replyName);
				} else {
					checkAddState(replyTo, replyFloor, replyName);
				}
			} else {
				m_Context
						.startActivity(new Intent(m_Context, LogInActivity.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a progress dialog and asks the server for this circle's state. Both the response and
	 * the error listener dismiss it. A "result" other than RightResult only shows a toast and
	 * leaves the cached flag unchanged.
	 */
	private void checkAddState(final String replyTo, final String replyFloor,
							   final String replyName) {
		try {
			final ProgressDialog waitingDialog = new ProgressDialog(m_Context);
			waitingDialog.setMessage(m_Context
					.getString(R.string.wait_loading));
			waitingDialog.show();

			String uriAPI = "";
			// Every value is URL-encoded so tokens or ids containing reserved characters cannot
			// break the query string.
			uriAPI = ConstData.SingleCircleURLHead + CommonParam.commonParam()
					+ "&access="
					+ URLEncoder.encode(APP_Sharedpreference
					.getSharedpreferences(m_Context, "token", ""), "UTF-8")
					+ "&userid="
					+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
					+ "&circleid="
					+ URLEncoder.encode(circleId, "UTF-8");

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uriAPI,
					null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						waitingDialog.dismiss();
						String result = response.getString("result");
						if (result.equals(ConstData.RightResult)) {
							JSONObject jsonObject = response
									.getJSONObject("data").getJSONObject(
											"circle");
							// The flag is overwritten even when false, so a later reply tap
							// repeats this check until the user joins.
							PostDetailActivity.alreadyAddedCircle = jsonObject
									.getBoolean("added");
							if (PostDetailActivity.alreadyAddedCircle) {
								// The circle id is cached only together with a true flag, which is
								// the pair that clickReply tests.
								PostDetailActivity.addedCircleId = circleId;
								goToReplyPost(replyTo, replyFloor, replyName);
							} else {
								showJoinCircleAlert(replyTo, replyFloor, replyName);
							}
						} else {
							showToast(m_Context
									.getString(R.string.toast_get_data_failed));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					waitingDialog.dismiss();
					showToast(m_Context.getString(R.string.toast_no_net));
				}
			});
			RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
			mQueue.add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancel just closes the dialog, and nothing is posted. Join calls joinCircleBeforeReply,
	 * which opens the reply screen when the join succeeds.
	 */
	private void showJoinCircleAlert(final String replyTo, final String replyFloor,
									 final String replyName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(m_Context
				.getString(R.string.post_detail_join_alert_title));
		builder.setMessage(m_Context
				.getString(R.string.post_detail_join_alert_msg));
		builder.setNegativeButton(m_Context
						.getString(R.string.post_detail_join_alert_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(m_Context
						.getString(R.string.post_detail_join_alert_join),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						joinCircleBeforeReply(replyTo, replyFloor, replyName);
					}
				});
		builder.show();
	}

	/**
	 * Sends op=add for this circle. No progress dialog is shown, and a failed result or network
	 * error only shows a toast.
	 */
	private void joinCircleBeforeReply(final String replyTo, final String replyFloor,
									   final String replyName) {
		try {
			String uriAPI = "";
			uriAPI = ConstData.CircleAddOrQuitURLHead
					+ CommonParam.commonParam()
					+ "&access="
					+ URLEncoder.encode(APP_Sharedpreference
					.getSharedpreferences(m_Context, "token", ""),
					"UTF-8") + "&userid="
					+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
					+ "&op=" + URLEncoder.encode("add", "UTF-8")
					+ "&circleid=" + URLEncoder.encode(circleId, "UTF-8");
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uriAPI,
					null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						String result = response.getString("result");
						if (result.equals(ConstData.RightResult)) {
							// Setting both statics lets later reply taps on this circle skip the
							// membership request.
							PostDetailActivity.alreadyAddedCircle = true;
							PostDetailActivity.addedCircleId = circleId;
							// The list screen's flag is updated only while that screen is alive
							// and showing this same circle, so it shows the joined state when the
							// user returns.
							if (!CirclePostListActivity.isDestroy
									&& CirclePostListActivity.id.equals(circleId)) {
								CirclePostListActivity.circleAdded = true;
							}
							goToReplyPost(replyTo, replyFloor, replyName);
						} else {
							showToast(m_Context
									.getString(R.string.toast_add_circle_fail));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					showToast(m_Context.getString(R.string.toast_no_net));
				}
			});
			RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
			mQueue.add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * replyTo carries the reply's id, and replyFloor and replyName identify the reply on the reply
	 * screen.
	 */
	private void goToReplyPost(String replyTo, String replyFloor, String replyName) {
		Intent intent = new Intent(m_Context, ReplyPostActivity.class);
		intent.putExtra("postId", postId);
		intent.putExtra("replyTo", replyTo);
		intent.putExtra("replyFloor", replyFloor);
		intent.putExtra("replyName", replyName);
		m_Context.startActivity(intent);
	}
}
