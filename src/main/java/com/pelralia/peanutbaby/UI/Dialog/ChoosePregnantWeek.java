/*
 * Shows a five-row wheel of pregnancy-week labels from week 6 to week 40 and reports the chosen
 * index when done is tapped. onCreate fills dataItems, binds the views of the shared points layout
 * and restyles its title and done button, then attaches the adapter and two wheel listeners. Both
 * listeners call setTextviewSize to enlarge and tint the row matching the current item.
 * changePoints records that item in currentPosition. The index given to OnPointsListener maps to a
 * week by adding 6.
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
import com.pelralia.peanutbaby.adapter.PregnantWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoosePregnantWeek extends Dialog implements View.OnClickListener{
	
	private Context m_Context;

	private TextView dialogPointsCancel,dialogPointsDone;
	private TextView tv_share_title;

	private WheelView wvPoints;
	private LinearLayout dialogUsePointsDialog,dialogUsePointsBack;
	/**
	 * Filled by initData with 35 labels; it stays null until onCreate runs.
	 */
	private List<String> dataItems;
	private int maxTextSize = 16,minTextSize = 12;
	/**
	 * Index into dataItems; 0 preselects week 6.
	 */
	private int currentPosition = 0;


	public ChoosePregnantWeek(Context context) {
		super(context, R.style.ShareDialog);
		m_Context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_use_points);
		// Must run before the adapter is created, because getItemsCount and getItemText read
		// dataItems.
		initData();
		findView();
		choosePointsAdapter=new ChoosePointsAdapter(m_Context,currentPosition,maxTextSize,minTextSize);
		wvPoints.setVisibleItems(5);
		wvPoints.setViewAdapter(choosePointsAdapter);
		wvPoints.setCurrentItem(currentPosition);  //设置默认为0

		wvPoints.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changePoints(wheel);
			}
		});
		wvPoints.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				setTextviewSize((String) choosePointsAdapter.getItemText(wheel.getCurrentItem()),choosePointsAdapter,wheel.getCurrentItem());
			}
		});
	}

	private void initData() {
		dataItems = new ArrayList<>();
		// The loop runs 35 times, with i from 6 to 40 inclusive, so position 0 holds week 6 and
		// position 34 holds week 40.
		for (int i = 6; i <= 40;i++){
			dataItems.add("孕" + i + "周");
		}
	}

	private void findView(){
		dialogPointsCancel = (TextView) findViewById(R.id.dialogPointsCancel);	
		dialogPointsDone = (TextView) findViewById(R.id.dialogPointsDone);
		// This dialog reuses the points layout, so the done background, the title text and the
		// title color are overridden here.
		dialogPointsDone.setBackgroundResource(R.drawable.inspection_sheet);
		wvPoints = (WheelView) findViewById(R.id.wvPoints);	
		dialogUsePointsDialog = (LinearLayout) findViewById(R.id.dialogUsePointsDialog);
		dialogUsePointsBack = (LinearLayout) findViewById(R.id.dialogUsePointsBack);

		tv_share_title = (TextView) findViewById(R.id.tv_share_title);
		tv_share_title.setTextColor(m_Context.getResources().getColor(R.color.color_69a9ff));
		tv_share_title.setText("孕周");
		dialogPointsCancel.setOnClickListener(this);
		dialogPointsDone.setOnClickListener(this);
		dialogUsePointsDialog.setOnClickListener(this);
		dialogUsePointsBack.setOnClickListener(this);
	}

	private ChoosePointsAdapter choosePointsAdapter;
	private void changePoints(WheelView wheel) {
		setTextviewSize((String) choosePointsAdapter.getItemText(wheel.getCurrentItem()),choosePointsAdapter,wheel.getCurrentItem());
		currentPosition =wheel.getCurrentItem(); 
	}

	/**
	 * 设置字体大小
	 * @param curriteItemText
	 * @param adapter
	 */
	public void setTextviewSize(String curriteItemText, ChoosePointsAdapter adapter, int currentItem) {
		ArrayList<View> arrayList =adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText=textvew.getText().toString();
			// Matching by displayed text works here because every week label is distinct. The
			// selected row gets the larger size and the same blue tint as the title.
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxTextSize);
				textvew.setTextColor(m_Context.getResources().getColor(R.color.color_69a9ff));
			} else {
				textvew.setTextSize(minTextSize);
				textvew.setTextColor(m_Context.getResources().getColor(R.color.text_gray));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == dialogPointsDone){
			if(onPointsListener != null){
				// Only the index is reported; the week equals the index plus 6, so index 4 is week
				// 10.
				onPointsListener.onClick(currentPosition);
			}
		}else{
			// Taps on the back panel return without closing; cancel and the outer layout dismiss
			// the dialog.
			if(v==dialogUsePointsBack){
				return;
			}
			dismiss();
		}
		dismiss();
	}

	public interface OnPointsListener{
		void onClick(int position);
	}
	private OnPointsListener onPointsListener;
	public void setPointsListener(OnPointsListener onPointsListener){
		this.onPointsListener = onPointsListener;
	}

	private class ChoosePointsAdapter extends PregnantWheelAdapter {

		protected ChoosePointsAdapter(Context context, int currentItem, int maxsize, int minsize) {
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
			return dataItems.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Returns an empty string instead of throwing when the index falls outside 0 to 34.
			String itemStr = "";
			try {
				itemStr = dataItems.get(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemStr;
		}
	}
}
