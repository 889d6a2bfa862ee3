/*
 * Builds the personal-center screen, choosing between a logged-out layout and a logged-in layout
 * with profile, due date and two function lists. Each onResume calls refreshUserData, which either
 * draws the logged-out state at once or fetches the profile on a worker thread. That thread hands
 * the JSON to refreshUserPersonalInfoHandler on the main thread; a successful parse saves the user
 * fields, starts the badge request in getRedPoint, and redraws. The badge reply then goes through
 * redPointHandler to update red points, the super-mom logo and a one-off prompt. The screen state
 * is shared through MyApplication flags, which initData reads to pick list items.
 */
package com.pelralia.peanutbaby.UI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.NotScrollListview;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.adapter.PersonalItemAdapter;

import com.pelralia.peanutbaby.Util.CircleImageView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lint warning suppressed because both handlers are anonymous inner classes that hold the
 * activity.
 */
@SuppressLint("HandlerLeak")
public class PersonalActivity extends BaseActivity {

	private final String TAG = "PersonalActivity";
	private MyApplication m_App;
	private Context m_Context;
	// 标题控件
	ImageButton title_btn_left;
	ImageButton title_btn_right;
	ImageButton title_previous;
	ImageButton title_next;
	TextView title_title;
	/**
	 * Time in milliseconds of the last first back-press; 0 means the next press always shows the
	 * toast.
	 */
	private long exitTime = 0;
	/**
	 * Link to the super-mom description page, filled only from the badge response; while empty,
	 * the logo click behaves as described in dealSuperLogo.
	 */
	private String superMomUrl = "";
	// Views
	private LinearLayout myAccount_LoggedIn_HavePhone_Back,
			myAccount_NotLoggedIn_Back;
	private CircleImageView myAccount_NotLoggedIn_Image;
	private CircleImageView myAccount_LoggedIn_HavePhone_Image;
	private TextView myAccount_LoggedIn_HavePhone_Name,
			myAccount_LoggedIn_HavePhone_DueDate;
	private NotScrollListview personalFunctionListView_Above,
			personalFunctionListView_Below;
	private ImageView superLogoImage;

	//ListView适配器、ArrayList
	private PersonalItemAdapter personalItemAdapter_Above,
			personalItemAdapter_Below;
	private ArrayList<HashMap<String, Object>> personalItems_Above,
			personalItems_Below;

	/**
	 * Values last shown in the header, cached so the header click and the set-avatar dialog can
	 * pass them to PersonalSettingActivity.
	 */
	private String userName, userHeadUrl, userDueDate;
	/**
	 * Kept so onDestroy can unregister the same instance that initBroadcast registered.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initTitleBar and findView look up views, and initBroadcast
		// needs m_Context, so this order is required.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		m_App = (MyApplication) getApplication();
		m_Context = PersonalActivity.this;
		initTitleBar();
		findView();
		initBroadcast();
	}

	@Override
	protected void onResume() {
		// The message icon is re-evaluated here because the new-message flag may change while
		// another screen is on top, for example after clickMessageRemind clears it.
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("PersonalActivity");
		// 小红点显示处理
		if (title_btn_right != null) {
			// The red icon needs both the app-wide flag and a logged-in user; a flag set while
			// logged out stays hidden until login.
			if (m_App.isQa_HasNewMessage() && BasicTool.isLoginState(m_Context)) {
				BasicTool.showDrawablePic(title_btn_right,
						R.drawable.message_reminder_new, false);
			} else {
				BasicTool.showDrawablePic(title_btn_right,
						R.drawable.message_reminder_normal, false);
			}
		}
		// 刷新用户信息
		refreshUserData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("PersonalActivity");
	}

	@Override
	protected void onDestroy() {
		// Null check covers a second call and keeps the reference from outliving the activity
		// after it is unregistered.
		if (mBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(m_Context).unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.onDestroy();
	}

	/******************************
	 * 标题处理
	 ******************************/
	private void initTitleBar() {
		// 找控件
		title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
		title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);

		title_previous = (ImageButton) findViewById(R.id.title_previous);
		title_next = (ImageButton) findViewById(R.id.title_next);

		title_title = (TextView) findViewById(R.id.title_title);

		// Only the title text and the right button are used on this screen; the other title
		// controls stay invisible so the layout keeps its spacing.
		title_btn_left.setVisibility(View.INVISIBLE);
		title_previous.setVisibility(View.INVISIBLE);
		title_next.setVisibility(View.INVISIBLE);
		title_title.setVisibility(View.VISIBLE);

		title_title.setText(getString(R.string.personal_title));
		
		// When the circle tab is hidden, the message button is hidden and its listener removed, so
		// a tap on that area does nothing.
		if (!m_App.isHideCircleTab()) {
			BasicTool.showDrawablePic(title_btn_right,
					R.drawable.message_reminder_normal, false);
			title_btn_right.setVisibility(View.VISIBLE);
			title_btn_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickMessageRemind();
				}
			});
		} else {
			title_btn_right.setVisibility(View.INVISIBLE);
			title_btn_right.setOnClickListener(null);
		}
		
	}

	// 点击消息提示
	private void clickMessageRemind() {
		if (BasicTool.isLoginState(m_Context)) {
			// Clears the new-message flag before leaving, so the icon shows the normal drawable
			// when onResume runs on return.
			m_App.setQa_HasNewMessage(false);
			startActivity(new Intent(m_Context, MessageCenterActivity.class));
		} else {
			startActivity(new Intent(m_Context, LogInActivity.class));
		}
	}

	/******************************
	 * 控件事件赋予
	 ******************************/
	// 找到控件
	private void findView() {
		// Any lookup failure is only printed; fields after the failing line stay null and later
		// uses in initView are caught there as well.
		try {
			// LinearLayout
			myAccount_LoggedIn_HavePhone_Back = (LinearLayout) findViewById(R.id.myAccount_LoggedIn_HavePhone_Back);
			myAccount_NotLoggedIn_Back = (LinearLayout) findViewById(R.id.myAccount_NotLoggedIn_Back);
			// ListView
			personalFunctionListView_Above = (NotScrollListview) findViewById(R.id.personalFunctionListView_Above);
			personalFunctionListView_Below = (NotScrollListview) findViewById(R.id.personalFunctionListView_Below);
			// ImageView
			myAccount_NotLoggedIn_Image = (CircleImageView) findViewById(R.id.myAccount_NotLoggedIn_Image);
			myAccount_LoggedIn_HavePhone_Image = (CircleImageView) findViewById(R.id.myAccount_LoggedIn_HavePhone_Image);
			// TextView
			myAccount_LoggedIn_HavePhone_Name = (TextView) findViewById(R.id.myAccount_LoggedIn_HavePhone_Name);
			myAccount_LoggedIn_HavePhone_DueDate = (TextView) findViewById(R.id.myAccount_LoggedIn_HavePhone_DueDate);
			superLogoImage = (ImageView) findViewById(R.id.superLogoImage);
			// Starts hidden; dealSuperLogo makes it visible only in the logged-in layout.
			superLogoImage.setVisibility(View.GONE);

			// 设置前进标志的图片
			ImageView myAccount_LoggedIn_HavePhone_RightArrow = (ImageView) findViewById(R.id.myAccount_LoggedIn_HavePhone_RightArrow);
			ImageView myAccount_NotLoggedIn_RightArrow = (ImageView) findViewById(R.id.myAccount_NotLoggedIn_RightArrow);
			BasicTool.showDrawablePic(myAccount_LoggedIn_HavePhone_RightArrow,
					R.drawable.arrow_gray, false);
			BasicTool.showDrawablePic(myAccount_NotLoggedIn_RightArrow,
					R.drawable.arrow_gray, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************************
	 * 广播监听
	 ******************************/
	private void initBroadcast() {
		// QA tab的消息提示
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(m_Context);
		// Listens only to the local broadcast manager, so only broadcasts sent inside this app
		// reach the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Broadcast_QA_Message_New");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The flag is stored even when logged out, so a later login picks it up in
				// onResume.
				m_App.setQa_HasNewMessage(true);

				// Updates the icon immediately while this screen is visible, without waiting for
				// the next onResume.
				if ((title_btn_right != null)
						&& BasicTool.isLoginState(m_Context)) {
					BasicTool.showDrawablePic(title_btn_right,
							R.drawable.message_reminder_new, false);
				}
			}
		};
		broadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

	}

	/******************************
	 * 初始化列表要显示的数据
	 ******************************/
	private void initData() {
		// 列表数据
		personalItems_Above = new ArrayList<HashMap<String, Object>>();
		personalItems_Below = new ArrayList<HashMap<String, Object>>();
		// Rebuilds both lists from scratch each time; initView must follow so new adapters are
		// bound to these new lists.
		if (m_App.getPersonalState() == 0) {
			// 未登录状态
			HashMap<String, Object> map0 = new HashMap<String, Object>();
			map0.put("itemTag", "myDownLoad");
			personalItems_Above.add(map0);

			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("itemTag", "myDueDate");
			personalItems_Above.add(map1);

			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("itemTag", "myFavourite");
			personalItems_Above.add(map2);

			// The pref default is an empty string, so the activity item appears only after "false"
			// has been saved. Example: show type 2, unpaid account, gives no item regardless of
			// the pref.
			if (((m_App.getConsultTabShowType() == 1) 
					|| ((m_App.getConsultTabShowType() == 2) && (m_App.isAccountPaid())))
					&& APP_Sharedpreference.getSharedpreferences(m_Context, "startup_hide_activity_item", "").equals("false")) {
					HashMap<String, Object> map3 = new HashMap<String, Object>();
					map3.put("itemTag", "personalActivity");
					personalItems_Above.add(map3);
				
			}
			
		} else if (m_App.getPersonalState() == 1) {
			// 登录状态
			HashMap<String, Object> map0 = new HashMap<String, Object>();
			map0.put("itemTag", "myDownLoad");
			personalItems_Above.add(map0);

			// Same consult rule as below: type 1 always, type 2 only for a paid account; any other
			// type hides myPurse.
			if ((m_App.getConsultTabShowType() == 1)
					|| ((m_App.getConsultTabShowType() == 2) && (m_App.isAccountPaid()))) {
				HashMap<String, Object> map00 = new HashMap<String, Object>();
				map00.put("itemTag", "myPurse");
				personalItems_Above.add(map00);

			}

			// Example: logged in, show type 2 unpaid, circle tab hidden, both prefs unset gives
			// myDownLoad then myFavourite only.
			if (!m_App.isHideCircleTab()) {
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("itemTag", "myTopic");
				personalItems_Above.add(map1);
			}

			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("itemTag", "myFavourite");
			personalItems_Above.add(map2);

			// Like the activity item, the profile item needs the pref saved as exactly "false"; an
			// unset pref hides it.
			if (APP_Sharedpreference.getSharedpreferences(m_Context,
					"startup_hide_profile_item", "").equals("false")) {
				HashMap<String, Object> map3 = new HashMap<String, Object>();
				map3.put("itemTag", "personalProfile");
				personalItems_Above.add(map3);
			}

			// Consultation record and the activity item share the consult rule, and the activity
			// item also needs its pref, so it never appears without consultationRecord.
			if ((m_App.getConsultTabShowType() == 1)
					|| ((m_App.getConsultTabShowType() == 2) && (m_App
							.isAccountPaid()))) {
				HashMap<String, Object> map31 = new HashMap<String, Object>();
				map31.put("itemTag", "consultationRecord");
				personalItems_Above.add(map31);

				if (APP_Sharedpreference.getSharedpreferences(m_Context,
						"startup_hide_activity_item", "").equals("false")) {

					HashMap<String, Object> map4 = new HashMap<String, Object>();
					map4.put("itemTag", "personalActivity");
					personalItems_Above.add(map4);

				}
			} 
		}

		// 登录不登陆都有的列表项
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		// The lower list always holds exactly these two items, for any login state.
		map6.put("itemTag", "settingAndHelp");
		personalItems_Below.add(map6);

		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("itemTag", "suggestion");
		personalItems_Below.add(map7);
	}

	/******************************
	 * 数据显示
	 ******************************/
	private void initView() {
		// Uses the personal state set just before by the caller, not the login pref, so a failed
		// result code shows the logged-out layout while the pref still says logged in.
		try {
			// 判断是否登录
			if (m_App.getPersonalState() == 0) {
				// 未登录显示登录图标
				myAccount_NotLoggedIn_Back.setVisibility(View.VISIBLE);
				myAccount_LoggedIn_HavePhone_Back.setVisibility(View.GONE);
				myAccount_NotLoggedIn_Back
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// 登陆
								Intent intent_LogIn = new Intent(
										PersonalActivity.this,
										LogInActivity.class);
								startActivity(intent_LogIn);
							}
						});
				// 显示占位图
				BasicTool.showDrawablePic(myAccount_NotLoggedIn_Image,
						R.drawable.default_head, false);
			} else {
				// 显示为登陆后的界面
				myAccount_NotLoggedIn_Back.setVisibility(View.GONE);
				myAccount_LoggedIn_HavePhone_Back.setVisibility(View.VISIBLE);
				// 显示用户名
				userName = APP_Sharedpreference.getSharedpreferences(
						m_Context, "userInfo_NickName", "");
				// An empty stored nickname falls back to the default name string.
				if (userName.equals("")) {
					myAccount_LoggedIn_HavePhone_Name
							.setText(getString(R.string.personal_default_name));
				} else {
					myAccount_LoggedIn_HavePhone_Name.setText(userName);
				}
				// 显示用户头像
				userHeadUrl = UserBasicInfo.getHeadUrl();
				// An empty head URL uses the local placeholder; otherwise the remote image is
				// loaded with the same placeholder for loading and error.
				if (userHeadUrl.equals("")) {
					// 显示占位图
					BasicTool.showDrawablePic(myAccount_LoggedIn_HavePhone_Image,
							R.drawable.default_head, false);
				} else {
					BasicTool.showInternetPic(
							myAccount_LoggedIn_HavePhone_Image,
							userHeadUrl,
							R.drawable.default_head,
							R.drawable.default_head);
				}
				// 显示预产期
				m_App.setMyDueDate(UserBasicInfo.getDueDate());
				// Both the default due-date string and an empty value are shown as the no-due-date
				// text, and that text is what the header click passes on as userDueDate.
				if (m_App.getMyDueDate().equals(m_Context.getString(R.string.default_due_date))
						|| m_App.getMyDueDate().equals("")) {
					userDueDate = getString(R.string.no_due_date);
				} else {
					userDueDate = m_App.getMyDueDate();
				}
				myAccount_LoggedIn_HavePhone_DueDate.setText(userDueDate);				
				// The listener reads the fields at click time, so it sends the values from the
				// latest initView call.
				myAccount_LoggedIn_HavePhone_Back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent_personal_only = new Intent(
								PersonalActivity.this,
								PersonalSettingActivity.class);
						intent_personal_only.putExtra("userName", userName);
						intent_personal_only.putExtra("userHeadUrl",
								userHeadUrl);
						intent_personal_only
								.putExtra("userDueDate", userDueDate);
						startActivity(intent_personal_only);
					}
				});
				// Called on every logged-in redraw so the logo reflects the last known super-mom
				// flag before the badge request returns.
				dealSuperLogo();
			}

			// 处理ListView
			personalItemAdapter_Above = new PersonalItemAdapter(PersonalActivity.this, personalItems_Above);
			personalFunctionListView_Above
					.setAdapter(personalItemAdapter_Above);
			personalItemAdapter_Below = new PersonalItemAdapter(PersonalActivity.this, personalItems_Below);
			personalFunctionListView_Below
					.setAdapter(personalItemAdapter_Below);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openSuperMomWebView() {

		SuperMomWebviewActivity.intentTo(m_Context, superMomUrl);

	}

	private void dealSuperLogo() {
		// Made visible here because findView hides it and the logged-out branch never calls this
		// method.
		superLogoImage.setVisibility(View.VISIBLE);
		// Super moms get a link-only click: with no URL yet, tapping does nothing.
		if (m_App.isSuperMom()) {
			// 显示超妈logo
			showDrawablePic(superLogoImage, R.drawable.personal_super_mom);
			superLogoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!superMomUrl.equals("")) {
						openSuperMomWebView();
					}
				}
			});
		} else {
			// 显示非超妈logo
			showDrawablePic(superLogoImage, R.drawable.personal_not_super_mom);
			superLogoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Other users see a prompt while no URL is known; confirming switches the main
					// screen to tab index 1. Once the badge reply supplies a URL, the page opens
					// directly instead.
					if (superMomUrl.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								m_Context);
						builder.setMessage(getString(R.string.personal_go_for_super_mom_msg));
						builder.setNegativeButton(getString(R.string.personal_go_for_super_mom_cancel),new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
											}
										});
						builder.setPositiveButton(getString(R.string.personal_go_for_super_mom_sure),new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,	int which) {
												dialog.dismiss();
												MainActivity.setCurrentTab(1);
											}
										});
						builder.show();
					} else {
						openSuperMomWebView();
					}
				}
			});
		}
	}

	/******************************
	 * 刷新用户数据
	 ******************************/
	private void refreshUserData() {
		// The pref defaults to "true", so a device that never logged in takes the logged-out path
		// without any network request.
		if (APP_Sharedpreference.getSharedpreferences(m_Context,
				"initiativelyExit", "true").equals("true")) {
			// 没登陆的情况
			m_App.setPersonalState(0);
			initData();
			initView();
		} else {
			// 已经登陆的情况，通过网络请求最新的个人资料
			Thread refreshUserPersonalInfo = new Thread(new Runnable() {
				public void run() {
					try {

						// Token and user id are URL-encoded; missing prefs become empty values
						// rather than skipping the request.
						String webUrl_GetUserPersonalInfo = ConstData.GetUserPersonalInfoURLHead
								+ CommonParam.commonParam()
								+ "&access="
								+ URLEncoder.encode(APP_Sharedpreference
										.getSharedpreferences(m_Context,
												"token", ""), "UTF-8")
								+ "&userid="
								+ URLEncoder.encode(APP_Sharedpreference
										.getSharedpreferences(m_Context,
												"userid", ""), "UTF-8");
						String getUserPersonalInfoJsonString = BasicTool
								.GETRequestForJson(webUrl_GetUserPersonalInfo);
						// The request helper signals failure with the string "-1", which is routed
						// to the same handler path as an exception.
						if (getUserPersonalInfoJsonString.equals("-1")) {
							// 请求失败
							refreshUserPersonalInfoHandler
									.sendEmptyMessage(-1);
						} else {
							// 正常
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("getUserPersonalInfoJsonString", getUserPersonalInfoJsonString);
							msg.setData(data);
							msg.what = 0;
							refreshUserPersonalInfoHandler.sendMessage(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						refreshUserPersonalInfoHandler.sendEmptyMessage(-1);
					}
				}
			});
			refreshUserPersonalInfo.start();
		}

	}

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshUserPersonalInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message codes: 0 carries the JSON in the bundle, -1 means the request failed; other
			// codes are ignored.
			switch (msg.what) {
			case 0:
				// 正常
				Bundle data = msg.getData();
				dealUserPersonalInfoJsonString(data.get(
						"getUserPersonalInfoJsonString").toString());
				break;
			case -1:
				// 请求失败，使用上次的用户数据
				useLastUserData();
				break;
			}
		}
	};

	// 显示最后一次获取的用户数据
	private void useLastUserData() {
		// Shows the logged-in layout from values saved by earlier successful fetches.
		m_App.setPersonalState(1);
		initData();
		initView();
	}

	// 显示最新获取的用户数据
	private void useNewUserData() {
		// Same redraw steps as useLastUserData, called after fresh values have been saved.
		m_App.setPersonalState(1);
		initData();
		initView();
	}

	// 处理获取的用户信息数据
	private void dealUserPersonalInfoJsonString(
			String userPersonalInfoJsonString) {
		try {
			// If parsing throws, neither branch below runs, so the screen falls back to the cached
			// user data.
			JSONObject json = new JSONObject(userPersonalInfoJsonString);
			// A missing key throws, which lands in the catch block and falls back to the last
			// saved data.
			String resultString = json.getString("result");
			if (resultString.equals(ConstData.RightResult)) {
				JSONObject data = json.getJSONObject("data");
				JSONObject userinfo = data.getJSONObject("userinfo");
				// Fields read with getString, getBoolean or getInt are required; missing nickname,
				// mobile or duedate only fall back or skip. Saves done before a later failure are
				// kept.
				String userInfo_Id = userinfo.getString("id");
				// 判断账号类型
				boolean isAccountPaid = userinfo.getBoolean("account_paid");
				m_App.setAccountPaid(isAccountPaid);
				// A profile without nickname is saved with the default nickname string, not left
				// empty.
				String userInfo_NickName = getString(R.string.default_nickname);
				if (userinfo.has("nickname")) {
					userInfo_NickName = userinfo.getString("nickname");
				}
				String userInfo_Head = userinfo.getString("head");
				String userInfo_Mobile = "";
				if (userinfo.has("mobile")) {
					userInfo_Mobile = userinfo.getString("mobile");
				}
				// The server date is parsed, reformatted with the app's date format resource and
				// saved; setChangeDueDate marks it as changed.
				if (userinfo.has("duedate")) {
					Date dueDate = BasicTool.getDateFromString(userinfo
							.getString("duedate"));
					SimpleDateFormat formatter = new SimpleDateFormat(
							getString(R.string.date_format));
					m_App.setMyDueDate(formatter.format(dueDate));
					m_App.setChangeDueDate(true);
					// 保存预产期
					UserBasicInfo.saveDueDate(m_App.getMyDueDate());
				}
				// 保存用户数据
				UserBasicInfo.saveUserId(userInfo_Id);
				// The user id is saved just before getRedPoint because its thread reads the id
				// from UserBasicInfo to build the request.
				UserBasicInfo.saveUserNickname(userInfo_NickName);
				UserBasicInfo.saveMobileNum(userInfo_Mobile);
				UserBasicInfo.saveRegisterType(userinfo.getInt("regtype"));
				// Starts the badge request in parallel; its reply may arrive before or after the
				// redraw below, and either order ends with the logo and badges updated.
				getRedPoint();
				UserBasicInfo.saveHeadUrl(userInfo_Head);
				useNewUserData();
			} else {
				// 返回结果错误，走未登录状态
				m_App.setPersonalState(0);
				// A valid reply with a wrong result code switches to the logged-out layout,
				// without changing the saved login pref.
				initData();
				initView();
			}
		} catch (Exception e) {
			e.printStackTrace();
			useLastUserData();
		}
	}

	/** 获取小红点 */
	private void getRedPoint() {
		// Second background request, for badge counts and super-mom status, replied through
		// redPointHandler.
		Thread refreshSumuserinfo = new Thread(new Runnable() {
			public void run() {
				try {
					String webUrl_GetSumuserinfo = ConstData.GetUserSumInfoURLHead
							+ CommonParam.commonParam()
							+ "&access="
							+ URLEncoder.encode(APP_Sharedpreference
									.getSharedpreferences(m_Context, "token",
											""), "UTF-8") + "&userid="
							+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
					String redPointJsonString = BasicTool.GETRequestForJson(webUrl_GetSumuserinfo);
					// "-1" from the request helper and any exception both send code -1, which
					// clears both red points.
					if (redPointJsonString.equals("-1")) {
						// 请求失败
						redPointHandler.sendEmptyMessage(-1);
					} else {
						// 正常
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("redPointJsonString", redPointJsonString);
						msg.setData(data);
						msg.what = 0;
						redPointHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					redPointHandler.sendEmptyMessage(-1);
				}
			}
		});
		refreshSumuserinfo.start();
	}

	/**
	 * Also bound to the main thread; code -1 is sent from the worker thread and from
	 * dealRedPointJsonString itself.
	 */
	@SuppressLint("HandlerLeak")
	private Handler redPointHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 正常
				Bundle data = msg.getData();
				dealRedPointJsonString(data.get("redPointJsonString").toString());
				break;
			case -1:
				// On failure both badges are turned off rather than left at old values, and the
				// list is refreshed if it exists.
				m_App.setRedPoint_Consult(false);
				m_App.setRedPoint_Coupon(false);
				if(personalItemAdapter_Above != null){
					personalItemAdapter_Above.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Parses the badge reply on the main thread; a wrong result code or any parse error is sent
	 * back as code -1.
	 */
	private void dealRedPointJsonString(String redPointJsonString) {
		try {
			JSONObject json = new JSONObject(redPointJsonString);
			String resultString = json.getString("result");
			if (resultString.equals(ConstData.RightResult)) {
				JSONObject data = json.getJSONObject("data");
				JSONObject sumuserinfo = data.getJSONObject("sumuserinfo");
				int consult_badge = sumuserinfo.getInt("consult_badge");
				// Counts become on/off flags: 3 unread consultations gives true, 0 gives false.
				m_App.setRedPoint_Consult(consult_badge > 0 ? true : false);
				int coupon_badge = sumuserinfo.getInt("coupon_badge");
				m_App.setRedPoint_Coupon(coupon_badge > 0 ? true : false);
				
				// The adapter may still be null if this reply arrives before the first initView.
				if(personalItemAdapter_Above != null){
					personalItemAdapter_Above.notifyDataSetChanged();
				}
				
				// 是否超级妈妈
				if (sumuserinfo.has("is_super_user")) {
					// A missing key resets the flag to false, so an old super-mom status does not
					// persist.
					m_App.setSuperMom(sumuserinfo.getBoolean("is_super_user"));
				} else {
					m_App.setSuperMom(false);
				}
				// Without the key, superMomUrl keeps its previous value, which starts as empty.
				if (sumuserinfo.has("super_user_desc_url")) {
					superMomUrl = sumuserinfo.getString("super_user_desc_url");
				}
				// Redraws the logo with the new flag and URL; this also makes it visible.
				dealSuperLogo();
				boolean is_head_set = sumuserinfo.getBoolean("is_head_set");
				boolean is_nickname_set = sumuserinfo.getBoolean("is_nickname_set");
				// The prompt appears when either the avatar or the nickname is not set, unless the
				// user chose not to be reminded.
				if (!is_head_set || !is_nickname_set) {
					if (APP_Sharedpreference.getSharedpreferences(m_Context, "show_head_and_name_tip", "true").equals("true")) {
						showSetDialog(); // 提示设置头像昵称
					}
				}
			} else {
				redPointHandler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			redPointHandler.sendEmptyMessage(-1);
		}
	}

	private void showSetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		// Not cancelable, so the user must pick one of the three buttons.
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.post_detail_report_alert_title));
		builder.setMessage(getString(R.string.no_head_or_name_tip));
		builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent_personal_only = new Intent(PersonalActivity.this, PersonalSettingActivity.class);
				intent_personal_only.putExtra("userName", userName);
				intent_personal_only.putExtra("userHeadUrl", userHeadUrl);
				intent_personal_only.putExtra("userDueDate", userDueDate);
				startActivity(intent_personal_only);
			}
		});
		builder.setNeutralButton("稍后提醒", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("不再提醒",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// Only this button stores "false"; "remind later" just closes, so the prompt can
				// show again on the next badge reply.
				APP_Sharedpreference.saveSharedpreferences(m_Context, "show_head_and_name_tip", "false");
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/******************************
	 * 处理Back事件
	 ******************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never calls the default handler; it only goes through the double-press logic in
		// exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// Two presses within 3000 ms finish the activity. Example: from exitTime 0, a press at
		// 10000 shows the toast and stores 10000; a press at 12000 (gap 2000) finishes; one at
		// 13001 (gap 3001) shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 3000) {
			Toast.makeText(this, getResources().getString(R.string.beforeExit),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}

	}
}
