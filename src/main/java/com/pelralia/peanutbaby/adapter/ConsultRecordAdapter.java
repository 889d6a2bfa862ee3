/*
 * Binds a list of consultation records, each a map from string keys to values, into recycled list
 * rows. getView reads the row's map and formats its timestamp into a date and a time. It then
 * picks the state color, the cost and duration labels and the evaluate button from the integer
 * status and the appraised flag. A tap on a row goes through clickCell, which opens a screen
 * chosen by the same status, while the call-again button always opens the order screen.
 * getTimeString turns a call length in seconds into the shown duration text.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.CompleteConsultActivity;
import com.pelralia.peanutbaby.UI.ConsultCallFailActivity;
import com.pelralia.peanutbaby.UI.ConsultCallingActivity;
import com.pelralia.peanutbaby.UI.ConsultWaitActivity;
import com.pelralia.peanutbaby.UI.EvaluateActivity;
import com.pelralia.peanutbaby.UI.SubmitOrderActivity;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ConsultRecordAdapter extends BaseAdapter {

    private LayoutInflater m_Inflater = null;
    private Context        m_Context;
    /**
     * Holds the row currently being bound. getView reassigns it on every call, so its value only
     * has meaning inside one getView call.
     */
    private ConsultRecordItemHolder m_ItemView;
    /**
     * The constructor keeps the caller's list itself, not a copy, so later changes to that list
     * appear once the list view is told to refresh.
     */
    private ArrayList<HashMap<String, Object>> consultRecordItems = new ArrayList<HashMap<String, Object>>();

    public ConsultRecordAdapter(Context c,ArrayList<HashMap<String, Object>> items) {
        m_Context = c;
        m_Inflater = LayoutInflater.from(c);
        consultRecordItems = items;
    }

    @Override
    public int getCount() {
        return consultRecordItems.size();
    }

    @Override
    public Object getItem(int position) {
        return consultRecordItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the record, when
        // records are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // A row is inflated only when no recycled view is offered. Its child views are looked
            // up once and stored as the tag, so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.consult_record_list_item, null);
                m_ItemView = new ConsultRecordItemHolder();
                m_ItemView.consultRecordListItemDate = (TextView)convertView.findViewById(R.id.consultRecordListItemDate);
                m_ItemView.consultRecordListItemState = (TextView)convertView.findViewById(R.id.consultRecordListItemState);
                m_ItemView.consultRecordListItemOrderTime = (TextView)convertView.findViewById(R.id.consultRecordListItemOrderTime);
                m_ItemView.consultRecordListItemAppointDuration = (TextView)convertView.findViewById(R.id.consultRecordListItemAppointDuration);
                m_ItemView.consultRecordListItemCostAmount = (TextView)convertView.findViewById(R.id.consultRecordListItemCostAmount);
                m_ItemView.consultRecordListItemEvaluate = (Button)convertView.findViewById(R.id.consultRecordListItemEvaluate);
                m_ItemView.btn_call_again = (Button)convertView.findViewById(R.id.btn_call_again);
                m_ItemView.card_consult_record_list=(CardView)convertView.findViewById(R.id.card_consult_record_list);
                m_ItemView.consultRecordListItemCostState = (TextView)convertView.findViewById(R.id.consultRecordListItemCostState);
                m_ItemView.consultRecordListItemDurationState = (TextView)convertView.findViewById(R.id.consultRecordListItemDurationState);
                convertView.setTag(m_ItemView);
            }
            else {
                m_ItemView = (ConsultRecordItemHolder)convertView.getTag();
            }

            // Every value is cast without checks. If a key is missing, unboxing to long, int or
            // boolean throws, and the catch below leaves the row partly bound, possibly with
            // values from a record shown earlier in the recycled view.
            HashMap<String, Object> map = consultRecordItems.get(position);
            // This copy is final because the click listeners below capture it, so a listener keeps
            // this record's id until the row is bound again.
            final String idString=(String)map.get("id");
            String id=(String)map.get("id");
            // The stored timestamp is in seconds; for example 1000 becomes 1,000,000 ms for Date.
            long timestampMilli =(Long)map.get("timestamp") * 1000;
            final int statusInt =(Integer)map.get("status");
            String actCostString=(String)map.get("actcost");
            int dueDurInt=(Integer)map.get("duedur");
            String preCostString=(String)map.get("precost");
            final boolean appraisedBoolean=(Boolean)map.get("appraised");
            String descString=(String)map.get("desc");
            int calldur=(Integer)map.get("calldur");

            Date date = new Date(timestampMilli);
            // The date part uses a format string from resources, and the time part below uses a
            // fixed 24-hour HH:mm:ss.
            SimpleDateFormat sdf1 = new SimpleDateFormat(m_Context.getString(R.string.record_date_format));
            String timeStringBig = sdf1.format(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            String timeStringSmall = sdf2.format(date);
            // Status 3, 5 and 6 show the state in gray. Status 2 is gray once appraised and red
            // before that, and every other status is red.
            if (statusInt==3 || statusInt==5 || statusInt==6) {
                m_ItemView.consultRecordListItemState.setTextColor(m_Context.getResources().getColor(R.color.text_gray));
            }
            else if (statusInt==2){
                if (appraisedBoolean){
                    m_ItemView.consultRecordListItemState.setTextColor(m_Context.getResources().getColor(R.color.text_gray));
                }
                else {
                    m_ItemView.consultRecordListItemState.setTextColor(m_Context.getResources().getColor(R.color.standard_red));
                }

            }
            else {
                m_ItemView.consultRecordListItemState.setTextColor(m_Context.getResources().getColor(R.color.standard_red));
            }
            m_ItemView.consultRecordListItemDate.setText(timeStringBig);
            m_ItemView.consultRecordListItemOrderTime.setText(timeStringSmall);
            // Statuses 0, 1 and 4 show the predicted cost from precost. All others show actcost.
            // Both are followed by the money unit.
            if (statusInt==0 || statusInt==1 ||statusInt==4) {
                m_ItemView.consultRecordListItemCostState.setText(m_Context.getString(R.string.record_predict_cost));
                m_ItemView.consultRecordListItemCostAmount.setText(preCostString+m_Context.getString(R.string.unit_money));
            }
            else{
                m_ItemView.consultRecordListItemCostState.setText(m_Context.getString(R.string.record_actual_cost));
                m_ItemView.consultRecordListItemCostAmount.setText(actCostString+m_Context.getString(R.string.unit_money));
            }
            // Statuses 0, 1, 4, 5 and 6 show the booked duration in whole minutes. Any other
            // status, such as 2 or 3, shows the actual call length from calldur through
            // getTimeString.
            if (statusInt==0 || statusInt==1 || statusInt==4 || statusInt==5 || statusInt==6) {
                m_ItemView.consultRecordListItemDurationState.setText(m_Context.getString(R.string.record_appoint_duration));
                m_ItemView.consultRecordListItemAppointDuration.setText
                        (dueDurInt+m_Context.getString(R.string.unit_minute));
            }
           else{
                m_ItemView.consultRecordListItemDurationState.setText(m_Context. getString(R.string.record_actual_duration));
                String durationString= getTimeString(calldur);
                m_ItemView.consultRecordListItemAppointDuration.setText(durationString);
            }
            // The listener does not depend on the row: it opens SubmitOrderActivity with redial
            // false and an empty cstid.
            m_ItemView.btn_call_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(m_Context, SubmitOrderActivity.class);
                    intent.putExtra("redial", false);
                    intent.putExtra("cstid", "");
                    m_Context.startActivity(intent);
                }
            });

            // Only status 2 without an appraisal shows a clickable evaluate button. Every other
            // branch hides it, which matters because a recycled row may still carry the button
            // from an earlier record.
            if (statusInt==2){
                if (appraisedBoolean){
                    m_ItemView.consultRecordListItemEvaluate.setVisibility(View.GONE);
                    m_ItemView.consultRecordListItemEvaluate.setBackgroundResource(R.drawable.fillet_btn_gray999_8px);
                    // Clearing the listener stops a recycled row from still opening the evaluation
                    // of an earlier record.
                    m_ItemView.consultRecordListItemEvaluate.setOnClickListener(null);
                    m_ItemView.consultRecordListItemEvaluate.setText(m_Context.getString(R.string.record_already_evaluate));
                }
                else{
                    m_ItemView.consultRecordListItemEvaluate.setVisibility(View.VISIBLE);
                    m_ItemView.consultRecordListItemEvaluate.setBackgroundResource(R.drawable.fillet_btn_red_8px);
                    m_ItemView.consultRecordListItemEvaluate.setText(m_Context.getString(R.string.record_go_to_evaluate));

                    m_ItemView.consultRecordListItemEvaluate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String,String> map = new HashMap<>();
                            map.put("Channel",m_Context.getString(R.string.event_consult_record_page));
                            Intent intent=new Intent(m_Context, EvaluateActivity.class);
                            // The evaluation screen gets the record id as orderId and
                            // consultRecord as fromWhere.
                            intent.putExtra("orderId", idString);
                            intent.putExtra("fromWhere", "consultRecord");
                            m_Context.startActivity(intent);
                        }
                    });

                }
            }
           else {
                m_ItemView.consultRecordListItemEvaluate.setVisibility(View.GONE);
            }

            // The state text comes straight from desc; only its color depends on the status.
            m_ItemView.consultRecordListItemState.setText(descString);

            // Set on every bind, so the card opens the screen for the record now shown and not one
            // bound before.
            m_ItemView.card_consult_record_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCell(statusInt,idString);
                }
            });
        }
        catch (Exception e){
            // Any exception while binding is printed and swallowed, so one bad record does not
            // stop the list from drawing.
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Maps the status to a detail screen and passes the record id as orderId. Status 0 opens
     * ConsultWaitActivity, 1 opens ConsultCallingActivity, 2 and 3 open CompleteConsultActivity,
     * and 4 to 6 open ConsultCallFailActivity. Any other status does nothing.
     */
    private void clickCell(int status,String idString){
        switch (status){
            case 0:
                Intent intent1 = new Intent(m_Context, ConsultWaitActivity.class);
                intent1.putExtra("orderId", idString);
                m_Context.startActivity(intent1);
                break;
            case 1:
                Intent intent2 = new Intent(m_Context, ConsultCallingActivity.class);
                intent2.putExtra("orderId", idString);
                m_Context.startActivity(intent2);
                break;
            case 2:
                Intent intent3 = new Intent(m_Context, CompleteConsultActivity.class);
                intent3.putExtra("orderId", idString);
                m_Context.startActivity(intent3);
                break;
            case 3:
                Intent intent4 = new Intent(m_Context, CompleteConsultActivity.class);
                intent4.putExtra("orderId", idString);
                m_Context.startActivity(intent4);
                break;
            case 4:
                Intent intent5 = new Intent(m_Context, ConsultCallFailActivity.class);
                intent5.putExtra("orderId", idString);
                m_Context.startActivity(intent5);
                break;
            case 5:
                Intent intent6 = new Intent(m_Context, ConsultCallFailActivity.class);
                intent6.putExtra("orderId", idString);
                m_Context.startActivity(intent6);
                break;
            case 6:
                Intent intent7 = new Intent(m_Context, ConsultCallFailActivity.class);
                intent7.putExtra("orderId", idString);
                m_Context.startActivity(intent7);
                break;
            default:
                break;
        }
    }

    /**
     * Splits the seconds into minutes and seconds and leaves out any part that is zero. For
     * example, 125 gives 2 minutes then 5 seconds, 120 gives only 2 minutes, and 0 gives 0
     * seconds. A negative input such as -65 gives -1 and -5, neither of which is positive, so it
     * also ends as 0 seconds.
     */
    private String getTimeString(int callDur){
        int durationMin=callDur / 60;
        int durationSec=callDur % 60;
        String durationString="";
        if (durationMin>0){
            durationString=durationString+durationMin+m_Context.getString(R.string.unit_minute);
        }
        if (durationSec>0){
            durationString=durationString+durationSec+m_Context.getString(R.string.unit_second);
        }

        // Both parts were skipped, so a zero-length call shows 0 seconds instead of an empty
        // label.
        if (durationString.equals("")){
            durationString = "0" + m_Context.getString(R.string.unit_second);
        }
        return durationString;
    }
    /**
     * Caches a row's child views and is stored as the row's tag, so findViewById runs only when a
     * row is first inflated.
     */
    private class ConsultRecordItemHolder{
        TextView consultRecordListItemDate,consultRecordListItemState,consultRecordListItemOrderTime,
                consultRecordListItemCostAmount,consultRecordListItemAppointDuration,
                consultRecordListItemCostState,consultRecordListItemDurationState;
        Button consultRecordListItemEvaluate;
        ImageView consultRecordListItemRightArrow;
        ImageView consultRecordBackImage;
        Button btn_call_again;
        CardView card_consult_record_list;
    }
}
