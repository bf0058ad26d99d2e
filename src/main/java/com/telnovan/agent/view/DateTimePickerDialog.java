/*
 * Date picker dialog built from the datedialog layout: year, month and day pickers, opened at the
 * given time. With the mode "MONTH" the day picker and its label are hidden and the first day of
 * the chosen month is handed over. On confirm the listener gets the chosen local date at midnight
 * as epoch milliseconds; cancel hands over nothing.
 */
package com.telnovan.agent.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telnovan.agent.R;

import java.util.Calendar;

public class DateTimePickerDialog {

	private AlertDialog dialog;
	private NumberPicker np_date_year;
	private NumberPicker np_date_month;
	private NumberPicker np_date_day;
	/**
	 * Set only in the constructor; it decides both the hidden day picker and the day 1 handed over
	 * on confirm.
	 */
	private boolean monthOnly;
	private OnDateTimeSetListener listener;

	public DateTimePickerDialog(Context context, long date) {
		this(context, date, null);
	}

	/**
	 * @param mode "MONTH" 只选择年月
	 */
	public DateTimePickerDialog(Context context, long date, String mode) {
		monthOnly = "MONTH".equals(mode);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);

		View view = LayoutInflater.from(context).inflate(R.layout.datedialog, null);
		np_date_year = (NumberPicker) view.findViewById(R.id.np_date_year);
		np_date_month = (NumberPicker) view.findViewById(R.id.np_date_month);
		np_date_day = (NumberPicker) view.findViewById(R.id.np_date_day);
		TextView tv_date_day = (TextView) view.findViewById(R.id.tv_date_day);

		np_date_year.setMinValue(1900);
		np_date_year.setMaxValue(2100);
		np_date_year.setValue(calendar.get(Calendar.YEAR));
		np_date_month.setMinValue(1);
		np_date_month.setMaxValue(12);
		np_date_month.setValue(calendar.get(Calendar.MONTH) + 1);
		np_date_day.setMinValue(1);
		// The day limit comes from the start date's own month, so a start date in February 2024
		// allows 29 days.
		np_date_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		np_date_day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		// 只能滚动选择，不弹出键盘
		np_date_year.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		np_date_month.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		np_date_day.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// 年、月变化时更新当月的天数
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The month is rebuilt with day 1 so the maximum can be read without the day
				// overflowing; NumberPicker lowers its value when the maximum shrinks, so going
				// from 31 March to February 2023 leaves 28.
				np_date_day.setMaxValue(getChosenDate(1).getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		np_date_year.setOnValueChangedListener(changeListener);
		np_date_month.setOnValueChangedListener(changeListener);

		if (monthOnly) {
			// The hidden picker still holds a value, but in month mode confirm never reads it.
			np_date_day.setVisibility(View.GONE);
			tv_date_day.setVisibility(View.GONE);
		}

		dialog = new AlertDialog.Builder(context)
				.setTitle(monthOnly ? "选择月份" : "选择日期")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							int day = monthOnly ? 1 : np_date_day.getValue();
							// The listener receives this class's AlertDialog, and the date is
							// midnight of the chosen day.
							listener.OnDateTimeSet(dialog, getChosenDate(day).getTimeInMillis());
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}

	private Calendar getChosenDate(int day) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes the time fields, so the result is local midnight rather than the current
		// time of day.
		calendar.clear();
		// The picker shows months 1 to 12, but Calendar counts months from 0, hence the minus one.
		calendar.set(np_date_year.getValue(), np_date_month.getValue() - 1, day);
		return calendar;
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}
}
