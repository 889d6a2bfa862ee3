/*
 * Shows the user's points balance, what it converts to in money and a link to a points explanation
 * page. Each onResume calls getData, which shows the loading view and fetches the balance on a
 * background thread. That thread posts either the raw JSON or a failure code to myPointsHandler,
 * which runs on the main thread and updates the views. dealMyPointsJsonString parses the reply
 * into myPoints, pointMoneyRate and descriptionUrl, and refreshView formats them. Failures leave
 * only the no-network view, whose image retries the fetch.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MyPointsActivity extends BaseActivity {

	private final String TAG = "MyPointsActivity";
	private Context m_Context;
	
	private TextView pointsCurrentPoints;
	private TextView pointsConversionRule;
	private TextView pointsPointsExplain;
	private Button pointsUsePoints;
	private LinearLayout pointsMyPointsContentBack;
	
	private LinearLayout noNetBack;
	private LinearLayout loadingBack;
	private ImageView noNetImage;
	private ImageView loadingImage;
	
	/**
	 * Hold their defaults until a successful reply sets them, just before refreshView reads them.
	 */
	private int myPoints = 0;
	private int pointMoneyRate = 1;
	private String descriptionUrl = "";
	
	public static Intent newIntent(Context context){
		Intent intent = new Intent(context,MyPointsActivity.class);
		return intent;
	}
	
	public static void intentTo(Context context){
		context.startActivity(newIntent(context));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_points);
		m_Context = this;
		
		initTitleBar();
		// The loading and no-network views must be found here, before onResume's getData toggles
		// them.
		initNoNetAndLoadingView();
		initView();
	}
	
	private void initTitleBar() {
		try {
			ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
			ImageButton title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
			ImageButton title_previous = (ImageButton) findViewById(R.id.title_previous);
			ImageButton title_next = (ImageButton) findViewById(R.id.title_next);
			TextView title_title = (TextView) findViewById(R.id.title_title);
			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_right.setVisibility(View.INVISIBLE);
			title_previous.setVisibility(View.INVISIBLE);
			title_next.setVisibility(View.INVISIBLE);
			title_title.setVisibility(View.VISIBLE);
			title_title.setText(getString(R.string.points_title));

			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button,
					false);

			title_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initNoNetAndLoadingView() {
		try {
			noNetBack = (LinearLayout) findViewById(R.id.noNetBack);
			loadingBack = (LinearLayout) findViewById(R.id.loadingBack);
			noNetImage = (ImageView) findViewById(R.id.noNetImage);
			loadingImage = (ImageView) findViewById(R.id.loadingImage);
			
			BasicTool.showDrawablePic(noNetImage, R.drawable.no_net_image, false);
			BasicTool.showDrawablePic(loadingImage, R.drawable.loading_image, false);
			
			noNetBack.setVisibility(View.GONE);
			loadingBack.setVisibility(View.GONE);
			
			noNetImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickReloadButton();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retry repeats the same fetch; getData sets the view visibility itself.
	 */
	private void clickReloadButton() {
		getData();
	}
	
	private void initView(){
		pointsCurrentPoints = (TextView) findViewById(R.id.pointsCurrentPoints);
		pointsConversionRule = (TextView) findViewById(R.id.pointsConversionRule);
		pointsPointsExplain = (TextView) findViewById(R.id.pointsPointsExplain);
		pointsUsePoints = (Button) findViewById(R.id.pointsUsePoints);
		pointsMyPointsContentBack = (LinearLayout) findViewById(R.id.pointsMyPointsContentBack);
		
		pointsUsePoints.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentToSubmitOrder = new Intent(m_Context,SubmitOrderActivity.class);
				intentToSubmitOrder.putExtra("redial", false);
				intentToSubmitOrder.putExtra("cstid", "");
				startActivity(intentToSubmitOrder);
			}
		});
	}

	/**
	 * Created while the activity is built on the main thread, so it binds to the main looper and
	 * handleMessage may touch views; what -1 means failure and 0 carries the JSON under
	 * myPointsJsonString.
	 */
	private Handler myPointsHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Network failure shows the no-network view and a toast.
			case -1:
				loadingBack.setVisibility(View.GONE);
				noNetBack.setVisibility(View.VISIBLE);
				pointsMyPointsContentBack.setVisibility(View.GONE);
				showToast(getString(R.string.toast_no_net));
				break;
			case 0:
				// 获取网络数据并且成功
				Bundle data = msg.getData();
				String myPointsJsonString = data.get("myPointsJsonString").toString();
				dealMyPointsJsonString(myPointsJsonString);
				break;
			}
		}
	};

	private void getData() {
		// Only the loading view shows while the request runs.
		loadingBack.setVisibility(View.VISIBLE);
		noNetBack.setVisibility(View.GONE);
		pointsMyPointsContentBack.setVisibility(View.GONE);
		Thread getMyPointsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The stored token and the user id are URL-encoded into the query; URLEncoder
					// throws on a null user id, and the catch below reports that as a failure.
					String myPointsUrlString = ConstData.GetUserPointsURLHead
							+ CommonParam.commonParam() + "&access="
							+ URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context,"token",""), "UTF-8")
							+ "&userid="
					        + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8");
					String jsonString = BasicTool
							.GETRequestForJson(myPointsUrlString);
					// GETRequestForJson signals a network error with the string "-1"; a null
					// return would throw here and also end as -1 through the catch.
					if (jsonString.equals("-1")) {
						// 网络连接有问题
						myPointsHandler.sendEmptyMessage(-1);
					} else {
						// The JSON travels in the message's Bundle so parsing happens on the main
						// thread.
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("myPointsJsonString", jsonString);
						msg.setData(data);
						msg.what = 0;
						myPointsHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in the thread, including while building the URL, is shown as a
					// network failure.
					myPointsHandler.sendEmptyMessage(-1);
				}
			}
		});
		getMyPointsThread.start();
	}

	private void dealMyPointsJsonString(String myPointsJsonString){
		try {
			JSONObject myPointsJsonObject = new JSONObject(myPointsJsonString);
			String resultString = myPointsJsonObject
					.getString("result");
			// Only a result equal to ConstData.RightResult shows the content; a missing point,
			// point_money_rate or description_url key throws and is handled by the catch below.
			if(resultString.equals(ConstData.RightResult)){
				loadingBack.setVisibility(View.GONE);
				noNetBack.setVisibility(View.GONE);
				pointsMyPointsContentBack.setVisibility(View.VISIBLE);
				JSONObject myPointsDataJsonObject = myPointsJsonObject.getJSONObject("data");
			    myPoints = myPointsDataJsonObject.getInt("point");
			    pointMoneyRate = myPointsDataJsonObject.getInt("point_money_rate");
                descriptionUrl = myPointsDataJsonObject.getString("description_url");
				refreshView();
			}else{
				loadingBack.setVisibility(View.GONE);
				noNetBack.setVisibility(View.VISIBLE);
				pointsMyPointsContentBack.setVisibility(View.GONE);
				
				int errcode = myPointsJsonObject.getInt("errcode");
				String errmsg = myPointsJsonObject.getString("errmsg");
				// The server's error code and message go to BasicTool while the no-network view
				// stays visible.
				BasicTool.dealErrorCodeInJson(m_Context, errcode, errmsg);
			}
		} catch (Exception e) {
			// Malformed JSON, a missing key or an exception from refreshView all end here with the
			// no-network view.
			e.printStackTrace();
			loadingBack.setVisibility(View.GONE);
			noNetBack.setVisibility(View.VISIBLE);
			pointsMyPointsContentBack.setVisibility(View.GONE);
		}
	}
	
	private void refreshView(){
		// For example, 250 points shows as 250 followed by the unit_point string.
		pointsCurrentPoints.setText(myPoints+getString(R.string.unit_point));
		// Integer division drops the remainder: 250 points at rate 100 gives 2. A rate of 0 throws
		// ArithmeticException, which the catch in dealMyPointsJsonString handles.
		int getMoney = myPoints/pointMoneyRate;
		// The text reads points_conversion_text_1, the rate, points_conversion_text_2, the money
		// amount, then unit_money.
		String conversionString = getString(R.string.points_conversion_text_1)+pointMoneyRate+
				getString(R.string.points_conversion_text_2)+getMoney+getString(R.string.unit_money);
		pointsConversionRule.setText(conversionString);
		SpannableStringBuilder style = new SpannableStringBuilder(conversionString);
		int red_color = getResources().getColor(R.color.standard_red);
		ForegroundColorSpan yellowSpan = new ForegroundColorSpan(red_color);
		String splitConverString = getString(R.string.points_conversion_text_2);
		// Colours from just after the first occurrence of points_conversion_text_2 up to, but not
		// including, the final character; with a one-character unit_money, only the money amount
		// is coloured.
		style.setSpan(yellowSpan, conversionString.indexOf(splitConverString)+splitConverString.length(), conversionString.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		pointsConversionRule.setText(style);
		
		// Set on each successful load, so this code wires the explanation link only after a good
		// reply; descriptionUrl is read at click time, so the newest value is used.
		pointsPointsExplain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_Context, PointsExplainActivity.class);
				intent.putExtra("path", descriptionUrl);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		
		// Runs on every resume, so the balance reloads each time the screen returns; a thread from
		// an earlier resume may still be running.
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
}
