/*
 * Shows a two-pane encyclopedia screen, with a vertical list of topic names on the left and a
 * child EncRightFragment for the chosen topic in the right-hand frame. When the view is created it
 * works out the days left until the due date (never below zero), requests the topic list for the
 * period in setTag, and broadcasts ShowLoadingView; each response callback broadcasts
 * FinishShowLoadingView. An "ok" reply fills leftList and themeList in the same order, preselects
 * the default topic at index setId and loads that topic on the right. A failed request loads the
 * right pane with setTag and broadcasts ShowNoNetView, and clicking a row makes it the only
 * selected one and swaps in that topic's pane.
 */
package com.pelralia.peanutbaby.UI.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taobao.applink.util.TBAppLinkUtil;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.EncyclopediaThemeBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class EncFragment extends Fragment implements WebResponse {

    /**
     * Topic names shown by the left list, kept in the same order as themeList so that one row
     * index addresses both lists.
     */
    private List<String> leftList = new ArrayList<>();
    private RecyclerView left_fragment;
    private List<EncyclopediaThemeBean.DataBean.TopicBean> themeList;
    /**
     * Days left until the due date, never negative, sent as predict_today_date_left.
     */
    private int predict_days_left;
    /**
     * Index of the default topic in the left list, found as default id minus first topic id; for
     * example first id "12" and default "15" give 3.
     */
    private int setId;
    private FrameLayout fragment_right;
    /**
     * The right pane placed on first load or after a failure, and removed in onDestroyView; row
     * clicks put in new instances that are not stored here.
     */
    private EncRightFragment encRightFragment;
    private String themeListUrl;
    private MyApplication m_App;

    /**
     * Period id sent as periodId; it is also kept in the arguments so that onCreateView can read
     * it back.
     */
    private int setTag;

    /**
     * Puts setTag into the arguments as well, because a fragment re-created by the system goes
     * through the no-argument constructor and only its arguments survive.
     */
    public EncFragment(int setTag) {
        this.setTag = setTag;
        Bundle arguments = new Bundle();
        arguments.putInt("setTag", setTag);
        setArguments(arguments);
    }

    public EncFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the value from the arguments, not the field, so it requires that the int
        // constructor set them.
        setTag = getArguments().getInt("setTag");
        // m_App must be set before initData, which reads the due date from it.
        m_App = (MyApplication) TBAppLinkUtil.getApplication();
        View view = inflater.inflate(R.layout.fragment_enc, container, false);
        initData();

        // Asks a receiver in the host to show a loading indicator; both response callbacks and
        // onDestroyView send FinishShowLoadingView to end it.
        Intent showLoadingView = new Intent("ShowLoadingView");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.sendBroadcast(showLoadingView);

        fragment_right = (FrameLayout) view.findViewById(R.id.fragment_right);

        left_fragment = (RecyclerView) view.findViewById(R.id.left_fragment);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        left_fragment.setLayoutManager(llm);

        return view;
    }

    private void initData(){
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        // A due date already past gives a negative count, which is sent as 0.
        daysLeft = (daysLeft>0? daysLeft : 0);
        predict_days_left =  daysLeft;
        // Example: 40 days left and setTag 2 append
        // "&status=pregnant&predict_today_date_left=40&periodId=2" after the common parameters.
        themeListUrl = ConstData.EncyclopediaThemeList + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left +"&periodId="+setTag;
        // Request tag 0 comes back in the callback and selects the case 0 branch.
        OkHttpUtils.getInstance().getStringWithGet(this, themeListUrl, 0);
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        // A reply can arrive after the fragment is detached; getContext and
        // getChildFragmentManager need it attached, so the reply is dropped.
        if (!isAdded()) {
            return;
        }
        Intent finishShowLoadingView = new Intent("FinishShowLoadingView");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.sendBroadcast(finishShowLoadingView);

        Gson gson = new Gson();
        switch (tag) {
            case 0:
                EncyclopediaThemeBean encyclopediaThemeBean = gson.fromJson(resultBean, EncyclopediaThemeBean.class);
                if (encyclopediaThemeBean.getResult().equals("ok")) {
                    themeList = encyclopediaThemeBean.getData().getTopic();
                    // get(0) requires at least one topic in an "ok" reply, and both ids must be
                    // numeric strings for the parseInt calls below.
                    String firstTag = encyclopediaThemeBean.getData().getTopic().get(0).getId();
                    String defaultTag = encyclopediaThemeBean.getData().getDefault_id();
                    // position of the default topic relative to the first topic id
                    setId = Integer.parseInt(defaultTag) - Integer.parseInt(firstTag);
                    // Cleared so that a second reply does not append the names twice.
                    leftList.clear();
                    for (int i = 0; i < encyclopediaThemeBean.getData().getTopic().size(); i++) {
                        leftList.add(encyclopediaThemeBean.getData().getTopic().get(i).getName());
                    }
                    // A new adapter is built here because its constructor reads leftList and
                    // setId, and both must be filled first.
                    left_fragment.setAdapter(new LeftListAdapter());
                    left_fragment.scrollToPosition(setId);
                    encRightFragment = new EncRightFragment(Integer.parseInt(defaultTag));
                    // commitAllowingStateLoss lets the swap go through even after the state has
                    // been saved, at the cost that it may be lost.
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_right, encRightFragment).commitAllowingStateLoss();
                } else {
                    // On a non-ok result the code and message go to the shared handler, and the
                    // left list and right pane are left as they were.
                    BasicTool.dealErrorCodeInJson(getContext(), encyclopediaThemeBean.getErrcode(), encyclopediaThemeBean.getErrmsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        if (!isAdded()) {
            return;
        }
        // On failure the right pane still loads, using the period id setTag as its topic id.
        encRightFragment = new EncRightFragment(setTag);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_right, encRightFragment).commitAllowingStateLoss();

        Intent finishShowLoadingView = new Intent("FinishShowLoadingView");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.sendBroadcast(finishShowLoadingView);

        Intent showNoNetViewIntent = new Intent("ShowNoNetView");
        LocalBroadcastManager localBroadcastManager1 = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager1.sendBroadcast(showNoNetViewIntent);
    }

    /**
     * Adapter for the left list that is also the click listener for every row, finding the row
     * from the position stored in the view's tag.
     */
    private class LeftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * One selection flag per row, parallel to leftList; after construction with setId in
         * range, and after any click, exactly one flag is true.
         */
        private List<LeftListIsClick> isClick = new ArrayList<>();
        private LeftListIsClick tabIsClick;

        public LeftListAdapter() {
            for (int i = 0; i < leftList.size(); i++) {
                if (i == setId) {
                    tabIsClick = new LeftListIsClick(true);
                } else {
                    tabIsClick = new LeftListIsClick(false);
                }
                isClick.add(tabIsClick);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.encfragment_left_recycler_item, parent, false);
            itemView.setOnClickListener(this);
            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The tag holds the bound position so onClick can find the row; recycled views get the
            // new position when they are bound again.
            holder.itemView.setTag(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The selected row gets the selected state and white text, and every other row gets
            // text_111.
            if (isClick.get(position).isClick) {
                itemViewHolder.textView.setSelected(true);
                itemViewHolder.textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                itemViewHolder.textView.setSelected(false);
                itemViewHolder.textView.setTextColor(getResources().getColor(R.color.text_111));
            }

            itemViewHolder.textView.setText(leftList.get(position));
        }

        @Override
        public int getItemCount() {
            return leftList.size();
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < leftList.size(); i++) {
                // Clears every flag before setting the clicked one, so only one row stays
                // selected.
                isClick.set(i, new LeftListIsClick(false));
            }
            isClick.set((int) v.getTag(), new LeftListIsClick(true));
            
            // themeList runs parallel to leftList, so the row index gives the topic id for the new
            // right pane.
            int themeId = Integer.parseInt(themeList.get((int) v.getTag()).getId());

            getChildFragmentManager().beginTransaction().replace(R.id.fragment_right, new EncRightFragment(themeId)).commitAllowingStateLoss();

            // Binds every row again so the selection colours are redrawn.
            notifyDataSetChanged();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.left_text);
            }
        }
    }

    /**
     * Mutable wrapper for one row's selected state; the adapter replaces whole objects rather than
     * calling setClick.
     */
    private class LeftListIsClick {
        private boolean isClick;

        public LeftListIsClick(boolean isClick) {
            this.isClick = isClick;
        }

        public boolean isClick() {
            return isClick;
        }

        public void setClick(boolean click) {
            isClick = click;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends a loading indicator that is still showing if the view goes away before a reply.
        Intent finishShowLoadingView = new Intent("FinishShowLoadingView");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.sendBroadcast(finishShowLoadingView);
        // Removes the pane from the first load; it is null when neither callback ran.
        if (encRightFragment != null) {
            getChildFragmentManager().beginTransaction().remove(encRightFragment).commitAllowingStateLoss();
        }
    }
}
