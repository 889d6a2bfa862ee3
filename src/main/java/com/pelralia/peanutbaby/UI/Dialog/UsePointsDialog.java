/*
 * Shows a five-row wheel over a caller-supplied list of maps, each labeled by its "text" entry,
 * and reports the chosen index when done is tapped. onCreate binds the views, builds the inner
 * adapter and attaches a change listener and a scroll-finished listener. Both listeners restyle
 * rows through setTextviewSize, which enlarges and reddens the row whose text matches the current
 * item. changePoints keeps currentPosition in step with the wheel, and onClick passes that index
 * to OnPointsListener.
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

public class UsePointsDialog extends Dialog implements View.OnClickListener{
	
	private Context m_Context;

	private TextView dialogPointsCancel,dialogPointsDone;

	private WheelView wvPoints;
	private LinearLayout dialogUsePointsDialog,dialogUsePointsBack;
	/**
	 * Replaced by the constructor argument, so the adapter reads the caller's list through this
	 * reference.
	 */
	private ArrayList<HashMap<String, Object>> pointsItems = new ArrayList<HashMap<String,Object>>();

	private int maxTextSize = 16,minTextSize = 12;
	/**
	 * Starts at 0, so the first entry is preselected and is reported if done is tapped without
	 * scrolling.
	 */
	private int currentPosition = 0;


	public UsePointsDialog(Context context,ArrayList<HashMap<String, Object>> pointssItems) {
		super(context, R.style.ShareDialog);
		m_Context = context;
		pointsItems=pointssItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_use_points);
		findView();
		// Created after findView so that wvPoints is bound before the adapter is attached.
		choosePointsAdapter=new ChoosePointsAdapter(m_Context,currentPosition,maxTextSize,minTextSize);
		wvPoints.setVisibleItems(5);
		wvPoints.setViewAdapter(choosePointsAdapter);
		wvPoints.setCurrentItem(currentPosition);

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

	private void findView(){
		dialogPointsCancel = (TextView) findViewById(R.id.dialogPointsCancel);	
		dialogPointsDone = (TextView) findViewById(R.id.dialogPointsDone);
		wvPoints = (WheelView) findViewById(R.id.wvPoints);	
		dialogUsePointsDialog = (LinearLayout) findViewById(R.id.dialogUsePointsDialog);
		dialogUsePointsBack = (LinearLayout) findViewById(R.id.dialogUsePointsBack);
		
		dialogPointsCancel.setOnClickListener(this);
		dialogPointsDone.setOnClickListener(this);
		dialogUsePointsDialog.setOnClickListener(this);
		dialogUsePointsBack.setOnClickListener(this);
	}

	private ChoosePointsAdapter choosePointsAdapter;
	private void changePoints(WheelView wheel) {
		setTextviewSize((String) choosePointsAdapter.getItemText(wheel.getCurrentItem()),choosePointsAdapter,wheel.getCurrentItem());
		// Stored after the restyling; this is the value onClick hands to the listener.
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
			// Unlike the coupon dialog, these labels carry no index prefix, so two entries with
			// the same text would both be highlighted.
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
		// Done notifies the listener, if one is set, with the index into pointsItems, and then
		// dismisses.
		if(v == dialogPointsDone){
			if(onPointsListener != null){
				onPointsListener.onClick(currentPosition);
			}
		}else{
			// The back panel returns early and leaves the dialog open; cancel and the outer layout
			// dismiss it.
			if(v==dialogUsePointsBack){
				return;
			}
			dismiss();
		}
		dismiss();
	}

	public interface OnPointsListener{
		public void onClick(int position);
	}
	private OnPointsListener onPointsListener;
	public void setPointsListener(OnPointsListener onPointsListener){
		this.onPointsListener = onPointsListener;
	}
	
	private class ChoosePointsAdapter extends AbstractWheelTextAdapter{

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
			// An empty list gives a wheel with no rows.
			return pointsItems.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Stays empty if the index is out of range or the map has no "text" entry, because the
			// exception is caught below.
			String itemStr = "";
			try {
				HashMap<String, Object> item = pointsItems.get(index);
				itemStr = item.get("text").toString();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemStr;
		}
	}
}
