/*
 * Shows message-center reply entries from a list supplied by the caller, reusing rows through a
 * holder kept in each view's tag. Entries of type "qa_appraise" or "qa_answer" fill the name,
 * title, time and summary fields. A clickable entry opens QAActicityDetial with its question id
 * and, when unread, first queues a Volley request that reports it read. Exceptions while binding a
 * row are caught and printed.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.MessageCenter_Msg;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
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

public class MessageBBSReplyAdapter extends BaseAdapter{
    private final String TAG = "MessageBBSReplyAdapter";

    private Context m_Context;
    private LayoutInflater m_Inflater;
    /**
     * Holder of the row being bound, reassigned on every getView call, so it does not belong to
     * any one row. The click listener captures msgItem, not this field.
     */
    private MessageBBSReplyItemHolder m_ItemView;

    /**
     * Kept by reference; changes the caller makes show up on the next getCount.
     */
    private ArrayList<MessageCenter_Msg>  msgItems;

    public MessageBBSReplyAdapter(Context context, ArrayList<MessageCenter_Msg> msgItems) {
        this.m_Context = context;
        this.msgItems = msgItems;
        //获得 layoutInflater 对象
        this.m_Inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return msgItems.size();
    }

    public Object getItem(int position) {
        return msgItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A null view is inflated and given a new holder as its tag; otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.message_center_bbsreply_list_item, null);

                m_ItemView = new MessageBBSReplyItemHolder();
                m_ItemView.messageBBSReplyBack    = (RelativeLayout) convertView.findViewById(R.id.messageBBSReplyBack);
                m_ItemView.messageBBSReplyName    = (TextView) convertView.findViewById(R.id.messageBBSReplyName);
                m_ItemView.messageBBSReplyTime    = (TextView) convertView.findViewById(R.id.messageBBSReplyTime);
                m_ItemView.messageBBSReplyTitle   = (TextView) convertView.findViewById(R.id.messageBBSReplyTitle);
                m_ItemView.messageBBSReplySummary = (TextView) convertView.findViewById(R.id.messageBBSReplySummary);
                m_ItemView.messageBBSReplyHeadIcon = (ImageView) convertView.findViewById(R.id.messageBBSReplyHeadIcon);
                convertView.setTag(m_ItemView);
            }else {
                m_ItemView = (MessageBBSReplyItemHolder) convertView.getTag();
            }

            // The head icon is reset to the default drawable on every bind.
            BasicTool.showDrawablePic(m_ItemView.messageBBSReplyHeadIcon, R.drawable.post_small_head, false);
            final MessageCenter_Msg msgItem = msgItems.get(position);

            // A null type throws here and lands in the catch below.
            if(msgItem.getType().equals("qa_appraise")){
                m_ItemView.messageBBSReplyName.setText(msgItem.getData_title());
                m_ItemView.messageBBSReplyTitle.setText(msgItem.getData_subtitle());
                m_ItemView.messageBBSReplyTime.setText(msgItem.getData_displaytime());
                m_ItemView.messageBBSReplySummary.setText(msgItem.getData_summary());
            } else if(msgItem.getType().equals("qa_answer")) {
                m_ItemView.messageBBSReplyTime.setText(msgItem.getData_displaytime());
                m_ItemView.messageBBSReplyName.setText(msgItem.getData_title());
                m_ItemView.messageBBSReplyTitle.setText(msgItem.getData_subtitle());
                m_ItemView.messageBBSReplySummary.setText(msgItem.getData_summary());
            }

            // The listener is set or cleared on every bind because a recycled row keeps whatever
            // listener it had before.
            if (msgItem.isClickable()){
                m_ItemView.messageBBSReplyBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The read report is queued only for unread entries. It runs
                        // asynchronously, so the detail screen opens without waiting for it.
                        if(!msgItem.isData_read()){
                            sendMsgReadInfo(msgItem.getData_msgid());
                        }
                        Intent intent = new Intent(m_Context, QAActicityDetial.class);
                        intent.putExtra("questionId", msgItem.getData_cmd_extra_questionId());
                        m_Context.startActivity(intent);
                    }
                });
            }else{
                m_ItemView.messageBBSReplyBack.setOnClickListener(null);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class MessageBBSReplyItemHolder {
        public RelativeLayout messageBBSReplyBack;
        public TextView messageBBSReplyName;
        public TextView messageBBSReplyTime;
        public TextView messageBBSReplyTitle;
        public TextView messageBBSReplySummary;
        public ImageView messageBBSReplyHeadIcon;
    }

    /**
     * Reports the message as read to the server.
     */
    private void sendMsgReadInfo(String msgid) {
        try {
            // Every query value is URL-encoded as UTF-8, and the token falls back to "" when none
            // is stored. A null user id or msgid makes encode throw; the catch below handles it
            // and no request is sent.
            String url = ConstData.MessageReadURLHead + CommonParam.commonParam() +
                    "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") +
                    "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8") +
                    "&msgid=" + URLEncoder.encode(msgid, "UTF-8");
            // A null request body makes Volley send a GET. The success response is ignored.
            JsonObjectRequest mRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged; the entry stays unread on the server.
                    Log.e(TAG, error.getMessage(), error);
                }
            });
            // The app's request queue serves every report.
            RequestQueue mQueue = RequestManager.getRequestQueue(m_Context);
            mQueue.add(mRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
