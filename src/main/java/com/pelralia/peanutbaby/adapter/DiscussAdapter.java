/*
 * Fills discussion rows through ItemListAdapter. initRow sets the fixed icons once per inflated
 * row and hides the portrait. bindRow writes each item's circle, reply count, flags and title,
 * then rewires the two click handlers to that item.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.model.DiscussItem;

import java.util.ArrayList;

/**
 * 课程详情里的相关讨论列表。点标题打开帖子，点带图标志看帖子的图片，都交给 Listener。
 */
public class DiscussAdapter extends ItemListAdapter<DiscussItem> {

    /**
     * Both callbacks receive the item bound to the row at the moment it is tapped.
     */
    public interface Listener {
        void onDiscussItemClick(DiscussItem item);

        void onDiscussImageClick(DiscussItem item);
    }

    /**
     * Must be non-null before any row is tapped, since the click handlers call it without a check.
     */
    private Listener listener;

    public DiscussAdapter(Context context, ArrayList<DiscussItem> items, Listener listener) {
        super(context, items, R.layout.daily_discuss_item);
        this.listener = listener;
    }

    /**
     * Runs only for freshly inflated rows, so these icons and the hidden portrait stay set when
     * the row is reused for other items.
     */
    @Override
    protected void initRow(View row) {
        BasicTool.showSmallDrawablePic((ImageView) row.findViewById(R.id.pic), R.drawable.has_picture);
        BasicTool.showSmallDrawablePic((ImageView) row.findViewById(R.id.essence), R.drawable.excellent);
        BasicTool.showSmallDrawablePic((ImageView) row.findViewById(R.id.replyIcon), R.drawable.reply_icon);
        row.findViewById(R.id.iv_portrait).setVisibility(View.GONE);
    }

    @Override
    protected void bindRow(View row, final DiscussItem item) {
        TextView title = row.findViewById(R.id.title);
        ImageView pic = row.findViewById(R.id.pic);
        ((TextView) row.findViewById(R.id.circleName)).setText(item.getCircle());
        ((TextView) row.findViewById(R.id.replyNum)).setText("" + item.getReplyNum());
        // Visibility is set both ways on every bind, because a reused row may still show the flag
        // of the item it held before.
        pic.setVisibility(item.hasPicture() ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.essence).setVisibility(item.isEssence() ? View.VISIBLE : View.GONE);
        title.setText(item.getTitle());

        // Listeners are replaced on every bind so a reused row reports its current item, captured
        // as final. The image listener is set even while the icon is GONE, and a GONE view
        // receives no taps.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDiscussItemClick(item);
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDiscussImageClick(item);
            }
        });
    }
}
