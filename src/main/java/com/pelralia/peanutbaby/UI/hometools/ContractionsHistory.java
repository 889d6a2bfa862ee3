/*
 * Shows the stored contraction records grouped by date in a swipe-to-delete list, with a bottom
 * row that clears them all. onCreate opens a Realm instance, initData flattens the date-sorted
 * query into dataList, and initView binds MyAdapter and the swipe menu. dataList is the shared
 * model: a header row (tag 0) starts each run of equal dates and item rows (tag 1) hold the
 * records. The delete and clear handlers write to Realm first, then edit dataList and refresh the
 * adapter. onDestroy closes the Realm opened in onCreate.
 */
package com.pelralia.peanutbaby.UI.hometools;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.ContractionsBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenu;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuCreator;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuItem;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuListView;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.RealmUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * ContractionsHistory 宫缩历史记录
 */

public class ContractionsHistory extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn, search_btn, message_btn;
    private TextView title_text;
    private SwipeMenuListView listView;
    private Realm contractionsRealm;
    /**
     * Live query result ordered by date, newest first; its objects stay usable only while
     * contractionsRealm is open.
     */
    private RealmResults<ContractionsBean> contractionRealmResult;
    private List<ContractionsBean> contracionRealmList;
    /**
     * Flattened rows the adapter renders: a header row with only a date set, or an item row with
     * only a record set.
     */
    private List<DataBean> dataList;
    private MyAdapter myAdapter;
    /**
     * Working values for the first pass of initData: the last date seen and the number of date
     * groups found.
     */
    private String currentDate = null;
    private int itemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractions_history);
        // Must run before initData, which queries this instance.
        contractionsRealm = RealmUtil.getRealmInstance();
        initData();
        initView();
    }

    private void initData() {
        dataList = new ArrayList<>();
        contracionRealmList = new ArrayList<>();
        contractionRealmResult = this.contractionsRealm.where(ContractionsBean.class)
                .findAll().sort("date", Sort.DESCENDING);
        // Counts date changes between neighbours, so this equals the number of distinct dates only
        // because the query is sorted by date. Example: dates A, A, B give itemCount 2.
        for (ContractionsBean contractionsBean : contractionRealmResult) {
            contracionRealmList.add(contractionsBean);
            if (!contractionsBean.getDate().equals(currentDate)) {
                currentDate = contractionsBean.getDate();
                itemCount++;
            }
        }
        // date is the group being filled and index is how many headers have been added so far, so
        // i - index points at the record for row i.
        String date = null;
        int index = 0;
        // One pass per output row: every record plus one header per group. For A, A, B that is 5
        // passes: header A, item, item, header B, item. An empty table gives zero passes and an
        // empty dataList.
        for (int i = 0; i < contracionRealmList.size() + itemCount; i++) {
            if (contracionRealmList.get(i - index).getDate().equals(date)) {
                DataBean dataBean = new DataBean();
                dataBean.setContractionsBean(contracionRealmList.get(i - index));
                dataBean.setTag(1);
                dataList.add(dataBean);
            } else {
                // A new date adds a header without using up the record, so the next pass sees the
                // same record again, now matches date, and adds it as an item.
                DataBean dataBean = new DataBean();
                dataBean.setDate(contracionRealmList.get(i - index).getDate());
                dataBean.setTag(0);
                dataList.add(dataBean);
                date = contracionRealmList.get(i - index).getDate();
                index++;
            }
        }
    }

    private void initView() {
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("历史记录");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.GONE);
        message_btn = (ImageView) findViewById(R.id.message_btn);
        message_btn.setVisibility(View.GONE);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        listView.setSwipeDirection(1);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                if (menu.getViewType() == 1) {
                    // Only item rows (view type 1) get a delete button, so headers and the bottom
                    // clear row cannot be swiped open.
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    deleteItem
                            .setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
                                    0x25)));
                    // set item width
                    deleteItem.setWidth(BasicTool.dip2px(getApplicationContext(), 60));
                    // set a icon
                    deleteItem.setIcon(R.drawable.ic_delete_small);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        // The creator must be set on the list view, since it is the creator that builds the menu
        // for each row.
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row's own stored record is the one deleted.
                ContractionsBean contractionsBean =
                        dataList.get(position).getContractionsBean();
                // The record is removed from Realm before the row is removed, while the row still
                // holds the record.
                contractionsRealm.beginTransaction();
                contractionsBean.deleteFromRealm();
                contractionsRealm.commitTransaction();
                dataList.remove(position);
                // After removal, position points at the row that followed the deleted one. If the
                // row before is a header and nothing of its group is left, the header is removed
                // too. position - 1 is a valid index because an item row always has a header above
                // it. Checking size first keeps get(position) in range when the last row was
                // deleted. Example: [hA, a1, hB, b1] with b1 deleted gives [hA, a1, hB]; position
                // 3 equals the size, so hB is removed.
                if (dataList.get(position - 1).getTag() == 0
                        && (position == dataList.size() || dataList.get(position).getTag() == 0)) {
                    dataList.remove(position - 1);
                }
                myAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records kept in contractionRealmResult and dataList cannot be read after this point.
        contractionsRealm.close();
    }

    /**
     * ListView adapter over dataList plus one extra trailing row for the clear button; getItem and
     * getItemId are not used for row data.
     */
    private class MyAdapter extends BaseAdapter {
        private final int TYPE_HEADER = 0;
        private final int TYPE_ITEM = 1;
        private final int TYPE_BOTTOM = 2;

        @Override
        public int getCount() {
            // The extra row is the bottom clear row, so an empty history still shows one row.
            return dataList.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The index just past dataList is the bottom row; other rows take their type from the
            // DataBean tag.
            if (position == dataList.size()) {
                return TYPE_BOTTOM;
            } else {
                return dataList.get(position).getTag() == 0 ? TYPE_HEADER : TYPE_ITEM;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct types so ListView recycles views separately for
            // each type.
            return 3;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Only the holder matching this row's type is filled; the other two stay unused. A
            // recycled view is cast to the holder for this type, which relies on ListView passing
            // back a view of the same type.
            ItemViewHolder viewHolder1 = null;
            HeaderViewHolder viewHolder2 = null;
            BottomViewHoler viewHoler3 = null;
            int type = getItemViewType(position);
            if (view == null) {
                viewHolder1 = new ItemViewHolder();
                viewHolder2 = new HeaderViewHolder();
                viewHoler3 = new BottomViewHoler();
                switch (type) {
                    case TYPE_HEADER:
                        view = LayoutInflater.from(ContractionsHistory.this)
                                .inflate(R.layout.activity_contractions_his_item_head, null);
                        viewHolder2.dateText = (TextView) view.findViewById(R.id.date_text);
                        view.setTag(viewHolder2);
                        break;
                    case TYPE_ITEM:
                        view = LayoutInflater.from(ContractionsHistory.this)
                                .inflate(R.layout.activity_contractions_his_item, null);
                        viewHolder1.time_text = (TextView) view.findViewById(R.id.time_text);
                        viewHolder1.continue_text = (TextView) view.findViewById(R.id.continue_text);
                        viewHolder1.less_text = (TextView) view.findViewById(R.id.less_text);
                        view.setTag(viewHolder1);
                        break;
                    case TYPE_BOTTOM:
                        view = LayoutInflater.from(ContractionsHistory.this)
                                .inflate(R.layout.activity_contractions_his_item_clean, null);
                        viewHoler3.clear_btn = (TextView) view.findViewById(R.id.clear_btn);
                        view.setTag(viewHoler3);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_HEADER:
                        viewHolder2 = (HeaderViewHolder) view.getTag();
                        break;
                    case TYPE_ITEM:
                        viewHolder1 = (ItemViewHolder) view.getTag();
                        break;
                    case TYPE_BOTTOM:
                        viewHoler3 = (BottomViewHoler) view.getTag();
                        break;
                }
            }
            // Rows are filled on every call, whether the view is new or recycled.
            switch (type) {
                case TYPE_HEADER:
                    viewHolder2.dateText.setText(dataList.get(position).getDate());
                    break;
                case TYPE_ITEM:
                    viewHolder1.less_text.setText("间隔  " + dataList.get(position).getContractionsBean().getLessTime());
                    viewHolder1.continue_text.setText("持续  " + dataList.get(position).getContractionsBean().getContinueTime());
                    viewHolder1.time_text.setText(dataList.get(position).getContractionsBean().getTime());
                    break;
                case TYPE_BOTTOM:
                    // The listener is attached again on every bind. Every contraction record is
                    // deleted, and dataList is emptied so only the bottom row remains.
                    viewHoler3.clear_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The clear-all query is a fresh query of the whole table, not the
                            // cached result list.
                            contractionsRealm.beginTransaction();
                            for (ContractionsBean contractionsBean : contractionsRealm.where(ContractionsBean.class).findAll()) {
                                contractionsBean.deleteFromRealm();
                            }
                            contractionsRealm.commitTransaction();
                            dataList.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }
            return view;
        }

        private class ItemViewHolder {
            private TextView time_text, continue_text, less_text;
        }

        private class HeaderViewHolder {
            private TextView dateText;
        }

        private class BottomViewHoler {
            private TextView clear_btn;
        }
    }

    /**
     * One list row. tag 0 means a header with date set, and tag 1 means an item with
     * contractionsBean set; the adapter and the delete handler read only the field that matches
     * the tag.
     */
    private class DataBean {
        private String date;
        private int tag;
        private ContractionsBean contractionsBean;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public ContractionsBean getContractionsBean() {
            return contractionsBean;
        }

        public void setContractionsBean(ContractionsBean contractionsBean) {
            this.contractionsBean = contractionsBean;
        }
    }
}
