/*
 * Shows recommended knowledge points in a RecyclerView, one row per string map with a name and a
 * remotely loaded picture, and reports row taps by position to a registered listener.
 */
package com.pelralia.peanutbaby.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.List;
import java.util.Map;

public class HomeRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<Map<String, String>> lorePointBeanList;
    private RecyclerItemClickListener recyclerItemClickListener;

    /**
     * Only swaps the list reference; it must be called before the RecyclerView first asks for a
     * count, and the caller refreshes the view after later calls.
     */
    public void setData(List<Map<String, String>> lorePointBeanList) {
        this.lorePointBeanList = lorePointBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View recommendView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_recommend_item, parent, false);
        RecommendItem recommendItem = new RecommendItem(recommendView);
        recommendView.setOnClickListener(this);
        return recommendItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Records the position on the row so onClick can report it; rebinding a recycled row
        // overwrites the old value.
        holder.itemView.setTag(position);
        RecommendItem recommendItem = (RecommendItem) holder;
        recommendItem.textView.setText(lorePointBeanList.get(position).get("name"));
        BasicTool.showInternetPic(recommendItem.imageView, lorePointBeanList.get(position).get("img"), R.drawable.load_pic_small, R.drawable.load_pic_small);
    }

    @Override
    public int getItemCount() {
        return lorePointBeanList.size();
    }

    @Override
    public void onClick(View v) {
        // Unboxes the position stored by onBindViewHolder; a listener must be set through
        // setOnRecyclerItemClickLintener before rows are tapped.
        recyclerItemClickListener.onItemClick(v, (int) v.getTag());
    }

    public void setOnRecyclerItemClickLintener(RecyclerItemClickListener recyclerItemClickLintener) {
        this.recyclerItemClickListener = recyclerItemClickLintener;
    }

    /**
     * Caches the name and picture views of one row.
     */
    private class RecommendItem extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imageView;

        public RecommendItem(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.recommend_text);
            imageView = (ImageView) itemView.findViewById(R.id.recommend_img);
        }
    }
}
