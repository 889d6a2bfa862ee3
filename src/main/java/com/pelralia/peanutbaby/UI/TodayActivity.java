/*
 * Shows a day-by-day pregnancy pager of daily fragments and opens it on today's page, using the
 * due date held by the application object. onCreate sets up the title bar, a local broadcast
 * receiver for new Q&A messages and the pager view. Each onResume redraws the message icon and
 * recomputes the day counts, but rebuilds the pager only when the due date has changed. The pager
 * and fertility_past_days are public static fields, so other code can read them. ActivityFactory
 * also keeps a static reference to this activity, and onDestroy clears both.
 */
package com.pelralia.peanutbaby.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.Fragment.DailyFragment;
import com.pelralia.peanutbaby.Util.ActivityFactory;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.MyScroller;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.pelralia.peanutbaby.adapter.DailyFragmentAdapter;

import java.lang.reflect.Field;

public class TodayActivity extends BaseFragmentActivity implements DailyFragment.DayChangeInterface {

	private final String TAG = TodayActivity.class.getSimpleName();
	private Context m_Context;
	private MyApplication m_App;

	private ImageButton title_btn_right;
	private TextView title_title;

	/**
	 * Static, so it outlives the instance unless onDestroy nulls it.
	 */
	public static ViewPager todayFragmentContainer;
	private RelativeLayout noDueDate;

    public static final String REFERESH_TODAY_ACTIVITY = "referesh_today_activity";

	private DailyFragmentAdapter dailyFragmentAdapter;
	private int fertility_remaining_days;
	public int fertility_remaining_days_from_today;
	/**
	 * Counts days already passed and is used as a 1-based page number, so today's pager index is
	 * fertility_past_days - 1.
	 */
	public static int fertility_past_days;

	/**
	 * Starts at 0, so the first back press always falls outside the 3-second window and only shows
	 * the toast.
	 */
	private long exitTime = 0;
	private BroadcastReceiver broadcastReceiver;
	private TextView tv_back_to_today;
	/**
	 * Starts empty, so the first calculateDays call always rebuilds the pager.
	 */
	private String latestDueDateString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today);
		// Published through ActivityFactory so other code can reach this instance; onDestroy
		// resets it to null.
		ActivityFactory.todayActivity = this;
		m_Context = this;
		m_App = (MyApplication) getApplication();
		// initView must run before onResume, which dereferences todayFragmentContainer and
		// noDueDate without a null check.
		initTitleBar();
		initBroadcast();
		initView();
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		if (title_btn_right != null) {
			// The "new" icon needs both the pending-message flag and a logged-in user; otherwise
			// the normal icon is shown.
			if (m_App.isQa_HasNewMessage() && BasicTool.isLoginState(m_Context)) {
				BasicTool.showDrawablePic(title_btn_right, R.drawable.today_message_reminder_new, false);
			} else {
				BasicTool.showDrawablePic(title_btn_right, R.drawable.today_message_reminder_normal, false);
			}
		}
		todayFragmentContainer.setVisibility(View.VISIBLE);
		noDueDate.setVisibility(View.GONE);
		calculateDays();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A refresh extra on a relaunch rebuilds the pager even when the due date is unchanged,
        // which calculateDays would not do.
        boolean isRefresh=intent.getBooleanExtra(REFERESH_TODAY_ACTIVITY, false);
        if(isRefresh){
            initViewPager();
        }
    }

    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are detached before the static reference is cleared, so nothing held statically
		// keeps the old pages.
		todayFragmentContainer.removeAllViews();
		todayFragmentContainer = null;
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		ActivityFactory.todayActivity = null;
	}

	private void initTitleBar() {
		title_title = (TextView) findViewById(R.id.title_title);
		tv_back_to_today = (TextView) findViewById(R.id.tv_back_to_today);
		title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
		// When the circle tab is hidden, the button stays in the layout as INVISIBLE with no click
		// handler.
		if (!m_App.isHideCircleTab()) {
			BasicTool.showDrawablePic(title_btn_right, R.drawable.message_reminder_normal, false);
			title_btn_right.setVisibility(View.VISIBLE);
			title_btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickMessageRemind();
				}
			});
		} else {
			title_btn_right.setVisibility(View.INVISIBLE);
			title_btn_right.setOnClickListener(null);
		}
	}

	private void clickMessageRemind() {
		if (BasicTool.isLoginState(m_Context)) {
			// Clearing the flag before opening the message center makes the next onResume show the
			// normal icon.
			m_App.setQa_HasNewMessage(false);
			startActivity(new Intent(m_Context, MessageCenterActivity.class));
		} else {
			startActivity(new Intent(m_Context, LogInActivity.class));
		}
	}

	private void initBroadcast() {
		LocalBroadcastManager lbr = LocalBroadcastManager.getInstance(m_Context);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Broadcast_QA_Message_New");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The flag is set even for logged-out users, but the icon changes only when logged
				// in; onResume checks both again.
				m_App.setQa_HasNewMessage(true);
				if (title_btn_right != null && BasicTool.isLoginState(m_Context))
					BasicTool.showDrawablePic(title_btn_right, R.drawable.message_reminder_new, false);
			}
		};
		lbr.registerReceiver(broadcastReceiver, intentFilter);
	}

	private void initView() {
		todayFragmentContainer = (ViewPager) this.findViewById(R.id.todayFragmentContainer);
		// Keeps up to four pages on each side of the current one alive instead of recreating them.
		todayFragmentContainer.setOffscreenPageLimit(4);
		noDueDate = (RelativeLayout) this.findViewById(R.id.noDueDate);
	}

	private void showNoDueDateView() {
		todayFragmentContainer.setVisibility(View.GONE);
		noDueDate.setVisibility(View.VISIBLE);
		title_title.setText(getString(R.string.today_set_due_date));
	}

	private void calculateDays() {
		// Rebuilds when the stored due date differs from the cached one, or when it is empty; an
		// empty due date therefore rebuilds on every resume.
		if (!latestDueDateString.equals(m_App.getMyDueDate()) || latestDueDateString.equals("")) {
			latestDueDateString = m_App.getMyDueDate();
			fertility_remaining_days_from_today = BasicTool.computeFertilityRemainingDaysFromToday(m_Context, latestDueDateString);
			fertility_remaining_days = fertility_remaining_days_from_today;
			// For example, with a total of 280 and 100 days remaining, past days is 180 and the
			// pager opens on index 179.
			fertility_past_days = ConstData.Today_Due_Days_Total - fertility_remaining_days;
			initViewPager();
		}
	}

	private void initViewPager() {
		try {
			// Old page views are removed before the new adapter is set.
			todayFragmentContainer.removeAllViews();
			dailyFragmentAdapter = new DailyFragmentAdapter(getSupportFragmentManager());
			todayFragmentContainer.setAdapter(dailyFragmentAdapter);
			// replace the pager's scroller to change the paging animation
			Field mField;
			// Swaps the ViewPager's private scroller through reflection. If this throws, the catch
			// also skips the page listener and the jump to today.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			MyScroller mScroller = new MyScroller(todayFragmentContainer.getContext(), new AccelerateInterpolator());
			mField.set(todayFragmentContainer, mScroller);
			todayFragmentContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i2) {

				}

				@Override
				public void onPageSelected(int i) {
					// Page i is day i + 1, so the title uses total - (i + 1) days left; for
					// example, page 0 with a total of 280 shows 279 days left.
					title_title.setText(BasicTool.getDueDateStringByLeftDays(m_Context,
							(ConstData.Today_Due_Days_Total - (i + 1))));
				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}
			});
			// jump to today's page
			todayFragmentContainer.setCurrentItem(fertility_past_days-1);
			// show today's date in the title
			title_title.setText(BasicTool.getDueDateStringByLeftDays(
					m_Context, (ConstData.Today_Due_Days_Total - fertility_past_days)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /*
     * Whether a due date has been set
     */
    private boolean hasDueDate(){
        // Refreshes the app's due date from UserBasicInfo before checking it; both the default
        // due-date string and empty count as unset.
        m_App.setMyDueDate(UserBasicInfo.getDueDate());
        return !(m_App.getMyDueDate().equals(getString(R.string.default_due_date)) || m_App.getMyDueDate().equals(""));
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to exit() instead of super, so the activity finishes only on a second
		// press within the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}

		return super.onKeyDown(keyCode, event);

	}

	public void exit() {
		// A press more than 3000 ms after the last recorded one shows the toast and restarts the
		// window; a press within it finishes.
		if ((System.currentTimeMillis() - exitTime) > 3000) {
			Toast.makeText(m_Context, getResources().getString(R.string.beforeExit), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onDayChanged(boolean isShowBackToToday) {
		if (isShowBackToToday) {
			tv_back_to_today.setVisibility(View.VISIBLE);
			tv_back_to_today.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same index as initViewPager, so "back to today" lands on the page
					// opened at build time.
					todayFragmentContainer.setCurrentItem(fertility_past_days - 1);
				}
			});
		} else {
			tv_back_to_today.setVisibility(View.GONE);
		}
	}

}
