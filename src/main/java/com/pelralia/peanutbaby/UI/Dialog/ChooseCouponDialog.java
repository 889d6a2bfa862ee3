/*
 * Shows a five-row wheel picker over a caller-supplied list of maps, each read through its "text"
 * key, and reports the chosen index when the done button is tapped. onCreate binds the views,
 * builds the inner adapter and attaches two wheel listeners. Both the change listener and the
 * scroll-finished listener call setTextviewSize, which enlarges and recolors the label matching
 * the current item. changeCoupon keeps currentPosition in step with the wheel, and onClick hands
 * that index to the registered OnCouponListener.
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

public class ChooseCouponDialog extends Dialog implements View.OnClickListener{
	
	private Context m_Context;

	private TextView dialogCouponCancel,dialogCouponDone;

	private WheelView wvCoupon;
	private LinearLayout dialogChooseCouponDialog,dialogChooseCouponBack;
	/**
	 * Replaced by the constructor argument, so the adapter reads the caller's list through this
	 * reference.
	 */
	private ArrayList<HashMap<String, Object>> couponItems = new ArrayList<HashMap<String,Object>>();

	/**
	 * Sizes passed to the adapter and to setTextSize: 16 for the selected row and 12 for every
	 * other row.
	 */
	private int maxTextSize = 16,minTextSize = 12;
	/**
	 * Index of the selected entry. It starts at 0, so the first entry is preselected and is what
	 * done reports if the wheel is never moved.
	 */
	private int currentPosition = 0;


	public ChooseCouponDialog(Context context,ArrayList<HashMap<String, Object>> couponsItems) {
		super(context, R.style.ShareDialog);
		m_Context = context;
		couponItems=couponsItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_coupon);
		findView();
		// Created after findView so that wvCoupon is bound. The adapter reads couponItems on
		// demand through getItemsCount and getItemText.
		chooseCouponAdapter=new ChooseCouponAdapter(m_Context,currentPosition,maxTextSize,minTextSize);
		wvCoupon.setVisibleItems(5);
		wvCoupon.setViewAdapter(chooseCouponAdapter);
		wvCoupon.setCurrentItem(currentPosition);

		wvCoupon.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changeCoupon(wheel);
			}
		});
		wvCoupon.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Reapplies the highlight once scrolling stops, using the row the wheel settled
				// on.
				setTextviewSize((String) chooseCouponAdapter.getItemText(wheel.getCurrentItem()),chooseCouponAdapter);
			}
		});
	}

	private void findView(){
		dialogCouponCancel = (TextView) findViewById(R.id.dialogCouponCancel);	
		dialogCouponDone = (TextView) findViewById(R.id.dialogCouponDone);	
		wvCoupon = (WheelView) findViewById(R.id.wvCoupon);	
		dialogChooseCouponDialog = (LinearLayout) findViewById(R.id.dialogChooseCouponDialog);	
		dialogChooseCouponBack = (LinearLayout) findViewById(R.id.dialogChooseCouponBack);
		dialogCouponCancel.setOnClickListener(this);
		dialogCouponDone.setOnClickListener(this);
		dialogChooseCouponDialog.setOnClickListener(this);
		dialogChooseCouponBack.setOnClickListener(this);
	}

	private ChooseCouponAdapter chooseCouponAdapter;
	private void changeCoupon(WheelView wheel) {
		setTextviewSize((String) chooseCouponAdapter.getItemText(wheel.getCurrentItem()),chooseCouponAdapter);
		// Recorded after the restyling, so onClick reports the item the wheel last changed to.
		currentPosition =wheel.getCurrentItem(); 
	}

	/**
	 * 设置字体大小
	 * @param curriteItemText
	 * @param adapter
	 */
	public void setTextviewSize(String curriteItemText, ChooseCouponAdapter adapter) {
		ArrayList<View> arrayList =adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText=textvew.getText().toString();
			// Rows are matched by their displayed text rather than by position, so the match
			// relies on each row's text being distinct.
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
		// Done reports currentPosition, an index into the list given to the constructor, and then
		// falls through to dismiss.
		if(v == dialogCouponDone){
			if(onCouponListener != null){
				onCouponListener.onClick(currentPosition);
			}
		}else{
			// Taps on the back panel return early without dismissing; the cancel button and the
			// outer layout close the dialog.
			if(v==dialogChooseCouponBack){
				return;
			}
			dismiss();
		}
		dismiss();
	}

	public interface OnCouponListener{
		public void onClick(int position);
	}
	private OnCouponListener onCouponListener;
	public void setCouponListener(OnCouponListener onCouponListener){
		this.onCouponListener = onCouponListener;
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
			// Falls back to an empty string when the index is out of range or the map has no
			// "text" entry, because the exception is caught below.
			String itemStr = "";
			try {
				HashMap<String, Object> item = couponItems.get(index);
				// Prefixing the index makes each label distinct even when coupons share the same
				// text; for example, index 2 with text "A" gives "2#A".
				itemStr = index+"#"+item.get("text").toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemStr;
		}
	}
}
