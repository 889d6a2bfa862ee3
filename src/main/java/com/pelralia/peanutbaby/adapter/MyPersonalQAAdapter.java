/*
 * Binds a list of question entries to RecyclerView rows, each showing the question title, who
 * asked or answered it, answer counts and when it was asked. setData supplies the list,
 * onBindViewHolder picks one of four panel layouts from the doctor and user answer counts, and
 * ItemViewHolder caches each row's views. Every row view shares the adapter itself as its click
 * listener. The bound position is kept in the view's tag so onClick can hand it to the registered
 * RecyclerItemClickListener.
 */
package com.pelralia.peanutbaby.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.QA_QuestionListBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.RoundImageView;

import java.util.List;

public class MyPersonalQAAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * Set only through setData, and it must be set before the RecyclerView asks for items, because
     * getItemCount reads it directly.
     */
    private List<QA_QuestionListBean.DataBean.QuestionListBean> list;
    /**
     * Optional; while it is null, row clicks are ignored.
     */
    private RecyclerItemClickListener recyclerItemClickListener;


    /**
     * Replaces the list reference without calling any notify method, so the caller must notify the
     * adapter for rows already on screen to change.
     */
    public void setData(List<QA_QuestionListBean.DataBean.QuestionListBean> list){
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout parameters
        // without adding the view; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qa_item, parent, false);
        // One listener, the adapter, serves every row; which row was clicked is recovered from the
        // tag set in onBindViewHolder.
        view.setOnClickListener(this);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Rewritten on every bind because recycled views move between positions; onClick reads it
        // back as an Integer.
        holder.itemView.setTag(position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder item = (ItemViewHolder) holder;
            item.title.setText(list.get(position).getTitle());
            int doc_answer = list.get(position).getDoctor_answer();
            int user_answer = list.get(position).getUser_answer();
            // Four cases by answer count, testing only for exactly zero. Each branch sets the
            // visibility of all three panels so a recycled row never keeps a panel from its
            // previous item. Example: doctor 0, user 3 takes the second branch and shows "3" with
            // the mothers-answered label.
            if(doc_answer == 0 && user_answer == 0){
                // No answers yet: the asker's picture and name are shown with the waiting panel,
                // whose number is the follow count.
                Imager.load(MyApplication.getInstance(),list.get(position).getUser_head(),item.userImg);
                item.user.setText(list.get(position).getUser_name()+"提出了该问题");
                item.answer.setVisibility(View.GONE);
                item.answer_finish.setVisibility(View.GONE);
                item.answer_wait.setVisibility(View.VISIBLE);
                item.answer_layout.setVisibility(View.GONE);
                item.wait_mother.setText(list.get(position).getFollow()+"");
            }else if(doc_answer == 0){
                // Only users have answered: the answer from getAnswer() is shown, and the count
                // panel uses the user count.
                Imager.load(MyApplication.getInstance(),list.get(position).getAnswer().getUser_head(),item.userImg);
                item.user.setText(list.get(position).getAnswer().getUser_name()+"回答了该问题");
                item.answer.setVisibility(View.VISIBLE);
                item.answer.setText(list.get(position).getAnswer().getContent());
                item.answer_wait.setVisibility(View.GONE);
                item.answer_finish.setVisibility(View.GONE);
                item.answer_layout.setVisibility(View.VISIBLE);
                item.answer_num_text.setText(user_answer+"");
                item.answer_num.setText("个妈妈回答");
            }else if(user_answer == 0){
                // Only experts have answered: same layout as above, but the count is the doctor
                // count with the expert label.
                Imager.load(MyApplication.getInstance(),list.get(position).getAnswer().getUser_head(),item.userImg);
                item.user.setText(list.get(position).getAnswer().getUser_name()+"回答了该问题");
                item.answer.setVisibility(View.VISIBLE);
                item.answer.setText(list.get(position).getAnswer().getContent());
                item.answer_wait.setVisibility(View.GONE);
                item.answer_finish.setVisibility(View.GONE);
                item.answer_layout.setVisibility(View.VISIBLE);
                item.answer_num_text.setText(doc_answer+"");
                item.answer_num.setText("个专家回答");
            }else{
                // Both kinds answered: answer_finish shows both counts, mother for users and
                // speical for doctors.
                Imager.load(MyApplication.getInstance(),list.get(position).getAnswer().getUser_head(),item.userImg);
                item.user.setText(list.get(position).getAnswer().getUser_name()+"回答了该问题");
                item.answer.setVisibility(View.VISIBLE);
                item.answer.setText(list.get(position).getAnswer().getContent());
                item.answer_wait.setVisibility(View.GONE);
                item.answer_layout.setVisibility(View.GONE);
                item.answer_finish.setVisibility(View.VISIBLE);
                item.mother.setText(user_answer+"");
                item.speical.setText(doc_answer+"");
            }
            // Set after the branch, so every case shows the asking time.
            item.question_time.setText("提问于"+list.get(position).getCreate_period());
        }
    }

    @Override
    public int getItemCount() {
        // Returns the size of the list given to setData; an empty list gives no rows.
        return list.size() == 0 ? 0 : list.size();
    }

    /**
     * Can be called at any time, since onClick reads the field when the click happens.
     */
    public void setOnItemClickListener(RecyclerItemClickListener recyclerItemClickListener){
        this.recyclerItemClickListener = recyclerItemClickListener;
    }


    @Override
    public void onClick(View view) {
        if (recyclerItemClickListener != null) {
            // Passes the clicked row view and the position stored in its tag at the last bind.
            recyclerItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    /**
     * Looks up each subview once per inflated row. Field names differ from the ids: answer_layout
     * is R.id.answer, answer is spe_answer_text, title is user_answer_text and user is
     * answer_user.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView userImg;
        private TextView user, title, answer,speical,mother,question_time,wait_mother,answer_num_text,answer_num;
        private RelativeLayout answer_wait,answer_finish,answer_layout;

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
            mother = (TextView) itemView.findViewById(R.id.user_num_text);
            wait_mother = (TextView) itemView.findViewById(R.id.user_wait_num_text);
            question_time = (TextView) itemView.findViewById(R.id.answer_date);
            answer_finish = (RelativeLayout) itemView.findViewById(R.id.answer_finish);
            answer_wait = (RelativeLayout) itemView.findViewById(R.id.answer_wait);
        }
    }
}
