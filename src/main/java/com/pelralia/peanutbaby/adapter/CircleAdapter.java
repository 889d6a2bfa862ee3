/*
 * Binds circle entries to rows that show an image, a title, a description and an optional join
 * button. Tapping a row opens that circle's post list. Tapping join sends a guest to the login
 * screen; for a logged-in user it builds a GET URL with the stored token, the user id and the
 * circle id, and queues a Volley JSON request. On success the adapter shows a toast and sends a
 * local broadcast, whose action carries the category id and whose extra carries the row position,
 * so receivers can mark the circle as joined. The adapter never edits circleItems itself.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.CircleData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CirclePostListActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class CircleAdapter extends BaseAdapter {
    private ArrayList<CircleData> circleItems;
    private Context m_Context;
    private LayoutInflater m_Inflater;
    /**
     * Holds the holder for the row being bound. It is reassigned on every getView call, so it is
     * only meaningful within one binding.
     */
    private CircleItemHolder m_ItemView;
    private DisplayImageOptions options;
    /**
     * When false, the join button is hidden in every row.
     */
    private boolean showJoin;
    private final String TAG = "CircleAdapter";
    /**
     * Appended to the join broadcast action, so a receiver registered for one category does not
     * hear joins made in another.
     */
    private String circleCategoryId;

    /**
     * Caches the row's five views at inflation so a recycled row skips findViewById.
     */
    private class CircleItemHolder {
        public RelativeLayout circleItemBack = null;
        public ImageView circleItemImage = null;
        public TextView circleItemTitle = null;
        public TextView circleItemDesc = null;
        public ImageView circleItemJoin = null;
    }

    public CircleAdapter(Context context, ArrayList<CircleData> data,
                         boolean isShowJoin, String categoryId) {
        m_Context = context;
        circleItems = data;
        showJoin = isShowJoin;
        circleCategoryId = categoryId;
        m_Inflater = LayoutInflater.from(context);

        // Images are cached on disk only and decoded as RGB_565, which uses two bytes per pixel
        // instead of four and drops alpha.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return circleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return circleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.circle_list_item, null);

                m_ItemView = new CircleItemHolder();

                m_ItemView.circleItemBack = (RelativeLayout) convertView
                        .findViewById(R.id.circleItemBack);
                m_ItemView.circleItemImage = (ImageView) convertView
                        .findViewById(R.id.circleItemImage);
                m_ItemView.circleItemJoin = (ImageView) convertView
                        .findViewById(R.id.circleItemJoin);
                m_ItemView.circleItemTitle = (TextView) convertView
                        .findViewById(R.id.circleItemTitle);
                m_ItemView.circleItemDesc = (TextView) convertView
                        .findViewById(R.id.circleItemDesc);

                convertView.setTag(m_ItemView);
            } else {
                m_ItemView = (CircleItemHolder) convertView.getTag();
            }

            // Captured as final so the click listeners below refer to this row's item even after
            // the holder is reused for another row.
            final CircleData circleData = circleItems.get(position);

            m_ItemView.circleItemTitle.setText(circleData.getTitle());
            m_ItemView.circleItemDesc.setText(circleData.getDesc());

            if (showJoin) {
                m_ItemView.circleItemJoin.setVisibility(View.VISIBLE);

                // Joined circles show the already-joined picture and have their click listener
                // cleared, because a recycled row may still carry a listener from an unjoined
                // item.
                if (circleData.getAdded()) {
                    BasicTool.showDrawablePic(m_ItemView.circleItemJoin,
                            R.drawable.circle_list_already_join, false);
                    m_ItemView.circleItemJoin.setOnClickListener(null);
                } else {
                    BasicTool.showDrawablePic(m_ItemView.circleItemJoin,
                            R.drawable.circle_list_join, false);
                    m_ItemView.circleItemJoin
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    clickJoin(circleData.getId(), position);
                                }
                            });
                }
            } else {
                m_ItemView.circleItemJoin.setVisibility(View.GONE);
            }

            // Universal Image Loader must be configured before this call, or displayImage fails
            // and the catch below returns null.
            ImageLoader.getInstance().displayImage(circleData.getImgurl(), m_ItemView.circleItemImage,
                    options);

            m_ItemView.circleItemBack
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            CirclePostListActivity.intentTo(m_Context, circleData.getId());
                        }
                    });

            return convertView;
        } catch (Exception e) {
            // Any failure while binding, such as an index past the list, is printed and the list
            // receives null for this row.
            e.printStackTrace();
            try {
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * The login check happens on each tap, so a guest who logs in must tap join again.
     */
    private void clickJoin(String circleId, int position) {
        if (BasicTool.isLoginState(m_Context)) {
            joinCircle(circleId, position);
        } else {
            m_Context.startActivity(new Intent(m_Context, LogInActivity.class));
        }
    }

    /**
     * The position is passed in and captured because the response arrives later, when the row may
     * already show another item.
     */
    private void joinCircle(String circleId, final int position) {
        try {
            // Every parameter value is URL-encoded as UTF-8, and op is fixed to add, so this path
            // only ever joins. The token lookup passes an empty default. A null user id or circle
            // id makes encode throw, which the outer catch prints, and then no request is queued.
            String urlString = ConstData.CircleAddOrQuitURLHead
                    + CommonParam.commonParam()
                    + "&access="
                    + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context,
                    "token", ""), "UTF-8") + "&userid="
                    + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                    + "&op="
                    + URLEncoder.encode("add", "UTF-8")
                    + "&circleid="
                    + URLEncoder.encode(circleId, "UTF-8");
            // A null JSON body makes this JsonObjectRequest a GET request.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(urlString,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String result = response.getString("result");

                        // Success means the result field equals ConstData.RightResult. Any other
                        // value is handed to BasicTool along with errcode and errmsg.
                        if (result.equals(ConstData.RightResult)) {
                            showToast(m_Context
                                    .getString(R.string.toast_join_circle_successfully));

                            // For example, category id 3 gives the action Broadcast_JoinCircle3.
                            // The position extra lets the receiver find the row to update.
                            String Intent_Action = "Broadcast_JoinCircle"
                                    + circleCategoryId;
                            Intent intent=new Intent(Intent_Action);
                            intent.putExtra("position", position);
                            LocalBroadcastManager.getInstance(m_Context).sendBroadcast(intent);
                        } else {
                            // If errcode or errmsg is missing, a JSONException is thrown, which
                            // the catch below only prints, so the user sees no message.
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
                    // Both network failures and unparsable replies arrive here, and both show the
                    // no-network toast.
                    Log.e(TAG, error.getMessage(), error);
                    showToast(m_Context.getString(R.string.toast_no_net));
                }
            });

            // All joins share the app's request queue.
            RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
            mQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enterCircle(String circleId,String title,String desc,String imageUrl,boolean added) {


    }

    /**
     * Short toasts are shown on m_Context, which is also used for every string lookup above.
     */
    private void showToast(String text) {
        Toast.makeText(m_Context, text, Toast.LENGTH_SHORT).show();
    }
}
