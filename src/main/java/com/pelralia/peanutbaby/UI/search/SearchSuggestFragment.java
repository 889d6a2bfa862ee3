/*
 * Shows a two-column grid of suggested search keywords fetched from the server, and turns a tap on
 * one into a local search broadcast. When the view is created, initData works out the days left to
 * the due date, builds the request URLs and sends one GET with request code 0, passing this
 * fragment as the WebResponse callback. The success callback appends each returned keyword to
 * mList, which the adapter reads, and then refreshes the grid. Tapping a cell sends an Intent with
 * action "SEARCH" and the keyword as the "keyword" extra through LocalBroadcastManager.
 */
package com.pelralia.peanutbaby.UI.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchSuggestFragment extends Fragment implements WebResponse{

    private MyApplication m_App;
    private RecyclerView recyclerView;
    private String suggestSearchUrl,searchResultUrl;
    private int predict_days_left;
    /**
     * Keywords shown in the grid; filled only by the success callback, and read by position in
     * both binding and clicks.
     */
    private List<String> mList;
    private Context mContext;
    private MyAdapter myAdapter;
    private String AssionId = "";
    private String UserId = "";
    public SearchSuggestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_suggest, container, false);
        // Runs before the adapter exists, so the request is already sent by the time myAdapter is
        // assigned below.
        initData();
        // Two columns, so even positions fall in the left column and odd positions in the right;
        // onBindViewHolder relies on this.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        recyclerView = (RecyclerView) view.findViewById(R.id.suggest_recycler);
        recyclerView.setLayoutManager(gridLayoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
        return view;
    }

    //初始化数据
    private void initData() {
        m_App = MyApplication.getInstance();
        mContext = getContext();
        //计算距预产期剩余天数,初始化搜索建议热词url
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        // A due date that is today or already past gives zero or less, and both are sent as 0; for
        // example -5 becomes 0.
        if (daysLeft <= 0)
            daysLeft = 0;
        predict_days_left = daysLeft;
        suggestSearchUrl = ConstData.SuggestSearch + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left;
        AssionId = APP_Sharedpreference.getSharedpreferences(getContext(), "token", "");
        UserId = APP_Sharedpreference.getSharedpreferences(getContext(), "userid", "");
        searchResultUrl = ConstData.SearchResult + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" +predict_days_left+ "&access=" + AssionId + "&userid=" + UserId + "&type=course,question&page=0";
        OkHttpUtils.getInstance().getStringWithGet(this, suggestSearchUrl, 0);
        // Starts empty, so getItemCount returns 0 and the grid shows nothing until keywords
        // arrive.
        mList = new ArrayList<>();

    }



    @Override
    public void onSuccessResponse(Call call, String resultBean, int requestCode) throws IOException {
        // Only code 0 is handled, the one initData sends; any other code is ignored.
        if (requestCode == 0) {
            try {
                JSONObject jsonObject = new JSONObject(resultBean);
                String result = jsonObject.getString("result");
                // Anything other than "ok" is treated as an error, and errcode and errmsg go to
                // BasicTool for display. A missing key throws JSONException, which is printed
                // below and leaves the list unchanged.
                if (result.equals("ok")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    // With no keywordList the grid keeps whatever it already shows.
                    if (jsonObject1.has("keywordList")) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("keywordList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned into text with toString, so a non-string
                            // entry appears as its JSON text.
                            mList.add(jsonArray.get(i).toString());
                        }
                        myAdapter.notifyDataSetChanged();
                    }

                } else {
                    //处理错误信息
                    BasicTool.dealErrorCodeInJson(getContext(), jsonObject.getInt("errcode"), jsonObject.getString("errmsg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * A network failure changes nothing, and the grid stays empty or keeps its earlier keywords.
     */
    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Uses reflection to clear the support Fragment's private child-manager field on this
            // instance after its view is gone. If that field does not exist the exception is
            // printed and ignored, and the view is destroyed as usual.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_suggest_grid_item, parent, false);
            view.setOnClickListener(this);
            ItemViewHolder holder = new ItemViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is stored on the row view so onClick can look up the keyword without
            // the holder.
            holder.itemView.setTag(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.suggestText.setText(mList.get(position));
            // Holders are recycled between columns, so both branches must set visibility.
            // Right-column items (for example position 3, since 3 % 2 = 1) hide the divider and
            // show nullText. Left-column items restore the visibilities recorded when the holder
            // was built.
            if (position % 2 != 0) {
                itemViewHolder.divider.setVisibility(View.GONE);
                itemViewHolder.nullText.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.divider.setVisibility(itemViewHolder.dividerDefaultVisibility);
                itemViewHolder.nullText.setVisibility(itemViewHolder.nullTextDefaultVisibility);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onClick(View v) {
            // The tag set in onBindViewHolder is read back here, so it always matches the last
            // bound position.
            int position = (int) v.getTag();
            Intent searchIntent = new Intent("SEARCH");
            searchIntent.putExtra("keyword", mList.get(position));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(searchIntent);

        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView suggestText;
            private TextView nullText;
            private ImageView divider;
            private int nullTextDefaultVisibility;
            private int dividerDefaultVisibility;

            public ItemViewHolder(View itemView) {
                super(itemView);
                suggestText = (TextView) itemView.findViewById(R.id.suggest_text);
                nullText = (TextView) itemView.findViewById(R.id.null_text);
                divider = (ImageView) itemView.findViewById(R.id.right_divider);
                // The visibilities from the inflated layout are recorded once, so left-column rows
                // can go back to them after being used in the right column.
                nullTextDefaultVisibility = nullText.getVisibility();
                dividerDefaultVisibility = divider.getVisibility();
            }
        }

    }
}
