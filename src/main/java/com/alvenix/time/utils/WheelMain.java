/*
 * Builds year, month, day, hour and minute NumberPickers side by side and appends them to the
 * container view. The pickers share one change listener. It re-limits the day range when the year
 * or month moves, then reports the text from getTime. Set screenheight before initDateTimePicker,
 * because the wheel height is fixed when it runs. getTime and the listener rely on the pickers, so
 * initDateTimePicker must run before either is used.
 */
package com.alvenix.time.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.alvenix.iscore.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日、时、分滚轮选择器。滚轮放在弹出框布局的 timeLayout 里(加在它的最后)，
 * 每次滚动后通过 OnTimeChangeListener 回调 "yyyy-MM-dd HH:mm"。
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private View view;
	// 屏幕高度，用来定滚轮的高度
	public int screenheight;

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private NumberPicker hourPicker;
	private NumberPicker minPicker;

	private OnTimeChangeListener onTimeChangeListener;

	/**
	 * @param type 选择器类型，调用处只用 0(日期加时间)
	 */
	public WheelMain(View view, int type) {
		this.view = view;
	}

	/**
	 * @param month 从 0 开始(Calendar.MONTH)
	 */
	public void initDateTimePicker(Context context, int year, int month, int day, int hour, int min) {
		// If the view has no timeLayout but is itself a ViewGroup, the wheels go straight into it.
		// If neither is true, the pickers are built but never shown.
		ViewGroup container = (ViewGroup) view.findViewById(R.id.timeLayout);
		if (container == null && view instanceof ViewGroup) {
			container = (ViewGroup) view;
		}

		LinearLayout wheelLayout = new LinearLayout(context);
		wheelLayout.setOrientation(LinearLayout.HORIZONTAL);

		NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Only the year and month change the number of days. For example, moving from
				// January to February 2023 turns a day of 31 into 28.
				if (picker == yearPicker || picker == monthPicker) {
					updateDayMax();
				}
				if (onTimeChangeListener != null) {
					onTimeChangeListener.getTime(getTime());
				}
			}
		};

		yearPicker = createPicker(context, wheelLayout, START_YEAR, END_YEAR, year, valueChangeListener);
		// The month arrives 0-based from Calendar, but the wheel shows 1 to 12, so 0 becomes 1.
		monthPicker = createPicker(context, wheelLayout, 1, 12, month + 1, valueChangeListener);
		dayPicker = createPicker(context, wheelLayout, 1, 31, day, valueChangeListener);
		// Runs as soon as the day picker exists, because it needs the year and month values. The
		// day wheel starts at 31, so a day of 31 passed in for April is lowered to 30 here.
		updateDayMax();
		hourPicker = createPicker(context, wheelLayout, 0, 23, hour, valueChangeListener);
		minPicker = createPicker(context, wheelLayout, 0, 59, min, valueChangeListener);

		// A quarter of the screen height, e.g. 1920 gives 480 px. If screenheight was never set
		// (0), the row wraps its content.
		int height = screenheight > 0 ? screenheight / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
		if (container != null) {
			container.addView(wheelLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	private NumberPicker createPicker(Context context, LinearLayout parent, int minValue, int maxValue, int value,
			NumberPicker.OnValueChangeListener listener) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		picker.setValue(value);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values change by scrolling rather than typing.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(listener);
		// Width 0 with weight 1 gives each of the five wheels an equal share of the row width.
		parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return picker;
	}

	// 按年月改变当月的天数
	private void updateDayMax() {
		Calendar calendar = Calendar.getInstance();
		// Clearing first means only year, month and day 1 are set. Day 1 keeps the date from
		// rolling into the next month, e.g. February 2024 gives a maximum of 29.
		calendar.clear();
		calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The current day is lowered to fit the new month. When the maximum rises again (February
		// to March), the day keeps its value and only the upper bound grows back to 31.
		if (dayPicker.getValue() > max) {
			dayPicker.setValue(max);
		}
		dayPicker.setMaxValue(max);
	}

	public String getTime() {
		// The month wheel already holds 1 to 12, so no offset is applied. Fields are zero-padded,
		// e.g. "2024-03-05 08:07".
		return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", yearPicker.getValue(),
				monthPicker.getValue(), dayPicker.getValue(), hourPicker.getValue(), minPicker.getValue());
	}

	public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
		this.onTimeChangeListener = onTimeChangeListener;
	}

	/**
	 * Receives the formatted time after every scroll of any wheel, not when the dialog is
	 * confirmed.
	 */
	public interface OnTimeChangeListener {
		void getTime(String time);
	}
}
