/*
 * Feeds a RecyclerView from three lists laid end to end: topList entries become header picture
 * rows, centerList beans become picture-and-text rows, and bottomList beans become text cells.
 * Binding, counting and view-type choice all map an adapter position into one list by subtracting
 * the sizes of the lists before it, so the lists must keep their sizes until the next refresh.
 * Under a GridLayoutManager, header and picture rows take two spans and text cells one. Row taps
 * go to one shared listener with the row's position.
 */
package com.pelralia.peanutbaby.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.EncyclopediaKnowLedgeBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.List;
import java.util.Map;

public class EncRiightWithImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * View-type keys returned by getItemViewType and compared by value in onCreateViewHolder and
     * the span lookup, so each must be distinct.
     */
    private final int TYPE_HEADER = 0x1111;
    private final int TYPE_LIST = 0x2222;
    private final int TYPE_GRID_TEXT = 0x3333;

    private List<Map<String, String>> topList;
    private List<EncyclopediaKnowLedgeBean.DataBean.ImgPointBean> centerList;
    private List<EncyclopediaKnowLedgeBean.DataBean.NormalPointBean> bottomList;
    private RecyclerItemClickListener recyclerItemClickListener;


    public EncRiightWithImgAdapter(List<Map<String, String>> topList, List<EncyclopediaKnowLedgeBean.DataBean.ImgPointBean> centerList, List<EncyclopediaKnowLedgeBean.DataBean.NormalPointBean> bottomList) {
        this.topList = topList;
        this.centerList = centerList;
        this.bottomList = bottomList;
    }

    /**
     * Only swaps the list references; nothing here tells the RecyclerView to redraw, so the caller
     * has to trigger a refresh after calling it.
     */
    public void setData(List<Map<String, String>> topList, List<EncyclopediaKnowLedgeBean.DataBean.ImgPointBean> centerList, List<EncyclopediaKnowLedgeBean.DataBean.NormalPointBean> bottomList) {
        this.topList = topList;
        this.centerList = centerList;
        this.bottomList = bottomList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and picture rows ask for two spans and text cells for one, so in a
                    // two-span grid the text cells sit in pairs; the default branch is not reached
                    // because getItemViewType returns only the three keys.
                    int type = getItemViewType(position);
                    switch (type) {
                        case TYPE_HEADER:
                            return 2;
                        case TYPE_LIST:
                            return 2;
                        case TYPE_GRID_TEXT:
                            return 1;
                        default:
                            return 0;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_enc_right_header, parent, false);
            // The adapter itself is every row's click listener; onClick reads the position back
            // from the tag set in onBindViewHolder.
            view.setOnClickListener(this);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_LIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragmnet_enc_right_img_with_text, parent, false);
            view.setOnClickListener(this);
            holder = new ListViewHolder(view);
        } else if (viewType == TYPE_GRID_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragmnet_enc_right_text, parent, false);
            view.setOnClickListener(this);
            holder = new TextViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stores the adapter position on the row view for the shared onClick; it is rewritten on
        // every bind because rows are recycled.
        holder.itemView.setTag(position);
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Header positions start at 0, so the position indexes topList directly; each map must
            // hold an imgUrl entry.
            BasicTool.showInternetPic(headerViewHolder.imageView, topList.get(position).get("imgUrl"), R.drawable.load_pic_small, R.drawable.load_pic_small);
        } else if (holder instanceof ListViewHolder) {
            ListViewHolder listViewHolder = (ListViewHolder) holder;
            // Picture rows are offset by the headers: with two headers, position 2 reads
            // centerList index 0.
            BasicTool.showInternetPic(listViewHolder.imageView, centerList.get(position - topList.size()).getImg(), R.drawable.load_pic_small, R.drawable.load_pic_small);
            listViewHolder.describe2.setText(centerList.get(position - topList.size()).getDesc2());
            listViewHolder.describe1.setText(centerList.get(position - topList.size()).getDesc1());
            listViewHolder.title.setText(centerList.get(position - topList.size()).getName());
        } else if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            // Even bottomList indexes keep the right-hand divider and odd ones hide it: with one
            // header and two picture rows, position 3 is index 0 (shown) and position 4 is index 1
            // (hidden).
            if ((position - topList.size() - centerList.size()) % 2 != 0) {
                textViewHolder.imageView.setVisibility(View.GONE);
            } else {
                textViewHolder.imageView.setVisibility(View.VISIBLE);
            }
            textViewHolder.textView.setText(bottomList.get(position - topList.size() - centerList.size()).getName());
        }
    }

    @Override
    public int getItemCount() {
        // Total rows are the sum of all three lists, so each list must be non-null before the
        // RecyclerView first asks for a count.
        return topList.size() + centerList.size() + bottomList.size();
    }

    // Header items come first, then image items, then the text grid
    @Override
    public int getItemViewType(int position) {
        // With 1 header, 2 picture rows and 4 text cells, positions 3 to 6 are text cells, 1 and 2
        // picture rows, and 0 the header.
        if (position >= centerList.size() + topList.size()) {
            return TYPE_GRID_TEXT;
        } else {
            if (position >= topList.size()) {
                return TYPE_LIST;
            }
        }
        return TYPE_HEADER;
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imageView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.grid_text);
            imageView = (ImageView) itemView.findViewById(R.id.divider_right);
        }
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView title;
        private TextView describe1;
        private TextView describe2;

        public ListViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_with_text);
            title = (TextView) itemView.findViewById(R.id.title);
            describe1 = (TextView) itemView.findViewById(R.id.describe1);
            describe2 = (TextView) itemView.findViewById(R.id.describe2);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_header);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position from onBindViewHolder, unboxed here; a listener must be
        // registered through setOnRecyclerClickListener before any row can be tapped.
        recyclerItemClickListener.onItemClick(v, (int) v.getTag());
    }

    public void setOnRecyclerClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }
}
