/*
 * Shows the signed-in user's balance and points, with links to coupons, recharging and a points
 * explanation. onCreate binds views and listeners. Every onResume hides both the content and
 * no-network panels, then calls refreshData, which starts two background threads that each GET one
 * JSON reply using the stored token and user id. Both threads report to one main-thread Handler by
 * message code (-1 for failure, 0 for balance, 1 for points), which parses the reply and switches
 * panels. The points reply also fills three fields that refreshView turns into text, and tapping
 * the no-network image repeats the same refresh.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class UserBalanceActivity extends BaseActivity
{
	/**
	 * Used as the page name for the analytics start and end calls in onResume and onPause.
	 */
	private final String TAG = "UserBalanceActivity";

	ImageButton title_btn_left;
	ImageButton title_btn_right;
	ImageButton title_previous;
	ImageButton title_next;
	TextView title_title;

	private TextView balanceUserBalanceText;
	private LinearLayout balanceContentBack;
	private LinearLayout balanceNoNetBack;
	private ImageView balanceNoNetImage;
	private Button balanceRechargeButton;
	/**
	 * Set to this activity in onCreate; the background threads and click listeners use it for
	 * preferences, intents and error handling.
	 */
	private Context m_Context;
	private LinearLayout couponLayout;
	private ImageView CouponlRight;

	private TextView UserPointText;
	private TextView pointsConversionRule;
	private TextView pointsPointsExplain;

	/**
	 * These three fields are filled only by a successful points reply. refreshView reads them, and
	 * the explanation click sends descriptionUrl as the "path" extra.
	 */
	private int myPoints;
	private int pointMoneyRate;
	private String descriptionUrl;

	public static Intent newIntent(Context context)
	{
		Intent intent = new Intent(context, UserBalanceActivity.class);
		return intent;
	}

	public static void intentTo(Context context)
	{
		context.startActivity(newIntent(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_balance);
		m_Context = this;
		initTitleBar();
		initView();
		initEvents();
	}

	private void initEvents() {
		couponLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(m_Context,CouponActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initTitleBar()
	{
		// Any exception while binding stops the rest of the setup and is only printed, which
		// leaves later fields null.
		try
		{
			title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
			title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
			title_previous = (ImageButton) findViewById(R.id.title_previous);
			title_next = (ImageButton) findViewById(R.id.title_next);
			title_title = (TextView) findViewById(R.id.title_title);

			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_right.setVisibility(View.INVISIBLE);
			title_previous.setVisibility(View.INVISIBLE);
			title_next.setVisibility(View.INVISIBLE);
			title_title.setVisibility(View.VISIBLE);

			title_title.setText(getString(R.string.personal_my_purse));

			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

			title_btn_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					finish();
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initView()
	{
		try
		{
			couponLayout =(LinearLayout)findViewById(R.id.couponLayout);
			balanceContentBack = (LinearLayout) findViewById(R.id.balanceContentBack);
			balanceNoNetBack = (LinearLayout) findViewById(R.id.balanceNoNetBack);
			balanceNoNetImage = (ImageView) findViewById(R.id.balanceNoNetImage);
			balanceRechargeButton = (Button) findViewById(R.id.balanceRechargeButton);
			balanceUserBalanceText = (TextView) findViewById(R.id.balanceUserBalanceText);
			CouponlRight = (ImageView) findViewById(R.id.CouponlRight);

			UserPointText= (TextView) findViewById(R.id.UserPointText);
			pointsConversionRule = (TextView) findViewById(R.id.pointsConversionRule);
			pointsPointsExplain = (TextView) findViewById(R.id.pointsPointsExplain);

			BasicTool.showDrawablePic(balanceNoNetImage, R.drawable.no_net_image, false);
			BasicTool.showDrawablePic(CouponlRight, R.drawable.personal_right_arrow_small, false);

			balanceNoNetImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clickReloadButton();
				}
			});
			MyApplication m_App = (MyApplication) getApplication();
			// Only the exact string "1" enables recharge, giving the button a red background and a
			// listener that opens RechargeActivity with amount "0.0" and a source tag. Any other
			// value leaves a listener that does nothing and a gray background.
			if(m_App.getStartupData().getShareTxt().getPay_enabled().equals("1")){
				balanceRechargeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MobclickAgent.onEvent(m_Context, "ClickRecharge2");
						// The connectivity check runs at tap time, so going offline after the
						// screen loaded still blocks the recharge screen.
						if (haveNet())
						{
							Intent intent = new Intent(m_Context, RechargeActivity.class);
							intent.putExtra("money", "0.0");
							intent.putExtra("fromWhere", "userBalancePage");
							startActivity(intent);
						} else
						{
							showToast(getString(R.string.toast_no_net));
						}
					}
				});
				balanceRechargeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fillet_btn_red_12px));
			}else{
				balanceRechargeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				});
				balanceRechargeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fillet_btn_gray_5));
				}


		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void clickReloadButton()
	{
		refreshData();
	}

	private void refreshData()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The token and user id are URL-encoded as UTF-8 and appended after the common
					// parameters; a missing token becomes an empty access value.
					String getUserBalanceUrlString = ConstData.GetUserBalanceURLHead + CommonParam.commonParam()
							+ "&access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8")
							+ "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
					String jsonString = BasicTool.GETRequestForJson(getUserBalanceUrlString);
					// A reply text of exactly "-1" is treated as a failed request, the same as an
					// exception caught below.
					if (jsonString.equals("-1"))
					{
						getUserBalanceHandler.sendEmptyMessage(-1);
					} else
					{

						// The bundle key must match the one read in handleMessage case 0, or that
						// case passes null to the parser.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("getUserBalanceJsonString", jsonString);
						msg.setData(bundle);
						msg.what = 0;
						getUserBalanceHandler.sendMessage(msg);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					getUserBalanceHandler.sendEmptyMessage(-1);
				}
			}
		});
		thread.start();

		// The points request runs on its own thread in parallel with the balance request, so the
		// two replies may reach the handler in either order.
		Thread pointThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String myPointsUrlString = ConstData.GetUserPointsURLHead + CommonParam.commonParam() + "&access=" + URLEncoder.encode(
							APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") + "&userid=" + URLEncoder.encode(
							UserBasicInfo.getUserId(), "UTF-8");
					String jsonString = BasicTool.GETRequestForJson(myPointsUrlString);
					if (jsonString.equals("-1"))
					{
						getUserBalanceHandler.sendEmptyMessage(-1);
					} else
					{
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("myPointsJsonString", jsonString);
						msg.setData(bundle);
						msg.what = 1;
						getUserBalanceHandler.sendMessage(msg);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					getUserBalanceHandler.sendEmptyMessage(-1);
				}
			}
		});
		pointThread.start();
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views. A -1 from either request hides the content and shows the no-network panel with
	 * a toast, even if the other request succeeded; codes other than -1, 0 and 1 are ignored.
	 */
	private Handler getUserBalanceHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case -1:
					balanceContentBack.setVisibility(View.GONE);
					balanceNoNetBack.setVisibility(View.VISIBLE);
					showToast(getString(R.string.toast_no_net));
					break;
				case 0:
					Bundle bundle = msg.getData();
					String dataString = bundle.getString("getUserBalanceJsonString");
					dealUserBalanceJsonString(dataString);
					break;
				case 1:
					Bundle pointBundle = msg.getData();
					String myPointsJsonString = pointBundle.getString("myPointsJsonString");
					dealUserPointJsonString(myPointsJsonString);
					break;
			}
		}
	};

	private void dealUserBalanceJsonString(String userBalanceJsonString)
	{
		try
		{
			JSONObject json = new JSONObject(userBalanceJsonString);
			String resultString = json.getString("result");
			// Only a result equal to ConstData.RightResult shows the content. Otherwise the error
			// code and message go to BasicTool and the no-network panel is shown; a parse failure
			// is only printed and changes neither panel.
			if (resultString.equals(ConstData.RightResult))
			{
				balanceContentBack.setVisibility(View.VISIBLE);
				balanceNoNetBack.setVisibility(View.GONE);
				Double userBalance = json.getJSONObject("data").getDouble("balance");
				// The double uses Java's default text form, so a balance of 12.5 shows as "12.5"
				// followed by the unit string.
				balanceUserBalanceText.setText(userBalance  + getString(R.string.balance_money_unit));
			} else
			{
				balanceContentBack.setVisibility(View.GONE);
				balanceNoNetBack.setVisibility(View.VISIBLE);
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void dealUserPointJsonString(String myPointsJsonString)
	{
		try
		{
			JSONObject json = new JSONObject(myPointsJsonString);
			String resultString = json.getString("result");
			// Unlike the balance reply, this branch never changes panel visibility, so only the
			// balance reply or a failure message decides which panel is visible.
			if (resultString.equals(ConstData.RightResult))
			{
				JSONObject jsonData = json.getJSONObject("data");
				myPoints = jsonData.getInt("point");
				pointMoneyRate = jsonData.getInt("point_money_rate");
				descriptionUrl = jsonData.getString("description_url");
				refreshView();
			} else
			{
				int errCode = json.getInt("errcode");
				String errMsg = json.getString("errmsg");
				BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void refreshView()
	{
		UserPointText.setText(myPoints + getString(R.string.unit_point));
		// Integer division truncates, so 250 points at a rate of 100 gives 2.
		int getMoney = myPoints / pointMoneyRate;
		String conversionString = getString(R.string.points_conversion_text_1) + pointMoneyRate + getString(R.string.points_conversion_text_2) +
				getMoney + getString(R.string.unit_money);
		pointsConversionRule.setText(conversionString);
		SpannableStringBuilder builder = new SpannableStringBuilder(conversionString);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.standard_red));
		String subString = getString(R.string.points_conversion_text_2);
		// The color runs from just after the second conversion string to one character before the
		// end, so the last character stays uncolored. If the money unit is a single character,
		// only the money digits turn red.
		builder.setSpan(redSpan, conversionString.indexOf(subString) + subString.length(), conversionString.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pointsConversionRule.setText(builder);

		// The listener is set again on each refresh, so it always sends the latest descriptionUrl.
		pointsPointsExplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_Context, PointsExplainActivity.class);
				intent.putExtra("path", descriptionUrl);
				intent.putExtra("path", descriptionUrl);
				startActivity(intent);
			}
		});
	}

	private boolean haveNet()
	{
		// Any active network counts, whether or not it has finished connecting; with no active
		// network the result is false.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo != null)
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);

		// Both panels stay hidden until a reply decides which one to show, so the screen is blank
		// while loading.
		balanceContentBack.setVisibility(View.GONE);
		balanceNoNetBack.setVisibility(View.GONE);
		refreshData();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the resume and page-start calls so that each analytics page visit is closed.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
