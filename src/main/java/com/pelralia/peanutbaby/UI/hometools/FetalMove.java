/*
 * Runs a one-hour fetal movement counting session whose state lives in shared preferences, so it
 * can be resumed after the screen is closed. onCreate opens a Realm instance, restores any running
 * session from the stored begin time, then starts a one-second Timer whose task posts to a
 * main-thread Handler that advances the elapsed seconds and the circular progress. Taps on the
 * begin button either start a session or count a movement, and a tap within five minutes of the
 * last counted one only flashes an alert. Once the hour has passed, the count is written to Realm
 * under today's date, a scaled daily average is shown on a finish panel, and the preference keys
 * are reset.
 */
package com.pelralia.peanutbaby.UI.hometools;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.Bean.FetalMoveDataBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.xx.WebViewActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.RealmUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FetalMove extends BaseActivity implements View.OnClickListener {

	private ImageView begin_btn;
	private ImageView circle,circle2,circle3;
	private TextView fetalmove_info;
	/**
	 * Progress value passed to the circle, computed as timeCount * 10 for a one-hour session, so
	 * it runs from 0 to 36000.
	 */
	private int schedule = 0;
	/**
	 * Elapsed seconds of the session, raised once per handler tick and seeded from the stored
	 * begin time on restore.
	 */
	private int timeCount = 0;
	/**
	 * Session length in minutes; compared against seconds as totalTime * 60.
	 */
	private int totalTime = 60;
	/**
	 * Minimum minutes between two counted movements.
	 */
	private int canClickTime = 5;
	private ImageView back_btn;
	private TextView begin_text;
	private LinearLayout times_layout;
	private CircleProgressView progress;
	private TextView fetalmove_times;
	private Timer timer;
	/**
	 * Cached "true"/"false" preference string; the handler rereads it every tick, so it can lag by
	 * up to a second.
	 */
	private String FetalMoveIsContinue;
	private String FetalMoveBeginTime;
	private String FetalMoveTimes;
	private String FetalMoveClickTime;
	/**
	 * Seconds between the stored begin time and now, as computed when the screen opens.
	 */
	private int lessTime;
	private RelativeLayout finishLayout;
	/**
	 * Written as a side effect of getCurrentTime and later read by getDataFromRealmAverage.
	 */
	private String currentDate;
	private TextView move_times;
	private TextView move_average_times;
	private TextView fetalmove_suggestion;
	private Realm fetalMoveRealm;
	private boolean canClick = true;
	private RealmResults<FetalMoveDataBean> fetalMoveDataResults;
	private ImageView alertImg;
	/**
	 * The alert is hidden on the next timer tick, so it stays visible for at most about one
	 * second.
	 */
	private boolean isAlertImgShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_fetalmove);
		MobclickAgent.onEvent(this,"tool_tdjsq");
		fetalMoveRealm = RealmUtil.getRealmInstance();
		initView();
		ininData();
		// Started after ininData so the first tick already sees the restored timeCount; the first
		// run is immediate, then every 1000 ms.
		timer = new Timer();// 让它执行一个定时任务
		timer.schedule(timerTask, 0, 1000);
	}
	
	private void ininData(){
		// Called for its side effect of filling currentDate before the elapsed time is measured.
		getCurrentTime();
		FetalMoveBeginTime = APP_Sharedpreference.getSharedpreferences(this,
				"FetalMoveBeginTime","");
		if(!FetalMoveBeginTime.equals("")){
			lessTime = lessTimeCalculate(FetalMoveBeginTime, currentDate);
			// Example: begun at 10:00:00 and reopened at 11:05:00 gives 3900 s, which is at least
			// 3600, so the session is finished on the spot; reopened at 10:20:00 gives 1200 s and
			// the progress resumes a third of the way round.
			if(lessTime >= totalTime * 60){
				move_times.setText(APP_Sharedpreference.getSharedpreferences(this,
						"FetalMoveTimes","0"));
				setDataToRealm();
				int averageTimes = getDataFromRealmAverage();
				setAverageData(averageTimes);
				finishLayout.setVisibility(View.VISIBLE);
				//有数据那么就清楚数据回归初始状态
				clearData();
			}else{
				// timeCount is still 0 here, so this sets it to the elapsed seconds.
				timeCount += lessTime;
				APP_Sharedpreference.saveSharedpreferences(this,
						"FetalMoveIsContinue", "true");
			}
		}else{
			APP_Sharedpreference.saveSharedpreferences(this,
					"FetalMoveIsContinue", "false");
		}
		
		// Reread after the branches above may have rewritten it; after the finish path clearData
		// has stored "false", so the start state is drawn behind the finish panel.
		FetalMoveIsContinue = APP_Sharedpreference.getSharedpreferences(this,
				"FetalMoveIsContinue","false");
		FetalMoveTimes = APP_Sharedpreference.getSharedpreferences(this,
				"FetalMoveTimes","0");
		if(FetalMoveIsContinue.equals("false")){
			times_layout.setVisibility(View.GONE);
			begin_text.setVisibility(View.VISIBLE);
			begin_btn.setImageResource(R.drawable.fetalmove_begin);
			schedule = 0;
		}else if(FetalMoveIsContinue.equals("true")){
			fetalmove_times.setText(FetalMoveTimes);
			times_layout.setVisibility(View.VISIBLE);
			begin_text.setVisibility(View.GONE);
			begin_btn.setImageResource(R.drawable.fetal_move);
		}
	}

	private void initView() {
		fetalmove_suggestion = (TextView) findViewById(R.id.fetalmove_suggestion);
		move_average_times = (TextView) findViewById(R.id.move_average_times);
		alertImg = (ImageView) findViewById(R.id.alertImg);
		move_times = (TextView) findViewById(R.id.move_times);
		finishLayout = (RelativeLayout) findViewById(R.id.finishLayout);
		finishLayout.setOnClickListener(this);
		fetalmove_times = (TextView) findViewById(R.id.fetalmove_times);
		fetalmove_info = (TextView) findViewById(R.id.fetalmove_info);
		fetalmove_info.setOnClickListener(this);
		
		times_layout = (LinearLayout)findViewById(R.id.times_text);
		begin_text = (TextView)findViewById(R.id.begin_text);
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		begin_btn = (ImageView)findViewById(R.id.begin_btn);
		begin_btn.setOnClickListener(this);
	
		progress = (CircleProgressView)findViewById(R.id.progress);
		
		circle = (ImageView) findViewById(R.id.circle);
		circle2 = (ImageView) findViewById(R.id.circle2);
		circle3 = (ImageView) findViewById(R.id.circle3);
		// Only circle2 and circle3 pulse, with 2 s and 3 s cycles so they stay out of step.
		startAnimation(circle2,0);
		startAnimation(circle3,1);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.fetalmove_info:
			Intent intentContractionInfo = new Intent(this, WebViewActivity.class);
			intentContractionInfo.putExtra("url", ConstData.ServerURLHead_Https
					+ "/peanut/tool/detail/taidongshuoming.jsp");
			intentContractionInfo.putExtra("title", "胎动说明");
			intentContractionInfo.putExtra("type", 3);
			startActivity(intentContractionInfo);
			break;
		case R.id.begin_btn:
			if(FetalMoveIsContinue.equals("false")){
				// Restarts the elapsed count because the handler keeps raising timeCount even
				// while no session runs.
				timeCount = 0;
				fetalmove_times.setText(FetalMoveTimes);
				times_layout.setVisibility(View.VISIBLE);
				begin_text.setVisibility(View.GONE);
				begin_btn.setImageResource(R.drawable.fetal_move);
				// Storing the begin time is what lets ininData resume or finish the session on a
				// later visit.
				APP_Sharedpreference.saveSharedpreferences(this,
						"FetalMoveBeginTime", getCurrentTime());
				APP_Sharedpreference.saveSharedpreferences(this,
						"FetalMoveIsContinue", "true");
			}else{
				FetalMoveClickTime = APP_Sharedpreference.getSharedpreferences(this,
						"FetalMoveClickTime","");
				if(!FetalMoveClickTime.equals("")){
					int clickLessTime = lessTimeCalculate(FetalMoveClickTime, getCurrentTime());
					// Example: last counted at 10:02:00 and tapped at 10:05:30 gives 210 s, below
					// 300, so the tap is rejected.
					if(clickLessTime < canClickTime * 60){
						canClick = false;
					}else {
						canClick = true;
					}
				}else{
					canClick = true;
				}
				if(canClick){
					// Read from preferences, which hold the authoritative count across visits.
					FetalMoveTimes = APP_Sharedpreference.getSharedpreferences(this,
							"FetalMoveTimes","0");
					int times = Integer.parseInt(FetalMoveTimes);
					times++;
					fetalmove_times.setText(""+times);
					// The click time is saved only for counted taps, so the five-minute window
					// runs from the last counted movement, not the last tap.
					APP_Sharedpreference.saveSharedpreferences(this,
							"FetalMoveClickTime",getCurrentTime() );
					APP_Sharedpreference.saveSharedpreferences(this,
							"FetalMoveTimes",""+times);
				}else{
					alertImg.setVisibility(View.VISIBLE);
					isAlertImgShow = true;
				}
		
			}
			break;
		case R.id.finishLayout:
			// Preferences were already cleared when the session finished; this only dismisses the
			// panel and redraws the start state.
			FetalMoveTimes = APP_Sharedpreference.getSharedpreferences(this,
					"FetalMoveTimes","0");
			progress.setSchedule(0);
			begin_btn.setImageResource(R.drawable.fetalmove_begin);
			times_layout.setVisibility(View.GONE);
			begin_text.setVisibility(View.VISIBLE);
			finishLayout.setVisibility(View.GONE);
			
			break;

		}
	}

	/**
	 * Created on the main thread during activity construction, so messages are handled there and
	 * views and the Realm instance are touched on that thread.
	 */
	Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				timeCount++;
				FetalMoveIsContinue = APP_Sharedpreference.getSharedpreferences(FetalMove.this,
						"FetalMoveIsContinue","false");
				if(isAlertImgShow){
					alertImg.setVisibility(View.GONE);
					isAlertImgShow = false;
				}
				if(FetalMoveIsContinue.equals("true")){
					setSchedule();
				}
			}
		}
	};

	
	private void setSchedule(){
		// Strict comparison, so the session ends on the tick where timeCount reaches 3601.
		if (timeCount > totalTime * 60) {
			move_times.setText(APP_Sharedpreference.getSharedpreferences(this,
					"FetalMoveTimes","0"));
			// setDataToRealm must read the stored count before clearData resets it to "0", and the
			// average must follow the write so today's query finds at least one record.
			setDataToRealm();
			int averageTimes = getDataFromRealmAverage();
			setAverageData(averageTimes);
			finishLayout.setVisibility(View.VISIBLE);
			//有数据那么就清楚数据回归初始状态
			clearData();
		}else{
			// Example: after 1800 s, 1800 * 100 * 360 / 3600 = 18000, half of the 36000 maximum.
			schedule = timeCount * 100 * 360 / (totalTime * 60);
			progress.setSchedule(schedule);
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only posts a message rather than touching views.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			timeHandler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the ticks before the Realm instance they could reach through the handler is
		// closed.
		timer.cancel();
		fetalMoveRealm.close();
	}
	
	/**
	 * An empty begin time makes ininData treat the next visit as not started.
	 */
	private void clearData() {
		APP_Sharedpreference.saveSharedpreferences(this,
				"FetalMoveIsContinue", "false");
		APP_Sharedpreference.saveSharedpreferences(this,
				"FetalMoveBeginTime", "");
		APP_Sharedpreference.saveSharedpreferences(this,
				"FetalMoveTimes", "0");
		APP_Sharedpreference.saveSharedpreferences(this,
				"FetalMoveClickTime", "");
	}
	
	private void setDataToRealm() {
		// Also refreshes currentDate; the part before the space is the "yyyy/MM/dd" day used as
		// the record's date.
		String[] timeArray = getCurrentTime().split(" ");
		//realm不在子线程操作
		fetalMoveRealm.beginTransaction();
		FetalMoveDataBean fetalMoveDataBean = fetalMoveRealm.createObject(FetalMoveDataBean.class);
		fetalMoveDataBean.setDate(timeArray[0]);
		fetalMoveDataBean.setTimes(APP_Sharedpreference.getSharedpreferences(this, "FetalMoveTimes",
				"0"));
		fetalMoveRealm.commitTransaction();
	}

	/**
	 * Sums every stored count for today and multiplies by 12 before dividing by the record count;
	 * example: two sessions of 4 and 6 give 10 * 12 / 2 = 60, with integer division truncating.
	 */
	private int getDataFromRealmAverage(){
		int times = 0;
		// Matches the date written by setDataToRealm because both come from the same currentDate
		// value.
		String[] timeArray = currentDate.split(" ");
		fetalMoveDataResults = fetalMoveRealm.where(FetalMoveDataBean.class).equalTo("date", timeArray[0]).findAll();
		for(FetalMoveDataBean fetalMoveDataBean : fetalMoveDataResults){
			times += Integer.parseInt(fetalMoveDataBean.getTimes());
		}
		return times*12/fetalMoveDataResults.size();
	}
	
	private void setAverageData(int averageTimes){
		move_average_times.setText(""+averageTimes);
		// Example: 19 picks the abnormal text; 20 or more picks the normal one.
		if(averageTimes<20){
			fetalmove_suggestion.setText(R.string.fetalMove_finish_disnormal);
		}else{
			fetalmove_suggestion.setText(R.string.fetalMove_finish_normal);
		}
	}
	
	/**
	 * Uses the device's default time zone; the same pattern must be used by lessTimeCalculate to
	 * parse these strings back.
	 */
	private String getCurrentTime() {
		Date date = new Date();// 获取当前的日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		currentDate = sdf.format(date);// 获取String类型的时间
		return currentDate;
	}
	
	/**
	 * Returns whole seconds from oldDate to latestDate, e.g. 10:00:00 to 10:01:30 gives 90000 ms,
	 * so 90; returns 0 for a null oldDate or an unparsable string, and a negative value if
	 * latestDate is earlier.
	 */
	private int lessTimeCalculate(String oldDate, String latestDate){
		int i = 0;
		if(oldDate != null){
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			try {
				Date oldDateTemp = dataFormat.parse(oldDate);
				Date latestDateTemp = dataFormat.parse(latestDate);
				long lessDate = latestDateTemp.getTime() - oldDateTemp.getTime();
				i = (int) (lessDate/1000);

			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}		
		return i;
	}
	
	/**
	 * Grows the view to 1.2 times its size while fading it out, restarting forever; tag 0 uses a
	 * 2000 ms cycle and any other tag 3000 ms.
	 */
	private void startAnimation(ImageView view,int tag){
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.2f);  
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.2f);  
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f); 
		anim1.setRepeatMode(ValueAnimator.RESTART);
		anim1.setRepeatCount(ValueAnimator.INFINITE);
		anim2.setRepeatMode(ValueAnimator.RESTART);
		anim2.setRepeatCount(ValueAnimator.INFINITE);
		anim3.setRepeatMode(ValueAnimator.RESTART);
		anim3.setRepeatCount(ValueAnimator.INFINITE);
		if(tag == 0){
			AnimatorSet animSet = new AnimatorSet();  
			animSet.play(anim1).with(anim2).with(anim3);//三个动画同时开始  
			animSet.setDuration(2000);  
			animSet.start(); 
		}else{
			AnimatorSet animSet = new AnimatorSet();  
			animSet.play(anim1).with(anim2).with(anim3);//三个动画同时开始  
			animSet.setDuration(3000);  
			animSet.start(); 
		}
	}
	
	
	
}
