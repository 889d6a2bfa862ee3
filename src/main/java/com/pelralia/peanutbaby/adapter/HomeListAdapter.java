/*
 * Fills one ListView with four sections in a fixed order: courses, questions, activities and
 * goods, each a list of string maps. Positions run through the lists end to end; getItemViewType
 * picks the section, and getView subtracts the earlier sections' sizes to find the entry inside
 * it. Courses and goods share one row layout and holder class but are separate view types, so each
 * keeps its own line limit and tag visibility. Questions and activities each have their own
 * layout.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;

import java.util.List;
import java.util.Map;

public class HomeListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> courseList;
    private List<Map<String, String>> qaList;
    private List<Map<String, String>> activityList;
    private List<Map<String, String>> goodsList;

    /**
     * Section type keys; ListView needs them to run from 0 to getViewTypeCount() minus one, which
     * 0 to 3 does.
     */
    private int TYPE_item1 = 0;
    private int TYPE_item2 = 1;
    private int TYPE_item3 = 2;
    private int TYPE_item4 = 3;

    public HomeListAdapter(Context context, List<Map<String, String>> courseList, List<Map<String, String>> qaList, List<Map<String, String>> activityList, List<Map<String, String>> goodsList) {
        this.context = context;
        this.courseList = courseList;
        this.qaList = qaList;
        this.activityList = activityList;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        // Row count is the four list sizes added together, so none of the lists may be null.
        return courseList.size() + qaList.size() + activityList.size() + goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the map for that row.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder1 viewHolder1;
        ViewHolder2 viewHolder2;
        ViewHolder3 viewHolder3;
        ViewHolder1 viewHolder4;
        // The type picks both the layout to inflate and the holder class expected in a recycled
        // view's tag; ListView only hands back a view of the same type, so the casts below match.
        int ViewType = getItemViewType(position);
        if (ViewType == TYPE_item1) {
            if (view == null) {
                viewHolder1 = new ViewHolder1();
                view = LayoutInflater.from(context).inflate(R.layout.home_list_item1, null);
                viewHolder1.textTitle = (TextView) view.findViewById(R.id.item1_title);
                viewHolder1.textDes = (TextView) view.findViewById(R.id.item1_des);
                // Course descriptions may wrap to two lines; this is set once at inflation, and a
                // recycled row of this type keeps it.
                viewHolder1.textDes.setMaxLines(2);
                viewHolder1.img = (ImageView) view.findViewById(R.id.item1_img);
                viewHolder1.textTag = (TextView) view.findViewById(R.id.item1_tag);
                view.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1) view.getTag();
            }
            // Course rows hide the tag label that goods rows show from the same layout.
            viewHolder1.textTag.setVisibility(View.GONE);
            viewHolder1.textTitle.setText(courseList.get(position).get("title"));
            viewHolder1.textDes.setText(courseList.get(position).get("desc"));
            BasicTool.showInternetPic(viewHolder1.img, courseList.get(position).get("img"), R.drawable.load_pic_small, R.drawable.load_pic_small);
        } else if (ViewType == TYPE_item2) {
            if (view == null) {
                viewHolder2 = new ViewHolder2();
                view = LayoutInflater.from(context).inflate(R.layout.home_list_item2, null);
                viewHolder2.textTitle = (TextView) view.findViewById(R.id.item2_title);
                viewHolder2.textDes = (TextView) view.findViewById(R.id.item2_des);
                viewHolder2.textTime = (TextView) view.findViewById(R.id.item2_time);
                view.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2) view.getTag();
            }
            // Questions start after the courses: with 2 courses, position 2 reads qaList index 0.
            int finalPosition = position - courseList.size();
            viewHolder2.textTitle.setText(qaList.get(finalPosition).get("title"));
            viewHolder2.textTime.setText("提问于" + qaList.get(finalPosition).get("create_period"));
            // Content that is blank after trimming hides the description; every question map must
            // hold a content entry, since it is trimmed directly.
            if (qaList.get(finalPosition).get("content").trim().equals("")) {
                viewHolder2.textDes.setVisibility(View.GONE);
            } else {
                viewHolder2.textDes.setVisibility(View.VISIBLE);
                viewHolder2.textDes.setText(qaList.get(finalPosition).get("content"));
            }
        } else if (ViewType == TYPE_item3) {
            if (view == null) {
                viewHolder3 = new ViewHolder3();
                view = LayoutInflater.from(context).inflate(R.layout.home_list_item3, null);
                viewHolder3.textTitle = (TextView) view.findViewById(R.id.item3_title);
                viewHolder3.img = (ImageView) view.findViewById(R.id.item3_img);
                view.setTag(viewHolder3);
            } else {
                viewHolder3 = (ViewHolder3) view.getTag();
            }
            // Subtracts the courses and questions before it: with 2 courses and 3 questions,
            // position 5 is activity index 0.
            int finalPositon = position - courseList.size() - qaList.size();
            viewHolder3.textTitle.setText(activityList.get(finalPositon).get("title"));
            Imager.load(context, activityList.get(finalPositon).get("img"), viewHolder3.img);
        } else if (ViewType == TYPE_item4) {
            if (view == null) {
                // Goods rows reuse the course layout and ViewHolder1 but cap the description at
                // one line and show the tag label.
                viewHolder4 = new ViewHolder1();
                view = LayoutInflater.from(context).inflate(R.layout.home_list_item1, null);
                viewHolder4.textTitle = (TextView) view.findViewById(R.id.item1_title);
                viewHolder4.textDes = (TextView) view.findViewById(R.id.item1_des);
                viewHolder4.textDes.setMaxLines(1);
                viewHolder4.img = (ImageView) view.findViewById(R.id.item1_img);
                viewHolder4.textTag = (TextView) view.findViewById(R.id.item1_tag);
                view.setTag(viewHolder4);
            } else {
                viewHolder4 = (ViewHolder1) view.getTag();
            }
            // With 2 courses, 3 questions and 1 activity, position 6 is goods index 0.
            int finalPosition = position - courseList.size() - qaList.size() - activityList.size();
            viewHolder4.textTag.setVisibility(View.VISIBLE);
            viewHolder4.textTitle.setText(goodsList.get(finalPosition).get("title"));
            viewHolder4.textDes.setText(goodsList.get(finalPosition).get("desc"));
            BasicTool.showInternetPic(viewHolder4.img, goodsList.get(finalPosition).get("img"), R.drawable.load_pic_small, R.drawable.load_pic_small);
        }
        return view;
    }

    class ViewHolder1 {
        TextView textTitle;
        TextView textDes;
        ImageView img;
        TextView textTag;
    }

    class ViewHolder2 {
        TextView textTitle;
        TextView textDes;
        TextView textTime;
    }

    class ViewHolder3 {
        TextView textTitle;
        ImageView img;
    }


    @Override
    public int getViewTypeCount() {
        // Must match the four keys returned by getItemViewType, so ListView keeps a separate
        // recycle pool for each section.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Tests cumulative boundaries: with sizes 2, 3, 1 and 2, positions 0 to 1 are courses, 2
        // to 4 questions, 5 the activity and 6 to 7 goods.
        return position < (courseList.size() + qaList.size() + activityList.size()) ? (position < courseList.size() + qaList.size() ? (position < courseList.size() ? TYPE_item1 : TYPE_item2) : TYPE_item3) : TYPE_item4;
    }
}
