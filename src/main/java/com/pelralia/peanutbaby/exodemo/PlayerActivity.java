/*
 * Plays one video through an ExoPlayer-based wrapper in a 16:9 frame, above a panel with lesson
 * details, useful/useless voting, an optional handout link and a share button. onCreate builds the
 * views and reads the details from the launching intent. onResume reads the content URI and type
 * from that intent and builds the player through initPlayer, while releasePlayer tears it down,
 * saves the position to resume from and reports the seconds watched. The player, resumePosition
 * and needsPlayerInit are shared by these paths, and onStateChanged, called by the wrapper, drives
 * the loading dialog, the idle retry count and the failure panel.
 */
package com.pelralia.peanutbaby.exodemo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Util;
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
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.NotScrollListview;
import com.pelralia.peanutbaby.Util.PrefUtils;
import com.pelralia.peanutbaby.Util.UiUtils;
import com.pelralia.peanutbaby.adapter.DescAdapter;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.pelralia.peanutbaby.net.request.UrlRequest;
import com.pelralia.peanutbaby.exodemo.player.DashRendererBuilder;
import com.pelralia.peanutbaby.exodemo.player.ExoPlayerWrapper;
import com.pelralia.peanutbaby.exodemo.player.ExtractorRendererBuilder;
import com.pelralia.peanutbaby.exodemo.player.HlsRendererBuilder;
import com.pelralia.peanutbaby.exodemo.player.SmoothStreamRendererBuilder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An activity that plays media using {@link ExoPlayerWrapper}.
 */
public class PlayerActivity extends Activity implements SurfaceHolder.Callback, AudioCapabilitiesReceiver.Listener,
        ExoPlayerWrapper.PlayerErrorListener, ExoPlayerWrapper.PlayerMetadataListener, ExoPlayerWrapper.PlayerEventListener {

    /**
     * Key of an optional int extra that, when present, fixes the stream type instead of the one
     * inferred from the URI; its value must be one of the four TYPE_ constants below, because
     * buildRendererBuilder throws for any other.
     */
    public static final String EXTRA_CONTENT_ID = "content_id";
    public static final String EXTRA_CONTENT_TYPE = "content_type";
    /**
     * Stream type codes picked in onResume and switched on in buildRendererBuilder: DASH,
     * SmoothStreaming and HLS each get their own renderer builder, and TYPE_OTHER gets the
     * extractor-based builder.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SMOOTH_STREAMING = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
    /**
     * Static so the static show and hide methods can reach it without an instance; initViews
     * assigns it, so it holds the button of the activity that ran initViews most recently and is
     * null before any has.
     */
    static ImageButton fullScreenButton;
    /**
     * Intent extra holding a bare file extension without the dot, which inferContentType matches
     * in place of the URI's last path segment.
     */
    private static final String EXTRA_TYPE = "type";
    private static final String DASH_SUFFIX = ".mpd";
    private static final String SMOOTH_SUFFIX = ".ism";
    private static final String HLS_SUFFIX = ".m3u8";
    private static final String TAG = "PlayerActivity";
    LinearLayout titleBarBack;
    ScrollView bottomPart;
    FrameLayout videoRootLayout;
    LinearLayout playerActivityLayout;
    LinearLayout toolsBack;
    ImageView usefulImage, uselessImage;
    TextView usefulNum, uselessNum;
    PlaybackControlView mediaController;
    /**
     * Video id from the vd_id extra, 0 when absent; it keys the stored vote and is sent with vote
     * requests and share links.
     */
    int videoId;
    /**
     * Local vote state; the click handlers keep at most one of the two true, and the vote response
     * writes both back to preferences.
     */
    boolean usefulChecked;
    boolean uselessChecked;
    int usefulCount;
    int uselessCount;
    /**
     * Consecutive IDLE states seen since the last READY or manual retry; onStateChanged restarts
     * the idle timer while it is below 5 and shows the failure panel once it reaches 5.
     */
    int idleRetryCount = 0;
    Context context;
    /**
     * Process-wide cookie store installed as the default CookieHandler in initViews, so java.net
     * HTTP requests share cookies; ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches
     * the server that set them.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Watches the device's audio output capabilities; initViews registers it and onDestroy
     * unregisters it, and each change reaches onAudioCapabilitiesChanged, which rebuilds the
     * player.
     */
    private AudioCapabilitiesReceiver exoPlayerWrapper;
    private ImageButton playerBackButton;
    /**
     * Dialog shown while preparing, buffering, during idle retries and on manual retry; it is
     * dismissed on ready, ended and unknown states, on the final idle failure and in onDestroy.
     */
    private ProgressDialog loadingDialog;
    /**
     * Repeating timer and its task, started by startIdleTimer; onStateChanged cancels both on
     * every state change and onDestroy cancels them at teardown.
     */
    private Timer progressTimer;
    private ProgressTimerTask progressTask;
    /**
     * Wall-clock milliseconds bounding the current watch interval; onResume and releasePlayer move
     * startTime forward, and releasePlayer reports the difference in seconds.
     */
    private long startTime, endTime;
    private LinearLayout failBack;
    private ImageView failImage, handoutImage;
    private RelativeLayout usefulBack, uselessBack;
    private LinearLayout handoutBack;
    private TextView titleText;
    private ImageButton shareButton;
    private NotScrollListview descList;
    private DescAdapter descAdapter;
    private PowerManager powerManager;
    /**
     * Created in onCreate with FULL_WAKE_LOCK and acquired in onResume and released in onPause, so
     * the screen stays on while this activity is in front.
     */
    private PowerManager.WakeLock wakeLock;
    private final String wakeLockTag = "VideoLock";
    /**
     * Stats listener tied to the current player: initPlayer creates it with each new player, and
     * releasePlayer ends its session and clears it.
     */
    private PlayerStatsListener eventListener;
    private String contentId;
    /**
     * Opaque cover over the video frame; onPause shows it and onVideoSizeChanged hides it once a
     * player reports a frame size.
     */
    private View shutter;

    private AspectRatioFrameLayout aspectRatioFrame;
    private SurfaceView surfaceView;
    private TextView stateText;
    private SubtitleLayout subtitleLayout;

    private ExoPlayerWrapper player;

    /**
     * Set when a player is created or an error is reported; the next initPlayer call prepares the
     * player and clears it, so prepare runs once per creation or error.
     */
    private boolean needsPlayerInit;
    /**
     * Playback position in milliseconds saved by releasePlayer and passed to seekTo when the next
     * player is created; onNewIntent sets it back to 0 so a new video starts at the beginning.
     */
    private long resumePosition;
    /**
     * Chooses what onPause does: false releases the player, true only backgrounds it.
     */
    private boolean paused;

    private Uri contentUri;
    private int contentType;
    /**
     * True until the first READY state; only that READY shows the controls with a timed hide.
     */
    private boolean firstReady = true;

    final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Read in onResume: a value above zero there is counted as a share success, and it is reset to
     * 0 either way.
     */
    int sharePending = 0;

    @Override
    public void onCreate(Bundle arg0) {
        // The layout and wake lock are created before initTitleBar and initViews because both look
        // up views in the inflated layout; any exception is printed and shown as a toast, and the
        // activity stays open with whatever was set up.
        super.onCreate(arg0);
        try {
            setContentView(R.layout.player_activity);
            context = this;
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, wakeLockTag);
            initTitleBar();
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.toast_play_video_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows back, share and title in the title bar and hides the previous and next arrows.
     * Exceptions, including from reading the raw stream, are printed, and the steps after the
     * failing one are skipped.
     */
    private void initTitleBar() {
        try {
            ImageButton titleBackButton = (ImageButton) findViewById(R.id.title_btn_left);
            shareButton = (ImageButton) findViewById(R.id.title_btn_right);
            ImageButton previousButton = (ImageButton) findViewById(R.id.title_previous);
            ImageButton nextButton = (ImageButton) findViewById(R.id.title_next);
            titleText = (TextView) findViewById(R.id.title_title);

            titleBackButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.VISIBLE);

            titleText.setText(getString(R.string.lesson_detail_title));

            // The back icon is decoded from a raw resource and the stream is closed after
            // decoding; clicking the button finishes the activity.
            InputStream in = getResources().openRawResource(R.raw.back_button);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            titleBackButton.setImageBitmap(bitmap);
            in.close();
            titleBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });

            // Only the share icon is set here; its click listener is attached in initDetails once
            // the title and thumbnail are read from the intent.
            UiUtils.setImage(shareButton, R.drawable.share_button_white, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the player and detail views, wires their listeners, creates the controller and
     * loading dialog, installs the cookie handler and audio receiver, then fills in the details.
     * initDetails runs last because it writes into the views looked up here, and the loading
     * dialog must exist before onStateChanged or the retry button use it.
     */
    private void initViews() {
        try {
            videoRootLayout = (FrameLayout) findViewById(R.id.root);
            shutter = findViewById(R.id.shutter);
            aspectRatioFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) findViewById(R.id.surface_view);
            stateText = (TextView) findViewById(R.id.player_state_view);
            subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);
            playerBackButton = (ImageButton) findViewById(R.id.playerBackButton);
            fullScreenButton = (ImageButton) findViewById(R.id.changeScreenButton);
            titleBarBack = (LinearLayout) findViewById(R.id.title_bar_back);
            bottomPart = (ScrollView) findViewById(R.id.bottomPart);
            playerActivityLayout = (LinearLayout) findViewById(R.id.playerActivityLayout);
            toolsBack = (LinearLayout) findViewById(R.id.detailExoVideoToolsBack);
            failBack = (LinearLayout) findViewById(R.id.detailExoVideoFailBack);
            failImage = (ImageView) findViewById(R.id.detailExoVideoFailImage);
            handoutBack = (LinearLayout) findViewById(R.id.detailExoVideoHandoutBack);
            handoutImage = (ImageView) findViewById(R.id.detailExoVideoHandoutImage);
            usefulImage = (ImageView) findViewById(R.id.detailExoVideoUsefulImage);
            uselessImage = (ImageView) findViewById(R.id.detailExoVideoUselessImage);
            usefulBack = (RelativeLayout) findViewById(R.id.detailExoVideoUsefulBack);
            uselessBack = (RelativeLayout) findViewById(R.id.detailExoVideoUselessBack);
            usefulNum = (TextView) findViewById(R.id.detailExoVideoUsefulNum);
            uselessNum = (TextView) findViewById(R.id.detailExoVideoUselessNum);
            descList = (NotScrollListview) findViewById(R.id.detailExoVideoDescList);
            ImageView arrow = (ImageView) findViewById(R.id.detailExoVideoHandoutArrow);

            // 根据屏幕宽度设置播放器高度为16:9
            int moHeight = ApiUrls.screenWidth * 9 / 16;
            // Integer division sets the height: a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607
            // pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ApiUrls.screenWidth, moHeight);
            videoRootLayout.setLayoutParams(lp);

            UiUtils.setImage(fullScreenButton, R.drawable.video_full_screen, false);
            UiUtils.setImage(handoutImage, R.drawable.handout_icon, false);
            UiUtils.setImage(arrow, R.drawable.video_handout_red_arrow, false);

            // Every touch on the video area is consumed by returning true; the controls are
            // toggled only once a player exists.
            videoRootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (player != null) {
                        toggleControls();
                    }
                    return true;
                }
            });

            // The same toggle for D-pad center and Enter; returning true for every key means other
            // keys reaching this view are consumed as well.
            videoRootLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (player != null) {
                            toggleControls();
                        }
                    }
                    return true;
                }
            });

            // With this activity as the surface callback, surfaceCreated and surfaceDestroyed
            // attach and detach the surface for whichever player is current.
            surfaceView.getHolder().addCallback(this);

            // Anchored to the video root here; initPlayer hands it the player control each time a
            // new player is built.
            mediaController = new PlaybackControlView(this);
            mediaController.setAnchorView(videoRootLayout);

            InputStream in = getResources().openRawResource(R.raw.back_button);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            playerBackButton.setImageBitmap(bitmap);
            in.close();

            playerBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            loadingDialog = new ProgressDialog(context);
            titleBarBack.setVisibility(View.VISIBLE);
            bottomPart.setVisibility(View.VISIBLE);
            // Flips the requested orientation based on the current one: portrait asks for
            // landscape, and anything else asks for portrait.
            fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            });

            // The shared cookie manager is installed only when another handler is the default, so
            // creating the activity again leaves the existing default in place.
            if (CookieHandler.getDefault() != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }

            // register() starts delivering capability changes to onAudioCapabilitiesChanged, and
            // the unregister call in onDestroy must match it.
            exoPlayerWrapper = new AudioCapabilitiesReceiver(this, this);
            exoPlayerWrapper.register();

            UiUtils.setImage(failImage, R.drawable.video_play_refresh, false);
            // Manual retry from the failure panel: the idle count is reset so five fresh idle
            // retries are allowed, then the current player is released so initPlayer builds a new
            // one that seeks to resumePosition.
            failImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idleRetryCount = 0;
                    failBack.setVisibility(View.GONE);
                    loadingDialog.setMessage(getString(R.string.evoplayer_wait_preparing));
                    loadingDialog.show();
                    releasePlayer();
                    player = null;
                    eventListener = null;
                    // The rebuilt player starts playing as soon as it is ready.
                    initPlayer(true);
                }
            });

            initDetails();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.toast_play_video_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the detail list, vote counts and buttons, handout row and share button from the
     * launching intent's extras. Any exception, such as a missing title list, is printed and the
     * sections after it are left unset.
     */
    private void initDetails() {
        try {
            Intent intent = getIntent();
            ArrayList<String> details_title_list = intent.getStringArrayListExtra("vd_details_title");
            ArrayList<String> details_content_list = intent.getStringArrayListExtra("vd_details_content");
            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            // Titles and contents are paired by index, so the content list needs at least as many
            // entries as the title list; extra content entries are ignored.
            for (int i = 0; i < details_title_list.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", details_title_list.get(i));
                map.put("content", details_content_list.get(i));
                data.add(map);
            }

            descAdapter = new DescAdapter(context, data);
            descList.setAdapter(descAdapter);
            descList.setHeaderDividersEnabled(true);

            // Counts default to 0 when the extras are absent and are displayed through formatCount
            // followed by the times unit.
            usefulCount = intent.getIntExtra("vd_useful", 0);
            uselessCount = intent.getIntExtra("vd_unuseful", 0);
            usefulNum.setText(formatCount(usefulCount) + getString(R.string.unit_times));
            uselessNum.setText(formatCount(uselessCount) + getString(R.string.unit_times));

            videoId = intent.getIntExtra("vd_id", 0);
            // The stored vote for this video is "1" for useful, "-1" for useless, and "0" or
            // absent for none; it decides which icon starts red and sets the checked flags to
            // match.
            int vote = Integer.parseInt(PrefUtils.getString(context, "videoUseful" + videoId, "0"));
            if (vote == 1) {
                UiUtils.setImage(usefulImage, R.drawable.useful_red, false);
                UiUtils.setImage(uselessImage, R.drawable.useless_gray, false);
                usefulChecked = true;
                uselessChecked = false;
            } else if (vote == -1) {
                UiUtils.setImage(usefulImage, R.drawable.useful_gray, false);
                UiUtils.setImage(uselessImage, R.drawable.useless_red, false);
                usefulChecked = false;
                uselessChecked = true;
            } else {
                UiUtils.setImage(usefulImage, R.drawable.useful_gray, false);
                UiUtils.setImage(uselessImage, R.drawable.useless_gray, false);
                usefulChecked = false;
                uselessChecked = false;
            }

            // Useful click: a checked useful vote is undone with request 1 (useful_unclick).
            // Otherwise a useless vote is first undone with request 3, then useful is set with
            // request 0, so switching sides sends two requests. Counts and icons change at once,
            // before any response.
            usefulBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (usefulChecked) {
                        usefulChecked = false;
                        usefulCount--;
                        UiUtils.setImage(usefulImage, R.drawable.useful_gray, false);
                        sendVoteRequest(1);
                    } else {
                        if (uselessChecked) {
                            uselessChecked = false;
                            uselessCount--;
                            UiUtils.setImage(uselessImage, R.drawable.useless_gray, false);
                            uselessNum.setText(formatCount(uselessCount) + getString(R.string.unit_times));
                            sendVoteRequest(3);
                        }
                        usefulChecked = true;
                        usefulCount++;
                        UiUtils.setImage(usefulImage, R.drawable.useful_red, false);
                        sendVoteRequest(0);
                    }
                    usefulNum.setText(formatCount(usefulCount) + getString(R.string.unit_times));
                }
            });

            // Mirror of the useful handler: a checked useless vote is undone with request 3;
            // otherwise a useful vote is undone with request 1, then useless is set with request
            // 2.
            uselessBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uselessChecked) {
                        uselessChecked = false;
                        uselessCount--;
                        UiUtils.setImage(uselessImage, R.drawable.useless_gray, false);
                        sendVoteRequest(3);
                    } else {
                        if (usefulChecked) {
                            usefulChecked = false;
                            usefulCount--;
                            UiUtils.setImage(usefulImage, R.drawable.useful_gray, false);
                            usefulNum.setText(formatCount(usefulCount) + getString(R.string.unit_times));
                            sendVoteRequest(1);
                        }
                        uselessChecked = true;
                        uselessCount++;
                        UiUtils.setImage(uselessImage, R.drawable.useless_red, false);
                        sendVoteRequest(2);
                    }
                    uselessNum.setText(formatCount(uselessCount) + getString(R.string.unit_times));
                }
            });

            // The handout row is shown and clickable only when the flag is set and the URL is
            // non-empty; otherwise it is made invisible, keeping its space, and its listener is
            // cleared.
            boolean hasSlides = intent.getBooleanExtra("vd_has_slides", false);
            final String slidesUrl = intent.getStringExtra("vd_slides_url");
            if (hasSlides && !slidesUrl.equals("")) {
                handoutBack.setVisibility(View.VISIBLE);
                handoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the handout URL in WebViewActivity with whereFrom set to "detail".
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("whereFrom", "detail");
                        intent.putExtra("url", slidesUrl);
                        startActivity(intent);
                    }
                });
            } else {
                handoutBack.setVisibility(View.INVISIBLE);
                handoutBack.setOnClickListener(null);
            }

            // Held as finals for the share listener, so every share uses the title, description
            // and thumbnail read when the details were filled in.
            final String videoTitle = intent.getStringExtra("videoTitle");
            final String shareDesc = intent.getStringExtra("vd_desc");
            final String videoThumbnail = intent.getStringExtra("vd_thumbnail");
            titleText.setText(videoTitle);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    shareVideo(videoTitle, shareDesc, videoId, videoThumbnail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a click event, sets up the share platforms, content and thumbnail, then opens the
     * share panel with a VideoShareListener bound to this activity. Every platform gets the same
     * description, title, link and bitmap; any exception is printed and no panel opens.
     */
    private void shareVideo(String videoTitle, String shareDesc, int vid, String thumbnail) {
        MobclickAgent.onEvent(context, "ClickVideoShare");
        try {
            // 设置分享平台
            shareService.c().a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                    SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN, SHARE_MEDIA.SMS);
            // The share link carries the video id followed by the common parameter string.
            String shareUrl = "https://share.example/app/share_video.jsp?vid=" + vid + "&" + CommonParam.commonParam();
            // The title is the app name between the two bracket strings, followed by the video
            // title.
            String shareTitle = context.getString(R.string.unit_left_bracket) + context.getString(R.string.app_name) + context.getString(R.string.unit_right_bracket) + videoTitle;

            Bitmap shareThumbnail = null;
            // thumbnail is either the marker "null", the marker "fail", or a file name in the
            // image folder; a marker or a missing file falls back to a bundled raw image. A null
            // thumbnail throws here, and the catch then skips the share.
            if (thumbnail.equals("null")) {
                InputStream in = context.getResources().openRawResource(R.raw.day_loading);
                shareThumbnail = BitmapFactory.decodeStream(in);
                in.close();
            } else if (thumbnail.equals("fail")) {
                InputStream in = context.getResources().openRawResource(R.raw.day_load_failed);
                shareThumbnail = BitmapFactory.decodeStream(in);
                in.close();
            } else {
                String localPath = ApiUrls.storageRoot + ApiUrls.imageFolder + "/" + thumbnail;
                File picFile = new File(localPath);
                if (picFile.exists()) {
                    FileInputStream in = new FileInputStream(picFile);
                    shareThumbnail = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    InputStream in = context.getResources().openRawResource(R.raw.day_load_failed);
                    shareThumbnail = BitmapFactory.decodeStream(in);
                    in.close();
                }
            }

            // 微信分享
            UMWXHandler weiXinImageConfig = new UMWXHandler(context, ApiUrls.weixinAppId, ApiUrls.weixinAppSecret);
            // Each platform block below follows the same pattern: a handler built with that
            // platform's credentials from ApiUrls, then a content object given the description,
            // title, link and thumbnail and handed to the service.
            weiXinImageConfig.d(shareUrl);
            weiXinImageConfig.i();
            WeiXinShareContent weiXinContent = new WeiXinShareContent();
            weiXinContent.d(shareDesc);
            weiXinContent.a(shareTitle);
            weiXinContent.b(shareUrl);
            weiXinContent.a(new UMImage(context, shareThumbnail));
            shareService.a(weiXinContent);

            // 微信朋友圈分享
            UMWXHandler wxCircleImageConfig = new UMWXHandler(context, ApiUrls.weixinAppId, ApiUrls.weixinAppSecret);
            wxCircleImageConfig.d(true);
            wxCircleImageConfig.d(shareUrl);
            wxCircleImageConfig.i();
            CircleShareContent wxcircleContent = new CircleShareContent();
            wxcircleContent.a(new UMImage(context, shareThumbnail));
            wxcircleContent.b(shareUrl);
            wxcircleContent.a(shareTitle);
            wxcircleContent.d(shareDesc);
            shareService.a(wxcircleContent);

            // QQ分享
            UMQQSsoHandler qqConfig = new UMQQSsoHandler((Activity) context, ApiUrls.qqAppId, ApiUrls.qqAppKey);
            qqConfig.d(shareUrl);
            qqConfig.i();
            QQShareContent qqContent = new QQShareContent();
            qqContent.d(shareDesc);
            qqContent.a(shareTitle);
            qqContent.a(new UMImage(context, shareThumbnail));
            qqContent.b(shareUrl);
            shareService.a(qqContent);

            // QZone分享
            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, ApiUrls.qqAppId, ApiUrls.qqAppKey);
            qZoneSsoHandler.d(shareUrl);
            qZoneSsoHandler.i();
            QZoneShareContent qZone = new QZoneShareContent();
            qZone.d(shareDesc);
            qZone.b(shareUrl);
            qZone.a(shareTitle);
            qZone.a(new UMImage(context, shareThumbnail));
            shareService.a(qZone);

            // 添加新浪微博SSO授权功能
            new SmsHandler().i();

            // The same listener instance is passed both when it is registered and when the panel
            // is opened.
            VideoShareListener listener = new VideoShareListener(this);
            shareService.a(shareDesc);
            shareService.a((UMediaObject) new UMImage(context, shareThumbnail));
            shareService.a(listener);

            shareService.a((Activity) context, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts below 10000 are plain digits. From 10000 up, the last three digits are dropped and a
     * point is put before the last remaining digit, giving ten-thousands with one truncated
     * decimal: 123456 becomes "123", then "12.3" plus the unit string, and 19999 becomes "1.9".
     * Negative counts stay plain.
     */
    private String formatCount(int count) {
        String des = count + "";
        if (count >= 10000) {
            des = des.substring(0, des.length() - 3);
            des = des.substring(0, des.length() - 1) + "." + des.substring(des.length() - 1, des.length());
            des = des + getString(R.string.unit_num_10000);
        }
        return des;
    }

    /**
     * choice indexes the op names: 0 useful_click, 1 useful_unclick, 2 unuseful_click, 3
     * unuseful_unclick. The request is queued through RequestManager; a choice outside 0 to 3
     * throws inside the try and nothing is sent.
     */
    final void sendVoteRequest(final int choice) {
        String [] type = new String[] {"useful_click", "useful_unclick", "unuseful_click", "unuseful_unclick"};
        try {
            // Both the video id and the op name are URL-encoded and appended after the common
            // parameters.
            String url = ApiUrls.videoVoteUrl + CommonParam.commonParam() + "&vid=" + URLEncoder.encode(videoId + "", "UTF-8") + "&op=" + URLEncoder.encode(type[choice], "UTF-8");
            // The success handler reads the checked flags when the response arrives, not when the
            // request was sent, so after quick clicks each response stores the latest local vote.
            RequestManager.getInstance(context).addRequest(new UrlRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // 计数已在点击时更新；记下本机的投票，下次打开时据此显示按钮
                    PrefUtils.saveString(context, "videoUseful" + videoId, usefulChecked ? "1" : (uselessChecked ? "-1" : "0"));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only shows a toast; the counts and flags already changed by
                    // the click stay as they are, and the stored vote is not updated.
                    Toast.makeText(context, getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry points for other classes to show or hide the full-screen button; they go
     * through the static field, so initViews must have run first.
     */
    public static void showFullScreenButton() {
        fullScreenButton.setVisibility(View.VISIBLE);
    }

    public static void hideFullScreenButton() {
        fullScreenButton.setVisibility(View.GONE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Releasing first saves the old player's position, which the reset to 0 then discards;
        // setIntent makes the onResume that follows read the new URI and type.
        releasePlayer();
        resumePosition = 0;
        setIntent(intent);
    }

    @Override
    public void onResume() {
        // Reads the content URI, type and id from the current intent, then builds a player if none
        // exists or brings a backgrounded one to the front. It also restarts the watch-time
        // interval and turns a pending share into a success event plus an optional task report.
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        wakeLock.acquire();
        wakeLock.acquire();
        Intent intent = getIntent();
        contentUri = intent.getData();
        // The inferred type is the default argument, so inferContentType runs before getIntExtra,
        // even when the type extra is present.
        contentType = intent.getIntExtra(EXTRA_CONTENT_TYPE,
                inferContentType(contentUri, intent.getStringExtra(EXTRA_TYPE)));
        contentId = intent.getStringExtra(EXTRA_CONTENT_ID);

        // The caption style is applied again on each resume, so changes made in system settings
        // while the activity was away take effect.
        setupSubtitleStyle();
        if (player == null) {
            initPlayer(true);
        } else {
            player.setBackgrounded(false);
        }

        startTime = System.currentTimeMillis();

        if (sharePending > 0) {
            MobclickAgent.onEvent(context, "VideoShareSuccess");
            sharePending = 0;
            if (UiUtils.canReportTask(context)) {
                UiUtils.reportTask(context, "share_article");
            }
        } else {
            sharePending = 0;
        }
    }

    @Override
    public void onPause() {
        // Releases the player unless paused is set, in which case it is only backgrounded.
        // releasePlayer also reports the watch interval that ends here.
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
        wakeLock.release();
        wakeLock.release();
        if (!paused) {
            releasePlayer();
        } else {
            player.setBackgrounded(true);
        }
        // The shutter covers the video area until the next player reports a video size.
        shutter.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        // Reports the watch_video task on every stop where reporting is allowed, however long
        // playback ran.
        super.onStop();
        if (UiUtils.canReportTask(context)) {
            UiUtils.reportTask(context, "watch_video");
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the idle timer, dismisses a visible dialog so its window is not left on a
        // destroyed activity, stops audio capability updates and releases the player, which also
        // reports the last watch interval.
        super.onDestroy();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        exoPlayerWrapper.unregister();
        releasePlayer();
    }

    // AudioCapabilitiesReceiver.Listener implementation

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Rebuilds the player so it uses the new audio capabilities: releasePlayer saves the
        // position the new player seeks to, and the previous play-when-ready and backgrounded
        // flags carry over. Nothing happens when there is no player.
        if (player != null) {
            boolean backgrounded = player.getBackgrounded();
            boolean playWhenReady = player.getPlayWhenReady();
            releasePlayer();
            initPlayer(playWhenReady);
            player.setBackgrounded(backgrounded);
        }
    }

    // Internal methods

    private ExoPlayerWrapper.RendererBuilder buildRendererBuilder() {
        // Util.getUserAgent combines the given name with app and platform details. Each builder
        // gets the URI as a string, except the extractor builder, which takes the Uri itself.
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        ExoPlayerWrapper.RendererBuilder rendererBuilder;
        // A type outside the four constants throws; initPlayer catches it before assigning, so
        // player stays null and nothing plays.
        switch (contentType) {
            case TYPE_DASH:
                rendererBuilder = new DashRendererBuilder(this, userAgent, contentUri.toString(), new DashDrmCallback(contentId));
                break;
            case TYPE_SMOOTH_STREAMING:
                rendererBuilder = new SmoothStreamRendererBuilder(this, userAgent, contentUri.toString(), new SmoothStreamingDrmCallback());
                break;
            case TYPE_HLS:
                rendererBuilder = new HlsRendererBuilder(this, userAgent, contentUri.toString());
                break;
            case TYPE_OTHER:
                rendererBuilder = new ExtractorRendererBuilder(this, userAgent, contentUri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
        return rendererBuilder;
    }

    /**
     * A player is built only when none exists: it gets this activity and a fresh stats listener,
     * seeks to resumePosition and is marked for preparing. Then it is prepared if needsPlayerInit
     * is set, the current surface is attached and playWhenReady applied. On an existing player, a
     * call re-prepares only after an error and otherwise just updates the surface and the play
     * flag.
     */
    private void initPlayer(boolean playWhenReady) {
        try {
            if (player == null) {
                player = new ExoPlayerWrapper(buildRendererBuilder());
                player.addEventListener(this);
                player.setErrorListener(this);
                player.setMetadataListener(this);
                // Seeking before prepare makes the new player start where the released one
                // stopped, or at 0 after onNewIntent.
                player.seekTo(resumePosition);
                needsPlayerInit = true;

                mediaController.setMediaPlayer(player.getPlayerControl());
                mediaController.setEnabled(true);

                eventListener = new PlayerStatsListener();
                eventListener.startSession();
                player.addEventListener(eventListener);
                player.setInfoListener(eventListener);
                player.setInternalErrorListener(eventListener);
            }

            if (needsPlayerInit) {
                player.prepare();
                needsPlayerInit = false;
            }

            // surfaceCreated also attaches the surface, which covers a holder whose surface is
            // created only after this call.
            player.setSurface(surfaceView.getHolder().getSurface());
            player.setPlayWhenReady(playWhenReady);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a player. Otherwise it saves the position, releases and clears the
     * player and its stats listener, then reports the seconds since startTime, so 95,400 ms gives
     * 95. startTime moves to endTime so the next report counts only later time; the event's
     * attribute map is empty.
     */
    private void releasePlayer() {
        if (player != null) {
            resumePosition = player.getCurrentPosition();
            player.release();
            player = null;

            eventListener.endSession();
            eventListener = null;

            endTime = System.currentTimeMillis();
            long watchTime = (endTime - startTime) / 1000; // 秒
            startTime = endTime;
            HashMap<String, String> map = new HashMap<String, String>();
            MobclickAgent.onEventValue(context, "WatchVideo", map, (int) watchTime);
        }
    }

    // ExoPlayerWrapper.PlayerEventListener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Every state change first cancels the idle timer, so it keeps running only while the
        // player stays idle.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        // The text goes to the state view, while the dialog follows the state: buffering and
        // preparing show it with their own messages, and ended and unknown states dismiss it.
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                // Show buffering dialog until player is ready
                loadingDialog.setMessage(getString(R.string.evoplayer_wait_buffering));
                loadingDialog.show();
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                break;
            // The first five consecutive idle states (count 0 to 4) each show the idle message and
            // restart the timer; the sixth, with the count at 5, logs a failure event with the
            // device brand, shows a toast and opens the failure panel, whose refresh button resets
            // the count.
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                if (idleRetryCount < 5) {
                    startIdleTimer();
                    idleRetryCount++;
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Mobile", android.os.Build.BRAND);
                    MobclickAgent.onEvent(context, "PlayVideoFail", map);
                    Toast.makeText(context, getString(R.string.toast_play_video_fail), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    failBack.setVisibility(View.VISIBLE);
                }
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                // Show buffering dialog until player is ready
                loadingDialog.setMessage(getString(R.string.evoplayer_wait_preparing));
                loadingDialog.show();
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                // READY clears the retry count and hides the failure panel; only the first READY
                // in this activity shows the controls with a delayed hide.
                idleRetryCount = 0;
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                failBack.setVisibility(View.GONE);
                if (firstReady) {
                    firstReady = false;
                    hideControllerDelayed();
                }
                break;
            default:
                text += "unknown";
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                break;
        }
        stateText.setText(text);

        // 竖屏时显示系统栏，横屏时全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The system UI flags are reapplied from the current orientation on every state
            // change: portrait clears them, landscape hides the status bar, and other orientation
            // values leave them unchanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                playerActivityLayout.setSystemUiVisibility(0);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playerActivityLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    final void startIdleTimer() {
        // Shows the idle message and starts a daemon timer that posts message 0 to handler right
        // away and then every second, until onStateChanged or onDestroy cancels it.
        loadingDialog.setMessage(getString(R.string.evoplayer_wait_idle));
        loadingDialog.show();

        progressTimer = new Timer(true);
        progressTask = new ProgressTimerTask();
        progressTimer.schedule(progressTask, 0, 1000);
    }

    @Override
    public void onError(Exception e) {
        // For DRM errors the message depends on the platform: below API 18 DRM is not supported,
        // otherwise the exception's reason selects unsupported scheme or unknown. Every error sets
        // needsPlayerInit, so the next initPlayer call prepares the same player again.
        if (e instanceof UnsupportedDrmException) {
            UnsupportedDrmException drmError = (UnsupportedDrmException) e;
            int errorResourceId = Util.SDK_INT < 18 ? R.string.drm_error_not_supported
                    : (drmError.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.drm_error_unsupported_scheme : R.string.drm_error_unknown);
            Toast.makeText(getApplicationContext(), errorResourceId, Toast.LENGTH_LONG).show();
        }
        needsPlayerInit = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Hiding the shutter here reveals the video once a size is known. The ratio is width times
        // pixel ratio over height: 1280x720 with square pixels gives about 1.78, and a zero height
        // falls back to 1 instead of dividing by zero.
        shutter.setVisibility(View.GONE);
        aspectRatioFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    final void toggleControls() {
        // Visible controls are hidden; hidden ones are shown with a timed hide, but not while the
        // failure panel is on screen.
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            if (!failBack.isShown()) {
                hideControllerDelayed();
            }
        }
    }

    /**
     * Runs on the timer's background thread and only sends message 0 to handler, so any reaction
     * happens on the handler's thread.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    // 显示控制栏，5秒后隐藏
    private void hideControllerDelayed() {
        // The hide is posted with the ConstData delay on a new Handler bound to the calling
        // thread's looper, so callers need a thread with a looper.
        mediaController.show(0);
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mediaController.hide();
                    }
                }, ConstData.HideMediaControllerAfterMilliseconds);
    }

    /**
     * Created when the activity is constructed and bound to that thread's looper; it receives
     * message 0 from the idle timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };

    @Override
    public void onCues(List<Cue> cues) {
        // Cues from the player go straight to the subtitle view, which draws them in the style set
        // by setupSubtitleStyle.
        subtitleLayout.setCues(cues);
    }

    @Override
    public void onMetadata(Map<String, Object> metadata) {
        // Logs each ID3 entry: TXXX, PRIV and GEOB frames are cast to their types and logged with
        // their fields, and any other key is logged by name only.
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (TxxxMetadata.TYPE.equals(entry.getKey())) {
                TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                        TxxxMetadata.TYPE, txxxMetadata.description, txxxMetadata.value));
            } else if (PrivMetadata.TYPE.equals(entry.getKey())) {
                PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s",
                        PrivMetadata.TYPE, privMetadata.owner));
            } else if (GeobMetadata.TYPE.equals(entry.getKey())) {
                GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        GeobMetadata.TYPE, geobMetadata.mimeType, geobMetadata.filename, geobMetadata.description));
            } else {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", entry.getKey()));
            }
        }
    }

    // SurfaceHolder.Callback implementation

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Hands a newly created surface to the current player; when there is none yet, initPlayer
        // attaches the surface later.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the surface so the player stops rendering into a surface that is being
        // destroyed.
        if (player != null) {
            player.clearSurface();
        }
    }

    // Internal methods

    private void setupSubtitleStyle() {
        // From API 19 the user's system caption style and font scale are used; earlier versions
        // get the default style at scale 1. The text size is a fraction of the layout, so scale
        // 1.0 gives 0.0533 and scale 1.5 gives about 0.08.
        CaptionStyleCompat captionStyle;
        float captionFontScale;
        if (Util.SDK_INT >= 19) {
            captionStyle = getCaptionStyle();
            captionFontScale = getCaptionFontScale();
        } else {
            captionStyle = CaptionStyleCompat.DEFAULT;
            captionFontScale = 1.0f;
        }
        subtitleLayout.setStyle(captionStyle);
        subtitleLayout.setFractionalTextSize(captionFontScale * 0.0533f);
    }

    @TargetApi(19)
    private float getCaptionFontScale() {
        // @TargetApi only silences the API-level lint check; setupSubtitleStyle calls this only
        // when SDK_INT is at least 19.
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getCaptionStyle() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * A non-empty fileExtension, prefixed with a dot, is used in place of the URI's last path
     * segment. Suffix matching
     * is case-sensitive. "a.m3u8" gives TYPE_HLS and "a.mpd" gives TYPE_DASH, but "a.M3U8" gives
     * TYPE_OTHER. A path with no segment also gives TYPE_OTHER.
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        // An extension "mpd" becomes ".mpd" and selects DASH whatever the URI is; with no
        // extension, a null uri throws here.
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        if (lastPathSegment == null) {
            return TYPE_OTHER;
        } else if (lastPathSegment.endsWith(DASH_SUFFIX)) {
            return TYPE_DASH;
        } else if (lastPathSegment.endsWith(SMOOTH_SUFFIX)) {
            return TYPE_SMOOTH_STREAMING;
        } else if (lastPathSegment.endsWith(HLS_SUFFIX)) {
            return TYPE_HLS;
        } else {
            return TYPE_OTHER;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly instead of going through the superclass; every other
        // key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
