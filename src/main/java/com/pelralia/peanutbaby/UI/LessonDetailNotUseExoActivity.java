/*
 * Shows a lesson's detail screen: a 16:9 cover image that plays the lesson video, plus related
 * Q&A, readings, expert introductions and up to three related videos. onCreate reads the lesson
 * id, cover URL and title from the intent and wires the views, then calls requestDetail.
 * requestDetail issues one request, and its success callback passes the same JSON response to each
 * show* method in turn. On failure the loading overlay gives way to a no-network overlay whose
 * image retries the request. Each show* method catches its own exceptions, so one malformed
 * section leaves the others filled in; shareLesson configures the sharing SDK from the lesson id
 * and title.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.pelralia.peanutbaby.LinearListView.LinearListView;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.ApiUrls;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UiUtils;
import com.pelralia.peanutbaby.adapter.DiscussAdapter;
import com.pelralia.peanutbaby.adapter.IntroAdapter;
import com.pelralia.peanutbaby.adapter.ReadAdapter;
import com.pelralia.peanutbaby.model.DiscussItem;
import com.pelralia.peanutbaby.model.IntroItem;
import com.pelralia.peanutbaby.model.ReadItem;
import com.pelralia.peanutbaby.model.VideoItem;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.pelralia.peanutbaby.net.request.UrlRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonDetailNotUseExoActivity extends Activity {

	private final String logTag = "LessonDetailNotUseExo";

    /**
     * Request slot of this instance; each requestDetail call overwrites it, and onDestroy cancels
     * whichever request was stored last.
     */
    private UrlRequest lessonRequest;

	private ImageView coverImage; // 显示课程图片
	private ImageButton backButton; // 返回按钮
	private ImageButton shareButton; // 分享按钮
	private TextView detailSummary; // 课程讲义
	private Button bottomButton;
    LinearLayout loadingBack;
    LinearLayout noNetBack;
    private ImageView loadingImage;
    private ImageView noNetImage;

	/**
	 * Read when the cover is tapped for online playback and when the share text is built, so it
	 * must be set before either can happen.
	 */
	String videoTitle; // 课程标题，用于分享

	Context context;

	boolean initialized = false;

	/**
	 * These lists outlive a single request; each show* method clears its list before refilling it,
	 * so a retry after a network error does not append duplicates.
	 */
	ArrayList<DiscussItem> discussItems = new ArrayList<DiscussItem>(); // 保存讨论数据
	ArrayList<ReadItem> readItems = new ArrayList<ReadItem>(); // 保存相关阅读数据
	private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>(); // 保存相关视频数据
	private ArrayList<IntroItem> introItems = new ArrayList<IntroItem>(); // 保存专家介绍数据

	private LinearLayout detailRelatedDiscussTitleBar; // 相关问答标题栏
	private LinearListView detailRelatedDiscussList; // 相关问答列表
	private LinearListView detailRelatedReadList; // 相关阅读列表
	private LinearListView detailIntroductionList; // 专家介绍列表
	private DiscussAdapter discussAdapter; // 相关问答数据适配器
	private ReadAdapter readAdapter; // 相关阅读数据适配器
	private IntroAdapter introAdapter; // 专家介绍数据适配器

	private ImageView relatedVideoLeftImage; // 相关视频左图片
	private ImageView relatedVideoMiddleImage; // 相关视频中图片
	private ImageView relatedVideoRightImage; // 相关视频右图片
	private TextView relatedVideoLeftText; // 相关视频左标题
	private TextView relatedVideoMiddleText; // 相关视频中标题
	private TextView relatedVideoRightText; // 相关视频右标题

	private String screenshotUrl; // 课程图片链接
	private String unusedText;
	private String videoId; // 课程id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied before setContentView so the layout is inflated into a window that already has
		// no status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lesson_detail_not_use_exo);

		context = this;

		// 获取id、图片链接和标题
		Intent intent = getIntent();
		// These extra keys must match what the launching screen puts in; videoId is URL-encoded
		// both in requestDetail and in shareLesson.
		videoId = intent.getStringExtra("vd_id");
		screenshotUrl = intent.getStringExtra("vd_screenshot");
        videoTitle = intent.getStringExtra("videoTitle");

		initViews();

        // Must run before requestDetail, which immediately changes the visibility of loadingBack
        // and noNetBack that are looked up here.
        initLoadingViews();

		// 请求课程详情
        requestDetail();
	}

	/**
	 * 初始化组件，比如按钮，将图片比例设为16/9，并设置监听器
	 */
	private void initViews() {
		coverImage = (ImageView) findViewById(R.id.root);
		backButton = (ImageButton) findViewById(R.id.backButton);
		shareButton = (ImageButton) findViewById(R.id.shareButton);

		detailSummary = (TextView) findViewById(R.id.detailJiangYi);

		bottomButton = (Button) findViewById(R.id.lessonDetailBottomButton);

		int width = ApiUrls.screenWidth;
		// Integer math keeps a 16:9 ratio, e.g. a width of 1080 gives 1080 * 9 / 16 = 607 (607.5
		// truncated).
		int height = width * 9 / 16;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width , height);

        // 顶部控件
		coverImage.setLayoutParams(lp);

        UiUtils.loadImage(coverImage, screenshotUrl, R.drawable.load_pic_big,
                R.drawable.load_pic_big);
        UiUtils.setImage(backButton, R.drawable.back_button);
        UiUtils.setImage(shareButton, R.drawable.share_button_white);

		Intent intent = getIntent();
		String type = intent.getStringExtra("videoType");
		// The videoType extra picks the playback path: "youku" streams the lesson_video_url extra,
		// and any other value plays a local file from the path and name extras.
		if (type.equals("youku")) {
			String url = intent.getStringExtra("lesson_video_url");
			coverImage.setOnClickListener(new LessonVideoClickListener(url));
		} else {
			String path = intent.getStringExtra("path");
			String name = intent.getStringExtra("name");
			coverImage.setOnClickListener(new LocalVideoClickListener(path, name));
		}

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareLesson();
			}
		});
	}

	private void initLoadingViews() {

        loadingBack = (LinearLayout) findViewById(R.id.loadingBack);
        noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        noNetImage = (ImageView) findViewById(R.id.noNetImage);

        // Both overlays start hidden; requestDetail decides which one to show.
        loadingBack.setVisibility(View.GONE);
        noNetBack.setVisibility(View.GONE);
        UiUtils.setImage(loadingImage, R.drawable.loading_image);
        UiUtils.setImage(noNetImage, R.drawable.no_net_image);
        // Tapping the no-network image reissues the whole detail request, which shows the loading
        // overlay again.
        noNetImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            requestDetail();
            }
        });
    }

	/**
	 * 请求获取课程详情数据
	 */
	final void requestDetail() {

        loadingBack.setVisibility(View.VISIBLE);
        noNetBack.setVisibility(View.GONE);

		try {
			// The lesson id is appended after the common parameters; encoding it keeps characters
			// such as '&' or spaces from breaking the query string.
			String unEncode = ApiUrls.LESSON_DETAIL_URL + CommonParam.commonParam()
					+ "&id=" + URLEncoder.encode(videoId, "UTF-8");

            lessonRequest = new UrlRequest(unEncode, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // All five sections read the same response; because each one catches its own
                    // errors, a missing field in one section does not stop the sections after it.
                    showSlides(response);
                    showDiscussions(response);
                    showReadings(response);
                    showIntroductions(response);
                    showRelatedVideos(response);
                    updateBottomButton();
                    // Set only on a successful response; the error path leaves it unchanged.
                    initialized = true;
                    loadingBack.setVisibility(View.GONE);
                    noNetBack.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    loadingBack.setVisibility(View.GONE);
                    // The no-network view is the retry entry point (see initLoadingViews).
                    noNetBack.setVisibility(View.VISIBLE);
                }
            });
            RequestManager.getInstance(context).addRequest(lessonRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void updateBottomButton() {
		// This only ever hides the button; when the flag allows it, the button keeps whatever
		// visibility the layout gave it.
		if (!((MyApplication)getApplication()).isBottomButtonVisible()) {
			bottomButton.setVisibility(View.INVISIBLE);
		}
	}

	private void showSlides(JSONObject response) {
		try {
			final JSONObject jObject = response.getJSONObject("content");
			// getBoolean throws when has_slides is absent; the catch then leaves the summary text
			// and its click behaviour unchanged.
			if (jObject.getBoolean("has_slides")) {
				detailSummary.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The slides open through the same media path as videos: an empty first
						// id, the content title, the summary passed twice, type "slides", the
						// content id as value and false as the last flag.
						openVideo(new VideoItem("", jObject.optString("title"),
								jObject.optString("summary"),
								jObject.optString("summary"),
								"slides", jObject.optString("id"), false));
					}
				});
			}
			else {
				detailSummary.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 相关问答设置数据
	 */
	final void showDiscussions(JSONObject response) {

		try {
			JSONObject jObject = response.getJSONObject("content");
			JSONArray array = jObject.getJSONArray("items");

			discussItems.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				DiscussItem item = new DiscussItem(obj.getString("id"),
						obj.getString("title"), obj.getString("circle"),
						obj.getString("circleid"), obj.getBoolean("picture"),
						obj.getBoolean("essence"), obj.getInt("replynum"));
				discussItems.add(item);
			}

			// The views are looked up on every response, so a retry builds a fresh adapter over
			// the refilled list.
			detailRelatedDiscussTitleBar = (LinearLayout) findViewById(R.id.detailRelatedDiscussTitleBar);
			detailRelatedDiscussList = (LinearListView) findViewById(R.id.detailRelatedDiscussList);

			discussAdapter = new DiscussAdapter(context, discussItems, discussListener);
			detailRelatedDiscussList.setAdapter(discussAdapter);

			detailRelatedDiscussList.setOnItemClickListener(new LinearListView.OnItemClickListener() {

				@Override
				public void onItemClick(
						LinearListView parent,
						View view,
						final int position,
						long id) {
					// Row taps are routed through the same listener object the adapter receives,
					// so tapping a row and the adapter's own callbacks open the same discussion
					// screen.
					discussListener.onDiscussItemClick(discussItems.get(position));
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * As a field initializer this is assigned during construction, before onCreate, so it is
     * already set when showDiscussions passes it to the adapter.
     */
    private DiscussAdapter.Listener discussListener = new DiscussAdapter.Listener() {

        @Override
        public void onDiscussItemClick(DiscussItem item) {
            UiUtils.openDiscussion(context, item.getId(), item.getTitle());
        }

        @Override
        public void onDiscussImageClick(DiscussItem item) {
            // DiscussPictureActivity receives the thread id and title under these two bundle keys.
            Intent intent = new Intent();
            intent.setClass(context, DiscussPictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("T_Follow_ThreadId", item.getId());
            bundle.putString("T_Follow_Title", item.getTitle());
            intent.putExtras(bundle);
            startActivity(intent);
        }

    };

	/**
	 * 相关文章设置数据
	 */
	final void showReadings(JSONObject response) {

		try {
			JSONObject jObject = response.getJSONObject("content");
			JSONArray array = jObject.getJSONArray("items");

			readItems.clear();
			// Each reading needs id, imgurl, summary and title; one missing key throws, and the
			// adapter is then never set for this response.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ReadItem item = new ReadItem(obj.getString("id"),
						obj.getString("imgurl"), obj.getString("summary"),
						obj.getString("title"));
				readItems.add(item);
			}

			detailRelatedReadList = (LinearListView) findViewById(R.id.detailRelatedReadList);

			readAdapter = new ReadAdapter(context, readItems);
			detailRelatedReadList.setAdapter(readAdapter);

			detailRelatedReadList.setOnItemClickListener(new LinearListView.OnItemClickListener() {

				@Override
				public void onItemClick(
						LinearListView parent,
						View view,
						final int position,
						long id) {
                    // The position maps straight into readItems, which the adapter also displays,
                    // so the indexes line up.
                    UiUtils.openArticle(context, readItems.get(position));

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 专家简介设置数据
	 */
	final void showIntroductions(JSONObject response) {
		try {
			JSONObject jObject = response.getJSONObject("content");
			JSONArray array = jObject.getJSONArray("items");

			introItems.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// Introductions carry only a title and body text and have no click handling.
				IntroItem item = new IntroItem(obj.getString("title"),
						obj.getString("content"));
				introItems.add(item);
			}

			detailIntroductionList = (LinearListView) findViewById(R.id.detailIntroductionList);

			introAdapter = new IntroAdapter(context, introItems);
			detailIntroductionList.setAdapter(introAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 相关视频设置数据
	 */
	final void showRelatedVideos(JSONObject response) {
		try {
			JSONObject jObject = response.getJSONObject("content");
			JSONArray array = jObject.getJSONArray("items");

			videoItems.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// Every related video needs all seven keys, and sig must be a boolean; if one is
				// missing the loop stops and no slot is filled for this response.
				VideoItem item = new VideoItem(obj.getString("id"),
						obj.getString("title"), obj.getString("desc"),
						obj.getString("thumbnail"), obj.getString("type"),
						obj.getString("value"), obj.getBoolean("sig"));
				videoItems.add(item);
			}

			relatedVideoLeftImage = (ImageView) findViewById(R.id.detailRelatedVideoLeftImage);
			relatedVideoMiddleImage = (ImageView) findViewById(R.id.detailRelatedVideoMiddleImage);
			relatedVideoRightImage = (ImageView) findViewById(R.id.detailRelatedVideoRightImage);
			relatedVideoLeftText = (TextView) findViewById(R.id.detailRelatedVideoLeftText);
			relatedVideoMiddleText = (TextView) findViewById(R.id.detailRelatedVideoMiddleText);
			relatedVideoRightText = (TextView) findViewById(R.id.detailRelatedVideoRightText);
			ImageView imageGroup[] = { relatedVideoLeftImage,
					relatedVideoMiddleImage, relatedVideoRightImage };
			TextView textGroup[] = { relatedVideoLeftText,
					relatedVideoMiddleText, relatedVideoRightText };

			// At most three slots exist (indexes 0 to 2). With five items only the first three are
			// shown; with two, the right slot keeps what it already had.
			for (int i = 0; i < videoItems.size() && i <= 2; i++) {

				VideoItem item = videoItems.get(i);

                UiUtils.loadImage(imageGroup[i], item.getThumbnail(),
                        R.drawable.load_pic_small, R.drawable.load_pic_small);
				textGroup[i].setText(item.getTitle());

				// The image and the title of a slot both open the same item.
				imageGroup[i].setOnClickListener(
						new ImageItemClickListener(item));

                textGroup[i].setOnClickListener(
						new TextItemClickListener(item));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开视频播放
	 */
	private void openVideo(VideoItem item) {
        // Used both for related videos and for the slides built in showSlides.
        UiUtils.openMedia(context, UiUtils.MediaType.VIDEO, item);
	}

    /**
     * Plays a file stored on the device from the path and name captured when the cover listener
     * was created.
     */
    private class LocalVideoClickListener implements View.OnClickListener {

        String path, name;

        public LocalVideoClickListener(String path, String name) {
            this.path = path;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            UiUtils.playLocalVideo(context, path, name);
        }

    }

    /**
     * Streams the lesson URL; the title is read from videoTitle at click time rather than stored
     * in the listener.
     */
    private class LessonVideoClickListener implements View.OnClickListener {

        String url;

        public LessonVideoClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            UiUtils.playOnlineVideo(context, videoTitle, url);
        }

    }

	private class ImageItemClickListener implements View.OnClickListener {

		VideoItem item;

		public ImageItemClickListener(final VideoItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v)
		{
			openVideo(item);
		}

	}

	private class TextItemClickListener implements View.OnClickListener {

		VideoItem item;

		public TextItemClickListener(final VideoItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v)
		{
			openVideo(item);
		}

	}

	final void shareLesson() {
		// A new service reference is fetched on each tap, and all the configuration below is
		// applied to it again.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		try {

			mController.c().a(
					SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE,
					SHARE_MEDIA.SINA,
					SHARE_MEDIA.TENCENT,
					SHARE_MEDIA.RENREN,
					SHARE_MEDIA.SMS);

			String appID = ApiUrls.WEIXIN_APP_ID;
			String appSecret = ApiUrls.WEIXIN_APP_SECRET;
            // The share link carries the URL-encoded lesson id, so the shared page matches this
            // lesson.
            String targetUrl = "https://share.example/app/share_video.jsp?vid=" + URLEncoder.encode(videoId, "UTF-8");
			String title = videoTitle;
			// The share text is the app name between the two bracket strings, followed by the
			// lesson title.
			String text = getString(R.string.unit_left_bracket)
					+ getString(R.string.app_name)
					+ getString(R.string.unit_right_bracket)
					+ videoTitle;

			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(context, appID, appSecret);
			// Every handler and content object below gets the same targetUrl, title, text and
			// launcher icon, so each platform shares identical content.
			wxHandler.d(targetUrl);
			wxHandler.i();

			// 设置微信内容
			WeiXinShareContent content = new WeiXinShareContent();
			content.d(title);
			content.a(text);
			content.b(targetUrl);
			content.a(new UMImage(context, R.drawable.ic_launcher));
			mController.a(content);

			// 添加微信朋友圈平台
			UMWXHandler circleMedia = new UMWXHandler(
					context,
					appID,
					appSecret);
			// It uses the same app id and secret as the first handler and differs only by this
			// extra d(true) call.
			circleMedia.d(true);
			circleMedia.d(targetUrl);
			circleMedia.i();

			// 设置微信朋友圈内容
			CircleShareContent circleContent = new CircleShareContent();
			circleContent.a(new UMImage(context, R.drawable.ic_launcher));
			circleContent.b(targetUrl);
			circleContent.a(text);
			circleContent.d(title);
			mController.a(circleContent);

			// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, ApiUrls.QQ_APP_ID,
					ApiUrls.QQ_APP_KEY);
			qqSsoHandler.d(targetUrl);
			qqSsoHandler.i();

			// 设置QQ内容
			QQShareContent qq = new QQShareContent();
			qq.d(title);
			qq.a(text);
			qq.a(new UMImage(context, R.drawable.ic_launcher));
			qq.b(targetUrl);
			mController.a(qq);

			// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, ApiUrls.QQ_APP_ID,
					ApiUrls.QQ_APP_KEY);
			qZoneSsoHandler.d(targetUrl);
			qZoneSsoHandler.i();

			// 设置QQ空间内容
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.d(title);
			qzone.b(targetUrl);
			qzone.a(text);
			qzone.a(new UMImage(context, R.drawable.ic_launcher));
			mController.a(qzone);

			// 新浪微博
			SmsHandler sinaWegoHandler = new SmsHandler();
			sinaWegoHandler.i();

			// 分享文字
			mController.a(title);

			// 分享图片
			mController.a((UMediaObject) new UMImage(context, R.drawable.ic_launcher));

			// 打开分享窗口
			mController.a(this, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showToast(String unEncode) {
		Toast.makeText(context, unEncode, Toast.LENGTH_SHORT).show();
	}

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // If a task is pending when the screen closes, it is finished under the "watch_video" key.
        if (UiUtils.isTaskPending(context)) {
            UiUtils.finishTask(context, "watch_video");
        }

        // Null until the first requestDetail.
        if(lessonRequest != null){
            lessonRequest.cancel();
        }
    }

}
