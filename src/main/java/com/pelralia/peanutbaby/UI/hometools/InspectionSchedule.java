/*
 * Shows a prenatal checkup schedule as a vertical list read from the bundled asset
 * AntenatalCare.xml, and highlights the entry whose week range contains the user's current
 * pregnancy week. onCreate runs intiData before initView, and the order matters. intiData derives
 * elapsed days and weeks from the stored due date, parses the XML into inspectionList and picks
 * chooseTag. initView then builds the adapter and scrolls to that entry. On every bind the adapter
 * reads inspectionList, pastWeeks and latestDueDateString, computing each checkup's calendar date
 * through caculateData; tapping a row opens that row's page in WebViewActivity.
 */
package com.pelralia.peanutbaby.UI.hometools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.xx.WebViewActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InspectionSchedule extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn, search_btn, message_btn;
    private TextView title;
    private MyApplication m_App;

    private List<InspectionData> inspectionList;
    private List<String> keywordList;
    private InspectionData inspectionData;

    /**
     * Days left until the due date, as returned by BasicTool for latestDueDateString.
     */
    private int fertility_remaining_days;//剩余孕期
    /**
     * Static, so it belongs to the class rather than to one screen: each onCreate overwrites it
     * with the latest value, and other code can read it without an instance.
     */
    public static int fertility_past_days;//过去孕期
    /**
     * Whole weeks elapsed, truncated by integer division; for example 90 past days gives 12.
     */
    private int pastWeeks;//过去周数

    /**
     * Due date as stored by MyApplication; caculateData parses it with the pattern yyyy年MM月dd日, so
     * it has to be in that form.
     */
    private String latestDueDateString = "";

    /**
     * Index of the entry whose week range contains pastWeeks. It stays 0 when no range matches, so
     * the list then opens at the top.
     */
    private int chooseTag;

    /**
     * Page paths indexed by adapter position, so the Nth dict in the XML maps to the Nth path; the
     * array holds nine paths.
     */
    private String[] linkUrl = {"/peanut/tool/detail/cjsjb_1.jsp", "/peanut/tool/detail/cjsjb_2.jsp",
            "/peanut/tool/detail/cjsjb_3.jsp", "/peanut/tool/detail/cjsjb_4.jsp",
            "/peanut/tool/detail/cjsjb_5.jsp", "/peanut/tool/detail/cjsjb_6.jsp",
            "/peanut/tool/detail/cjsjb_7.jsp", "/peanut/tool/detail/cjsjb_8.jsp",
            "/peanut/tool/detail/cjsjb_9.jsp"};


    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspeciton_schedule);

        // Records an analytics event each time this tool is opened.
        MobclickAgent.onEvent(this, "tool_cjsjb");//数据统计

        intiData();
        initView();
    }

    //初始化数据
    private void intiData() {
        m_App = ((MyApplication) getApplication());
        // Read first because both the day counts below and every later caculateData call depend on
        // it.
        latestDueDateString = m_App.getMyDueDate();

        fertility_remaining_days = BasicTool.computeFertilityRemainingDaysFromToday(m_Context,
                latestDueDateString);

        // Elapsed days are the total-days constant from ConstData minus the remaining days.
        fertility_past_days = ConstData.Today_Due_Days_Total - fertility_remaining_days;

        pastWeeks = fertility_past_days / 7;

        // Try-with-resources closes the asset stream whether or not parsing succeeds.
        // getDataFromXml fills the inspectionList field directly, so its return value is not
        // needed here.
        try (InputStream inStream = getAssets().open("AntenatalCare.xml")) {
            getDataFromXml(inStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Ranges include begin and exclude end: begin 12, end 16 matches weeks 12 to 15. When
        // ranges overlap, the later entry wins because each match overwrites chooseTag.
        for (int i = 0; i < inspectionList.size(); i++) {
            int begin = Integer.parseInt(inspectionList.get(i).getBegin_week());
            int end = Integer.parseInt(inspectionList.get(i).getEnd_week());
            if (pastWeeks >= begin && pastWeeks < end) {
                chooseTag = i;
            }
        }

    }

    private void initView() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        // The shared title bar's search and message buttons are hidden on this screen.
        search_btn.setVisibility(View.GONE);
        message_btn = (ImageView) findViewById(R.id.message_btn);
        message_btn.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title_text);
        title.setText("产检时间表");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        MyAdapter myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
        // Brings the current checkup into view when the screen opens.
        recyclerView.scrollToPosition(chooseTag);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * One row per inspectionList entry. The adapter is also the click listener for every row and
     * tells rows apart by the position tag on the row view.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_inspection_item, null);

            // A single listener instance serves all rows; the tapped position comes from the tag
            // set in onBindViewHolder.
            view.setOnClickListener(this);

            InspectionViewHolder inspectionViewHolder = new InspectionViewHolder(view);

            return inspectionViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The tag is reset on every bind because recycled views are reused for other
            // positions. onClick casts it back to int.
            holder.itemView.setTag(position);

            InspectionViewHolder inspectionViewHolder = (InspectionViewHolder) holder;

            int begin_week = Integer.parseInt(inspectionList.get(position).getBegin_week());
            int end_week = Integer.parseInt(inspectionList.get(position).getEnd_week());

            // Uses the same begin-inclusive, end-exclusive test as intiData. The matching row gets
            // blue dots, the pressed icon and dark text, and other rows get gray. Both branches
            // set every styled view so that a recycled row does not keep the other style.
            if (pastWeeks >= begin_week && pastWeeks < end_week) {
                inspectionViewHolder.content_layout.setBackgroundResource(R.drawable.inspection_layout);
                inspectionViewHolder.dot1.setImageResource(R.drawable.inspection_bule_dot);
                inspectionViewHolder.dot2.setImageResource(R.drawable.inspection_bule_dot);
                inspectionViewHolder.dot3.setImageResource(R.drawable.inspection_bule_dot);
                inspectionViewHolder.dot4.setImageResource(R.drawable.inspection_bule_dot);
                inspectionViewHolder.inspection_img.setImageResource(R.drawable.inspection_pressed);

                inspectionViewHolder.inspection_times.setTextColor(getResources().getColor(R.color.text_111));
                inspectionViewHolder.item1.setTextColor(getResources().getColor(R.color.text_111));
                inspectionViewHolder.item2.setTextColor(getResources().getColor(R.color.text_111));
                inspectionViewHolder.item3.setTextColor(getResources().getColor(R.color.text_111));
                inspectionViewHolder.item4.setTextColor(getResources().getColor(R.color.text_111));
                inspectionViewHolder.schedule_weeks.setTextColor(getResources().getColor(R.color.text_111));

            } else {
                inspectionViewHolder.content_layout.setBackgroundResource(R.drawable.search_edit);
                inspectionViewHolder.dot1.setImageResource(R.drawable.inspection_gray_dot);
                inspectionViewHolder.dot2.setImageResource(R.drawable.inspection_gray_dot);
                inspectionViewHolder.dot3.setImageResource(R.drawable.inspection_gray_dot);
                inspectionViewHolder.dot4.setImageResource(R.drawable.inspection_gray_dot);
                inspectionViewHolder.inspection_img.setImageResource(R.drawable.inspection_normal);

                inspectionViewHolder.inspection_times.setTextColor(getResources().getColor(R.color.text_gray_666));
                inspectionViewHolder.item1.setTextColor(getResources().getColor(R.color.text_gray_666));
                inspectionViewHolder.item2.setTextColor(getResources().getColor(R.color.text_gray_666));
                inspectionViewHolder.item3.setTextColor(getResources().getColor(R.color.text_gray_666));
                inspectionViewHolder.item4.setTextColor(getResources().getColor(R.color.text_gray_666));
                inspectionViewHolder.schedule_weeks.setTextColor(getResources().getColor(R.color.text_gray_999));


            }


            // The checkup date is counted from the entry's begin week.
            String inspectionTime = caculateData(inspectionList.get(position).getBegin_week());
            inspectionViewHolder.inspection_Date.setText("产检时间: " + inspectionTime);
            inspectionViewHolder.inspection_times.setText(inspectionList.get(position).getTitle());

            // Shows the range as text, for example 12-16周.
            inspectionViewHolder.schedule_weeks.setText(inspectionList.get(position).getBegin_week() + "-"
                    + inspectionList.get(position).getEnd_week() + "周");
            // Each entry needs three or four keywords. Indexes 0 to 2 are always read; exactly
            // three hides the fourth row, and any other count shows index 3.
            if (inspectionList.get(position).getKeywordList().size() == 3) {
                inspectionViewHolder.item4_layout.setVisibility(View.GONE);
            } else {
                inspectionViewHolder.item4_layout.setVisibility(View.VISIBLE);
                inspectionViewHolder.item4.setText(inspectionList.get(position).getKeywordList().get(3));
            }

            inspectionViewHolder.item1.setText(inspectionList.get(position).getKeywordList().get(0));
            inspectionViewHolder.item2.setText(inspectionList.get(position).getKeywordList().get(1));
            inspectionViewHolder.item3.setText(inspectionList.get(position).getKeywordList().get(2));
        }

        @Override
        public int getItemCount() {
            return inspectionList.size();
        }

        @Override
        public void onClick(View v) {
            // The full URL is ConstData.ServerURLHead_Https plus the linkUrl path at the tapped
            // position, not the url parsed from the XML. The entry's title goes along as the page
            // title, and type 3 is passed as is.
            Intent intentContractionInfo = new Intent(
                    InspectionSchedule.this,
                    WebViewActivity.class);
            intentContractionInfo.putExtra("url",
                    ConstData.ServerURLHead_Https
                            + linkUrl[(int) v.getTag()]);
            intentContractionInfo.putExtra("title", inspectionList.get((int) v.getTag()).getTitle());
            intentContractionInfo.putExtra("type", 3);

            startActivity(intentContractionInfo);
        }

        /**
         * Holds the row's child views, looked up once when each view is created and reused on
         * every bind.
         */
        private class InspectionViewHolder extends RecyclerView.ViewHolder {

            private TextView inspection_times;
            private TextView schedule_weeks;
            private TextView item1;
            private TextView item2;
            private TextView item3;
            private TextView item4;
            private RelativeLayout item4_layout;
            private RelativeLayout content_layout;
            private ImageView inspection_img;
            private ImageView dot1;
            private ImageView dot2;
            private ImageView dot3;
            private ImageView dot4;
            private TextView inspection_Date;

            public InspectionViewHolder(View itemView) {
                super(itemView);
                inspection_times = (TextView) itemView.findViewById(R.id.inspection_times);
                schedule_weeks = (TextView) itemView.findViewById(R.id.schedule_weeks);
                item1 = (TextView) itemView.findViewById(R.id.item1);
                item2 = (TextView) itemView.findViewById(R.id.item2);
                item3 = (TextView) itemView.findViewById(R.id.item3);
                item4 = (TextView) itemView.findViewById(R.id.item4);
                item4_layout = (RelativeLayout) itemView.findViewById(R.id.item4_layout);
                content_layout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
                inspection_img = (ImageView) itemView.findViewById(R.id.inspection_img);
                dot1 = (ImageView) itemView.findViewById(R.id.dot1);
                dot2 = (ImageView) itemView.findViewById(R.id.dot2);
                dot3 = (ImageView) itemView.findViewById(R.id.dot3);
                dot4 = (ImageView) itemView.findViewById(R.id.dot4);
                inspection_Date = (TextView) itemView.findViewById(R.id.inspection_Date);
            }
        }

    }

    /*
    *
    * 转成时间
    * */
    private String caculateData(String begin_week) {
        // Counts back from the due date by the weeks left after the begin week: begin week 12
        // gives (40 - 12) * 7 = 196 days before the due date.
        int beginWeek = Integer.parseInt(begin_week);
        int days = (40 - beginWeek) * 7;

        // The same pattern both parses and formats, so the output looks like the stored due date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        ParsePosition pos = new ParsePosition(0);
        // ParsePosition starts at index 0, so the whole string is parsed from its start.
        Date d = sdf.parse(latestDueDateString, pos);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // A negative amount moves the calendar back by that many days.
        calendar.add(Calendar.DATE, -days);

        Date dd = calendar.getTime();
        String out = sdf.format(dd);

        return out;
    }


    /*
    *
    * 获取xml数据
    * */
    private List<InspectionData> getDataFromXml(InputStream inStream) {
        // Returns inspectionList after a full parse. It returns null when the stream is null or
        // the parser throws, in which case the exception is only printed.
        List<InspectionData> list = null;
        if (inStream != null) {
            XmlPullParser xmlPullParser = Xml.newPullParser();

            try {
                xmlPullParser.setInput(inStream, "UTF-8");

                int evenType = xmlPullParser.getEventType();

                // Pull loop: handles one event at a time until the end of the document.
                while (evenType != XmlPullParser.END_DOCUMENT) {

                    switch (evenType) {

                        case XmlPullParser.START_DOCUMENT:
                            // The list is created at document start, so each parse begins with an
                            // empty list.
                            inspectionList = new ArrayList<>();
                            break;

                        case XmlPullParser.START_TAG:

                            // A dict tag starts a new entry, and the child tags that follow fill
                            // it.
                            if ("dict".equals(xmlPullParser.getName())) {
                                inspectionData = new InspectionData();
                            }
                            if ("title".equals(xmlPullParser.getName())) {
                                // nextText returns the element's text and leaves the parser on
                                // that element's END_TAG, which the next() below then steps past.
                                inspectionData.setTitle(xmlPullParser.nextText());
                            }
                            if ("begin_week".equals(xmlPullParser.getName())) {
                                inspectionData.setBegin_week(xmlPullParser.nextText());
                            }
                            if ("end_week".equals(xmlPullParser.getName())) {
                                inspectionData.setEnd_week(xmlPullParser.nextText());
                            }
                            if ("url".equals(xmlPullParser.getName())) {
                                inspectionData.setUrl(xmlPullParser.nextText());
                            }
                            if ("keywords".equals(xmlPullParser.getName())) {
                                // A keywords tag opens a fresh list, and each string tag after it
                                // is appended to that list.
                                keywordList = new ArrayList<>();
                            }

                            if ("string".equals(xmlPullParser.getName())) {
                                keywordList.add(xmlPullParser.nextText());
                            }

                            break;

                        case XmlPullParser.END_TAG:
                            if ("dict".equals(xmlPullParser.getName())) {
                                // At the end of the dict the current keyword list is attached and
                                // the entry is appended in document order. That order is what
                                // adapter positions, linkUrl indexes and chooseTag rely on.
                                inspectionData.setKeywordList(keywordList);
                                inspectionList.add(inspectionData);
                            }
                            break;
                    }

                    evenType = xmlPullParser.next();
                }
                list = inspectionList;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /*产检项目对象*/
    private class InspectionData {
        private String title;
        /**
         * Week bounds stay strings and are parsed to int at each use, so the XML must hold integer
         * text for them.
         */
        private String begin_week;
        private String end_week;
        private String url;
        private List<String> keywordList;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getKeywordList() {
            return keywordList;
        }

        public void setKeywordList(List<String> keywordList) {
            this.keywordList = keywordList;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getBegin_week() {
            return begin_week;
        }

        public void setBegin_week(String begin_week) {
            this.begin_week = begin_week;
        }

        public String getEnd_week() {
            return end_week;
        }

        public void setEnd_week(String end_week) {
            this.end_week = end_week;
        }
    }

}
