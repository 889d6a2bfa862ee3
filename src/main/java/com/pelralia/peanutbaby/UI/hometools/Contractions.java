/*
 * Times contractions during a session and keeps today's records in Realm. A one-second Timer posts
 * to a main-thread Handler, which advances count and, while a session runs, shows it as mm:ss. The
 * begin button alternates between two actions. Starting a contraction stores the gap since the
 * previous start, and the new start time, in shared preferences. Ending one writes a
 * ContractionsBean with the duration, the gap and an alarm flag. The running flag, leave time and
 * count live on MyApplication, so leaving and returning within an hour lets initData resume the
 * clock.
 */
package com.pelralia.peanutbaby.UI.hometools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.Bean.ContractionsBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenu;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuCreator;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuItem;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuListView;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.xx.WebViewActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.RealmUtil;

import io.realm.ObjectChangeSet;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 孕妈妈宫缩计算器
 */
public class Contractions extends BaseActivity implements View.OnClickListener {
	private SwipeMenuListView listview;
	private MyAdapter myAdapter;
	/**
	 * Holds today's beans in display order. The adapter and the delete handler both read it by
	 * position, so every change to it must be followed by notifyDataSetChanged.
	 */
	private List<ContractionsBean> contracionRealmList;
	private RealmResults<ContractionsBean> contractionRealmResult;
	private Realm contractionsRealm;
	
	private ImageView back_btn,begin_btn;
	private TextView contraction_info,show_all;
	private TextView time_text;
	private String currentDate;
	private boolean isStop = true;
	/**
	 * Seconds shown on the clock. It grows on every tick, even when no session runs, and is reset
	 * to zero when a contraction starts.
	 */
	private int count = 0;// 宫缩时间定时器计时
	private String date_mm = "00",date_ss = "00",date_mm_ss = "";
	private MyApplication m_App;
	private Timer timer;
	private RelativeLayout noDataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_App = MyApplication.getInstance();
		setContentView(R.layout.activity_contractions);
		MobclickAgent.onEvent(this, "tool_gsjsq");
		contractionsRealm = RealmUtil.getRealmInstance();
		// currentDate must be set before initData, which measures the gap from the stored leave
		// time. It must also be set before initView, whose showData splits it to get today's date.
		getCurrentTime();
		timer = new Timer();
		// The first tick fires at once. The Handler belongs to the main looper, though, so the
		// tick is handled only after onCreate returns and time_text exists.
		timer.schedule(timeraTask, 0, 1000);
		// initData runs before initView so that a resumed count is already set when initView
		// checks it.
		initData();
		initView();
	}

	private void initView() {
		noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);
		noDataLayout.setVisibility(View.GONE);
		show_all = (TextView) findViewById(R.id.show_all);
		show_all.setOnClickListener(this);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		begin_btn = (ImageView) findViewById(R.id.begin_btn);
		begin_btn.setOnClickListener(this);
		// The icon follows the running flag stored on MyApplication, so a resumed session shows
		// the finish image.
		if (m_App.isContractionsStop()) {
			begin_btn.setImageResource(R.drawable.contractions_begin);
		} else {
			begin_btn.setImageResource(R.drawable.contractions_over);
		}
		time_text = (TextView) findViewById(R.id.time_text);
		contraction_info = (TextView) findViewById(R.id.contraction_info);
		contraction_info.setOnClickListener(this);

		listview = (SwipeMenuListView) findViewById(R.id.contraction_list);
		listview.setSwipeDirection(1);
		// A count restored by initData is shown at once rather than waiting for the first tick.
		if (count != 0){
			setDate();
		}
		// The list is created before showData fills it and before the adapter, which reads its
		// size, is attached.
		contracionRealmList = new ArrayList<ContractionsBean>();
		showData();
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(BasicTool.dip2px(getApplicationContext(), 60));
				deleteItem.setIcon(R.drawable.ic_delete_small);
				menu.addMenuItem(deleteItem);
			}
		};
		listview.setMenuCreator(creator);
		// 点击左划菜单时删除该条记录
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// The list row is matched to its stored record by the date, time, lessTime and
				// continueTime text. findFirst picks the first match, so identical rows share one
				// match.
				ContractionsBean contractionsBean = contractionsRealm.where(ContractionsBean.class)
						.equalTo("date", contracionRealmList.get(position).getDate())
						.equalTo("time", contracionRealmList.get(position).getTime())
						.equalTo("lessTime", contracionRealmList.get(position).getLessTime())
						.equalTo("continueTime", contracionRealmList.get(position).getContinueTime())
						.findFirst();
				// The row leaves the in-memory list right after the delete commits, keeping the
				// adapter in step with storage.
				contractionsBean.addChangeListener(new RealmObjectChangeListener<RealmModel>() {
					@Override
					public void onChange(RealmModel object, ObjectChangeSet changeSet) {
						if (changeSet.isDeleted()) {
							myAdapter.notifyDataSetChanged();
						}
					}
				});
				contractionsRealm.beginTransaction();
				contractionsBean.deleteFromRealm();
				contractionsRealm.commitTransaction();
				contracionRealmList.remove(position);
				myAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	private void initData() {
		// A session resumes only when a leave time was saved while it was running. The gap since
		// that time is split into days, hours, minutes and seconds.
		if(m_App.getContractionOutTime() != null && !m_App.isContractionsStop()){
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			try {
				Date oldDate = dataFormat.parse(m_App.getContractionOutTime());
				Date latestDate = dataFormat.parse(currentDate);
				long lessDate = latestDate.getTime() - oldDate.getTime();
				long day = lessDate / (1000 * 60 * 60 * 24);
				long hour = (lessDate / (1000 * 60 * 60) - day * 24);
				long min = ((lessDate / (60 * 1000)) - day * 24 * 60 - hour * 60);
				long s = (lessDate / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
				// If the gap is an hour or more, the session is dropped instead of resumed.
				if(day > 0 || hour >= 1){
					m_App.setContractionOutTime(null);
					m_App.setContractionOutCount(0);
					m_App.setContractionsStop(true);
				}else { //超时时间小于一小时
					// Hours are zero here, so minutes and seconds give the whole gap. Example:
					// leaving at 10:00:00 with count 40 and returning at 10:05:30 gives
					// 5*60+30=330, so count becomes 370 and shows 06:10.
					int lessCount = ((int) min * 60 + (int) s);
					count = m_App.getContractionOutCount() + lessCount;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				// Saving the leave time and count lets initData add the time spent away on the
				// next launch.
				if(!m_App.isContractionsStop()){
					getCurrentTime();
					m_App.setContractionOutTime(currentDate);
					m_App.setContractionOutCount(count);
				}
				finish();
				break;
			case R.id.begin_btn:
				getCurrentTime();
				// The previous start time, in yyyy/MM/dd HH:mm:ss form, or null before any
				// contraction has been started.
				String oldBeginTime = APP_Sharedpreference.getSharedpreferences(Contractions.this, "ContractionBeginTime", null);
				if (m_App.isContractionsStop()) {
					// Starting a contraction: the gap from the previous start becomes this
					// contraction's interval. It is 0 if there was no previous start or the gap is
					// two hours or more, and the current time becomes the new start.
					count = 0;
					m_App.setContractionsStop(false);
					begin_btn.setImageResource(R.drawable.contractions_over);
					int lessTime = lessTimeCalculate(oldBeginTime, currentDate);
					APP_Sharedpreference.saveSharedpreferences(Contractions.this, "ContractionLessTime", lessTime + "");
					APP_Sharedpreference.saveSharedpreferences(Contractions.this, "ContractionBeginTime", currentDate);
				} else {
					// Ending a contraction: the duration is the number of seconds since the stored
					// start.
					int continueTimeTemp = lessTimeCalculate(oldBeginTime, currentDate);
					// A duration under one second, or a 0 from the two-hour cutoff, leaves the
					// session running and records nothing.
					if (continueTimeTemp >= 1) {
						m_App.setContractionsStop(true);
						m_App.setContractionOutCount(0);
						m_App.setContractionOutTime(null);
						begin_btn.setImageResource(R.drawable.contractions_begin);
						time_text.setText("00:00");

						String continueMin,continueSec,continueTime,lessMin,lessSec,lessTime;
						// The duration is shown as mm分ss秒; for 95 seconds this gives 01分35秒.
						int continueMinData = continueTimeTemp / 60;
						if (continueMinData < 10){
							continueMin = "0" + continueMinData;
						}else {
							continueMin = continueMinData + "";
						}

						int continueSecData = continueTimeTemp % 60;
						if(continueSecData < 10){
							continueSec = "0" + continueSecData;
						}else {
							continueSec = continueSecData + "";
						}
						continueTime = continueMin + "分" + continueSec + "秒";

						String lessTimeTemp = APP_Sharedpreference.getSharedpreferences(Contractions.this, "ContractionLessTime", null);
						// An interval over two hours is recorded as zero.
						if(Integer.parseInt(lessTimeTemp) > 2*60*60){
							lessTimeTemp = "0";
						}
						int lessMinData = Integer.parseInt(lessTimeTemp) / 60;
						if (lessMinData < 10){
							lessMin = "0" + lessMinData;
						}else {
							lessMin = lessMinData + "";
						}
						int lessSecData = Integer.parseInt(lessTimeTemp) % 60;
						if(lessSecData < 10){
							lessSec = "0" + lessSecData;
						}else {
							lessSec = lessSecData + "";
						}
						lessTime = lessMin + "分" + lessSec + "秒";

						contractionsRealm.beginTransaction();
						final ContractionsBean contractionsBean = contractionsRealm.createObject(ContractionsBean.class);
						contractionsBean.setLessTime(lessTime);
						contractionsBean.setContinueTime(continueTime);
						// The start string splits at the space into the date, which showData uses
						// to pick today's rows, and the HH:mm:ss time.
						String[] beginTimeArray = oldBeginTime.split(" ");
						contractionsBean.setDate(beginTimeArray[0]);
						contractionsBean.setTime(beginTimeArray[1]);
						// The alarm is off only when the interval is at least five minutes and the
						// contraction lasted 30 seconds or less. For example, a 6-minute interval
						// with 20 seconds is not flagged, while a 3-minute interval is.
						if(Integer.parseInt(lessTimeTemp) >= 5 * 60 && continueTimeTemp <= 30){
							contractionsBean.setAlarm(false);
						}else {
							contractionsBean.setAlarm(true);
						}
						contractionsRealm.commitTransaction();

						// The list is rebuilt from Realm so the new row takes its place in time
						// order.
						showData();
						myAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.show_all: // 查看所有记录
				Intent intent = new Intent(Contractions.this, ContractionsHistory.class);
				startActivity(intent);
				break;
			case R.id.contraction_info: // 宫缩计算器说明
				Intent intentContractionInfo = new Intent(Contractions.this, WebViewActivity.class);
				intentContractionInfo.putExtra("url", ConstData.ServerURLHead_Https+"/peanut/tool/detail/gongsuoshuoming.jsp");
				intentContractionInfo.putExtra("title", "宫缩说明");
				intentContractionInfo.putExtra("type", 3);
				startActivity(intentContractionInfo);
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			// This is the same save as the back button, done for the hardware back key. The key is
			// still passed on, so the activity finishes.
			if(!m_App.isContractionsStop()){
				getCurrentTime();
				m_App.setContractionOutTime(currentDate);
				m_App.setContractionOutCount(count);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 宫缩时间定时器
	TimerTask timeraTask = new TimerTask() {

		// This runs on the Timer's background thread, so it only posts a message and leaves the UI
		// work to the handler.
		@Override
		public void run() {
			// 需要做的事:发送消息
			timerHandler.sendEmptyMessage(0);
		}
	};

	// 宫缩时间定时器句柄
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each tick advances count, but the text is updated only while a session runs.
			if (msg.what == 0) {
				count++;
				if (!m_App.isContractionsStop())
					setDate();
			}
		}
	};

	/*
	 * 宫缩计算器当前时间yyyy/MM/dd hh:mm:ss(String)
	 */
	private void getCurrentTime() {
		Date date = new Date();
		DateFormat dataFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		// Every stored time and lessTimeCalculate expect this same pattern.
		currentDate = dataFormat.format(date);
	}

	/*
	 * 将定时器计时显示为mm:ss
	 */
	private void setDate() {
		
		// Example: count 125 gives 02:05. Minutes do not wrap at 60, so 3600 gives 60:00.
		int min = count / 60;
		int sec = count % 60;
		if(sec <= 9){
			date_ss = "0"+sec;
		}else{
			date_ss = ""+sec;
		}
		if(min <= 9){
			date_mm = "0"+min;
		}else{
			date_mm = ""+min;
		}
		
		date_mm_ss = date_mm+":"+date_ss;
		time_text.setText(date_mm_ss);
	}

	/*
	 * 计算两个时间之间相差的秒数，超过两小时或无法计算时返回0
	 */
	@SuppressLint("SimpleDateFormat")
	private int lessTimeCalculate(String oldDate, String latestDate) {
		/*
		 * latestDate 现在时间
		 * oldDate 过去时间
		 */
		int i = 0;
		// This returns 0 for a null start, a parse failure, or a gap of two hours or more.
		// For example, 1h 2m 3s gives 3723.
		if(oldDate != null){
			SimpleDateFormat dataFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
			try {
				Date oldDateTemp = dataFormat.parse(oldDate);
				Date latestDateTemp = dataFormat.parse(latestDate);
				long lessDate = latestDateTemp.getTime() - oldDateTemp.getTime();
				// The gap is split into whole days, hours, minutes and seconds. It is then
				// recombined below without the days, which the check has already ruled out.
				long day = lessDate / (1000 * 60 * 60 * 24);
				long hour = (lessDate / (1000 * 60 * 60) - day * 24);
				long min = ((lessDate / (60 * 1000)) - day * 24 * 60 - hour * 60);
				long s = (lessDate / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
				if(day > 0 || hour >= 2){ //超时时间设置为两小时
					i = 0; //超时两小时
				}else {
					i = (int)hour*60*60 + (int)min*60 + (int)s;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the in-memory list, not the Realm result.
			return contracionRealmList.size();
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
			ContractionViewHolder contractionViewHolder = null;
			// Each row is inflated once, and recycled rows reuse the view holder stored in their
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(Contractions.this).inflate(
						R.layout.activity_contraction_item, null);
				contractionViewHolder = new ContractionViewHolder();
				contractionViewHolder.contraction_alarm = (ImageView) convertView.findViewById(R.id.contraction_alarm);
				contractionViewHolder.contraction_begin = (TextView) convertView.findViewById(R.id.contraction_begin);
				contractionViewHolder.contraction_continue = (TextView) convertView.findViewById(R.id.contraction_continue);
				contractionViewHolder.contraction_less = (TextView) convertView.findViewById(R.id.contraction_less);
				convertView.setTag(contractionViewHolder);

			} else {
				contractionViewHolder = (ContractionViewHolder) convertView.getTag();
			}

			final ContractionsBean bean = contracionRealmList.get(position);
			contractionViewHolder.contraction_continue
					.setText(contracionRealmList.get(position).getContinueTime());
			contractionViewHolder.contraction_begin
					.setText(contracionRealmList.get(position).getTime());
			contractionViewHolder.contraction_less.setText(contracionRealmList.get(position).getLessTime());
			// The alarm icon appears only on rows that were flagged when saved.
			if(contracionRealmList.get(position).isAlarm()){
				contractionViewHolder.contraction_alarm.setVisibility(View.VISIBLE);
			}else {
				contractionViewHolder.contraction_alarm.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ContractionViewHolder {
			private ImageView contraction_alarm;
			private TextView contraction_begin;
			private TextView contraction_continue;
			private TextView contraction_less;

		}
	}

	private void showData(){
		// Today is the date part of currentDate, as last set by getCurrentTime.
		String[] todayDate = currentDate.split(" ");
		contracionRealmList.clear();

		// Zero-padded 24-hour HH:mm:ss strings sort in time order, so descending order puts the
		// newest contraction first.
		contractionRealmResult = contractionsRealm.where(ContractionsBean.class)
				.equalTo("date", todayDate[0])
				.findAll()
				.sort("time", Sort.DESCENDING);

		for(ContractionsBean contractionsBean : contractionRealmResult){
			contracionRealmList.add(contractionsBean);
		}
		// The empty-state layout shows when today has no records.
		if(contracionRealmList.size() == 0){
			noDataLayout.setVisibility(View.VISIBLE);
		}else {
			noDataLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops ticks after the activity is gone, and the Realm opened in
		// onCreate is closed.
		timer.cancel();
		contractionsRealm.close();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Reloading on return picks up records that changed while another screen was in front.
		showData();
		myAdapter.notifyDataSetChanged();
	}
}
