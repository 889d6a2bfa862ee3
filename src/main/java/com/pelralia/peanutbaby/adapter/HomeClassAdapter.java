/*
 * Shows a RecyclerView of course entries, each a map of strings holding progress counts, an image
 * and optionally the course in progress. Tapping a row reports its position to a registered
 * listener, while tapping the current-course area of a row opens ClassDetialActivity for that
 * course's id instead.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;
import com.pelralia.peanutbaby.Util.MyApplication;

import java.util.List;
import java.util.Map;

public class HomeClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<Map<String, String>> classList;
    private RecyclerItemClickListener recyclerItemClickListener;
    private Context context;

    public HomeClassAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the list reference, so the caller must refresh the RecyclerView afterwards; it
     * must also be called before the first layout, since getItemCount reads the list.
     */
    public void setData(List<Map<String, String>> classList) {
        this.classList = classList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View classItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_home_class_item, parent, false);
        classItemView.setOnClickListener(this);
        ClassItemViewHolder classItemViewHolder = new ClassItemViewHolder(classItemView);
        return classItemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        ClassItemViewHolder classItemViewHolder = (ClassItemViewHolder) holder;
        // The complete and all values render as a progress pair, for example 3 next to "/10".
        classItemViewHolder.finishText.setText(classList.get(position).get("complete"));
        classItemViewHolder.totalText.setText("/" + classList.get(position).get("all"));
        Imager.load(MyApplication.getInstance(), classList.get(position).get("img"), classItemViewHolder.courseImg);
        // A current_id entry decides whether the current-course area shows; rows without it hide
        // the area, which also clears what a recycled row showed before.
        if (classList.get(position).get("current_id") != null) {
            classItemViewHolder.current_layout.setVisibility(View.VISIBLE);
            classItemViewHolder.courseText.setText("当前课程:" + classList.get(position).get("current_title"));
            // The handler is rebound on each bind and, at click time, reads the list at the
            // position captured here, passing current_id as the videoId extra.
            classItemViewHolder.current_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ClassDetialActivity.class);
                    intent.putExtra("videoId", classList.get(position).get("current_id"));
                    context.startActivity(intent);
                }
            });
        } else {
            classItemViewHolder.current_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return classList.size();
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in onBindViewHolder; setCourseItemClickListener must
        // have been called before the first row tap.
        recyclerItemClickListener.onItemClick(v, (int) v.getTag());
    }

    public void setCourseItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    /**
     * Caches the views of one course row; current_layout is the area shown only for rows with a
     * course in progress.
     */
    private class ClassItemViewHolder extends RecyclerView.ViewHolder {
        private TextView courseText;
        private TextView finishText;
        private ImageView courseImg;
        private TextView totalText;
        private RelativeLayout current_layout;

        public ClassItemViewHolder(View itemView) {
            super(itemView);
            courseText = (TextView) itemView.findViewById(R.id.course_text);
            finishText = (TextView) itemView.findViewById(R.id.finish_text);
            courseImg = (ImageView) itemView.findViewById(R.id.class_img);
            totalText = (TextView) itemView.findViewById(R.id.total_text);
            current_layout = (RelativeLayout) itemView.findViewById(R.id.current_layout);
        }
    }
}
