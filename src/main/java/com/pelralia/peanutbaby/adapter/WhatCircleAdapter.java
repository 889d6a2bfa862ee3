/*
 * Builds a mixed circle list of an optional banner row, a header row, one row per CircleData and a
 * footer row. getCount decides whether the banner shows from the static
 * CircleCircleFragment.bannerItems, and getItemViewType, getItem and getView all shift positions
 * by that flag, so they depend on getCount having run first. Circle rows show a title, a
 * description, an image loaded by ImageLoader and a join icon, and a tap opens the circle's post
 * list. Tapping join checks login, sends a Volley request and, on success, sends a local broadcast
 * carrying the list index.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.BannerLoop.CycleViewPager;
import com.pelralia.peanutbaby.BannerLoop.SetBannerData;
import com.pelralia.peanutbaby.Data.CircleData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.AllCircleActivity;
import com.pelralia.peanutbaby.UI.CirclePostListActivity;
import com.pelralia.peanutbaby.UI.Fragment.CircleCircleFragment;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class WhatCircleAdapter extends BaseAdapter {
	private final String TAG = "WhatCircleAdapter";

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Holder of the circle row being bound, reassigned in each getView call for normal rows. The
	 * click listeners capture circleData and the index, not this field.
	 */
	CircleItemHolder m_ItemView;
	private ArrayList<CircleData> circleItems;
	private DisplayImageOptions options;

    /**
     * Overwritten in every getCount from CircleCircleFragment.bannerItems, so the constructor
     * value only holds until the first count.
     */
    private boolean shouldShowBanner = true;

    /**
     * Count of banner rows before the header, used in every position offset.
     */
    private int bannerNum = 1;

	private final int TYPE_NORMAL = 0;
    private final int TYPE_BANNER = 1;
    private final int TYPE_CIRCLE_TO_ADD = 2;
    private final int TYPE_BOTTOM = 3;

	/**
	 * ListView needs every type from getItemViewType to be at least 0 and below this count; the
	 * four types are 0 to 3.
	 */
	private final int TYPECOUNT = 4;
	// 我的圈子：groupid 为空的列表，每行显示加入状态
	private String circleCategoryId = "";
	/**
	 * Never changed in this class, so every circle row shows its join icon.
	 */
	private boolean showJoin = true;
	/**
	 * Banner pager of the banner row most recently inflated or recycled, filled with banner data
	 * just before that row is returned.
	 */
	private CycleViewPager cycleViewPager;

	/** 为自定义的Item对象建立的内部类，方便重用 */
	private class CircleItemHolder {
		public TextView circleItemTitle;
		
		public TextView circleItemDesc;
		
		public ImageView circleItemImage;
			
		public RelativeLayout circleItemBack;
		
		public ImageView circleItemJoin;
	}

	/**
	 * Keeps the caller's list itself; a null list makes getCount return 0.
	 */
	public WhatCircleAdapter(Context context, ArrayList<CircleData> circleItems, boolean shouldShowBanner) {
		mContext = context;
		this.circleItems = circleItems;
		mInflater = LayoutInflater.from(context);
        this.shouldShowBanner = shouldShowBanner;
	}
	
	@Override
	public int getCount() {
		int num = 0;
        // The banner shows only when the static banner list is non-null and has entries.
        if (CircleCircleFragment.bannerItems != null && CircleCircleFragment.bannerItems.size() != 0) {
            shouldShowBanner = true;
        } else {
            shouldShowBanner = false;
        }

        if (shouldShowBanner) {
            if (circleItems != null) {
                // Circles plus header, banner and footer. With 5 circles this is 8 rows: banner at
                // 0, header at 1, circles at 2 to 6 and footer at 7. Without the banner it is 7
                // rows: header at 0, circles at 1 to 5 and footer at 6.
                num = circleItems.size() + 1 + bannerNum + 1;
            }
        } else {
            if (circleItems != null) {
                num = circleItems.size() + 1 + 1;
            }
        }


		return num;
	}

	@Override
	public Object getItem(int position) {
		// Maps a position back to a list index. With the banner, position 2 gives index 0. Banner,
		// header and footer positions fall outside the list and return null, as does position 7
		// with 5 circles, which gives index 5.
		int index = shouldShowBanner ? position - bannerNum - 1 : position - 1;
		if (index < 0 || index >= circleItems.size())
			return null;
		return circleItems.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The type is worked out first because it picks both the layout to inflate and how a
        // recycled view is read.
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case TYPE_NORMAL: {
                    convertView = mInflater.inflate(R.layout.fragment_circle_circle_middle, null);
                    m_ItemView = new CircleItemHolder();
                    m_ItemView.circleItemBack = (RelativeLayout) convertView.findViewById(R.id.circleItemBack);
                    m_ItemView.circleItemImage = (ImageView) convertView.findViewById(R.id.circleItemImage);
                    m_ItemView.circleItemJoin = (ImageView) convertView.findViewById(R.id.circleItemJoin);
                    m_ItemView.circleItemTitle = (TextView) convertView.findViewById(R.id.circleItemTitle);
                    m_ItemView.circleItemDesc = (TextView) convertView.findViewById(R.id.circleItemDesc);
                    convertView.setTag(m_ItemView);
                    break;
                }
                case TYPE_BANNER: {
                    convertView = mInflater.inflate(R.layout.banner_in_list, parent, false);
                    cycleViewPager = (CycleViewPager) convertView.findViewById(R.id.bannerLoop);
                    convertView.setTag(cycleViewPager);
                    break;
                }
                case TYPE_CIRCLE_TO_ADD: {
                    // Header and footer rows are fully set up here and returned early, so the
                    // binding code below only handles banner and circle rows.
                    convertView = mInflater.inflate(R.layout.fragment_circle_circle_top, null);
                    ImageView circleCircleMyCircleRightArrow = (ImageView) convertView.findViewById(R.id.circleCircleMyCircleRightArrow);
                    TextView circleCircleMyCircleJoinMore = (TextView) convertView.findViewById(R.id.circleCircleMyCircleJoinMore);
                    BasicTool.showDrawablePic(circleCircleMyCircleRightArrow, R.drawable.personal_right_arrow_small, false);
                    circleCircleMyCircleJoinMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickJoinMoreCircle();
                        }
                    });

                    return convertView;
                }
                case TYPE_BOTTOM: {
                    convertView = mInflater.inflate(R.layout.fragment_circle_circle_bottom, null);
                    TextView circleCircleJoinMoreCircle = (TextView)convertView.findViewById(R.id.circleCircleJoinMoreCircle);
                    circleCircleJoinMoreCircle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickJoinMoreCircle();
                        }
                    });

                    return convertView;
                }
            }
		} else {
            // A recycled view has the same type as the position, because the types are reported to
            // ListView. Header and footer rows are still inflated again instead of reused.
            switch (type) {
                case TYPE_NORMAL:
                    m_ItemView =  (CircleItemHolder) convertView.getTag();
                    break;
                case TYPE_BANNER:
                    cycleViewPager = (CycleViewPager)convertView.getTag();
                    break;
                // The literals 2 and 3 are TYPE_CIRCLE_TO_ADD and TYPE_BOTTOM.
                case 2: {
                    convertView = mInflater.inflate(R.layout.fragment_circle_circle_top, null);
                    ImageView circleCircleMyCircleRightArrow = (ImageView) convertView.findViewById(R.id.circleCircleMyCircleRightArrow);
                    TextView circleCircleMyCircleJoinMore = (TextView) convertView.findViewById(R.id.circleCircleMyCircleJoinMore);
                    BasicTool.showDrawablePic(circleCircleMyCircleRightArrow, R.drawable.personal_right_arrow_small, false);
                    circleCircleMyCircleJoinMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickJoinMoreCircle();
                        }
                    });
                    return convertView;
                }
                case 3: {
                    convertView = mInflater.inflate(R.layout.fragment_circle_circle_bottom, null);
                    TextView circleCircleJoinMoreCircle = (TextView)convertView.findViewById(R.id.circleCircleJoinMoreCircle);
                    circleCircleJoinMoreCircle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickJoinMoreCircle();
                        }
                    });

                    return convertView;
                }
            }
		}


        if (type == TYPE_BANNER) {
            // Banner data is applied again from the static list each time the banner row is bound.
            SetBannerData.setBannerData(mContext, CircleCircleFragment.bannerItems, cycleViewPager, CycleViewPager.mCycleViewListener);
            return convertView;
        } else if (type == TYPE_NORMAL){
            int originPosition;
            // This is the same offset as getItem: with the banner, position 4 is circle 2, and
            // without it position 4 is circle 3.
            if (shouldShowBanner)
                originPosition = position - bannerNum - 1;
            else
                originPosition = position - 1;

            final CircleData circleData = circleItems.get(originPosition);
            m_ItemView.circleItemTitle.setText(circleData.getTitle());
            m_ItemView.circleItemDesc.setText(circleData.getDesc());

            if (showJoin) {
                m_ItemView.circleItemJoin.setVisibility(View.VISIBLE);

                // A joined circle shows the joined icon and its listener is cleared, so a recycled
                // row cannot keep another circle's join handler.
                if (circleData.getAdded()) {
                    BasicTool.showDrawablePic(m_ItemView.circleItemJoin,
                            R.drawable.circle_list_already_join, false);
                    m_ItemView.circleItemJoin.setOnClickListener(null);
                } else {
                    BasicTool.showDrawablePic(m_ItemView.circleItemJoin,
                            R.drawable.circle_list_join, false);

                    // The index captured here is the index in circleItems, not the list position,
                    // and it travels in the success broadcast.
                    final int i = originPosition;
                    m_ItemView.circleItemJoin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickJoin(circleData.getId(), i);
                        }
                    });
                }
            } else
                m_ItemView.circleItemJoin.setVisibility(View.GONE);

            // The image loads asynchronously into the row's ImageView using the options field.
            ImageLoader.getInstance().displayImage(circleData.getImgurl(), m_ItemView.circleItemImage,
                    options);

            m_ItemView.circleItemBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CirclePostListActivity.intentTo(mContext, circleData.getId());
                }
            });
        }
		
		return convertView;
	}

	/**
	 * Joining needs a logged-in user; otherwise the login screen opens and the join is not
	 * retried.
	 */
	private void clickJoin(String circle_id, int i) {
		if(BasicTool.isLoginState(mContext)) {
			joinCircle(circle_id, i);
		} else {
			mContext.startActivity(new Intent(mContext, LogInActivity.class));
		}
	}

	private void clickJoinMoreCircle() {
		mContext.startActivity(new Intent(mContext, AllCircleActivity.class));
	}

	/**
	 * 加入圈子
	 */
	private void joinCircle(String circle_id, final int i) {
		try {
			String joinCircleUrlString = ConstData.CircleAddOrQuitURLHead+CommonParam.commonParam()
					+"&access="+URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(
					mContext, "token", ""), "UTF-8")
					+"&userid="+URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
					+"&op="+URLEncoder.encode("add", "UTF-8")
					+"&circleid="+URLEncoder.encode(circle_id, "UTF-8");

			// With a null request body, Volley's JsonObjectRequest sends a GET.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(joinCircleUrlString, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String resultString = response.getString("result");
								// Success is a "result" equal to ConstData.RightResult; this class
								// never sets the circle's added flag, so the row changes only if a
								// broadcast receiver updates the data and refreshes the list.
								if(resultString.equals(ConstData.RightResult)){
									ToastUtils.showShort(
											mContext.getString(R.string.toast_join_circle_successfully));

									final String Intent_Action = "Broadcast_JoinCircle"+circleCategoryId;
									Intent intent = new Intent(Intent_Action);
									intent.putExtra("position", i);
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
								} else {
									// If "errcode" or "errmsg" is missing, a JSONException is
									// thrown and only printed.
									int errCode = response.getInt("errcode");
									String errMsg = response.getString("errmsg");
									BasicTool.dealErrorCodeInJson(mContext, errCode, errMsg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {	//异常处理
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network failures are logged and shown as the no-network toast.
							Log.e(TAG, error.getMessage(), error);
							ToastUtils.showShort(mContext.getString(R.string.toast_no_net));
						}
					});

			// All join requests share the app's request queue.
			RequestQueue mQueue = RequestManager.getRequestQueue(mContext);
			mQueue.add(jsonObjectRequest);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}

	@Override
	public int getItemViewType(int position) {
        // With 5 circles and the banner shown, position 0 is the banner, 1 is the header, 7 is the
        // footer and the rest are circles. Without the banner, 0 is the header and 6 is the
        // footer.
        int type;
        if (shouldShowBanner) {
            if (position == 0) {
                type = TYPE_BANNER;
            } else if (position == 1 && circleItems != null) {
                type = TYPE_CIRCLE_TO_ADD;
            } else if (circleItems != null && position == circleItems.size() + bannerNum + 1) {
                type = TYPE_BOTTOM;
            } else {
                type = TYPE_NORMAL;
            }
        } else {
            if (position == 0 && circleItems != null) {
                type = TYPE_CIRCLE_TO_ADD;
            } else if (circleItems != null && position == circleItems.size() + 1) {
                type = TYPE_BOTTOM;
            } else {
                type =  TYPE_NORMAL;
            }
        }

        return type;
	}
}
