/*
 * Shows ultrasound reference values for a chosen pregnancy week, with a cloud of general topic
 * tags that open web pages. initData parses a bundled XML asset into two lists: per-week
 * Ultrasonic entries, each holding rows of name, reference value and URL, and a flat AllData list
 * used for the tags. It then derives the current pregnancy week from the stored due date and picks
 * the matching entry index as keyTag. MyAdapter lists the rows of ultrasonicList[keyTag], and the
 * week picker changes keyTag and refreshes the list. initData must run before the adapter and tag
 * cloud are set up, because both read the parsed lists.
 */
package com.pelralia.peanutbaby.UI.hometools;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.Dialog.ChoosePregnantWeek;
import com.pelralia.peanutbaby.UI.TagCloudView;
import com.pelralia.peanutbaby.UI.xx.WebViewActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TypeBSheet extends BaseActivity {

    private ImageView back_btn;
    private ImageView search_btn;
    private ImageView message_btn;
    private ListView sheet_list;
    private MyAdapter myAdapter;
    private TextView chose_week;
    private TextView title_text;
    private MyApplication m_App;
    private String latestDueDateString = "";
    /**
     * Written by initData as days elapsed in the pregnancy; being static, it holds the value from
     * the most recently created instance.
     */
    public static int fertility_past_days;
    private int fertility_remaining_days;
    private int pastWeeks;
    /**
     * Index into ultrasonicList of the week being listed; stays 0 when no entry's key matches the
     * computed week.
     */
    private int keyTag;
    private TagCloudView tagCloudView;
    private List<String> allDataTagList;

    private List<KeyData> keyDataList;
    private List<Ultrasonic> ultrasonicList;
    private Ultrasonic ultrasonic;
    private KeyData keyData;
    private AllData allData;
    private List<AllData> allDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_b_sheet);
        MobclickAgent.onEvent(this, "tool_bchao");
        chose_week = (TextView) findViewById(R.id.chose_week);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("B超单解读");

        search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.GONE);
        message_btn = (ImageView) findViewById(R.id.message_btn);
        message_btn.setVisibility(View.GONE);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Must come before the adapter is attached, since getCount reads
        // ultrasonicList.get(keyTag) as soon as the list lays out.
        initData();
        sheet_list = (ListView) findViewById(R.id.sheet_list);
        myAdapter = new MyAdapter();
        sheet_list.setAdapter(myAdapter);
        sheet_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TypeBSheet.this, WebViewActivity.class);
                // Row URLs are relative and get the server prefix; position indexes the same data
                // array the adapter is currently showing for keyTag.
                intent.putExtra("url", ConstData.ServerURLHead_Https + ultrasonicList.get(keyTag).getDataArray().get(position).getUrl());
                intent.putExtra("title", ultrasonicList.get(keyTag).getDataArray().get(position).getName());
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });

        tagCloudView = (TagCloudView) findViewById(R.id.tag_layout);
        tagCloudView.setTags(allDataTagList);
        tagCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                Intent intent = new Intent(TypeBSheet.this, WebViewActivity.class);
                // Tag positions line up with allDataList because allDataTagList was built from it
                // in the same order.
                intent.putExtra("url", ConstData.ServerURLHead_Https + allDataList.get(position).getUrl());
                intent.putExtra("title", allDataList.get(position).getName());
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });

        //初始化选择日期对话框
        pastWeeks = pastWeeks < 6 ? 6 : pastWeeks;
        chose_week.setText("<  孕" + pastWeeks + "周" + "  >");
        chose_week.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChoosePregnantWeek choosePregnantWeek = new ChoosePregnantWeek(m_Context);
                choosePregnantWeek.show();
                choosePregnantWeek.setPointsListener(new ChoosePregnantWeek.OnPointsListener() {
                    @Override
                    public void onClick(int position) {
                        // Picker position 0 means week 6. keyTag is set to the raw position, so
                        // list entry i is shown for week i+6; for example, position 10 labels week
                        // 16 and lists ultrasonicList[10].
                        int checkWeek = position + 6;
                        chose_week.setText("<  孕" + checkWeek + "周" + "  >");
                        keyTag = position;
                        myAdapter.notifyDataSetChanged();
                    }
                });

            }
        });


    }

    private void initData() {
        // try-with-resources closes the asset stream once parsing ends, whether or not it throws.
        try (InputStream open = getAssets().open("Type_B_Ultrasonic.xml")) {
            getDataFromXml(open);
        } catch (IOException e) {
            e.printStackTrace();
        }

        m_App = (MyApplication) getApplication();
        latestDueDateString = m_App.getMyDueDate();
        /** -----------------计算剩余天数和怀孕天数------------------- **/
        fertility_remaining_days = BasicTool.computeFertilityRemainingDaysFromToday(m_Context, latestDueDateString);
        // Elapsed days are a fixed total minus the days remaining, and whole weeks come from
        // integer division; for example, 100 elapsed days gives pastWeeks 14.
        fertility_past_days = ConstData.Today_Due_Days_Total - fertility_remaining_days;
        pastWeeks = fertility_past_days / 7;

        //记录当前add的第几个tag
        for (int i = 0; i < ultrasonicList.size(); i++) {
            if (pastWeeks == Integer.parseInt(ultrasonicList.get(i).getKey()))
                keyTag = i;
        }

        // Tag labels keep allDataList order, so a tag's click position maps straight back to its
        // AllData.
        allDataTagList = new ArrayList<>();
        for (int i = 0; i < allDataList.size(); i++) {
            allDataTagList.add(allDataList.get(i).getName());
        }
    }

    /**
     * Runs a flat pull-parser state machine. The current ultrasonic, keyData and allData fields
     * hold the element being built, child text fills them through nextText, and END_TAG events
     * attach finished objects to their parents. The expected nesting is dict > key and array >
     * value > name, reference_value, url, plus all > all_value > all_name, all_url.
     */
    private void getDataFromXml(InputStream open) {
        if (open != null) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            try {
                xmlPullParser.setInput(open, "UTF-8");
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // Only ultrasonicList is created at document start; allDataList exists
                            // only once an all element has been seen.
                            ultrasonicList = new ArrayList<>();
                            break;
                        case XmlPullParser.START_TAG:
                            if ("dict".equals(xmlPullParser.getName())) {
                                ultrasonic = new Ultrasonic();
                            }
                            if ("key".equals(xmlPullParser.getName())) {
                                // nextText consumes the text and stops on the element's end tag,
                                // so the following next() skips that END_TAG. This is harmless
                                // because no text-bearing element is handled at END_TAG.
                                ultrasonic.setKey(xmlPullParser.nextText());
                            }
                            if ("array".equals(xmlPullParser.getName())) {
                                keyDataList = new ArrayList<>();
                            }
                            if ("value".equals(xmlPullParser.getName())) {
                                keyData = new KeyData();
                            }
                            if ("name".equals(xmlPullParser.getName())) {
                                keyData.setName(xmlPullParser.nextText());
                            }
                            if ("reference_value".equals(xmlPullParser.getName())) {
                                keyData.setReference_value(xmlPullParser.nextText());
                            }
                            if ("url".equals(xmlPullParser.getName())) {
                                keyData.setUrl(xmlPullParser.nextText());
                            }
                            if("all".equals(xmlPullParser.getName())){
                                allDataList = new ArrayList<>();
                            }
                            if("all_value".equals(xmlPullParser.getName())){
                                allData = new AllData();
                            }
                            if("all_name".equals(xmlPullParser.getName())){
                                allData.setName(xmlPullParser.nextText());
                            }
                            if("all_url".equals(xmlPullParser.getName())){
                                allData.setUrl(xmlPullParser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("value".equals(xmlPullParser.getName())) {
                                // Attachment follows the nesting: a row joins keyDataList when its
                                // value closes, the list goes onto the Ultrasonic when array
                                // closes, and the entry joins ultrasonicList when dict closes.
                                keyDataList.add(keyData);
                            }
                            if ("array".equals(xmlPullParser.getName())) {
                                ultrasonic.setDataArray(keyDataList);
                            }
                            if ("dict".equals(xmlPullParser.getName())) {
                                ultrasonicList.add(ultrasonic);
                            }
                            if ("all_value".equals(xmlPullParser.getName())) {
                                allDataList.add(allData);
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows keyTag, so notifyDataSetChanged after a week change makes the list
            // re-read the newly selected entry's rows.
            return ultrasonicList.get(keyTag).getDataArray().size();
        }

        @Override
        public Object getItem(int position) {
            // The click handler works from position directly, so no item object or id is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BTypeItemViewHolder holder;
            // New rows inflate the layout and cache their two TextViews in a holder on the view's
            // tag; recycled rows reuse the holder.
            if (convertView == null) {
                holder = new BTypeItemViewHolder();
                convertView = LayoutInflater.from(TypeBSheet.this).inflate(R.layout.activity_inspection_sheet_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.item_text);
                holder.data_text = (TextView) convertView.findViewById(R.id.data_text);
                convertView.setTag(holder);
            } else {
                holder = (BTypeItemViewHolder) convertView.getTag();
            }

            holder.textView.setText(ultrasonicList.get(keyTag).getDataArray().get(position).getName());
            // data_text is made visible on every bind, whatever the row layout's default is.
            holder.data_text.setVisibility(View.VISIBLE);
            holder.data_text.setText(ultrasonicList.get(keyTag).getDataArray().get(position).getReference_value());
            return convertView;
        }

        private class BTypeItemViewHolder {
            private TextView textView;
            private TextView data_text;
        }
    }

    /**
     * One week's entry: key is the week number as text, parsed in initData, and dataArray holds
     * its rows in XML order.
     */
    public class Ultrasonic {
        public String key;
        public List<KeyData> dataArray;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public List<KeyData> getDataArray() {
            return dataArray;
        }

        public void setDataArray(List<KeyData> dataArray) {
            this.dataArray = dataArray;
        }
    }

    /**
     * One listed row: name is the label, reference_value fills the second text, and url is a path
     * appended to the server prefix.
     */
    public class KeyData {
        public String name;
        public String reference_value;
        public String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getReference_value() {
            return reference_value;
        }

        public void setReference_value(String reference_value) {
            this.reference_value = reference_value;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One general topic shown as a tag, with its label and relative page path.
     */
    public class AllData {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
