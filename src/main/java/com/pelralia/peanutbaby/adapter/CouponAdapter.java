/*
 * Binds coupon records, each a map from string keys to values, into recycled list rows that show
 * the amount and the validity period. getView parses the start and end date strings with BasicTool
 * and formats both as year/month/day. It draws the row gray when the coupon is used or past its
 * end, and red otherwise. Tapping the row background only reports an analytics event through
 * MobclickAgent. If reading or parsing a record throws, the catch clears that row's text.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CouponAdapter extends BaseAdapter {
    private LayoutInflater m_Inflater = null;
    private Context        m_Context;
    /**
     * Holds the row being bound and is reassigned on each getView call.
     */
    private CouponItemHolder m_ItemView;
    private ArrayList<HashMap<String, Object>> couponItems = new ArrayList<HashMap<String, Object>>();

    public CouponAdapter(Context c,ArrayList<HashMap<String, Object>> items) {
        m_Context = c;
        m_Inflater = LayoutInflater.from(c);
        couponItems = items;
    }

    @Override
    public int getCount() {
        return couponItems.size();
    }

    @Override
    public Object getItem(int position) {
        return couponItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // A row is inflated only when no recycled view is offered. Its child views are looked
            // up once and kept in the tag for reuse.
            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.coupon_list_item, null);
                m_ItemView = new CouponItemHolder();
                m_ItemView.relativeBack = (RelativeLayout)convertView.findViewById(R.id.relativeBack);
                m_ItemView.couponItemBackImage = (ImageView)convertView.findViewById(R.id.couponItemBackImage);
                m_ItemView.couponItemDiscountNum = (TextView)convertView.findViewById(R.id.couponItemDiscountNum);
                m_ItemView.couponItemUseTime = (TextView)convertView.findViewById(R.id.couponItemUseTime);
                m_ItemView.couponItemMoneySymbol = (TextView)convertView.findViewById(R.id.couponItemMoneySymbol);
                m_ItemView.couponItemCoupon = (TextView)convertView.findViewById(R.id.couponItemCoupon);
                convertView.setTag(m_ItemView);
            }

            else {
                m_ItemView = (CouponItemHolder)convertView.getTag();
            }

            // Reattached on each bind. The handler only reports a ClickCoupon event to Umeng
            // analytics and does not depend on which coupon the row shows.
            m_ItemView.relativeBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(m_Context, "ClickCoupon");
                }
            });

            // A missing key, a wrong type or an unparseable date throws here. The catch prints it
            // and clears the row's amount and dates.
            HashMap<String, Object> map = couponItems.get(position);
            String amountString= BasicTool.removeExcessZero((String)map.get("amount"));
            String dateStartString=(String)map.get("datestart");
            String dateendString=(String)map.get("dateend");
            Boolean usedBoolean=(Boolean)map.get("used");
            Date dateStartDate= BasicTool.getDateFromString(dateStartString);
            Date dateEndDate= BasicTool.getDateFromString(dateendString);
            // A new formatter is created per bind and shows only the calendar date, as yyyy/MM/dd,
            // for both ends of the period.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            String newBeginString = formatter.format(dateStartDate);
            String newEndString = formatter.format(dateEndDate);

            // Adds one day to the end instant. 86400*1000 is 86,400,000, which fits in an int
            // before it is added to the long. If the end date parses to the start of a day, the
            // coupon counts as valid until that day is over.
            long endTimeMilli=dateEndDate.getTime()+86400*1000;
            long nowTimeMilli=System.currentTimeMillis();
            boolean overdue = endTimeMilli < nowTimeMilli;
            // Used and expired coupons share the gray look. The else branch must set red again
            // because a recycled row keeps the colors of the coupon it showed before.
            if (overdue || usedBoolean) {
                BasicTool.showDrawablePic(m_ItemView.couponItemBackImage, R.drawable.coupon_whole_gray, false);
                m_ItemView.couponItemMoneySymbol.setTextColor(m_Context.getResources().getColor(R.color.text_gray_666));
                m_ItemView.couponItemDiscountNum.setTextColor(m_Context.getResources().getColor(R.color.text_gray_666));
                m_ItemView.couponItemCoupon.setTextColor(m_Context.getResources().getColor(R.color.text_gray_666));
            }
            else {
                BasicTool.showDrawablePic(m_ItemView.couponItemBackImage, R.drawable.coupon_whole_red, false);
                m_ItemView.couponItemMoneySymbol.setTextColor(m_Context.getResources().getColor(R.color.standard_red));
                m_ItemView.couponItemDiscountNum.setTextColor(m_Context.getResources().getColor(R.color.standard_red));
                m_ItemView.couponItemCoupon.setTextColor(m_Context.getResources().getColor(R.color.standard_red));
            }
            m_ItemView.couponItemDiscountNum.setText(amountString);
            // The period text is the deadline label followed by the start and end dates joined
            // with a dash.
            m_ItemView.couponItemUseTime.setText(m_Context.getString(R.string.coupon_deadline)
                    + newBeginString + "-" + newEndString);
        }
        catch (Exception e){
            e.printStackTrace();
            // convertView is null only if inflation itself threw. Otherwise the row would keep the
            // previous coupon's amount and period, so both are cleared.
            if (convertView != null && convertView.getTag() instanceof CouponItemHolder) {
                CouponItemHolder holder = (CouponItemHolder)convertView.getTag();
                holder.couponItemDiscountNum.setText("");
                holder.couponItemUseTime.setText("");
            }
        }

        return convertView;
    }

    /**
     * Caches the coupon row's child views and is stored as the row's tag.
     */
    private class CouponItemHolder{
        RelativeLayout relativeBack;
        ImageView couponItemBackImage;
        TextView couponItemDiscountNum,couponItemUseTime,couponItemMoneySymbol,couponItemCoupon;
    }
}
