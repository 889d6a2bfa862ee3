/*
 * Date picker dialog with three linked wheels whose selections are kept as 1-based year, month and
 * day fields. A wheel's item index is the value minus the first value its adapter shows, so each
 * change listener converts back by adding the range start. Changing the year rebuilds the month
 * wheel, which then rebuilds the day wheel; each step clamps the old selection into the new range,
 * so the chosen date stays between beginDate and endDate. Subclasses supply their own title and
 * range through the protected constructor.
 */
package com.pelralia.peanutbaby.UI.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.OnWheelChangedListener;
import com.pelralia.peanutbaby.Util.WheelView;
import com.pelralia.peanutbaby.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预产期选择：年、月、日三个滚轮，可选范围是 BasicTool 给出的今天前 14 天到今天后 279 天，
 * 打开时停在范围的最后一天。Done 把选中的年月日（不补零的数字）交给 OnBirthListener。
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {

	private Context m_Context;

	private TextView dialogDateTitle, dialogDateCancel, dialogDateDone;
	private LinearLayout dialogDateDialog, dialogDateBack;
	private WheelView wvYear, wvMonth, wvDay;
	private DateTextAdapter yearAdapter, monthAdapter, dayAdapter;

	private int titleResId;
	private Calendar beginDate, endDate;
	// 当前选中的日期
	private int selectYear, selectMonth, selectDay;
	/**
	 * Text sizes passed to every adapter and used by highlight for the selected row and for the
	 * other rows.
	 */
	private int maxTextSize = 16, minTextSize = 12;

	public ChangeBirthDialog(Context context) {
		this(context, R.string.choose_due_date_title,
				dateOf(BasicTool.getDueDateBeginYear(), BasicTool.getDueDateBeginMonth(), BasicTool.getDueDateBeginDay()),
				dateOf(BasicTool.getDueDateEndYear(), BasicTool.getDueDateEndMonth(), BasicTool.getDueDateEndDay()));
	}

	/**
	 * 可选范围 beginDate 到 endDate（含两端），打开时停在 endDate。
	 */
	protected ChangeBirthDialog(Context context, int titleResId, Calendar beginDate, Calendar endDate) {
		super(context, R.style.ShareDialog);
		m_Context = context;
		this.titleResId = titleResId;
		this.beginDate = beginDate;
		this.endDate = endDate;
		// Calendar months are 0-based, so one is added to keep selectMonth 1-based like the wheel
		// labels.
		selectYear = endDate.get(Calendar.YEAR);
		selectMonth = endDate.get(Calendar.MONTH) + 1;
		selectDay = endDate.get(Calendar.DAY_OF_MONTH);
	}

	protected static Calendar dateOf(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the time and other fields taken from the current moment, so only the given
		// date remains; the month argument is 1-based and converted here.
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_date);
		findView();

		wvYear.setVisibleItems(5);
		wvMonth.setVisibleItems(5);
		wvDay.setVisibleItems(5);
		wvYear.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 0 is beginDate's year, so index 1 selects the year after it.
				selectYear = beginDate.get(Calendar.YEAR) + newValue;
				highlight(wheel, yearAdapter);
				setMonthWheel();
			}
		});
		wvMonth.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Uses monthRange for the year already selected, so the offset matches the wheel
				// that the last year change built.
				selectMonth = monthRange()[0] + newValue;
				highlight(wheel, monthAdapter);
				setDayWheel();
			}
		});
		wvDay.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectDay = dayRange()[0] + newValue;
				highlight(wheel, dayAdapter);
			}
		});

		// Opens on endDate's year; setMonthWheel then builds the month and day wheels for it.
		int beginYear = beginDate.get(Calendar.YEAR);
		yearAdapter = new DateTextAdapter(m_Context, beginYear, endDate.get(Calendar.YEAR),
				m_Context.getString(R.string.due_year), selectYear - beginYear);
		wvYear.setViewAdapter(yearAdapter);
		wvYear.setCurrentItem(selectYear - beginYear);
		setMonthWheel();
	}

	private void findView() {
		dialogDateTitle = findViewById(R.id.dialogDateTitle);
		dialogDateCancel = findViewById(R.id.dialogDateCancel);
		dialogDateDone = findViewById(R.id.dialogDateDone);
		dialogDateDialog = findViewById(R.id.dialogDateDialog);
		dialogDateBack = findViewById(R.id.dialogDateBack);
		wvYear = findViewById(R.id.wvYear);
		wvMonth = findViewById(R.id.wvMonth);
		wvDay = findViewById(R.id.wvDay);

		dialogDateTitle.setText(titleResId);
		dialogDateCancel.setOnClickListener(this);
		dialogDateDone.setOnClickListener(this);
		dialogDateDialog.setOnClickListener(this);
		dialogDateBack.setOnClickListener(this);
	}

	// 选中年份可选的月份 {第一个, 最后一个}
	private int[] monthRange() {
		// Only the first and last years are cut: in the begin year the months start at beginDate's
		// month, in the end year they stop at endDate's, and any other year gives 1 to 12.
		int first = selectYear == beginDate.get(Calendar.YEAR) ? beginDate.get(Calendar.MONTH) + 1 : 1;
		int last = selectYear == endDate.get(Calendar.YEAR) ? endDate.get(Calendar.MONTH) + 1 : 12;
		return new int[]{first, last};
	}

	// 选中年月可选的日期 {第一天, 最后一天}
	private int[] dayRange() {
		// getActualMaximum gives the real month length: 28 or 29 for February depending on the
		// leap year, 30 or 31 for other months.
		Calendar month = dateOf(selectYear, selectMonth, 1);
		int first = 1;
		int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Both limits can apply when begin and end fall in the same month, giving for example days
		// 5 to 20.
		if (selectYear == beginDate.get(Calendar.YEAR) && selectMonth == beginDate.get(Calendar.MONTH) + 1) {
			first = beginDate.get(Calendar.DAY_OF_MONTH);
		}
		if (selectYear == endDate.get(Calendar.YEAR) && selectMonth == endDate.get(Calendar.MONTH) + 1) {
			last = endDate.get(Calendar.DAY_OF_MONTH);
		}
		return new int[]{first, last};
	}

	/**
	 * 年份变了，月份的可选范围跟着变；原来选的月份落在范围外时取最近的一端。
	 */
	private void setMonthWheel() {
		int[] range = monthRange();
		// Clamp example: with allowed months 3 to 12, a selected month 1 becomes 3 and a selected
		// 7 stays 7.
		selectMonth = Math.max(range[0], Math.min(selectMonth, range[1]));
		monthAdapter = new DateTextAdapter(m_Context, range[0], range[1],
				m_Context.getString(R.string.due_month), selectMonth - range[0]);
		wvMonth.setViewAdapter(monthAdapter);
		wvMonth.setCurrentItem(selectMonth - range[0]);
		// The day wheel is rebuilt after every month rebuild, since a change of year or month can
		// shift the day range.
		setDayWheel();
	}

	private void setDayWheel() {
		int[] range = dayRange();
		// The same clamp applies to days: a 31 carried into a 30-day month becomes 30.
		selectDay = Math.max(range[0], Math.min(selectDay, range[1]));
		dayAdapter = new DateTextAdapter(m_Context, range[0], range[1],
				m_Context.getString(R.string.due_day), selectDay - range[0]);
		wvDay.setViewAdapter(dayAdapter);
		wvDay.setCurrentItem(selectDay - range[0]);
	}

	/**
	 * 选中行大号高亮，其它行小号灰色
	 */
	private void highlight(WheelView wheel, DateTextAdapter adapter) {
		// Rows are matched by their text rather than by position, so any listed view showing the
		// selected label gets the large size and the highlight colour.
		String currentText = adapter.getItemText(wheel.getCurrentItem()).toString();
		for (View view : adapter.getTestViews()) {
			TextView textView = (TextView) view;
			if (currentText.equals(textView.getText().toString())) {
				textView.setTextSize(maxTextSize);
				textView.setTextColor(m_Context.getResources().getColor(R.color.standard_red));
			} else {
				textView.setTextSize(minTextSize);
				textView.setTextColor(m_Context.getResources().getColor(R.color.text_gray));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Done 报告选中的日期后关闭；点在对话框内容上不关闭；取消和外面的阴影直接关闭
		if (v == dialogDateDone) {
			// Without a listener, Done only closes the dialog; the values are plain numbers, so
			// month three is passed as 3, not 03.
			if (onBirthListener != null) {
				onBirthListener.onClick(String.valueOf(selectYear), String.valueOf(selectMonth),
						String.valueOf(selectDay));
			}
		} else if (v == dialogDateBack) {
			return;
		}
		dismiss();
	}

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}

	private OnBirthListener onBirthListener;

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	/**
	 * 从 first 到 last 的数字加单位，例如 "2025年"、"3月"。
	 */
	private class DateTextAdapter extends AbstractWheelTextAdapter {

		private List<String> items = new ArrayList<String>();

		/**
		 * currentItem is the index within first..last to start on; the item layout and its text
		 * view come from fixed resources.
		 */
		protected DateTextAdapter(Context context, int first, int last, String unit, int currentItem) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxTextSize, minTextSize);
			setItemTextResource(R.id.tempValue);
			for (int i = first; i <= last; i++) {
				items.add(i + unit);
			}
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// An index out of range returns an empty label instead of throwing.
			return index >= 0 && index < items.size() ? items.get(index) : "";
		}
	}
}
