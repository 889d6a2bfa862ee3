/*
 * Feeds a RecyclerView with one banner header row followed by one row per question in the list.
 * getItemViewType marks position 0 as the header, so each item row reads list entry position - 1,
 * and getItemCount adds one row for the header unless the list is empty. Each bound row is tagged
 * with its adapter position. The adapter is the click listener for every row it creates, so
 * onClick reads that tag and passes it to the listener set through setOnItemClickListener. Item
 * rows pick one of four layouts depending on whether the doctor and user answer counts are zero.
 */
package com.pelralia.peanutbaby.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.QA_QuestionListBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.RoundImageView;

import java.util.List;

public class QAListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private int TYPE_HEADER = 0;
    private int TYPE_ITEM = 1;
    private RecyclerItemClickListener recyclerItemClickListener;
    /**
     * Question rows in display order; adapter position p shows list.get(p - 1).
     */
    private List<QA_QuestionListBean.DataBean.QuestionListBean> list;

    public QAListAdapter(List<QA_QuestionListBean.DataBean.QuestionListBean> listData) {
        list = listData;
    }

    /**
     * Only swaps the reference; the caller must still call one of the notify methods before the
     * RecyclerView rebinds its rows.
     */
    public void setData(List<QA_QuestionListBean.DataBean.QuestionListBean> listData) {
        list = listData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qa_header, parent, false);
            // Both row kinds share this adapter as their click listener, and onClick relies on the
            // Integer tag set in onBindViewHolder.
            view.setOnClickListener(this);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qa_item, parent, false);
            view.setOnClickListener(this);
            viewHolder = new ItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag is set before the type check, so the header gets tag 0 as well. Listeners
        // receive this adapter position and must subtract one to index the list, so position 3
        // means list.get(2).
        holder.itemView.setTag(position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // position 0 is the header, so list items are offset by one
            itemViewHolder.title.setText(list.get(position - 1).getTitle());
            int doc_answer = list.get(position - 1).getDoctor_answer();
            int user_answer = list.get(position - 1).getUser_answer();
            // Four cases follow from the answer counts. With no answers, the row shows the asker,
            // the waiting panel and the follow count. With only user answers or only doctor
            // answers, it shows the first answer with a single count and its label. With both, it
            // shows the finished panel with both counts. Each branch sets the visibility of all
            // three panels because a recycled holder keeps the previous row's state.
            if (doc_answer == 0 && user_answer == 0) {
                BasicTool.showInternetPic(itemViewHolder.userImg, list.get(position - 1).getUser_head(), R.drawable.load_pic_small, R.drawable.load_pic_small);
                itemViewHolder.user.setText(list.get(position - 1).getUser_name() + "提出了该问题");
                // Blank or whitespace-only question text hides the text view instead of leaving an
                // empty line.
                if (list.get(position - 1).getContent().toString().trim().equals("")) {
                    itemViewHolder.answer.setVisibility(View.GONE);
                } else {
                    itemViewHolder.answer.setVisibility(View.VISIBLE);
                    itemViewHolder.answer.setText(list.get(position - 1).getContent());
                }
                itemViewHolder.answer_finish.setVisibility(View.GONE);
                itemViewHolder.answer_wait.setVisibility(View.VISIBLE);
                itemViewHolder.answer_layout.setVisibility(View.GONE);
                itemViewHolder.wait_mother.setText("" + list.get(position - 1).getFollow());
            } else if (doc_answer == 0) {
                BasicTool.showInternetPic(itemViewHolder.userImg, list.get(position - 1).getAnswer().getUser_head(), R.drawable.load_pic_small, R.drawable.load_pic_small);
                itemViewHolder.user.setText(list.get(position - 1).getAnswer().getUser_name() + "回答了该问题");
                itemViewHolder.answer.setVisibility(View.VISIBLE);
                itemViewHolder.answer.setText(list.get(position - 1).getAnswer().getContent());
                itemViewHolder.answer_wait.setVisibility(View.GONE);
                itemViewHolder.answer_finish.setVisibility(View.GONE);
                itemViewHolder.answer_layout.setVisibility(View.VISIBLE);
                // doc_answer is 0 here, so the single count shown is user_answer next to the
                // mothers label; for example, user_answer 5 shows 5.
                itemViewHolder.answer_num_text.setText("" + user_answer);
                itemViewHolder.answer_num.setText("个妈妈回答");
            } else if (user_answer == 0) {
                BasicTool.showInternetPic(itemViewHolder.userImg, list.get(position - 1).getAnswer().getUser_head(), R.drawable.load_pic_small, R.drawable.load_pic_small);
                itemViewHolder.user.setText(list.get(position - 1).getAnswer().getUser_name() + "回答了该问题");
                itemViewHolder.answer.setVisibility(View.VISIBLE);
                itemViewHolder.answer.setText(list.get(position - 1).getAnswer().getContent());
                itemViewHolder.answer_wait.setVisibility(View.GONE);
                itemViewHolder.answer_finish.setVisibility(View.GONE);
                itemViewHolder.answer_layout.setVisibility(View.VISIBLE);
                // This mirrors the case above: user_answer is 0, so the count shown is doc_answer
                // next to the experts label.
                itemViewHolder.answer_num_text.setText("" + doc_answer);
                itemViewHolder.answer_num.setText("个专家回答");
            } else {
                BasicTool.showInternetPic(itemViewHolder.userImg, list.get(position - 1).getAnswer().getUser_head(), R.drawable.load_pic_small, R.drawable.load_pic_small);
                itemViewHolder.user.setText(list.get(position - 1).getAnswer().getUser_name() + "回答了该问题");
                itemViewHolder.answer.setVisibility(View.VISIBLE);
                itemViewHolder.answer.setText(list.get(position - 1).getAnswer().getContent());
                itemViewHolder.answer_wait.setVisibility(View.GONE);
                itemViewHolder.answer_layout.setVisibility(View.GONE);
                itemViewHolder.answer_finish.setVisibility(View.VISIBLE);
                // Both counts are non-zero, so each one fills its own field in the finished panel.
                itemViewHolder.mother.setText("" + user_answer);
                itemViewHolder.speical.setText("" + doc_answer);
            }
            itemViewHolder.question_time.setText("提问于" + list.get(position - 1).getCreate_period());
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.imageView.setImageResource(R.drawable.qa_top);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, not even the header. Otherwise 3 questions give 4
        // rows, and positions 1 to 3 map to list indices 0 to 2.
        if (list.size() == 0) {
            return 0;
        }
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Holds the banner image view; its picture is set on each bind, not here.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.qa_activity_header);
        }
    }

    /**
     * Caches the row's sub-views. Field names do not match the view ids one to one: answer_layout
     * is the view with id answer, the answer text is spe_answer_text, and title is
     * user_answer_text.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView userImg;
        private TextView user, title, answer, speical, speical_text, mother, mother_text, wait_mother, question_time,
                answer_num_text,answer_num;
        private ImageView gray_dot;
        private RelativeLayout answer_layout, answer_finish, answer_wait;

        public ItemViewHolder(View itemView) {
            super(itemView);
            answer_num = (TextView) itemView.findViewById(R.id.answer_num);
            answer_num_text = (TextView) itemView.findViewById(R.id.answer_num_text);
            answer_layout = (RelativeLayout) itemView.findViewById(R.id.answer);
            userImg = (RoundImageView) itemView.findViewById(R.id.user_img);
            user = (TextView) itemView.findViewById(R.id.answer_user);
            title = (TextView) itemView.findViewById(R.id.user_answer_text);
            answer = (TextView) itemView.findViewById(R.id.spe_answer_text);
            speical = (TextView) itemView.findViewById(R.id.spe_num_text);
            speical_text = (TextView) itemView.findViewById(R.id.spe_num);
            mother = (TextView) itemView.findViewById(R.id.user_num_text);
            mother_text = (TextView) itemView.findViewById(R.id.user_num);
            gray_dot = (ImageView) itemView.findViewById(R.id.gray_dot);
            wait_mother = (TextView) itemView.findViewById(R.id.user_wait_num_text);
            question_time = (TextView) itemView.findViewById(R.id.answer_date);
            answer_finish = (RelativeLayout) itemView.findViewById(R.id.answer_finish);
            answer_wait = (RelativeLayout) itemView.findViewById(R.id.answer_wait);
        }
    }

    /**
     * Runs for both header and item rows. The tag holds the adapter position from the last bind,
     * and clicks are ignored while no listener is set.
     */
    public void onClick(View view) {
        if (recyclerItemClickListener != null) {
            recyclerItemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    public void setOnItemClickListener(RecyclerItemClickListener listener) {
        this.recyclerItemClickListener = listener;
    }

}
