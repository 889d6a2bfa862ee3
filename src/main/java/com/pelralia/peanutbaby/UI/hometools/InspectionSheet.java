/*
 * Lists laboratory report items read from the asset LaboratorySheet.xml under a fixed header row,
 * and opens a web page for the tapped item. initData runs before the adapter is attached because
 * getItemCount reads sheetDataList. The header sits at position 0, so each item's position is one
 * more than its index in sheetDataList, and both binding and clicking subtract one. Each dict
 * element in the XML becomes one InspectionSheetData holding a name and a url.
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
import com.pelralia.peanutbaby.Util.ConstData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InspectionSheet extends BaseActivity {

    private RecyclerView recyclerView;

    private List<InspectionSheetData> sheetDataList;
    private InspectionSheetData inspectionData;

    private TextView title_text;
    private ImageView back_btn, message_btn, search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_sheet);

        // Records an analytics event each time this tool is opened.
        MobclickAgent.onEvent(this, "tool_jcdjd");//数据统计

        // Fills sheetDataList before the adapter below asks for its size.
        initData();

        recyclerView = (RecyclerView) findViewById(R.id.inspection_recycler);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("检查单解读");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        // The back button just closes this screen.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        message_btn = (ImageView) findViewById(R.id.message_btn);
        message_btn.setVisibility(View.GONE);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        MyAdapter myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);

    }

    private void initData() {
        // Try-with-resources closes the asset stream. An IOException is only printed.
        try (InputStream inStream = getAssets().open("LaboratorySheet.xml")) {
            getDataFromXml(inStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
    *
    * 解析xml数据
    * */
    private void getDataFromXml(InputStream inStream) {
        if (inStream != null) {
            XmlPullParser xmlPullParser = Xml.newPullParser();

            try {
                xmlPullParser.setInput(inStream, "UTF-8");

                int evenType = xmlPullParser.getEventType();

                // Pull loop over parser events until the end of the document.
                while (evenType != XmlPullParser.END_DOCUMENT) {


                    switch (evenType) {
                        case XmlPullParser.START_DOCUMENT:

                            // A fresh list is created at document start, so repeated parses do not
                            // accumulate entries.
                            sheetDataList = new ArrayList<>();
                            break;
                        case XmlPullParser.START_TAG:

                            // A dict tag starts a new entry. The name and url tags inside it fill
                            // the entry through nextText, which leaves the parser on their end
                            // tags.
                            if ("dict".equals(xmlPullParser.getName())) {
                                inspectionData = new InspectionSheetData();
                            }
                            if ("name".equals(xmlPullParser.getName())) {
                                inspectionData.setName(xmlPullParser.nextText());
                            }
                            if ("url".equals(xmlPullParser.getName())) {
                                inspectionData.setUrl(xmlPullParser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("dict".equals(xmlPullParser.getName())) {
                                // The entry is appended when its dict closes. Document order
                                // therefore becomes display order below the header.
                                sheetDataList.add(inspectionData);
                            }
                            break;

                    }
                    evenType = xmlPullParser.next();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * View types: 0 for the header row, 1 for item rows.
         */
        private int TYPE_HEAD = 0;//头部的type
        private int TYPE_ITEM = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Only item views get the click listener, so the header never triggers onClick and tag
            // minus one never falls below zero.
            if (viewType == TYPE_HEAD) {
                View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_inspection_sheet_head, null);
                holder = new HeadViewHolder(headView);
            } else if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_inspection_sheet_item, null);
                view.setOnClickListener(this);
                MyViewHolder myViewHolder = new MyViewHolder(view);
                holder = myViewHolder;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row is tagged with its position, but only item rows read the tag back, in
            // onClick.
            holder.itemView.setTag(position);
            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                // Offset by the header: position 3 shows sheetDataList element 2.
                myViewHolder.item_text.setText(sheetDataList.get(position - 1).getName());

            } else {
                HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                headViewHolder.item_text.setText("项目");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; every other position is an item.
            if (position == 0) {
                return TYPE_HEAD;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header: 10 entries give 11 rows.
            return sheetDataList.size() + 1;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(InspectionSheet.this, WebViewActivity.class);
            intent.putExtra("type", 3);
            // The full URL is ConstData.ServerURLHead_Https plus the entry's url from the XML. The
            // entry's name becomes the page title, and type 3 is passed as is.
            intent.putExtra("url",
                    ConstData.ServerURLHead_Https + sheetDataList.get((int) v.getTag() - 1).getUrl());
            intent.putExtra("title", sheetDataList.get((int) v.getTag() - 1).getName());
            startActivity(intent);
        }

        /**
         * Item row holder; of its views, only item_text is set when binding.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView dot_img;
            private ImageView divider;
            private TextView item_text;
            private RelativeLayout content_layout;
            private ImageView arrow_gray;

            public MyViewHolder(View itemView) {
                super(itemView);
                dot_img = (ImageView) itemView.findViewById(R.id.dot_img);
                divider = (ImageView) itemView.findViewById(R.id.divider);
                item_text = (TextView) itemView.findViewById(R.id.item_text);
                content_layout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
                arrow_gray = (ImageView) itemView.findViewById(R.id.arrow_gray);
            }
        }

        /**
         * Header row holder; its text is fixed to 项目 at bind time.
         */
        private class HeadViewHolder extends RecyclerView.ViewHolder {
            private TextView item_text;

            public HeadViewHolder(View itemView) {
                super(itemView);
                item_text = (TextView) itemView.findViewById(R.id.item_text);
            }
        }
    }

    /*检查单xml对象*/
    private class InspectionSheetData {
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
