/*
 * Shows a five-row wheel of cycle lengths from 20 to 60, each followed by a day-unit string, and
 * reports the chosen index when done is tapped. The constructor builds the list. onCreate binds
 * the views and attaches the adapter plus a change listener and a scroll-finished listener. Both
 * listeners restyle the row whose text matches the current item through setTextviewSize.
 * changeCoupon stores that item in currentPosition for onClick to pass to
 * OnMenstrualCycleListener.
 */
package com.pelralia.peanutbaby.UI.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.OnWheelChangedListener;
import com.pelralia.peanutbaby.Util.OnWheelScrollListener;
import com.pelralia.peanutbaby.Util.WheelView;
import com.pelralia.peanutbaby.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MenstrualCycleDialog extends Dialog implements View.OnClickListener{
	
	private Context m_Context;

	private TextView dialogCancel,dialogDone;

	private WheelView wvMenstrualCycle;
	private LinearLayout dialogMenstrualCycleDialog,dialogMenstrualCycleBack;
	/**
	 * Each entry is a map with a single "text" key; the constructor replaces this initial list
	 * with one it builds itself.
	 */
	private ArrayList<HashMap<String, Object>> couponItems = new ArrayList<HashMap<String,Object>>();

	private int maxTextSize = 16,minTextSize = 12;
	/**
	 * Index 0 is preselected, which is the 20-day entry.
	 */
	private int currentPosition = 0;


	public MenstrualCycleDialog(Context context) {
		super(context, R.style.ShareDialog);
		m_Context = context;
		couponItems = new ArrayList<>();
		// Builds 41 entries, 20 through 60 inclusive. The length in days is the position plus 20,
		// so position 8 is 28.
		for (int i = 20; i <= 60; i++) {
			HashMap<String, Object> map = new HashMap<>();
			// The day unit is appended from a string resource, giving labels such as 28 followed
			// by that unit.
			map.put("text", i + context.getString(R.string.unit_day2));
			couponItems.add(map);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_menstrual_cycle);
		findView();
		// Created after findView, and after the constructor has filled couponItems, so
		// getItemsCount returns 41 from the start.
		chooseCouponAdapter=new ChooseCouponAdapter(m_Context,currentPosition,maxTextSize,minTextSize);
		wvMenstrualCycle.setVisibleItems(5);
		wvMenstrualCycle.setViewAdapter(chooseCouponAdapter);
		wvMenstrualCycle.setCurrentItem(currentPosition);

		wvMenstrualCycle.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changeCoupon(wheel);
			}
		});
		wvMenstrualCycle.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Reapplies the highlight to the row the wheel settled on once scrolling stops.
				setTextviewSize((String) chooseCouponAdapter.getItemText(wheel.getCurrentItem()),chooseCouponAdapter,wheel.getCurrentItem());
			}
		});
	}

	private void findView(){
		dialogCancel = (TextView) findViewById(R.id.dialogCancel);
		dialogDone = (TextView) findViewById(R.id.dialogDone);
		wvMenstrualCycle = (WheelView) findViewById(R.id.wvMenstrualCycle);
		dialogMenstrualCycleDialog = (LinearLayout) findViewById(R.id.dialogMenstrualCycleDialog);
		dialogMenstrualCycleBack = (LinearLayout) findViewById(R.id.dialogMenstrualCycleBack);
		dialogCancel.setOnClickListener(this);
		dialogDone.setOnClickListener(this);
		dialogMenstrualCycleDialog.setOnClickListener(this);
		dialogMenstrualCycleBack.setOnClickListener(this);
	}

	private ChooseCouponAdapter chooseCouponAdapter;
	private void changeCoupon(WheelView wheel) {
		setTextviewSize((String) chooseCouponAdapter.getItemText(wheel.getCurrentItem()),chooseCouponAdapter,wheel.getCurrentItem());
		// Recorded after the restyling; onClick reads this value.
		currentPosition =wheel.getCurrentItem(); 
	}

	/**
	 * 设置字体大小
	 * @param curriteItemText
	 * @param adapter
	 */
	public void setTextviewSize(String curriteItemText, ChooseCouponAdapter adapter, int currentItem) {
		ArrayList<View> arrayList =adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText=textvew.getText().toString();
			// Labels differ by their number, so the match picks out the current item's row. That
			// row gets the larger size and red; the others get the small gray style.
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxTextSize);
				textvew.setTextColor(m_Context.getResources().getColor(R.color.standard_red));
			} else {
				textvew.setTextSize(minTextSize);
				textvew.setTextColor(m_Context.getResources().getColor(R.color.text_gray));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == dialogDone){
			if(onMenstrualCycleListener != null){
				// Passes the index; the cycle length in days is the index plus 20.
				onMenstrualCycleListener.onClick(currentPosition);
			}
		}else{
			// Taps on the back panel keep the dialog open; cancel and the outer layout dismiss it.
			if(v==dialogMenstrualCycleBack){
				return;
			}
			dismiss();
		}
		dismiss();
	}

	public interface OnMenstrualCycleListener{
		public void onClick(int position);
	}
	private OnMenstrualCycleListener onMenstrualCycleListener;
	public void setMenstrualCycleListener(OnMenstrualCycleListener onMenstrualCycleListener){
		this.onMenstrualCycleListener = onMenstrualCycleListener;
	}


	private class ChooseCouponAdapter extends AbstractWheelTextAdapter{

		protected ChooseCouponAdapter(Context context, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0,currentItem, maxsize, minsize);
			setItemTextResource(R.id.tempValue);

		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return couponItems.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Returns an empty string on a bad index or a missing "text" key, because the
			// exception is caught below.
			String itemStr = "";
			try {
				HashMap<String, Object> item = couponItems.get(index);
				itemStr = item.get("text").toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemStr;
		}
	}
}
