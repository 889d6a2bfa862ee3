/*
 * Renders a progress timeline from a list of string-keyed maps, each read for "title", "desc" and
 * a "timestamp" in seconds stored as a Long. getView joins title and desc around the unit_period
 * string and splits the timestamp into separate date and time labels. It draws the first row in
 * red with a red dot and hides the bottom line of the last row. Row views are reused through a
 * holder kept in the view's tag. Any exception during binding is printed and the view is returned
 * as it stands.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DealProgressAdapter extends BaseAdapter {

    private LayoutInflater m_Inflater = null;
    /**
     * Holds the holder of the row being bound; it is reassigned on every getView call, so it is
     * only meaningful inside that call.
     */
    private dealProgressItemHolder m_ItemView;
    private ArrayList<HashMap<String, Object>> dealProgressItems = new ArrayList<>();
    private Context m_Context;

    public DealProgressAdapter(Context context, ArrayList<HashMap<String, Object>> dealProgressItems) {
        m_Context = context;
        m_Inflater = LayoutInflater.from(context);
        this.dealProgressItems = dealProgressItems;
    }

    @Override
    public int getCount() {
        return dealProgressItems.size();
    }

    @Override
    public Object getItem(int position) {
        return dealProgressItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.deal_progress_item, null);
                m_ItemView = new dealProgressItemHolder();
                m_ItemView.dealProgressItemPoint = (ImageView) convertView.findViewById(R.id.dealProgressItemPoint);
                m_ItemView.dealProgressItemText = (TextView) convertView.findViewById(R.id.dealProgressItemText);
                m_ItemView.dealProgressItemTime = (TextView) convertView.findViewById(R.id.dealProgressItemTime);
                m_ItemView.dealProgressItemDate = (TextView) convertView.findViewById(R.id.dealProgressItemDate);
                m_ItemView.dealProgressItemLine = (ImageView) convertView.findViewById(R.id.dealProgressBottomLine);
                convertView.setTag(m_ItemView);
            } else {
                m_ItemView = (dealProgressItemHolder) convertView.getTag();
            }
            HashMap<String, Object> dealProgressItem = dealProgressItems.get(position);
            // A missing "title" or "desc" key makes toString throw here; the catch below then
            // leaves a recycled row showing its previous text.
            m_ItemView.dealProgressItemText.setText(dealProgressItem.get("title").toString() + m_Context.getString(R.string.unit_period) + dealProgressItem.get("desc").toString());

            // The cast needs the value stored as a Long, since an Integer throws
            // ClassCastException. The seconds are scaled to the milliseconds Date expects, so
            // 1,500,000,000 seconds becomes 1,500,000,000,000 ms.
            Long timestamp = (Long) dealProgressItem.get("timestamp");
            long time = timestamp * 1000;
            Date date = new Date(time);
            String timeString;

            // One Date yields two labels: a year-month-day string for the date view and a 24-hour
            // hour:minute:second string for the time view. Both use the device's default time
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            timeString = format.format(date);
            m_ItemView.dealProgressItemDate.setText(timeString);
            format = new SimpleDateFormat("HH:mm:ss");
            timeString = format.format(date);
            m_ItemView.dealProgressItemTime.setText(timeString);


            // Both branches set the colours and the dot, so a recycled view that last showed
            // position 0 does not keep its red styling.
            if (position == 0) {//处理进度列表中第一个item的文字和点显示为红色
                m_ItemView.dealProgressItemText.setTextColor(m_Context.getResources().getColor(R.color.standard_red));
                m_ItemView.dealProgressItemTime.setTextColor(m_Context.getResources().getColor(R.color.standard_red));
                BasicTool.showDrawablePic(m_ItemView.dealProgressItemPoint, R.drawable.complain_deal_progress_red_point, false);
            } else {
                m_ItemView.dealProgressItemText.setTextColor(m_Context.getResources().getColor(R.color.text_gray_999));
                m_ItemView.dealProgressItemTime.setTextColor(m_Context.getResources().getColor(R.color.text_gray_999));
                BasicTool.showDrawablePic(m_ItemView.dealProgressItemPoint, R.drawable.complain_deal_progress_gray_point, false);
            }
            // With a single item, position 0 is both first and last, so that row is red and also
            // has no bottom line.
            if (position == dealProgressItems.size() - 1) {//处理进度列表中最后一个item隐藏分割线
                m_ItemView.dealProgressItemLine.setVisibility(View.INVISIBLE);
            } else {
                m_ItemView.dealProgressItemLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Binding errors are only printed; the row is still returned with whatever content it
            // had before the failure.
            e.printStackTrace();
        }
        return convertView;
    }

    private class dealProgressItemHolder {
        ImageView dealProgressItemPoint;
        TextView dealProgressItemText;
        TextView dealProgressItemTime;
        TextView dealProgressItemDate;
        ImageView dealProgressItemLine;

    }

}
