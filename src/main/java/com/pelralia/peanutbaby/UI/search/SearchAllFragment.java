/*
 * Shows a combined search result page with a capped number of course results and question results,
 * each in its own list. The caller passes the full result lists and the per-section caps through
 * the constructor. onCreateView finds the section views. initData then copies the leading items
 * into finalCourseBeanList and finalQuestionBeanList and decides which sections and which
 * empty-state block are visible. initView binds both adapters to those trimmed lists. Clicks open
 * a detail or ask screen, or send a local broadcast to switch to the full course or question tab.
 */
package com.pelralia.peanutbaby.UI.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.Bean.SearchAllBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.ListViewForScrollView;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.UI.xx.AskQuestionActivity;
import com.pelralia.peanutbaby.UI.xx.QAActicityDetial;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressWarnings("ALL")
public class SearchAllFragment extends Fragment implements View.OnClickListener {

    /**
     * Both to_ask_layout and ask_doctor open the ask-question screen when the user is logged in,
     * and the login screen otherwise; only to_ask_layout also logs an analytics event.
     */
    private RelativeLayout to_ask_layout;
    private RelativeLayout nodataBack;
    /**
     * Full course results from the caller; null means no course results, and both initData and the
     * final empty-state check rely on that meaning.
     */
    private List<SearchAllBean.DataBean.CourseListBean> courseListBeanList;
    /**
     * Full question results as maps, read through the keys "id", "title", "content" and
     * "create_period"; this list must be non-null because initData calls size() on it directly.
     */
    private List<Map<String, String>> questionListBeanList;
    /**
     * questionShowNum and courseShowNum cap how many leading items of each list are copied for
     * display; a cap of 0 copies none, yet a non-empty section still shows its header.
     */
    private int questionShowNum;
    private int courseShowNum;
    private RelativeLayout video_layout;
    private ListViewForScrollView videoList;
    private RelativeLayout qa_layout;
    private ListViewForScrollView qaList;
    private RelativeLayout show_qa;
    private RelativeLayout show_video;
    /**
     * Trimmed lists that the adapters and item click handlers index into; they are rebuilt on each
     * onCreateView, so click positions line up with the rows drawn.
     */
    private List<SearchAllBean.DataBean.CourseListBean> finalCourseBeanList;
    private List<Map<String, String>> finalQuestionBeanList;
    private ImageView ask_doctor;

    /**
     * Stores the caller's lists by reference; nothing is read from them until onCreateView runs.
     */
    public SearchAllFragment(List<Map<String, String>> questionListBeanList, List<SearchAllBean.DataBean.CourseListBean> courseListBeanList, int questionShowNum, int courseShowNum) {
        this.questionListBeanList = questionListBeanList;
        this.courseListBeanList = courseListBeanList;
        this.questionShowNum = questionShowNum;
        this.courseShowNum = courseShowNum;
    }

    /**
     * Starts with an empty question list and a null course list, which initData treats as no
     * results in either section, so only the empty-state block shows.
     */
    public SearchAllFragment() {
        this(new ArrayList<Map<String, String>>(), null, 0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_all, container, false);
        video_layout = view.findViewById(R.id.video_layout);
        qa_layout = view.findViewById(R.id.qa_layout);
        show_qa = view.findViewById(R.id.show_qa);
        show_video = view.findViewById(R.id.show_video);
        nodataBack = view.findViewById(R.id.nodataBack);
        ask_doctor = view.findViewById(R.id.ask_doctor);
        ask_doctor.setOnClickListener(this);


        // initData needs the views found above, and must run before initView because the adapters
        // read the trimmed lists it creates.
        initData();

        initView(view);

        return view;
    }

    private void initData() {
        finalCourseBeanList = new ArrayList<>();
        finalQuestionBeanList = new ArrayList<>();
        //显示课程
        if (courseListBeanList != null) {
            // A non-null course list counts as a result even when it is empty, so in that case the
            // course header and list stay visible and the empty-state block stays hidden.
            nodataBack.setVisibility(View.GONE);
            video_layout.setVisibility(View.VISIBLE);
            show_video.setVisibility(View.VISIBLE);

            // Copies min(courseShowNum, size) items: with a cap of 3 and 5 results the first 3 are
            // kept; with 2 results both are kept and the later indexes are skipped.
            for (int j = 0; j < courseShowNum; j++) {
                //当前项目小于总数
                if (j < courseListBeanList.size()) {
                    finalCourseBeanList.add(courseListBeanList.get(j));

                }
            }

        } else {//查询结果为空

            video_layout.setVisibility(View.GONE);
            show_video.setVisibility(View.GONE);
        }

        // Unlike courses, the question section is chosen by list size rather than by null.
        if (questionListBeanList.size() != 0) {  //显示问答
            nodataBack.setVisibility(View.GONE);
            qa_layout.setVisibility(View.VISIBLE);
            show_qa.setVisibility(View.VISIBLE);

            // Same capping as for courses, e.g. a cap of 2 over 6 questions keeps the first 2.
            for (int i = 0; i < questionShowNum; i++) {
                //当前项目小于总数
                if (i < questionListBeanList.size()) {
                    finalQuestionBeanList.add(questionListBeanList.get(i));

                }
            }

        } else { //查询结果为空

            qa_layout.setVisibility(View.GONE);
            show_qa.setVisibility(View.GONE);
        }

        // The empty-state block shows only when both sections are empty; each branch above has
        // already hidden its own section by then.
        if (questionListBeanList.size() == 0 && courseListBeanList == null) {
            //显示提问部分

            nodataBack.setVisibility(View.VISIBLE);

        }
    }

    private void initView(View view) {
        to_ask_layout = view.findViewById(R.id.to_ask_layout);
        to_ask_layout.setOnClickListener(this);
        videoList = view.findViewById(R.id.video_listview);
        qaList = view.findViewById(R.id.qa_listview);
        videoList.setAdapter(new MyVideoAdapter());
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //启动课程详情页
                Intent intentVideo = new Intent(getContext(), ClassDetialActivity.class);
                // position indexes finalCourseBeanList, the same list MyVideoAdapter draws from,
                // and the course id is passed under the extra key "videoId".
                intentVideo.putExtra("videoId", finalCourseBeanList.get(position).getId());
                startActivity(intentVideo);

            }
        });
        qaList.setAdapter(new MyQAAdapter());
        qaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //启动问答详情页
                Intent intent = new Intent(getContext(), QAActicityDetial.class);
                // The question map's "id" value is passed under the extra key "questionId".
                intent.putExtra("questionId", finalQuestionBeanList.get(position).get("id"));
                startActivity(intent);
            }
        });


        // The section headers are routed to onClick, which broadcasts a request to show the full
        // tab.
        show_qa.setOnClickListener(this);
        show_video.setOnClickListener(this);
    }


    /**
     * Draws the trimmed course list. getItem and getItemId return placeholders, so the click
     * handler goes by position instead.
     */
    private class MyVideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return finalCourseBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // On first use a row is inflated and its child views are cached in a ViewHolder stored
            // as the view's tag; a recycled row reuses that holder and skips the lookups.
            if (convertView == null) { //如果没有复用listview,那我们需要自己去加载布局.
                //加载布局
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_list_item1, null);
                holder = new ViewHolder();
                holder.titleText = convertView.findViewById(R.id.item1_title);
                holder.item1_tag = convertView.findViewById(R.id.item1_tag);
                holder.item1_des = convertView.findViewById(R.id.item1_des);
                holder.item1_img = convertView.findViewById(R.id.item1_img);
                convertView.setTag(holder);//打一个标记
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Markers in the title become HTML font tags. "/aaa" is replaced first so that the
            // second replace cannot catch it. A title "<aaa>milk</aaa> tips" ends up as "<font
            // color='#ff6e64'>milk</font> tips" before Html.fromHtml renders it.
            String titleClosed = finalCourseBeanList.get(position).getTitle().replace("/aaa", "/font");

            String titleMarked = titleClosed.replace("aaa", "font color='#ff6e64'");

            holder.titleText.setText(Html.fromHtml(titleMarked));
            // Hidden on every bind because the shared row layout has a tag view that this list
            // does not use, and recycled rows would otherwise keep the default state.
            holder.item1_tag.setVisibility(View.GONE);

            // The description gets the same two-step marker rewrite as the title.
            String descClosed = finalCourseBeanList.get(position).getDesc().replace("/aaa", "/font");
            String descMarked = descClosed.replace("aaa", "font color='#ff6e64'");

            holder.item1_des.setText(Html.fromHtml(descMarked));
            //加载图片
            BasicTool.showInternetPic(holder.item1_img,finalCourseBeanList.get(position).getImg(),R.drawable.load_pic_small,R.drawable.load_pic_small);
            return convertView;
        }

        class ViewHolder {
            private TextView titleText;
            private TextView item1_tag;
            private TextView item1_des;
            private ImageView item1_img;

        }
    }

    /**
     * Draws the trimmed questions; no marker rewrite happens here, so the map values go to
     * Html.fromHtml exactly as the caller built them.
     */
    private class MyQAAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return finalQuestionBeanList.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) { //如果没有复用listview,那我们需要自己去加载布局.
                //加载布局
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_list_item2, null);
                holder = new ViewHolder();
                //内存中就有了这个对象
                holder.titleText = convertView.findViewById(R.id.item2_title);
                holder.divider1 = convertView.findViewById(R.id.divider1);
                holder.item2_des = convertView.findViewById(R.id.item2_des);
                holder.item2_time = convertView.findViewById(R.id.item2_time);
                holder.time_layout = convertView.findViewById(R.id.time_layout);
                convertView.setTag(holder);//打一个标记
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //直接从内存中取找holder,赋值
            holder.titleText.setText(Html.fromHtml(finalQuestionBeanList.get(position).get("title")));


            holder.item2_des.setText(Html.fromHtml(finalQuestionBeanList.get(position).get("content")));
            // The time line is the fixed label 提问于 followed by create_period as stored in the map.
            holder.item2_time.setText("提问于" + finalQuestionBeanList.get(position).get("create_period"));
            return convertView;
        }

        class ViewHolder {
            private TextView titleText;
            private ImageView divider1;
            private LinearLayout time_layout;
            private TextView item2_des;
            private TextView item2_time;
        }
    }

    /**
     * Dispatches on the clicked view's id for the two ask entries and the two section headers
     * registered in onCreateView and initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_ask_layout:

                // Only this entry logs "search_ask"; the ask_doctor case below goes straight to
                // the login check.
                MobclickAgent.onEvent(getContext(),"search_ask");
                //提问按钮
                if (BasicTool.isLoginState(getContext())) {
                    // 提问
                    startActivity(new Intent(getContext(), AskQuestionActivity.class));
                } else {
                    //跳转到登陆
                    startActivity(new Intent(getContext(), LogInActivity.class));
                }

                break;
            case R.id.show_video:
                //切换到课程fragment
                Intent showVideoFragment = new Intent("Broadcast_Show_Vide");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(showVideoFragment);
                break;
            case R.id.show_qa:
                //切换到问答fragment
                Intent showQAFragment = new Intent("Broadcast_Show_QA");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(showQAFragment);
                break;
            case R.id.ask_doctor:
                //提问按钮
                if (BasicTool.isLoginState(getContext())) {
                    // 提问
                    startActivity(new Intent(getContext(), AskQuestionActivity.class));
                } else {
                    //跳转到登陆
                    startActivity(new Intent(getContext(), LogInActivity.class));
                }
                break;


        }
    }


    /**
     * After the base class tears down the view, reflection sets the support Fragment's private
     * mChildFragmentManager field to null. If the field is absent or inaccessible, the exception
     * is printed and teardown carries on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        }

    }
}
