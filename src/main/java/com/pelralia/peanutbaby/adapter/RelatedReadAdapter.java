/*
 * Fills a list of related articles from a list of DailySuggestionCell items, one recycled
 * related_read_cell row per item. While binding a row, it looks up the item's id in a FinalDb
 * database to decide whether to show the already-read badge. It then sets the image, title and
 * summary, and adjusts the tags and the summary layout for must-read items. showInternetPic,
 * showDrawablePic and dip2px are not defined in this class, so they come from BaseBaseAdapter.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.Data.DailySuggestionCell;
import com.pelralia.peanutbaby.Data.SuggestionSaveData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.MustReadArticleActivity;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class RelatedReadAdapter extends BaseBaseAdapter {
    private LayoutInflater m_Inflater = null;
    /**
     * Holder of the row currently being bound; getView reassigns it on every call.
     */
    private ViewHolder holder;
    private ArrayList<DailySuggestionCell> items = new ArrayList<DailySuggestionCell>();
    private Context m_Context;
    /**
     * Database opened under the name SuggestionDetailTable; read state is fetched from it once for
     * every row bound.
     */
    private FinalDb finalDb;

    public RelatedReadAdapter(Context context, ArrayList<DailySuggestionCell> data) {
        m_Context = context;
        m_Inflater = LayoutInflater.from(m_Context);
        items = data;
        finalDb = FinalDb.create(m_Context, "SuggestionDetailTable");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and caches its sub-views in its tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            convertView = m_Inflater.inflate(R.layout.related_read_cell, parent, false);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.weekTag = (TextView) convertView.findViewById(R.id.weekTag);
            holder.officialTag = (TextView) convertView.findViewById(R.id.officialTag);
            holder.stateBar = (ImageView) convertView.findViewById(R.id.stateBar);
            holder.weekArrow = (ImageView) convertView.findViewById(R.id.weekArrow);
            holder.h_line = (ImageView) convertView.findViewById(R.id.h_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DailySuggestionCell item = items.get(position);

        boolean isRead = false;
        // Items with no stored record count as unread, so the badge stays hidden.
        SuggestionSaveData suggestionSaveData = finalDb.findById(item.getId(), SuggestionSaveData.class);
        if (suggestionSaveData != null) {
            isRead = suggestionSaveData.isAlreadyRead();
        }

        showInternetPic(holder.image, item.getImgUrl(), R.drawable.list_pic_loading, R.drawable.list_pic_load_failed);
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getSummary());

        // Both branches set visibility because a recycled row may still show the previous item's
        // badge.
        if (isRead) {
            holder.state.setVisibility(View.VISIBLE);
            holder.stateBar.setVisibility(View.VISIBLE);
            holder.state.setText(m_Context.getString(R.string.suggestion_state_already_read));
            showDrawablePic(holder.stateBar, R.drawable.cell_state_bar);
        } else {
            holder.state.setVisibility(View.GONE);
            holder.stateBar.setVisibility(View.GONE);
        }

        // Must-read items may show a week tag and an official tag. A week tag squeezes the summary
        // to one line with no top margin, while the other two branches allow two lines under an 8
        // dp top margin. All three branches set the line count and margins, again because rows are
        // recycled.
        if (item.isMust()) {
            // Null and empty tag text both count as no tag.
            if (item.getTagWeek() != null && !item.getTagWeek().equals("")) {
                holder.weekTag.setVisibility(View.VISIBLE);
                holder.weekArrow.setVisibility(View.VISIBLE);
                holder.weekTag.setText(item.getTagWeek());
                showDrawablePic(holder.weekArrow, R.drawable.handout_right_arrow);
                holder.desc.setMaxLines(1);
                RelativeLayout.LayoutParams desc_param = (RelativeLayout.LayoutParams) holder.desc.getLayoutParams();
                desc_param.setMargins(0, 0, dip2px(m_Context, 12), 0);
                holder.desc.setLayoutParams(desc_param);

                // Tapping the week tag opens MustReadArticleActivity through its intentTo helper.
                holder.weekTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MustReadArticleActivity.intentTo(m_Context);
                    }
                });
            } else {
                holder.weekTag.setVisibility(View.GONE);
                holder.weekArrow.setVisibility(View.GONE);
                holder.desc.setMaxLines(2);
                RelativeLayout.LayoutParams desc_param = (RelativeLayout.LayoutParams) holder.desc.getLayoutParams();
                desc_param.setMargins(0, dip2px(m_Context, 8), dip2px(m_Context, 12), 0);
                holder.desc.setLayoutParams(desc_param);
            }
            if (item.getTagOfficial() != null && !item.getTagOfficial().equals("")) {
                holder.officialTag.setVisibility(View.VISIBLE);
                holder.officialTag.setText(item.getTagOfficial());
            } else {
                holder.officialTag.setVisibility(View.GONE);
            }
        } else {
            holder.officialTag.setVisibility(View.GONE);
            holder.weekTag.setVisibility(View.GONE);
            holder.weekArrow.setVisibility(View.GONE);
            holder.desc.setMaxLines(2);
            RelativeLayout.LayoutParams desc_param = (RelativeLayout.LayoutParams) holder.desc.getLayoutParams();
            desc_param.setMargins(0, dip2px(m_Context, 8), dip2px(m_Context, 12), 0);
            holder.desc.setLayoutParams(desc_param);
        }

        // The divider is hidden under the last row, so a list of 4 shows lines under rows 0 to 2
        // only.
        if (position == getCount() - 1) {
            holder.h_line.setVisibility(View.GONE);
        } else {
            holder.h_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Sub-views of one row, stored as the row's tag.
     */
    public static class ViewHolder {
        public TextView title, desc, state, weekTag, officialTag;
        public ImageView image, weekArrow, h_line, stateBar;
    }
}
