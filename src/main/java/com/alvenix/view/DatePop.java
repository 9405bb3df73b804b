/*
 * Shows a bottom popup with either a 24-hour TimePicker (mode 4) or a DatePicker (any other mode),
 * plus cancel and confirm buttons. Both pickers start at the current time. Confirming formats the
 * picked value, closes the popup, and passes the text with the unchanged block and cell indexes to
 * the listener set beforehand. Each showPop call replaces the popup kept in popupWindow.
 */
package com.alvenix.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期/时间选择弹出框。mode 4 选择时间("HH:mm")，其他 mode 选择日期("yyyy-MM-dd")。
 * 点击确定后通过 OnTimeClickListener 把文字和单元格位置(blockIndex, cellIndex)交给调用者。
 */
public class DatePop {

	private static final int MODE_DATE = 1;
	private static final int MODE_TIME = 4;

	private PopupWindow popupWindow;

	private OnTimeClickListener onTimeClickListener;

	public void setOnTimeClickListener(OnTimeClickListener onTimeClickListener) {
		this.onTimeClickListener = onTimeClickListener;
	}

	public void showPop(Activity activity, View parent, final int blockIndex, final int cellIndex, final int mode) {
		// Closing any open popup first keeps only one on screen, since the field is overwritten
		// below.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		// The picker starts at the current date or time; no earlier value is passed in.
		Calendar calendar = Calendar.getInstance();
		final DatePicker datePicker;
		final TimePicker timePicker;
		if (mode == MODE_TIME) {
			datePicker = null;
			timePicker = new TimePicker(activity);
			timePicker.setIs24HourView(true);
			// setHour, setMinute, getHour and getMinute require API level 23 or later.
			timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(calendar.get(Calendar.MINUTE));
			layout.addView(timePicker);
		} else {
			timePicker = null;
			datePicker = new DatePicker(activity);
			// No change listener is needed; the picked date is read only when confirm is clicked.
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			layout.addView(datePicker);
		}

		LinearLayout buttonLayout = new LinearLayout(activity);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelButton = new Button(activity);
		cancelButton.setText("取消");
		Button sureButton = new Button(activity);
		sureButton.setText("确定");
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		buttonLayout.addView(cancelButton, buttonParams);
		// Each child gets its own LayoutParams instance, so the buttons do not share one object.
		buttonLayout.addView(sureButton, new LinearLayout.LayoutParams(buttonParams));
		layout.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The last argument makes the popup focusable, so it receives touches and the back key.
		// With a background drawable and outside touch enabled, a tap outside closes it.
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly one picker is non-null, chosen by the same mode test as above. The date
				// month is shifted, e.g. month 2 becomes "2024-03-05".
				String text;
				if (mode == MODE_TIME) {
					text = String.format(Locale.CHINA, "%02d:%02d", timePicker.getHour(), timePicker.getMinute());
				} else {
					// DatePicker 的月份从 0 开始
					text = String.format(Locale.CHINA, "%04d-%02d-%02d", datePicker.getYear(),
							datePicker.getMonth() + 1, datePicker.getDayOfMonth());
				}
				// The popup closes before the callback, so the listener can safely open another.
				popupWindow.dismiss();
				if (onTimeClickListener != null) {
					onTimeClickListener.onTime(text, blockIndex, cellIndex);
				}
			}
		});

		// Full-width and anchored to the bottom of the window that holds parent.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Receives the formatted text plus the blockIndex and cellIndex given to showPop, passed back
	 * unchanged. It is called only on confirm, never on cancel or an outside tap.
	 */
	public interface OnTimeClickListener {
		void onTime(String text, int blockIndex, int cellIndex);
	}
}
