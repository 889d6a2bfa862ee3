/*
 * Shows the details page for a lesson video that is not played inline: a 16:9 thumbnail that hands
 * off playback on tap, a description list, useful/useless vote counters, an optional handout link
 * and a share button. Every value comes from the launching Intent's extras and is read once in
 * onCreate through initTitleBar, initViews and loadVideoData. Taps are passed to separate listener
 * classes that call back into shareVideo and submitVote. The videoId, the vote flags and
 * shareState are shared between these callbacks and the lifecycle methods, which report page
 * views, share success and task completion to analytics and UiUtils.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.ApiUrls;
import com.pelralia.peanutbaby.Util.NotScrollListview;
import com.pelralia.peanutbaby.Util.PrefUtils;
import com.pelralia.peanutbaby.Util.UiUtils;
import com.pelralia.peanutbaby.adapter.DescAdapter;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.pelralia.peanutbaby.net.request.UrlRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class LessonDetailCannotPlayVideoActivity extends BaseActivity {
    /**
     * Holds the activity itself, assigned in onCreate before any view setup, so shareVideo can
     * cast it to Activity for the share handlers.
     */
    Context context;

    private ImageButton shareButton;
    private LinearLayout toolsLayout;
    private RelativeLayout usefulLayout;
    private RelativeLayout uselessLayout;
    ImageView usefulImage;
    ImageView uselessImage;
    private LinearLayout handoutLayout;
    private ImageView handoutImage;
    private LinearLayout spareLayout;
    private ImageView spareImage;
    private TextView titleText;
    private LinearLayout playerLayout;
    private ImageView lessonVideoImage;

    private NotScrollListview descList;
    private DescAdapter descAdapter;
    private ScrollView bottomScrollView;
    TextView usefulNum;
    TextView uselessNum;
    /**
     * Read from the "vd_id" extra (default 0); used for the per-video preference key, the share
     * URL and the vote request.
     */
    int videoId;
    /**
     * isUseful and isUseless mirror the stored vote restored in loadVideoData, and no branch there
     * sets both to true.
     */
    boolean isUseful;
    boolean isUseless;

    /**
     * Counts come from the Intent only; this class never requests them from the server.
     */
    int usefulCount;

    int uselessCount;
    /**
     * Page name passed to MobclickAgent.onPageStart and onPageEnd, so both calls report the same
     * page.
     */
    private final String tag = "LessonDetailCannotPlayVideoActivity";

    String videoTitle = "";
    /**
     * Created when the activity is constructed, so every share from this screen goes through one
     * service instance.
     */
    final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * A value above zero on resume is treated as one completed share, then reset to zero.
     */
    int shareState = 0;

    /**
     * Set in loadVideoData from onCreate, which runs before onResume loads it into the thumbnail.
     */
    private String screenshotUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail_cannot_play_video);
		// Must be set before initViews, because loadVideoData passes context to DescAdapter and
		// PrefUtils.
		context = this;
        initTitleBar();
        initViews();
    }

    /**
     * Configures the shared title bar: back and share buttons visible, previous/next hidden but
     * still occupying space. Any exception is only printed, which leaves the bar partly
     * configured.
     */
    private void initTitleBar() {
        try {
            ImageButton returnButton = (ImageButton) findViewById(R.id.title_btn_left);
            shareButton = (ImageButton) findViewById(R.id.title_btn_right);
            ImageButton previousButton = (ImageButton) findViewById(R.id.title_previous);
            ImageButton nextButton = (ImageButton) findViewById(R.id.title_next);
            titleText = (TextView) findViewById(R.id.title_title);

            returnButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.lesson_detail_title));

            // The back icon is decoded from a raw resource rather than a drawable, and the stream
            // is closed before the bitmap is used.
            InputStream is = getResources().openRawResource(R.raw.back_button);
            Bitmap buttonImg = BitmapFactory.decodeStream(is);
            is.close();
            returnButton.setImageBitmap(buttonImg);

            returnButton.setOnClickListener(new BackClickListener(this));
            UiUtils.setImage(shareButton, R.drawable.share_button_white, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the content views and sizes the thumbnail. A failure here shows the play-failed
     * toast, but loadVideoData catches its own exceptions, so data errors never reach that toast.
     */
    private void initViews() {
        try {
            bottomScrollView = (ScrollView) findViewById(R.id.bottomPart);
            playerLayout = (LinearLayout) findViewById(R.id.playerActivityLayout);
            toolsLayout = (LinearLayout) findViewById(R.id.detailVideoToolsBack);
            handoutLayout = (LinearLayout) findViewById(R.id.detailVideoHandoutBack);
            handoutImage = (ImageView) findViewById(R.id.detailVideoHandoutImage);
            usefulImage = (ImageView) findViewById(R.id.detailVideoUsefulImage);
            uselessImage = (ImageView) findViewById(R.id.detailVideoUselessImage);
            usefulLayout = (RelativeLayout) findViewById(R.id.detailVideoUsefulBack);
            uselessLayout = (RelativeLayout) findViewById(R.id.detailVideoUselessBack);
            usefulNum = (TextView) findViewById(R.id.detailVideoUsefulNum);
            uselessNum = (TextView) findViewById(R.id.detailVideoUselessNum);
            lessonVideoImage = (ImageView) findViewById(R.id.lessonDetailVideoImage);
            descList = (NotScrollListview) findViewById(R.id.detailVideoDescList);
            ImageView handoutArrowImage = (ImageView)findViewById(R.id.detailVideoHandoutArrow);
            UiUtils.setImage(handoutImage, R.drawable.handout_icon, false);
            UiUtils.setImage(handoutArrowImage, R.drawable.video_handout_red_arrow, false);
            int screenWidth = ApiUrls.screenWidth;

            int videoImageWidth = screenWidth;
            // Keeps a 16:9 box at full screen width; for example 1080 * 9 / 16 = 607 after integer
            // division.
            int videoImageHeight = videoImageWidth * 9 / 16;
            LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(videoImageWidth, videoImageHeight);
            lessonVideoImage.setLayoutParams(vparams);
            bottomScrollView.setVisibility(View.VISIBLE);
            loadVideoData();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.toast_play_video_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the page from Intent extras in a fixed order. Any exception stops the remaining steps,
     * so listeners set after the failing step are never attached.
     */
    private void loadVideoData() {
        try {
            Intent intent = getIntent();
            screenshotUrl = intent.getStringExtra("vd_screenshot");
            ArrayList<String> list1 = intent.getStringArrayListExtra("vd_details_title");
            ArrayList<String> list2 = intent.getStringArrayListExtra("vd_details_content");
            ArrayList<HashMap<String, String>> descData = new ArrayList<HashMap<String, String>>();
            // The title list drives the loop, pairing title i with content i by position.
            for (int i = 0; i < list1.size(); i++) {
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("title", list1.get(i));
                temp.put("content", list2.get(i));
                descData.add(temp);
            }
            descAdapter = new DescAdapter(context, descData);
            descList.setAdapter(descAdapter);
            descList.setHeaderDividersEnabled(true);

            usefulCount = intent.getIntExtra("vd_useful", 0);

            uselessCount = intent.getIntExtra("vd_unuseful", 0);

            // For example 12345 renders as "1.2" followed by the ten-thousand unit and the times
            // unit, and 850 renders unchanged.
            usefulNum.setText(formatCount(usefulCount) + getString(R.string.unit_times));
            uselessNum.setText(formatCount(uselessCount) + getString(R.string.unit_times));

            videoId = intent.getIntExtra("vd_id", 0);

            // stored vote: 1 = useful, -1 = useless, anything else = no vote
            int vote = Integer.parseInt(PrefUtils.getString(context, "videoUseful" + videoId, "0"));

            // A stored value that is not an integer makes parseInt throw, which skips the rest of
            // this method through the catch below.
            if (vote == 1) {
                UiUtils.setImage(usefulImage, R.drawable.useful_red, false);
                UiUtils.setImage(uselessImage, R.drawable.useless_gray, false);
                isUseful = true;
                isUseless = false;
            } else if (vote == -1) {
                UiUtils.setImage(usefulImage, R.drawable.useful_gray, false);
                UiUtils.setImage(uselessImage, R.drawable.useless_red, false);
                isUseful = false;
                isUseless = true;
            } else {
                UiUtils.setImage(usefulImage, R.drawable.useful_gray, false);
                UiUtils.setImage(uselessImage, R.drawable.useless_gray, false);
                isUseful = false;
                isUseless = false;
            }

            // The vote listeners are attached after the flags are restored, so the first tap sees
            // the saved state.
            usefulLayout.setOnClickListener(new UsefulClickListener(this));
            uselessLayout.setOnClickListener(new UselessClickListener(this));

            boolean hasHandout = intent.getBooleanExtra("vd_has_slides", false);
            String handoutUrl = intent.getStringExtra("vd_slides_url");
            // The handout row needs both the flag and a non-empty URL. INVISIBLE keeps its space
            // in the layout, and clearing the listener stops taps on the hidden row.
            if (hasHandout && !handoutUrl.equals("")) {
                handoutLayout.setVisibility(View.VISIBLE);
                handoutLayout.setOnClickListener(new HandoutClickListener(this, handoutUrl));
            } else {
                handoutLayout.setVisibility(View.INVISIBLE);
                handoutLayout.setOnClickListener(null);
            }

            videoTitle = intent.getStringExtra("videoTitle");
            titleText.setText(videoTitle);

            String videoType = intent.getStringExtra("videoType");

            // Only the exact string "youku" selects the remote URL; any other type falls back to a
            // local file given by path and name.
            if (videoType.equals("youku")) {
                String videoUrl = intent.getStringExtra("lesson_video_url");
                lessonVideoImage.setOnClickListener(new YoukuVideoClickListener(this, videoUrl));
            } else {
                String videoPath = intent.getStringExtra("path");
                String videoName = intent.getStringExtra("name");
                lessonVideoImage.setOnClickListener(new LocalVideoClickListener(this, videoPath, videoName));
            }

            String shareText = intent.getStringExtra("vd_desc");
            String shareImageName = intent.getStringExtra("vd_thumbnail");
            // The description and thumbnail file name are captured now and passed to shareVideo
            // when the share button is tapped.
            shareButton.setOnClickListener(new ShareClickListener(this, shareText, shareImageName));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the share click, then builds a share URL from vid plus common parameters and a title of
     * the bracketed app name followed by the video title. It decodes one bitmap and reuses it for
     * every platform. Exceptions are printed and the share is abandoned.
     */
    final void shareVideo(String title, String shareText, int vid, String imageName) {
        MobclickAgent.onEvent(context, "ClickVideoShare");
        try {
            socialService.c().a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                    SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN, SHARE_MEDIA.SMS);
            String shareVideoUrl  = "https://share.example/video/share_video.jsp?vid=" + vid + "&" + CommonParam.commonParam();
            String shareTitle = context.getString(R.string.unit_left_bracket) + context.getString(R.string.app_name) +
                    context.getString(R.string.unit_right_bracket) + title;
            Bitmap shareImage;
            // The literal strings "null" and "fail" select bundled placeholder images instead of a
            // file name.
            if (imageName.equals("null")) {
                InputStream is = context.getResources().openRawResource(R.raw.day_loading);
                shareImage = BitmapFactory.decodeStream(is);
                is.close();
            } else if (imageName.equals("fail")) {
                InputStream is = context.getResources().openRawResource(R.raw.day_load_failed);
                shareImage = BitmapFactory.decodeStream(is);
                is.close();
            } else {
                // A missing cached file falls back to the same load-failed image as "fail", so
                // shareImage is always assigned before use.
                String dir = ApiUrls.ROOT_PATH + ApiUrls.IMAGE_DIR + "/" + imageName;
                File file = new File(dir);
                if (file.exists()) {
                    FileInputStream in = new FileInputStream(file);
                    shareImage = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    InputStream is = context.getResources().openRawResource(R.raw.day_load_failed);
                    shareImage = BitmapFactory.decodeStream(is);
                    is.close();
                }
            }

            // Each platform block builds its handler from the app credentials, gives it the share
            // URL, and registers a content object holding the same text, title, URL and image with
            // socialService.
            UMWXHandler wxHandler = new UMWXHandler(context, ApiUrls.SHARE_APP_ID, ApiUrls.SHARE_APP_SECRET);
            wxHandler.d(shareVideoUrl);
            wxHandler.i();
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.d(shareText);
            weixinContent.a(shareTitle);
            weixinContent.b(shareVideoUrl);
            weixinContent.a(new UMImage(context, shareImage));
            socialService.a(weixinContent);

            // This block matches the WeChat block above except for the extra d(true) call on its
            // handler.
            UMWXHandler wcHandler = new UMWXHandler(context, ApiUrls.SHARE_APP_ID, ApiUrls.SHARE_APP_SECRET);
            wcHandler.d(true);
            wcHandler.d(shareVideoUrl);
            wcHandler.i();
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.a(new UMImage(context, shareImage));
            circleMedia.b(shareVideoUrl);
            circleMedia.a(shareTitle);
            circleMedia.d(shareText);
            socialService.a(circleMedia);

            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)context, ApiUrls.QQ_APP_ID, ApiUrls.QQ_APP_KEY);
            qqSsoHandler.d(shareVideoUrl);
            qqSsoHandler.i();
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.d(shareText);
            qqShareContent.a(shareTitle);
            qqShareContent.a(new UMImage(context, shareImage));
            qqShareContent.b(shareVideoUrl);
            socialService.a(qqShareContent);

            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity)context, ApiUrls.QQ_APP_ID, ApiUrls.QQ_APP_KEY);
            qZoneSsoHandler.d(shareVideoUrl);
            qZoneSsoHandler.i();
            QZoneShareContent qzoneContent = new QZoneShareContent();
            qzoneContent.d(shareText);
            qzoneContent.b(shareVideoUrl);
            qzoneContent.a(shareTitle);
            qzoneContent.a(new UMImage(context, shareImage));
            socialService.a(qzoneContent);

            new SmsHandler().i();

            // One SharePostListener instance is passed to both of the last two calls, and the
            // activity and listener go in the final call.
            SharePostListener mListener = new SharePostListener(this);
            socialService.a(shareText);
            socialService.a((UMediaObject) new UMImage(context, shareImage));
            socialService.a(mListener);
            socialService.a((Activity)context, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts below 10000 are returned as plain digits. Larger counts lose their last three digits,
     * and the last remaining digit becomes a single decimal place.
     */
    final String formatCount(int num) {
        String tempNum = num + "";

        if (num >= 10000) {
            tempNum = tempNum.substring(0, tempNum.length() - 3);//去掉千位
            // For example 25600 becomes "25" after the cut, then "2.5" here, then "2.5" followed
            // by the ten-thousand unit.
            tempNum = tempNum.substring(0, tempNum.length() - 1) + "."
                    + tempNum.substring(tempNum.length() - 1, tempNum.length());
            tempNum += getString(R.string.unit_num_10000);
        }
        return tempNum;
    }

    /**
     * vote indexes Op: 0 marks useful, 1 unmarks useful, 2 marks useless and 3 unmarks useless.
     * Any other index throws inside the try, so no request is sent.
     */
    final void submitVote(int vote) {
        String[] Op = {"useful_click", "useful_unclick", "unuseful_click", "unuseful_unclick"};
        try {
            String url;
            // Both the video id and the operation are URL-encoded as UTF-8 and appended after the
            // common parameters.
            url = ApiUrls.VIDEO_USEFUL + CommonParam.commonParam() + "&vid="
                    + URLEncoder.encode(videoId + "", "UTF-8")
                    + "&op=" + URLEncoder.encode(Op[vote], "UTF-8");

            // The request is queued asynchronously; the vote listeners receive the result after
            // this method returns.
            RequestManager.getInstance(context).add(new UrlRequest(url, null, new VoteSuccessListener(this), new VoteErrorListener(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(tag);
        // A share is reported and the task completed at most once per positive shareState, because
        // the counter is zeroed on the same resume.
        if (shareState > 0) {
            MobclickAgent.onEvent(context, "VideoShareSuccess");
            shareState = 0;
            if (UiUtils.isTaskEnabled(context)) {
                UiUtils.completeTask(context, "share_article");
            }
        } else {
            shareState = 0;
        }
        // The thumbnail is reloaded on every resume, cached on disk but not in memory, and decoded
        // as RGB_565 to use half the memory of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.youku_video_image_loading)
                .showImageOnFail(R.drawable.youku_video_image_load_fail)
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(screenshotUrl, lessonVideoImage, options);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watch_video task is completed whenever the screen is destroyed and tasks are
        // enabled, whether or not the video was opened.
        if (UiUtils.isTaskEnabled(context)) {
            UiUtils.completeTask(context, "watch_video");
        }
    }
}
