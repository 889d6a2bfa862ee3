/*
 * Hosts the app's main tab screen. onCreate marks the first start, registers sharing keys, asks
 * for permissions and derives tab positions and the tab count from flags on the application
 * object. It then applies the startup data (the first tab and an alert shown once or every time),
 * builds the tabs and selects openTab. The tab-position fields are public and static, so the
 * latest layout decision overwrites them. Red-point and logout requests run on plain threads and
 * hand their JSON to Handlers, which change views on the main thread.
 */
package com.pelralia.peanutbaby.UI;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.encyclopedia.EncyclopediaActivity;
import com.pelralia.peanutbaby.UI.homeview.HomeAvtivity;
import com.pelralia.peanutbaby.UI.xx.QAActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.CheckAccessToken;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.startup.StartupData;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MainActivity extends TabActivity {

	private static final String TAG = "MainActivity";
	private Context m_Context;
	/**
	 * Static so setCurrentTab can switch tabs without an instance; it holds the host of the latest
	 * MainActivity whose InitTabHost ran, so setCurrentTab must not be called before then.
	 */
	private static TabHost m_tabHost;

	/**
	 * Index of each tab inside the TabHost. showConsultCircleTab rewrites the circle, market and
	 * personal positions for a four- or five-tab layout, while home and lesson stay at 0 and 1.
	 */
	public static int Main_Home_Tab_Position = 0;
	public static int Main_Lesson_Tab_Position = 1;
	public static int Main_Circle_Tab_Position = 2;// 宝记位置
	public static int Main_Market_Tab_Position = 3;
	public static int Main_Personal_Tab_Position = 4;

	/**
	 * Time of the last back press that did not close the screen; exit() measures the next press
	 * against it, and the starting 0 makes the first press never close.
	 */
	private long exitTime = 0;

	MyApplication m_App;
	StartupData startupData;
	private static final String INTENT_OPENTAB = "openTab";

	/**
	 * Tab to select once the tabs are built. It starts from the intent extra and may be replaced
	 * by the startup data's start_view_index.
	 */
	private int openTab = 0;
	private boolean needBindPhone;

	public static boolean checkToResizeTab = false;

	/**
	 * Number of tabs the layout expects: 4 when the circle tab is hidden, 5 otherwise.
	 * dealStartupData rejects a start index at or above it.
	 */
	private int mainTabNum = 5;
	private String goodsTabBadgeImgurl;

	/**
	 * Requested together in one dialog whenever checkUserPermision finds storage or camera
	 * missing.
	 */
	private static String[] PERMISSIONS = {Manifest.permission.BROADCAST_WAP_PUSH, Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int REQUEST_PERMISSION = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APP_Sharedpreference.saveSharedpreferences(this, "FirstStartApp",
				"false");
		UMShareAPI.get(this);

		PlatformConfig.setWeixin(getString(R.string.wx_app_id),
				getString(R.string.wx_app_secret));
		PlatformConfig.setQQZone(getString(R.string.qq_app_id),
				getString(R.string.qq_app_key));
		// Every step below sits in one try, so an exception in any step skips the rest, including
		// building the tabs, while isNeedBindMobule still runs after the catch.
		try {
			setContentView(R.layout.activity_main);
			checkUserPermision();
			if (BasicTool.isLoginState(this)) {
				CheckAccessToken.getAccessCheck();
			}
			m_Context = this;
			ActivityFactory.mainActivity = this;
			m_App = (MyApplication) getApplication();
			startupData = m_App.getStartupData();

			if (!m_App.isGetStartupDataSuccessfully()) {
				// 如果启动页面数据获取不成功，则使用默认的 tab 显示方式
				m_App.setConsultTabShowType(0);
			}
			// Must run before dealStartupData, whose range check reads the mainTabNum set here.
			showConsultCircleTab();
			Intent intent = getIntent();
			// Defaults to the home tab when the launching intent carries no openTab extra.
			openTab = intent.getIntExtra(INTENT_OPENTAB,
					Main_Home_Tab_Position);
			if (m_App.isGetStartupDataSuccessfully()) {
				// 在第一个activity处理
				try {
					dealStartupData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			InitTabHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isNeedBindMobule();
	}

	// 控制宝记和咨询导航栏显示
	private void showConsultCircleTab() {
		// Type 0, and unpaid users under type 2, choose either layout by the hide flag. Type 1,
		// and paid users under type 2, only switch to the four-tab layout when hidden; otherwise
		// the static fields keep whatever values they already hold (2/3/4 on a first run).
		if (m_App.getConsultTabShowType() == 0) {
			if (m_App.isHideCircleTab()) {// 咨询显示，宝记隐藏
				Main_Circle_Tab_Position = 0;
				Main_Market_Tab_Position = 2;
				Main_Personal_Tab_Position = 3;
				mainTabNum = 4;
			} else {
				Main_Circle_Tab_Position = 2;
				Main_Market_Tab_Position = 3;
				Main_Personal_Tab_Position = 4;
				mainTabNum = 5;
			}
		} else if (m_App.getConsultTabShowType() == 1) {
			if (m_App.isHideCircleTab()) {
				Main_Circle_Tab_Position = 0;
				Main_Market_Tab_Position = 2;
				Main_Personal_Tab_Position = 3;
				mainTabNum = 4;
			}
		} else if (m_App.getConsultTabShowType() == 2) {
			if (m_App.isAccountPaid()) {// 付费者
				if (m_App.isHideCircleTab()) {
					Main_Circle_Tab_Position = 0;
					Main_Market_Tab_Position = 2;
					Main_Personal_Tab_Position = 3;
					mainTabNum = 4;
				}
			} else { // 非付费者
				if (m_App.isHideCircleTab()) { //隐藏
					Main_Circle_Tab_Position = 0;
					Main_Market_Tab_Position = 2;
					Main_Personal_Tab_Position = 3;
					mainTabNum = 4;
				} else {
					Main_Circle_Tab_Position = 2;
					Main_Market_Tab_Position = 3;
					Main_Personal_Tab_Position = 4;
					mainTabNum = 5;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_App = (MyApplication) getApplication();

		// 如果 app 并没有在运行，就让 mainactivity 直接跳转到 welcomactivity
		if (!m_App.isNotTerminated()) {
			// The activity is finished after the welcome screen starts, but the red-point check
			// below still runs in this call.
			this.startActivity(new Intent(m_Context, WelcomeActivity.class));
			this.finish();
		}

		// The stored flag defaults to "true" here, so when it has never been written no red point
		// is fetched.
		if (!APP_Sharedpreference.getSharedpreferences(m_Context,
				"initiativelyExit", "true")
				.equals("true")) {
			// 如果不是主动退出的话则要获取红点提醒
			getRedPoint();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the global reference that onCreate set.
		ActivityFactory.mainActivity = null;
	}

	/**
	 * Builds the launch intent whose openTab extra onCreate reads as the first tab index; the
	 * startup data can still override it.
	 */
	public static Intent newIntent(Context context, int openTab) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(INTENT_OPENTAB, openTab);
		return intent;
	}

	public static void intentTo(Context context, int openTab) {
		context.startActivity(newIntent(context, openTab));
	}

	/**
	 * 用户是否需要绑定手机号码
	 */
	private void isNeedBindMobule() {
		// 需要判断--是否手机号码为空、登录方式是否微信、不是主动退出，三者都成立--则弹框询问用户
		String mobile = UserBasicInfo.getMobileNum();
		// Here the exit flag defaults to empty rather than "true", so a flag that was never
		// written still allows the prompt.
		String loginMethod = APP_Sharedpreference.getSharedpreferences(
				m_Context, "loginMethod", "");
		if (TextUtils.isEmpty(mobile) && loginMethod.equals("weixin")
				&& !APP_Sharedpreference.getSharedpreferences(m_Context,
				"initiativelyExit", "").equals("true")) {
			needBindPhone = true;
			// Not cancelable, so the user must choose to bind now or decline; declining leads to a
			// second dialog.
			Builder builder = new Builder(m_Context);
			builder.setTitle(getString(R.string.bind_mobile));
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.weixin_no_phone_login_tips));
			builder.setNegativeButton(getString(R.string.now_bind_mobile),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(MainActivity.this,
									BindMobileActivity.class);
							startActivity(intent);
						}
					});
			builder.setPositiveButton(getString(R.string.now_not_login),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showChangePhoneDialog();
						}
					});
			builder.show();
		}
	}

	/**
	 * 弹出取消绑定手机提示框
	 */
	private void showChangePhoneDialog() {
		// Second chance after declining. Binding opens BindMobileActivity, and declining again
		// logs out through changeLogData.
		Builder builder = new Builder(m_Context);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.bind_mobile));
		builder.setMessage(getString(R.string.weixin_no_phone_login_tips_angin));
		builder.setNegativeButton(
				getString(R.string.now_continue_bind_mobile),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(MainActivity.this,
								BindMobileActivity.class);
						startActivity(intent);
					}
				});

		builder.setPositiveButton(getString(R.string.now_not_login),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						changeLogData();
					}
				});
		builder.show();
	}

	/**
	 * 取消绑定手机-清空数据
	 */
	private void changeLogData() {
		// The exit flag is written before the request, so the next onResume skips the red-point
		// fetch even if the logout call fails.
		APP_Sharedpreference.saveSharedpreferences(m_Context,
				"initiativelyExit", "true");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
                /*
				 * 开发者注意： 现在这里开启了一个子线程，主线程并没有得到请求的数据返回值，那么就不能在此执行
				 * 对用户 UI 的变化，要显示变化的话需要借助 Handler 来显示信息
				 */
				try {
					// The URL is the logout head plus the common query, then the stored token and
					// the user id, each URL-encoded as UTF-8.
					String urlString = ConstData.UserLogoutURLHead
							+ CommonParam.commonParam()
							+ "&access="
							+ URLEncoder
							.encode(APP_Sharedpreference
											.getSharedpreferences(m_Context, "token", ""),
									"UTF-8")
							+ "&userid="
							+ URLEncoder.encode(UserBasicInfo.getUserId(),
									"UTF-8");
					String json = BasicTool.GETRequestForJson(urlString);
					// A "-1" reply is treated as a failed request. Nothing is posted then, so the
					// device update in dealLogoutJsonString does not run.
					if (!json.equals("-1")) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("logoutJsonString", json);
						msg.setData(bundle);
						msg.what = 0;
						logoutHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void dealStartupData() {
		try {
			String tabNumString = startupData.getShareTxt()
					.getStart_view_index();

			// A missing or non-numeric index throws into the catch, which falls back to tab 0. For
			// example, with mainTabNum 4, "2" selects tab 2 and "4" selects 0.
			int tabNum = Integer.parseInt(tabNumString);
			if (tabNum >= 0 && tabNum < mainTabNum) {
				openTab = tabNum;
			} else {
				openTab = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			openTab = 0;
		}

		boolean l_bShow = false;

		// The alert shows every time when both enabled and showOnceMore are "1". With enabled "1"
		// and showOnceMore anything else, it shows only when its id differs from the stored
		// alert_id. A startup reply without an alert section shows none.
		if (startupData.getAlert() != null && startupData.getAlert().getEnabled().equals("1")) {
			l_bShow = true;

			if (!startupData.getAlert().getShowOnceMore().equals("1")) {
				l_bShow = false;

				String l_sAlertID = APP_Sharedpreference.getSharedpreferences(
						m_Context, "alert_id", "-1");

				if (!l_sAlertID.equals("-1")) {
					// Ids are compared as integers, so "07" and "7" count as the same alert. A
					// non-numeric id throws out of this method into onCreate's catch, after
					// openTab is already set.
					int l_iAlertID = Integer.parseInt(startupData.getAlert()
							.getId());
					int l_iSavedAlertID = Integer.parseInt(l_sAlertID);

					if (l_iSavedAlertID != l_iAlertID) {
						l_bShow = true;
						APP_Sharedpreference.saveSharedpreferences(m_Context,
								"alert_id", "" + l_iAlertID);
					}
				} else {
					// Nothing stored yet, so the first alert seen always shows and its id is
					// saved.
					l_bShow = true;
					APP_Sharedpreference.saveSharedpreferences(m_Context,
							"alert_id", startupData.getAlert().getId());
				}
			}
		}

		if (l_bShow) {
			AlertDialog.Builder adlog = new AlertDialog.Builder(m_Context);
			adlog.setTitle(startupData.getAlert().getTitle());
			adlog.setMessage(startupData.getAlert().getMessage());

			adlog.setPositiveButton(startupData.getAlert().getActionBtnTxt(),
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							String cmd = m_App.getStartupData().getAlert()
									.getCmd();
							// An empty or absent cmd opens the alert's jump URL with ACTION_VIEW.
							// Otherwise cmd is parsed as a JSON command for CMDUtil, and a parse
							// error is only printed.
							if (cmd == null || cmd.equals("")) {
								Uri uri = Uri.parse(startupData.getAlert()
										.getJumpURL());
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							} else {
								try {
									JSONObject jsonObject = new JSONObject(cmd);
									CMDUtil.cmdUtil(m_Context, jsonObject);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							dialog.dismiss();
						}
					});

			adlog.setNegativeButton(
					startupData.getAlert().getCancelBtnTxt(),
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});

			adlog.show();

			// Records one analytics event each time the alert is shown.
			MobclickAgent.onEvent(m_Context, "AlertShow2");
		}
	}

	/**
	 * The index is a TabHost position such as the Main_*_Tab_Position values.
	 */
	public static void setCurrentTab(int index) {
		m_tabHost.setCurrentTab(index);
	}

	/**
	 * Adds the tabs in order: today, encyclopedia, the circle (unless hidden, at
	 * Main_Circle_Tab_Position), Q&A, personal.
	 */
	private void InitTabHost() {

		m_tabHost = getTabHost();
		m_tabHost.setup();

		goodsTabBadgeImgurl = APP_Sharedpreference.getSharedpreferences(
				m_Context, "sp_goods_badge_img_url",
				"http://images.appcdn.example/peanut/tool/badge.png");

		// 今日
		Intent today = new Intent().setClass(this, HomeAvtivity.class);
		setupTab(new TextView(this), getString(R.string.tab_today),
				R.drawable.tab_btn_today, today);

		// 百科
		Intent lesson = new Intent().setClass(this, EncyclopediaActivity.class);
		setupTab(new TextView(this), getString(R.string.tab_encyclopedia),
				R.drawable.tab_btn_lesson, lesson);

		// 宝记 tab：不隐藏时排在 Q&A 之前，即 Main_Circle_Tab_Position
		if (!m_App.isHideCircleTab()) {
			Intent circle = new Intent().setClass(this, CircleActivity.class);
			setupTab(new TextView(this), getString(R.string.circle_title),
					R.drawable.tab_btn_circle, circle);
		}

		// Q&A 咨询
		Intent qa = new Intent().setClass(this, QAActivity.class);
		setupTab(new TextView(this), getString(R.string.tab_qa),
				R.drawable.tab_btn_qa, qa);

		// 我
		Intent personal = new Intent().setClass(this, PersonalActivity.class);
		setupTab(new TextView(this), getString(R.string.tab_personal),
				R.drawable.tab_btn_personal, personal);
		// Selects the index chosen in onCreate or dealStartupData, and only after every tab has
		// been added.
		setCurrentTab(openTab);
	}

	// 创建各标签
	private void setupTab(final View view, final String tag, int drawable,
						  Intent intent) {
		try {
			View tabview = createTabView(m_tabHost.getContext(), tag, drawable);

			// The label also serves as the spec's tag.
			TabSpec setContent = m_tabHost.newTabSpec(tag)
					.setIndicator(tabview).setContent(intent);
			m_tabHost.addTab(setContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// tab 图表 文字
	private static View createTabView(final Context context,
									  final String text, int drawable) {

		// Inflates the shared indicator layout with no parent; its tab_icon view is the one
		// setPersonalTabRedPoint later swaps.
		View view = LayoutInflater.from(context).inflate(
				R.layout.tab_indicator, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_title);
		tv.setText(text);

		ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
		iv.setImageResource(drawable);
		return view;
	}

	/**
	 * 红点提醒
	 */
	private void getRedPoint() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
                /*
				 * 开发者注意： 现在这里开启了一个子线程，主线程并没有得到请求的数据返回值，那么就不能在此执行
				 * 对用户 UI 的变化，要显示变化的话需要借助 Handler 来显示信息
				 */
				try {
					// Unlike the logout call, the access value here comes from UserBasicInfo
					// rather than from preferences.
					String urlString = ConstData.GetPersonalRedPointURLHead
							+ CommonParam.commonParam()
							+ "&access="
							+ URLEncoder.encode(
							UserBasicInfo.getAccessToken(), "UTF-8")
							+ "&userid="
							+ URLEncoder.encode(UserBasicInfo.getUserId(),
							"UTF-8");
					String json = BasicTool.GETRequestForJson(urlString);
					// A "-1" reply and any exception both post what -1, which resets the personal
					// icon to its plain image.
					if (json.equals("-1")) {
						redPointHandler
								.sendEmptyMessage(-1);
					} else {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("redPointJsonString", json);
						msg.setData(bundle);
						msg.what = 0;
						redPointHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					redPointHandler
							.sendEmptyMessage(-1);
				}
			}
		});
		thread.start();
	}

	// what: 0 获取成功，-1 获取失败
	private Handler redPointHandler = new Handler() {
		// Created during construction on the main thread, so it runs there and may change views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					Bundle bundle = msg.getData();
					dealRedPointJsonString(bundle.get("redPointJsonString")
							.toString());
					break;
				}
				case -1:
					setPersonalTabRedPoint(false);
					break;
			}
		}
	};

	private void dealRedPointJsonString(String json) {
		try {
			JSONObject dataObject = new JSONObject(json);
			// Only a result equal to ConstData.RightResult with a badge above 0 lights the dot.
			// Any other result, or a parse error, posts what -1, which clears it.
			String returnResult = dataObject.getString("result");
			if (returnResult.equals(ConstData.RightResult)) {
				JSONObject jsonResult = dataObject.getJSONObject("data");
				int badgeInt = jsonResult.getInt("badge");
				if (badgeInt > 0) {
					setPersonalTabRedPoint(true);
					// 有未读消息：记下（之后才打开的 tab 在 onResume 里读它）并通知各 tab 的消息按钮
					m_App.setQa_HasNewMessage(true);
					APP_Sharedpreference.saveSharedpreferences(m_Context, ConstData.QA_Message_New, "true");
					LocalBroadcastManager.getInstance(m_Context).sendBroadcast(new Intent(ConstData.Broadcast_QA_Message_New));
				} else {
					setPersonalTabRedPoint(false);
				}
			} else {
				redPointHandler
						.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			redPointHandler
					.sendEmptyMessage(-1);
		}
	}

	private void setPersonalTabRedPoint(boolean haveRedPoint) {
		if (haveRedPoint) {
			// The personal tab is taken as the last indicator. This holds in both the four- and
			// five-tab layouts because InitTabHost adds it last.
			ImageView icon_iv = (ImageView) m_tabHost
					.getTabWidget()
					.getChildAt(m_tabHost.getTabWidget().getChildCount() - 1)
					.findViewById(R.id.tab_icon);
			icon_iv.setImageResource(R.drawable.tab_btn_personal_red_point);
		} else {
			ImageView icon_iv = (ImageView) m_tabHost
					.getTabWidget()
					.getChildAt(m_tabHost.getTabWidget().getChildCount() - 1)
					.findViewById(R.id.tab_icon);
			icon_iv.setImageResource(R.drawable.tab_btn_personal);
		}
	}

	/**
	 * 显示商城 tab 的 badge 图片，若不是重复出现的，则只显示一次
	 */
	private void setMarketTabBadge() {
		// The badge view is looked up in the second-to-last indicator, and the picture loaded
		// comes from the address InitTabHost read from preferences.
		ImageView iv_market_badge = (ImageView) m_tabHost.getTabWidget()
				.getChildAt(m_tabHost.getTabWidget().getChildCount() - 2)
				.findViewById(R.id.iv_market_badge);
		if (m_App.isShowGoodsBadge()) {
			iv_market_badge.setVisibility(View.VISIBLE);
			BasicTool.showInternetPic(iv_market_badge, goodsTabBadgeImgurl);
			if (!m_App.isGoodsBadgeRepeat()) {
				// 出现之后，如果不是重复出现的,则不显示图片了
				m_App.setShowGoodsBadge(false);
			}
		} else {
			iv_market_badge.setVisibility(View.GONE);
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches the default handler. Returning false after exit() leaves the activity
		// open unless exit() finished it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// A second press within 3000 ms finishes. Presses at 0 and 2500 ms close the screen;
		// presses at 0 and 3500 ms only restart the window.
		if ((System.currentTimeMillis() - exitTime) > 3000) {
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	private Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Bundle bundle = msg.getData();
					// Only what 0 is ever sent, carrying the logout reply.
					dealLogoutJsonString(bundle.get("logoutJsonString").toString());
					break;

				default:
					break;
			}
		}
	};

	private void dealLogoutJsonString(String json) {
		try {
			JSONObject root = new JSONObject(json);
			String returnResult = root.getString("result");
			// A successful logout refreshes the device information; other results and parse errors
			// are only printed.
			if (returnResult.equals(ConstData.RightResult)) {
				BasicTool.updateDeviceInformation(m_Context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkUserPermision() {
		PackageManager pm = getPackageManager();
		// Storage is checked only on API 23 and later, and camera on every level. A gap in either
		// one requests the whole PERMISSIONS set with code 0.
		boolean sd = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName())
				== PackageManager.PERMISSION_GRANTED;
		boolean sp = pm.checkPermission(Manifest.permission.CAMERA, getPackageName())
				== PackageManager.PERMISSION_GRANTED;

		if ((Build.VERSION.SDK_INT >= 23 && !sd) || !sp) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION);
		}
	}
}
