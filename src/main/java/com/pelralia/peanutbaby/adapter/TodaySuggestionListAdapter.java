/*
 * Binds a list of article maps to rows that show a title, a description and a picture, and makes
 * each row open TodaySuggestionActivity for its article. getView reuses inflated rows through a
 * holder kept in each view's tag, then reads the row's map and picks the picture from its pic name
 * value. A tap logs a "ClickArticle" analytics event and passes the id, pic name, title,
 * description and a week/day text from getDueDateString to the activity.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.TodaySuggestionActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 今日建议的列表适配器
 */
public class TodaySuggestionListAdapter extends BaseAdapter {

    private LayoutInflater m_Inflater = null;

    private Context m_Context;

    /**
     * Holder of the row being bound in the current getView call; every call reassigns it, so it
     * carries nothing from one row to the next.
     */
    private TodaySuggestionItemHolder1_0 m_ItemView;

    /**
     * The caller's list itself, not a copy, so getCount and getView read whatever it holds at call
     * time.
     */
    private ArrayList<HashMap<String, Object>> todaySuggestionItems;

    /**
     * Caches the four child views of one inflated row so findViewById runs once per row, not on
     * every bind.
     */
    private class TodaySuggestionItemHolder1_0 {
        public TextView todaySuggestionItem_Title;

        public TextView todaySuggestionItem_Info;

        public LinearLayout todaySuggestionItem_Back;

        public ImageView todaySuggestionItem_Image;
    }

    public TodaySuggestionListAdapter(Context context,
                                      ArrayList<HashMap<String, Object>> todaySuggestionItems) {
        try {
            m_Context = context;
            this.m_Inflater = LayoutInflater.from(context);
            this.todaySuggestionItems = todaySuggestionItems;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list throws here, since the constructor stores whatever it is given.
        return todaySuggestionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return todaySuggestionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // A new row is inflated only when no recycled view is offered; passing parent with
            // false applies its layout params without attaching the row.
            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.today_suggestion_list_item_1_0, parent, false);
                m_ItemView = new TodaySuggestionItemHolder1_0();
                m_ItemView.todaySuggestionItem_Title = (TextView) convertView.findViewById(R.id.today_suggestion_list_title);
                m_ItemView.todaySuggestionItem_Info = (TextView) convertView.findViewById(R.id.today_suggestion_list_info);
                m_ItemView.todaySuggestionItem_Back = (LinearLayout) convertView.findViewById(R.id.today_suggestion_list_back);
                m_ItemView.todaySuggestionItem_Image = (ImageView) convertView.findViewById(R.id.today_suggestion_list_image);
                convertView.setTag(m_ItemView);
            } else {
                m_ItemView = (TodaySuggestionItemHolder1_0) convertView.getTag();
            }

            // Each map needs String values for the title, desc, pic name and id keys, and an
            // Integer for due date. A missing due date fails on unboxing, and a null pic name
            // fails at equals(). Both are caught below, leaving the row partly bound.
            final HashMap<String, Object> todaySuggestionMap = todaySuggestionItems.get(position);
            final String suggestionTitle = (String) todaySuggestionMap.get("period_article_title");
            m_ItemView.todaySuggestionItem_Title.setText(suggestionTitle);
            final String suggestionInfo = (String) todaySuggestionMap.get("period_article_desc");
            m_ItemView.todaySuggestionItem_Info.setText(suggestionInfo);
            final String imageNameString = (String) todaySuggestionMap.get("period_article_pic_name");

            final int dueDateNum = (Integer) todaySuggestionMap.get("period_article_due_date");

            // The listener is replaced on every bind, so a recycled row opens the article now at
            // this position, using the final locals captured here.
            m_ItemView.todaySuggestionItem_Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(m_Context,"ClickArticle");
                    Intent intent = new Intent(m_Context, TodaySuggestionActivity.class);
                    intent.putExtra("id",
                            (String) todaySuggestionMap.get("period_article_id"));
                    intent.putExtra("period_article_pic_name", imageNameString);
                    // The due date text is built only when the row is tapped, from the integer
                    // read during binding.
                    intent.putExtra("period_article_due_date", getDueDateString(dueDateNum));
                    intent.putExtra("period_article_title", suggestionTitle);
                    intent.putExtra("desc", suggestionInfo);
                    m_Context.startActivity(intent);
                }
            });

            // "null" and "fail" are compared as text values of the pic name, choosing the loading
            // and failed placeholders.
            if (imageNameString.equals("null")) {
                BasicTool.showDrawablePic(m_ItemView.todaySuggestionItem_Image,
                        R.drawable.list_pic_loading, false);
            } else if (imageNameString.equals("fail")) {
                BasicTool.showDrawablePic(m_ItemView.todaySuggestionItem_Image,
                        R.drawable.list_pic_load_failed, false);
            } else {
                // 定义SD卡文件的路径
                String SDPath = ConstData.AppPath;
                // The image path is AppPath, AppDirName and TodayDirName joined, then "/" and the
                // pic name.
                String filePath = SDPath + ConstData.AppDirName + ConstData.TodayDirName + "/"
                        + imageNameString;
                File file = new File(filePath);
                // A missing file gets the failed placeholder, so a recycled row never keeps the
                // previous article's picture.
                if (file.exists()) {
                    BasicTool.showSDCardPic(m_ItemView.todaySuggestionItem_Image, filePath);
                } else {
                    BasicTool.showDrawablePic(m_ItemView.todaySuggestionItem_Image,
                            R.drawable.list_pic_load_failed, false);
                }
            }

            return convertView;
        } catch (Exception e) {
            // On any failure the row is returned as far as it was bound, and the error is only
            // printed.
            e.printStackTrace();
            return convertView;
        }
    }

    /**
     * Turns a zero-based day count into week and day text by adding one first. For example,
     * dueDate 9 gives 10 days, which is 1 week and 3 days, so the result is "1" plus the week
     * string, then "3" plus the day string. dueDate 13 gives 14 days, which is 2 weeks and no day
     * part.
     */
    private String getDueDateString(int dueDate) {
        int totalDayNum = dueDate + 1;
        int nWeekNum = totalDayNum / 7;
        int nDayNum = totalDayNum % 7;
        String nWeekNumString;
        String nDayNumString;
        if (nWeekNum == 0) {
            nWeekNumString = "";
        } else {
            nWeekNumString = nWeekNum + m_Context.getString(R.string.today_title_week);
        }

        if (nDayNum == 0) {
            nDayNumString = "";
        } else {
            nDayNumString = nDayNum + m_Context.getString(R.string.today_title_day);
        }

        String resultString = nWeekNumString + nDayNumString;
        // The text is empty only when the total is 0 (dueDate -1), and then it becomes "0"
        // followed by the day string.
        if (resultString.equals("")) {
            resultString = "0" + m_Context.getString(R.string.today_title_day);
        }

        return resultString;
    }
}
