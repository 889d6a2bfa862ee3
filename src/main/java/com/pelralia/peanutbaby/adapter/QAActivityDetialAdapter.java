/*
 * Backs a RecyclerView that shows one question, its doctor answers and its user answers, and lets
 * the viewer follow the question, like or unlike answers, and report an answer. setData must run
 * before the list is counted or bound, because getItemCount, getItemViewType and onBindViewHolder
 * all read the two answer lists and the state it builds. A click that changes state passes a login
 * check and then CheckAccessToken, and only then calls addLike or addAttention, which post through
 * OkHttpUtils with this adapter as the callback. onSuccessResponse uses the request tag to find
 * the state to flip, then rebinds every row.
 */
package com.pelralia.peanutbaby.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.ImageUrlBean;
import com.pelralia.peanutbaby.Bean.QA_QuestionDetailBean;
import com.pelralia.peanutbaby.ImageChooseGallery.ImageGallery;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.CheckAccessToken;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.RoundImageView;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class QAActivityDetialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,WebResponse{
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder. The three
     * answer types below inflate the same answer layout and differ only in how onBindViewHolder
     * fills them.
     */
    private int TYPE_PROBLEM = 0;
    private int TYPE_SPECIAL = 1;
    /**
     * First doctor answer, which is always at adapter position 1 when any doctor answer exists; it
     * shows a tag with the doctor answer count.
     */
    private int TYPE_DOCTOR_WITH_TAG = 2;
    /**
     * First user answer, at position doctorList.size() + 1; it shows a tag with the user answer
     * count.
     */
    private int TYPE_USER_WITH_TAG = 3;
    /**
     * Placeholder row used only when both answer lists are empty, placed after the question row.
     */
    private int TYYE_NO_ANSWER = 4;
    private Context context;
    /**
     * Doctor answers, set by setData; they take adapter positions 1 to doctorList.size().
     */
    private List<QA_QuestionDetailBean.DataBean.DoctorAnswerListBean> doctorList;
    /**
     * User answers, set by setData; they follow the doctor answers, so user index i sits at
     * adapter position doctorList.size() + 1 + i.
     */
    private List<QA_QuestionDetailBean.DataBean.UserAnswerListBean> userList;
    private QA_QuestionDetailBean.DataBean.QuestionBean questionBean;
    private MyApplication m_App;
    /**
     * Whole days left until the stored due date, never below zero; it goes into the query string
     * of every like and follow request.
     */
    private int predict_days_left;
    /**
     * Login state read once in the constructor; every click handler tests this stored value rather
     * than asking again.
     */
    private boolean isLogin = false;
    /**
     * Receiver for report-dot clicks; it may stay null, and then onClick does nothing.
     */
    private ReportLinstener reportLinstener;
    /**
     * Follow flag and follower count for the question, built in setData and flipped locally in
     * onSuccessResponse after the server answers "ok".
     */
    private AnswerAttention answerAttention;
    /**
     * One like state per answer, doctors first and then users, so the entry for adapter position p
     * is at index p - 1; its size equals the item count minus one whenever any answer exists.
     */
    private List<AnswerLike> isLike;

    public QAActivityDetialAdapter(Context context) {
        this.context = context;
        m_App = MyApplication.getInstance();
        // A due date in the past gives a negative count, which is clamped to 0 below; for example
        // -3 becomes 0.
        int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
        if (daysLeft <= 0) {
            daysLeft = 0;
        }
        predict_days_left = daysLeft;
        isLogin = BasicTool.isLoginState(MyApplication.getInstance());
    }

    public void setData(QA_QuestionDetailBean.DataBean.QuestionBean questionBean,
                        List<QA_QuestionDetailBean.DataBean.DoctorAnswerListBean> doctorList,
                        List<QA_QuestionDetailBean.DataBean.UserAnswerListBean> userList) {
        // Keeps references to the given lists without copying them, so a later change to these
        // lists alters what is counted and shown.
        this.questionBean = questionBean;
        this.doctorList = doctorList;
        this.userList = userList;
        // Starts from the server's follow flag and follower count; only onSuccessResponse changes
        // them afterwards.
        answerAttention = new AnswerAttention(questionBean.isFollowed(),questionBean.getFollow());
        // Rebuilt from scratch on each call, so likes flipped locally before a new setData call
        // are replaced by the new data.
        isLike = new ArrayList<>();
        // First pass adds one not-liked entry per answer carrying its like count, doctors first,
        // giving the list its final size and order.
        for (int i = 0;i < doctorList.size();i++){
            AnswerLike answerLike = new AnswerLike(false,doctorList.get(i).getLike_num());
            isLike.add(answerLike);
        }
        for (int i = 0;i < userList.size();i++){
            AnswerLike answerLike = new AnswerLike(false,userList.get(i).getLike_num());
            isLike.add(answerLike);
        }
        // Second pass replaces the entry of each doctor answer whose appraise status is "like"
        // with a liked entry at the same index.
        for (int i = 0;i < doctorList.size();i++){
            if (doctorList.get(i).getAppraise_status().equals("like")){
                AnswerLike answerLike = new AnswerLike(true,doctorList.get(i).getLike_num());
                isLike.set(i,answerLike);
            }
        }
        // User entries are offset by the doctor count; with 2 doctors, user answer 0 lives at
        // index 2, which is adapter position 3 minus one.
        for (int i = 0;i < userList.size();i++){
            if (userList.get(i).getAppraise_status().equals("like")){
                AnswerLike answerLike = new AnswerLike(true,userList.get(i).getLike_num());
                isLike.set(doctorList.size() + i,answerLike);
            }
        }
    }

    /**
     * Builds the holder for the code from getItemViewType. The three answer holders register this
     * adapter as the report-dot click listener here, once per holder, and onBindViewHolder later
     * puts the answer id in the dot's tag so onClick can forward it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Views are inflated with a null parent, so the root layout params from the XML are not
        // applied against the RecyclerView.
        if (viewType == TYPE_PROBLEM) {
            View problemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qaactivitydetial_item_problem, null);
            ProblemHolder problemHolder = new ProblemHolder(problemView);
            holder = problemHolder;
        } else if (viewType == TYPE_SPECIAL) {
            View sepcialView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qaactivitydetial_item_answer, null);
            SpecialHolder specialHolder = new SpecialHolder(sepcialView);
            specialHolder.report_dot.setOnClickListener(this);
            holder = specialHolder;
        } else if (viewType == TYPE_DOCTOR_WITH_TAG) {
            View sepcialView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qaactivitydetial_item_answer, null);
            DoctorWithTag doctorWithTag = new DoctorWithTag(sepcialView);
            doctorWithTag.report_dot.setOnClickListener(this);
            holder = doctorWithTag;
        } else if (viewType == TYPE_USER_WITH_TAG) {
            View sepcialView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qaactivitydetial_item_answer, null);
            UserWithTag userWithTag = new UserWithTag(sepcialView);
            userWithTag.report_dot.setOnClickListener(this);
            holder = userWithTag;
        } else if (viewType == TYYE_NO_ANSWER) {
            View noAnswerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qa_no_answer, null);
            NoAnswerHolder noAnswerHolder = new NoAnswerHolder(noAnswerView);
            holder = noAnswerHolder;
        }
        return holder;
    }


    /**
     * Fills a recycled holder for the adapter position. The type test order matters only as far as
     * the holder classes are unrelated; each branch sets the listeners again on every bind, so the
     * click handlers always capture the current position and holder. Answer branches map position
     * to list index: doctor index is position - 1, user index is position - doctorList.size() - 1,
     * and like state index is position - 1.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProblemHolder){
            final ProblemHolder problemHolder = (ProblemHolder)holder;
            // Shows the follower count kept in answerAttention, not the one in questionBean, so
            // local follow changes appear right after notifyDataSetChanged.
            problemHolder.attention_num.setText(answerAttention.getAttentionNum() + "");
            problemHolder.addAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not logged in at construction time: open the login screen and send nothing.
                    if(!isLogin){
                        Intent intent = new Intent(context, LogInActivity.class);
                        context.startActivity(intent);
                    }else {
                        // The button pulses before the token check, so it animates even when the
                        // request is never sent.
                        animation(problemHolder.addAttention);
                        CheckAccessToken.AccessCheckResult accessCheckResult = new CheckAccessToken.AccessCheckResult(){
                            @Override
                            public void checkSucccess(){
                                // Sends the action that reverses the current state: "cancel" when
                                // already followed, "follow" otherwise. The local flag is changed
                                // only after the server replies.
                                if (answerAttention.isAttention){
                                    addAttention(questionBean.getId(),"cancel");
                                }else {
                                    addAttention(questionBean.getId(),"follow");
                                }
                            }
                            @Override
                            public void checkFailed() {
                                // A failed token check sends the user to the login screen instead
                                // of posting.
                                Intent intent = new Intent(context, LogInActivity.class);
                                context.startActivity(intent);
                            }
                        };
                        CheckAccessToken.getAccessCheck(accessCheckResult);
                    }
                }
            });
            // The followed state uses the cancel-style background and the followed label;
            // otherwise the follow label and done-style background.
            if (answerAttention.isAttention){
                problemHolder.addAttention.setText("已关注");
                problemHolder.addAttention.setBackgroundResource(R.drawable.choose_date_cancle_btn);
            }else {
                problemHolder.addAttention.setText("+关注");
                problemHolder.addAttention.setBackgroundResource(R.drawable.choose_date_done_btn);
            }
            BasicTool.showInternetPic(problemHolder.userImg_problem, questionBean.getUser_head(), R.drawable.load_pic_small, R.drawable.load_pic_small);
            // An empty question body hides the body text view; any other content is shown as is.
            if("".equals(questionBean.getContent().toString())){
                problemHolder.problem_ceontent.setVisibility(View.GONE);
            }else {
                problemHolder.problem_ceontent.setText(questionBean.getContent());
            }
            problemHolder.userName_problem.setText(questionBean.getUser_name());
            problemHolder.problem_title.setText(questionBean.getTitle());
            problemHolder.expanBtn.setText("提问于" + questionBean.getCreate_period());
            // The number of thumbnails to show comes from img_list, but the thumbnails load from
            // thumb_img_list by the same index, so the two lists are expected to line up. Zero
            // hides the image block; one to three load that many and hide the rest.
            int imgSize = questionBean.getImg_list().size();
            if (imgSize == 0){
                problemHolder.imgLayout.setVisibility(View.GONE);
            }else if (imgSize == 1){
                Imager.load(MyApplication.getInstance(),questionBean.getThumb_img_list().get(0),problemHolder.image1);
                problemHolder.image2.setVisibility(View.GONE);
                problemHolder.image3.setVisibility(View.GONE);
            }else if (imgSize == 2){
                Imager.load(MyApplication.getInstance(),questionBean.getThumb_img_list().get(0),problemHolder.image1);
                Imager.load(MyApplication.getInstance(),questionBean.getThumb_img_list().get(1),problemHolder.image2);
                problemHolder.image3.setVisibility(View.GONE);
            }else if (imgSize == 3){
                Imager.load(MyApplication.getInstance(),questionBean.getThumb_img_list().get(0),problemHolder.image1);
                Imager.load(MyApplication.getInstance(),questionBean.getThumb_img_list().get(1),problemHolder.image2);
                Imager.load(MyApplication.getInstance(),questionBean.getThumb_img_list().get(2),problemHolder.image3);
            }
        } else if (holder instanceof UserWithTag) {
            // User row index; with 2 doctor answers, adapter position 3 gives user index 0.
            final int finalPosition = position - doctorList.size() - 1;
            final UserWithTag userWithTag = (UserWithTag)holder;
            // The answer id stored here is what onClick later hands to the report listener.
            userWithTag.report_dot.setTag(userList.get(finalPosition).getId());
            userWithTag.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isLogin){
                        Intent intent = new Intent(context, LogInActivity.class);
                        context.startActivity(intent);
                    }else {
                        animation(userWithTag.praiseLayout);
                        CheckAccessToken.AccessCheckResult accessCheckResult = new CheckAccessToken.AccessCheckResult(){
                            @Override
                            public void checkSucccess(){
                                // The like state is read again at click time, not at bind time, so
                                // a like confirmed since the last bind sends "initial" to take it
                                // back.
                                if (isLike.get(position - 1).isLike()){
                                    // Tag position - 1 is the like state index onSuccessResponse
                                    // will flip when the server answers "ok".
                                    addLike(userList.get(finalPosition).getId(),"initial",position -1);
                                }else {
                                    addLike(userList.get(finalPosition).getId(),"like",position -1);
                                }
                            }
                            @Override
                            public void checkFailed() {
                                Intent intent = new Intent(context, LogInActivity.class);
                                context.startActivity(intent);
                            }
                        };
                        CheckAccessToken.getAccessCheck(accessCheckResult);
                    }
                }
            });
            // The heart image and the count both come from the local like state so a confirmed
            // change shows after the rebind.
            if (isLike.get(position - 1).isLike()){
                userWithTag.image.setImageResource(R.drawable.aixin_click);
            }else {
                userWithTag.image.setImageResource(R.drawable.aixin_unclick);
            }
            // A like count of zero shows as empty text rather than "0".
            if (isLike.get(position - 1).getLikeNum() == 0){
                userWithTag.praise_num.setText("");
            }else {
                userWithTag.praise_num.setText(isLike.get(position - 1).getLikeNum() + "");
            }
            BasicTool.showInternetPic(userWithTag.userImg, userList.get(finalPosition).getUser_head(), R.drawable.load_pic_small, R.drawable.load_pic_small);
            userWithTag.answer_tag.setVisibility(View.VISIBLE);
            userWithTag.answer_tag.setBackgroundResource(R.drawable.user_tag);
            // The tag text wraps the total user answer count from the question, not the size of
            // the loaded list.
            userWithTag.answer_tag.setText("妈妈回答（" + questionBean.getUser_answer() + "）");
            userWithTag.answer_name.setText(userList.get(finalPosition).getUser_name());
            userWithTag.answer_content.setText(userList.get(finalPosition).getContent());
            userWithTag.time.setText(userList.get(finalPosition).getCreate_time());
        } else if (holder instanceof DoctorWithTag) {
            // Doctor row index; the first doctor answer sits at position 1, so index 0.
            final int finalPosition = position - 1;
            final DoctorWithTag doctorWithTag = (DoctorWithTag)holder;
            doctorWithTag.report_dot.setTag(doctorList.get(finalPosition).getId());
            doctorWithTag.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isLogin){
                        Intent intent = new Intent(context, LogInActivity.class);
                        context.startActivity(intent);
                    }else {
                        animation(doctorWithTag.praiseLayout);
                        CheckAccessToken.AccessCheckResult accessCheckResult = new CheckAccessToken.AccessCheckResult(){
                            @Override
                            public void checkSucccess(){
                                // Same toggle as the user branch: "initial" when already liked,
                                // "like" otherwise, tagged with the like state index.
                                if (isLike.get(position - 1).isLike()){
                                    addLike(doctorList.get(finalPosition).getId(),"initial",position - 1);
                                }else {
                                    addLike(doctorList.get(finalPosition).getId(),"like",position - 1);
                                }
                            }
                            @Override
                            public void checkFailed() {
                                Intent intent = new Intent(context, LogInActivity.class);
                                context.startActivity(intent);
                            }
                        };
                        CheckAccessToken.getAccessCheck(accessCheckResult);
                    }
                }
            });
            if (isLike.get(position - 1).isLike()){
                doctorWithTag.image.setImageResource(R.drawable.aixin_click);
            }else {
                doctorWithTag.image.setImageResource(R.drawable.aixin_unclick);
            }
            if (isLike.get(position - 1).getLikeNum() == 0){
                doctorWithTag.praise_num.setText("");
            }else {
                doctorWithTag.praise_num.setText(isLike.get(position - 1).getLikeNum() + "");
            }
            doctorWithTag.answer_tag.setVisibility(View.VISIBLE);
            doctorWithTag.answer_tag.setBackgroundResource(R.drawable.special_tag);
            // The tag text wraps the total doctor answer count from the question.
            doctorWithTag.answer_tag.setText("专家回答（" + questionBean.getDoctor_answer() + "）");
            BasicTool.showInternetPic(doctorWithTag.userImg, doctorList.get(finalPosition).getUser_head(), R.drawable.load_pic_small, R.drawable.load_pic_small);
            doctorWithTag.answer_name.setText(doctorList.get(finalPosition).getUser_name());
            doctorWithTag.answer_content.setText(doctorList.get(finalPosition).getContent());
            doctorWithTag.time.setText(doctorList.get(finalPosition).getCreate_time());
        } else if (holder instanceof SpecialHolder) {
            // Untagged answer rows can hold either kind of answer; positions above
            // doctorList.size() are users. With 2 doctors, position 2 is doctor index 1 and
            // position 4 is user index 1.
            final SpecialHolder specialHolder = (SpecialHolder)holder;
            specialHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isLogin){
                        Intent intent = new Intent(context, LogInActivity.class);
                        context.startActivity(intent);
                    }else {
                        animation(specialHolder.praiseLayout);
                        CheckAccessToken.AccessCheckResult accessCheckResult = new CheckAccessToken.AccessCheckResult(){
                            @Override
                            public void checkSucccess(){
                                if (isLike.get(position - 1).isLike()){
                                    // Chooses which list holds the answer id for this row, with
                                    // the same split used for binding below.
                                    if (position > doctorList.size()){
                                        addLike(userList.get(position - doctorList.size() - 1).getId(),"initial",position - 1);
                                    }else {
                                        addLike(doctorList.get(position - 1).getId(),"initial",position - 1);
                                    }
                                }else {
                                    if (position > doctorList.size()){
                                        addLike(userList.get(position - doctorList.size() - 1).getId(),"like",position - 1);
                                    }else {
                                        addLike(doctorList.get(position - 1).getId(),"like",position - 1);
                                    }
                                }
                            }
                            @Override
                            public void checkFailed() {
                                Intent intent = new Intent(context, LogInActivity.class);
                                context.startActivity(intent);
                            }
                        };
                        CheckAccessToken.getAccessCheck(accessCheckResult);
                    }
                }
            });
            if (isLike.get(position - 1).isLike()){
                specialHolder.image.setImageResource(R.drawable.aixin_click);
            }else {
                specialHolder.image.setImageResource(R.drawable.aixin_unclick);
            }
            if (isLike.get(position - 1).getLikeNum() == 0){
                specialHolder.praise_num.setText("");
            }else {
                specialHolder.praise_num.setText(isLike.get(position - 1).getLikeNum() + "");
            }
            // Same split as in the click handler: position 3 with 2 doctors gives user index 0,
            // position 2 gives doctor index 1.
            if (position > doctorList.size()){
                final int finalPosition = position - doctorList.size() - 1;
                specialHolder.report_dot.setTag(userList.get(finalPosition).getId());
                BasicTool.showInternetPic(specialHolder.userImg, userList.get(finalPosition).getUser_head(), R.drawable.load_pic_small, R.drawable.load_pic_small);
                specialHolder.answer_name.setText(userList.get(finalPosition).getUser_name());
                specialHolder.answer_content.setText(userList.get(finalPosition).getContent());
                specialHolder.time.setText(userList.get(finalPosition).getCreate_time());
            }else {
                final int finalPosition = position - 1;
                specialHolder.report_dot.setTag(doctorList.get(finalPosition).getId());
                BasicTool.showInternetPic(specialHolder.userImg, doctorList.get(finalPosition).getUser_head(), R.drawable.load_pic_small, R.drawable.load_pic_small);
                specialHolder.answer_name.setText(doctorList.get(finalPosition).getUser_name());
                specialHolder.answer_content.setText(doctorList.get(finalPosition).getContent());
                specialHolder.time.setText(doctorList.get(finalPosition).getCreate_time());
            }
        }
    }

    /**
     * The question row plus one row per answer; with no answers at all, the question row plus the
     * placeholder, so the result is never below 2. Example: 2 doctor and 3 user answers give 6.
     */
    @Override
    public int getItemCount() {
        return (doctorList.size() == 0 && userList.size() == 0) ? 2 : doctorList.size() + userList.size() + 1;
    }

    /**
     * Position 0 is the question; with no answers, the next row is the placeholder. Otherwise
     * position 1 is the tagged first doctor answer when doctors exist, position doctorList.size()
     * + 1 is the tagged first user answer, and every other answer row is untagged. Example with 2
     * doctors and 3 users: 0 question, 1 doctor tagged, 2 doctor untagged, 3 user tagged, 4 and 5
     * user untagged.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_PROBLEM :
                (doctorList.size() == 0 && userList.size() == 0) ? TYYE_NO_ANSWER :
                        ((doctorList.size() != 0 && position == 1) ? TYPE_DOCTOR_WITH_TAG :
                                (((userList.size() != 0 && position == doctorList.size() + 1) || (doctorList.size() == 0 && position == 1) ? TYPE_USER_WITH_TAG : TYPE_SPECIAL)));
    }

    /**
     * Holder for the first doctor answer; it looks up the same view ids as the other two answer
     * holders because all three share one layout.
     */
    private class DoctorWithTag extends RecyclerView.ViewHolder {
        private TextView answer_tag;
        private TextView answer_name;
        private TextView answer_content;
        private TextView time;
        private TextView praise_num;
        private LinearLayout report_dot;
        private RoundImageView userImg;
        private ImageView image;
        /**
         * Whole like area; it is the view that pulses on a like click, while the heart image is
         * the click target.
         */
        private LinearLayout praiseLayout;

        public DoctorWithTag(View itemView) {
            super(itemView);
            answer_tag = (TextView) itemView.findViewById(R.id.answer_tag);
            answer_name = (TextView) itemView.findViewById(R.id.answer_name);
            answer_content = (TextView) itemView.findViewById(R.id.answer_content);
            time = (TextView) itemView.findViewById(R.id.time);
            praise_num = (TextView) itemView.findViewById(R.id.praise_num);
            report_dot = (LinearLayout) itemView.findViewById(R.id.report_dot);
            userImg = (RoundImageView) itemView.findViewById(R.id.user_img2);
            image = (ImageView)itemView.findViewById(R.id.praise_img);
            praiseLayout = (LinearLayout)itemView.findViewById(R.id.praise_layout);
        }
    }

    /**
     * Holder for the first user answer, with the same views as the doctor holder.
     */
    private class UserWithTag extends RecyclerView.ViewHolder {
        private TextView answer_tag;
        private TextView answer_name;
        private TextView answer_content;
        private TextView time;
        private TextView praise_num;
        private LinearLayout report_dot;
        private RoundImageView userImg;
        private ImageView image;
        private LinearLayout praiseLayout;

        public UserWithTag(View itemView) {
            super(itemView);
            answer_tag = (TextView) itemView.findViewById(R.id.answer_tag);
            answer_name = (TextView) itemView.findViewById(R.id.answer_name);
            answer_content = (TextView) itemView.findViewById(R.id.answer_content);
            time = (TextView) itemView.findViewById(R.id.time);
            praise_num = (TextView) itemView.findViewById(R.id.praise_num);
            report_dot = (LinearLayout) itemView.findViewById(R.id.report_dot);
            userImg = (RoundImageView) itemView.findViewById(R.id.user_img2);
            image = (ImageView)itemView.findViewById(R.id.praise_img);
            praiseLayout = (LinearLayout)itemView.findViewById(R.id.praise_layout);
        }
    }

    /**
     * Holder for every answer row after the first of its kind, doctor or user.
     */
    private class SpecialHolder extends RecyclerView.ViewHolder {
        private TextView answer_tag;
        private TextView answer_name;
        private TextView answer_content;
        private TextView time;
        private TextView praise_num;
        private LinearLayout report_dot;
        private RoundImageView userImg;
        private ImageView image;
        private LinearLayout praiseLayout;

        public SpecialHolder(View itemView) {
            super(itemView);
            answer_tag = (TextView) itemView.findViewById(R.id.answer_tag);
            answer_name = (TextView) itemView.findViewById(R.id.answer_name);
            answer_content = (TextView) itemView.findViewById(R.id.answer_content);
            time = (TextView) itemView.findViewById(R.id.time);
            praise_num = (TextView) itemView.findViewById(R.id.praise_num);
            report_dot = (LinearLayout) itemView.findViewById(R.id.report_dot);
            userImg = (RoundImageView) itemView.findViewById(R.id.user_img2);
            image = (ImageView)itemView.findViewById(R.id.praise_img);
            praiseLayout = (LinearLayout)itemView.findViewById(R.id.praise_layout);
        }
    }

    /**
     * Holder for the question row at position 0. Its image click handlers are set once at
     * creation, since they read the current question through getImgUrl at click time and need no
     * position.
     */
    private class ProblemHolder extends RecyclerView.ViewHolder {
        private RoundImageView userImg_problem;
        private TextView userName_problem;
        private TextView problem_title;
        private TextView problem_ceontent;
        private TextView expanBtn;
        private TextView attention_num;
        private TextView addAttention;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private RelativeLayout imgLayout;

        public ProblemHolder(View itemView) {
            super(itemView);
            userImg_problem = (RoundImageView) itemView.findViewById(R.id.user_img);
            userName_problem = (TextView) itemView.findViewById(R.id.user_name);
            problem_title = (TextView) itemView.findViewById(R.id.problem_title);
            problem_ceontent = (TextView) itemView.findViewById(R.id.problem_answer);
            expanBtn = (TextView) itemView.findViewById(R.id.expan_text);
            attention_num = (TextView)itemView.findViewById(R.id.user_num);
            addAttention = (TextView)itemView.findViewById(R.id.add_attention);
            image1 = (ImageView)itemView.findViewById(R.id.img1);
            image2 = (ImageView)itemView.findViewById(R.id.img2);
            image3 = (ImageView)itemView.findViewById(R.id.img3);
            imgLayout = (RelativeLayout)itemView.findViewById(R.id.img);
            // Each thumbnail opens the gallery with the full list from img_list and the index to
            // start at, 0, 1 or 2 for the three image views.
            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<ImageUrlBean> list = getImgUrl();
                    Intent intent = new Intent(context,ImageGallery.class);
                    intent.putExtra("imgList",(Serializable)list);
                    intent.putExtra("tag",0);
                    context.startActivity(intent);
                }
            });
            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<ImageUrlBean> list = getImgUrl();
                    Intent intent = new Intent(context,ImageGallery.class);
                    intent.putExtra("imgList",(Serializable)list);
                    intent.putExtra("tag",1);
                    context.startActivity(intent);
                }
            });
            image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<ImageUrlBean> list = getImgUrl();
                    Intent intent = new Intent(context,ImageGallery.class);
                    intent.putExtra("imgList",(Serializable)list);
                    intent.putExtra("tag",2);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for the placeholder row; it has no views to fill, so onBindViewHolder has no branch
     * for it.
     */
    private class NoAnswerHolder extends RecyclerView.ViewHolder{
        public NoAnswerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Report-dot click shared by all answer holders; the tag set in onBindViewHolder holds the
     * answer id, so the cast to String matches what was stored.
     */
    @Override
    public void onClick(View view) {
        if (reportLinstener != null){
            reportLinstener.onReportClick(view,(String)view.getTag());
        }
    }

    public void setOnReportClickListener(ReportLinstener reportLinstener){
        this.reportLinstener = reportLinstener;
    }

    /**
     * Callback for report clicks, given the clicked dot view and the answer id.
     */
    public interface ReportLinstener{
        public void onReportClick(View view,String id);
    }

    /**
     * Wraps each full-size image URL of the question in an ImageUrlBean, keeping order so the
     * gallery start index matches the tapped thumbnail.
     */
    private List<ImageUrlBean> getImgUrl(){
        List<String> tempList = questionBean.getImg_list();
        List<ImageUrlBean> urlList = new ArrayList<>();
        for (int i = 0;i < tempList.size();i++){
            ImageUrlBean imageUrlBean = new ImageUrlBean();
            imageUrlBean.setImageUrl(tempList.get(i));
            urlList.add(imageUrlBean);
        }
        return urlList;
    }

    /**
     * Pulse effect: grows the view to 1.2 times on both axes, then shrinks it back. The grow pair
     * runs together and the shrink pair starts after it; setDuration on the set gives each child
     * 200 ms, about 400 ms in total.
     */
    private void animation(View view){
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.2f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.2f);

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(anim1).with(anim2);
        animSet.play(anim3).with(anim4).after(anim1);
        animSet.setDuration(200);
        animSet.start();
    }

    /**
     * @param answerId 点赞的文章或者回答文章的id
     * @param isLike 点赞的还是取消点赞
     */
    private void addLike(String answerId,String isLike,int position){
        // Token and user id come from shared preferences and default to an empty string when
        // unset.
        String AssionId = APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(), "token", "");
        String UserId = APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"userid","");
        // Query string built from the like endpoint, the common parameters, a fixed pregnant
        // status, the clamped days left, the token and the user id.
        String url = ConstData.AddLike + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left + "&access=" + AssionId +"&userid=" + UserId;
        // Body JSON carries the answer id and the action, "like" or "initial"; a JSONException
        // here only prints a trace, and the request still goes out with whatever was put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("answer_id",answerId);
            jsonObject.put("action",isLike);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request URL is derived from both the query URL and the same body string that is
        // posted, so the body must not change between these two lines.
        String url_praise = BasicTool.getSidUrlWithBody(url, jsonObject.toString());
        // The position argument becomes the request tag; it is the like state index, always 0 or
        // more, which keeps it apart from the -1 used for follow requests.
        OkHttpUtils.getInstance().getStringWithPost(this,jsonObject.toString(),url_praise,position);
    }

    /**
     * @param question_id 提问id
     * @param isFollow 关注的还是取消关注
     */
    private void addAttention(String question_id,String isFollow){
        String AssionId = APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(), "token", "");
        String UserId = APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"userid","");
        // Same query string as addLike, but built on the follow endpoint.
        String url = ConstData.AddAttention + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left=" + predict_days_left + "&access=" + AssionId +"&userid=" + UserId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("question_id",question_id);
            jsonObject.put("action",isFollow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url_attention = BasicTool.getSidUrlWithBody(url, jsonObject.toString());
        // Tag -1 marks the reply as a follow request in onSuccessResponse.
        OkHttpUtils.getInstance().getStringWithPost(this,jsonObject.toString(),url_attention,-1);
    }

    /**
     * Dispatches on the tag: -1 means a follow request, any other value is a like state index. A
     * body that is not JSON or lacks "result" leaves result null, which falls into the no-network
     * toast branch.
     */
    @Override
    public void onSuccessResponse(Call call, String resultBean , int tag) throws IOException {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(resultBean);
            result = jsonObject.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (tag == -1){
            if ("ok".equals(result)){
                // Reads the old flag before flipping it so the count moves the right way:
                // following adds one, cancelling takes one away; for example 5 followers become 6
                // after a confirmed follow.
                boolean attentionType = answerAttention.isAttention;
                answerAttention.setAttention(!attentionType);
                if (attentionType){
                    answerAttention.setAttentionNum(answerAttention.getAttentionNum() - 1);
                }else {
                    answerAttention.setAttentionNum(answerAttention.getAttentionNum() + 1);
                }
                // Rebinds every row, which repaints the button text and the follower count from
                // answerAttention.
                notifyDataSetChanged();
                // Only a new follow shows a success toast; a cancel shows nothing.
                if (!attentionType){
                    ToastUtils.showShort(R.string.attention_success);
                }
            }else {
                ToastUtils.showShort(R.string.no_net);
            }
        }else {
            if ("ok".equals(result)){
                // The old like flag decides both the new flag, its inverse, and the count change:
                // liked with 4 becomes not liked with 3, not liked with 4 becomes liked with 5.
                boolean praiseType = isLike.get(tag).isLike();
                AnswerLike answerLike;
                if (praiseType){
                    answerLike = new AnswerLike(praiseType ? false  : true,isLike.get(tag).linkeNum - 1);
                }else {
                    answerLike = new AnswerLike(praiseType ? false  : true,isLike.get(tag).linkeNum + 1);
                }
                // A new AnswerLike replaces the entry at the same index, so list order and size
                // stay aligned with adapter positions.
                isLike.set(tag,answerLike);
                notifyDataSetChanged();
                // Only a new like shows a success toast; taking a like back is silent.
                if (!praiseType){
                    ToastUtils.showShort(R.string.like_success);
                }
            }else {
                ToastUtils.showShort(R.string.no_net);
            }
        }
    }

    /**
     * Every failed request, like or follow, shows the same no-network toast and leaves the local
     * state unchanged.
     */
    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        ToastUtils.showShort(R.string.no_net);
    }

    /**
     * Local copy of the question's follow flag and follower count, kept apart from questionBean so
     * a confirmed change can be shown without reloading.
     */
    private class AnswerAttention{
        private boolean isAttention;
        private int attentionNum;

        /**
         * Built only in setData from the server values.
         */
        public AnswerAttention(boolean isAttention, int attentionNum) {
            this.isAttention = isAttention;
            this.attentionNum = attentionNum;
        }

        public boolean isAttention() {
            return isAttention;
        }

        public void setAttention(boolean attention) {
            isAttention = attention;
        }

        public int getAttentionNum() {
            return attentionNum;
        }

        public void setAttentionNum(int attentionNum) {
            this.attentionNum = attentionNum;
        }
    }

    /**
     * Like flag and like count for one answer, replaced as a whole in onSuccessResponse rather
     * than changed through its setters.
     */
    private class AnswerLike{
        /**
         * What:点赞
         */
        private boolean like;
        /**
         * Like count shown beside the heart; onSuccessResponse moves it by one in the direction of
         * the change.
         */
        private int linkeNum;

        public AnswerLike(boolean like, int linkeNum) {
            this.like = like;
            this.linkeNum = linkeNum;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public int getLikeNum() {
            return linkeNum;
        }

        public void setLikeNum(int linkeNum) {
            this.linkeNum = linkeNum;
        }
    }
}
