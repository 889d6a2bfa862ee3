/*
 * Shows a small dialog offering a report action and, unless the target is an answer, a share
 * action for one Q&A item identified by object_id and object_type. A report tap builds a query URL
 * from the common parameters, the days left until the due date and the stored token and user id,
 * then posts a JSON body naming the target. The reply comes back through onSuccessResponse or
 * onFailResponse, which show a toast. A share tap opens the board prepared in initUMengShare, and
 * CustomShareListener handles the outcome. object_id, object_type and questionTitle are kept
 * across recreation through the saved instance state.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own WebResponse, so the report post delivers its reply to the two callbacks
 * below; the tag sent with the post is not read there.
 */
public class ReportFragment extends DialogFragment implements WebResponse {
    private String object_id;
    private String object_type;
    private String url;
    /**
     * Days until the due date, clamped to 0 or more; recomputed on each report tap and sent in the
     * request URL.
     */
    private int predict_days_left;
    private MyApplication m_App;
    private TextView reportText;
    private TextView share_text;
    /**
     * Activity used to start the actual share; set by the argument constructors, or taken from
     * getActivity() in onCreate when left null.
     */
    private Activity activity;
    //分享
    private UMShareListener mShareListener;
    private ShareAction mShareAction;
    /**
     * Read on each report tap with an empty-string default and appended to the request URL.
     */
    private String AssionId = "",UserId = "";//参数

    private ImageView divider;
    private String questionTitle;

    /**
     * Used when the system recreates the fragment; the target fields are then restored from the
     * saved state in onCreate.
     */
    public ReportFragment() {
        m_App = MyApplication.getInstance();
    }

    public ReportFragment(Activity activity,String object_id, String object_type) {
        this.object_id = object_id;
        this.object_type = object_type;
        this.activity = activity;

        m_App = MyApplication.getInstance();
    }

    /**
     * Also takes questionTitle, which becomes the description of the shared link.
     */
    public ReportFragment(Activity activity, String object_id, String object_type, String questionTitle) {
        this.object_id = object_id;
        this.object_type = object_type;
        this.activity = activity;
        this.questionTitle = questionTitle;

        m_App = MyApplication.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote; the Activity reference is not saved, so it is
        // taken from getActivity() below.
        if (savedInstanceState != null) {
            object_id = savedInstanceState.getString("object_id");
            object_type = savedInstanceState.getString("object_type");
            questionTitle = savedInstanceState.getString("questionTitle");
        }
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("object_id", object_id);
        outState.putString("object_type", object_type);
        outState.putString("questionTitle", questionTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Runs once the dialog window exists: width is 80% of the screen width, truncated to an
        // int (1080 px gives 864 px), and height wraps the content.
        getDialog().getWindow().setLayout((int)(dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, so this comes
        // before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.report_fragment, null);

        // Built here so that mShareAction exists before the share action can be tapped.
        initUMengShare();


        divider = (ImageView) view.findViewById(R.id.divider);
        reportText = (TextView) view.findViewById(R.id.report_text);
        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //举报
                int daysLeft = CalculateDays.caculate(m_App.getMyDueDate());
                // A due date that is today or already past yields zero or less, which is sent as
                // 0; for example, -3 becomes 0.
                if (daysLeft <= 0)
                    daysLeft = 0;
                predict_days_left = daysLeft;

                AssionId = APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"token","");
                UserId = APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"userid","");
                // The query carries common parameters, a fixed pregnant status, the days left, and
                // the token and user id; the target id and type travel in the JSON body instead.
                url = ConstData.Report + CommonParam.commonParam()
                        + "&status=pregnant&predict_today_date_left=" + predict_days_left+
                        "&access="+AssionId+"&userid="+UserId;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("object_id", object_id);
                    jsonObject.put("object_type", object_type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The final URL is derived from the base URL together with the exact body text, so
                // the same jsonObject.toString() is posted with it.
                String url_report = BasicTool.getSidUrlWithBody(url, jsonObject.toString());
                OkHttpUtils.getInstance().getStringWithPost(ReportFragment.this, jsonObject.toString(), url_report,1);
            }
        });
        share_text = (TextView) view.findViewById(R.id.share_text);
        share_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //分享
                MobclickAgent.onEvent(getActivity(), "qa_share");
                // The dialog closes as soon as the board opens; the board callback then shares
                // through the stored activity and listener, not through this dialog.
                mShareAction.open();
                dismiss();
            }
        });

        // For answers only the report action shows; for any other type the divider and share
        // action show as well.
        if (object_type.equals("answer")) {
            divider.setVisibility(View.GONE);
            share_text.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            share_text.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        try {
            JSONObject jsonObject = new JSONObject(resultBean);
            // An ok result toasts success and closes the dialog. Otherwise one specific errcode
            // shows the already-reported message and any other errcode shows the network message,
            // and the dialog still closes. If the reply cannot be parsed, or lacks result or
            // errcode, the exception is only printed and the dialog stays open.
            if(jsonObject.getString("result").equals("ok")) {
                ToastUtils.showShort(R.string.report_success);
                this.dismiss();
            }else {
                if(jsonObject.getString("errcode").toString().equals("30038")) {
                    ToastUtils.showShort(R.string.have_reported);
                } else {
                    ToastUtils.showShort(R.string.no_net);
                }
                this.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int tag) {
        // A transport failure only toasts; the dialog stays open, so report can be tapped again.
        ToastUtils.showShort(R.string.no_net);
    }

    private void initUMengShare() {
        // The shared link is the Q&A share base with the object id appended, e.g. id=123.
        final String shareUrl = ConstData.ShareInQAActivity +
                "id=" + object_id;
        mShareListener = new CustomShareListener(getActivity());
        // Shows five platforms. Each choice builds a fresh ShareAction, so the platform the user
        // picked receives the link.
        mShareAction = new ShareAction(getActivity()).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb(shareUrl);

                        // The title puts the app name in brackets ahead of a fixed label; the
                        // description is questionTitle, which stays null when the three-argument
                        // constructor was used.
                        web.setTitle("【" + m_App.getString(R.string.app_name) + "】" + "问答");//标题
                        web.setDescription(questionTitle);//描述
                        web.setThumb(new UMImage(MyApplication.getInstance(), R.drawable.ic_launcher));

                        new ShareAction(activity).withMedia(web)
                                .setPlatform(share_media).setCallback(mShareListener).share();
                    }
                });
    }

    /**
     * The class is static and holds the context only weakly, so a pending share callback does not
     * keep the activity alive; mActivity.get() can therefore return null.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<Context> mActivity;

        private CustomShareListener(Context activity) {
            mActivity = new WeakReference<Context>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {}

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Favorites get their own toast. Every other platform not in the exclusion list below
            // is passed to BasicTool.pointsNotifyFromClient with share_article.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    BasicTool.pointsNotifyFromClient(mActivity.get(), "share_article");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // This uses the same exclusion list as onResult; a failure on an excluded platform
            // shows no toast and is not logged.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    Log.d("throw","throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    }
}
