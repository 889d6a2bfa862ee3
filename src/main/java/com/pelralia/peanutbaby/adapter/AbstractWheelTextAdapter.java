/*
 * Supplies wheel rows whose text comes from the subclass's getItemText, filling and styling a
 * row's TextView on each getItem call. Every styled TextView is remembered, so a caller can
 * restyle the visible rows after the wheel moves. Empty slots use the same layout with blank text.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;

import java.util.ArrayList;

/**
 * 文字滚轮的适配器。每一行由 itemResource 布局生成，文字放在 itemTextResource 指定的 TextView 里
 * （为 0 时整行就是 TextView）。构造时的当前项用大号字和高亮色，其它行用小号字和灰色；
 * 滚动后由各对话框通过 getTestViews() 重新设置字号和颜色。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	// 高亮行的文字颜色
	protected int currentTextColor;

	private int currentIndex;
	private int maxsize;
	private int minsize;
	// 已经生成过的行文字 View，对话框据此重设字号
	private ArrayList<View> arrayList = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
									   int currentIndex, int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentIndex = currentIndex;
		this.maxsize = maxsize;
		this.minsize = minsize;
		this.currentTextColor = context.getResources().getColor(R.color.standard_red);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public ArrayList<View> getTestViews() {
		return arrayList;
	}

	/**
	 * 第 index 行的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes yield null instead of a row.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			// The contains check keeps a recycled TextView from being listed twice, so the list
			// grows only with distinct views.
			if (!arrayList.contains(textView)) {
				arrayList.add(textView);
			}
			CharSequence text = getItemText(index);
			// Null text becomes empty, so a recycled row never keeps its previous text.
			textView.setText(text == null ? "" : text);
			if (index == currentIndex) {
				// setTextSize(float) takes sp units, so maxsize and minsize are sp values.
				textView.setTextSize(maxsize);
				textView.setTextColor(currentTextColor);
			} else {
				textView.setTextSize(minsize);
				textView.setTextColor(context.getResources().getColor(R.color.text_gray));
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			textView.setText("");
		}
		return convertView;
	}

	private TextView getTextView(View view) {
		// Returns the row itself only when the id is 0 and the row is a TextView. Otherwise it
		// looks up the id and returns null when no TextView matches, and in that case getItem
		// returns the row unstyled.
		if (itemTextResourceId == 0 && view instanceof TextView) {
			return (TextView) view;
		}
		View textView = view.findViewById(itemTextResourceId);
		return textView instanceof TextView ? (TextView) textView : null;
	}

	// 滚轮每次绘制都重新向适配器取行，数据变化无需通知
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
