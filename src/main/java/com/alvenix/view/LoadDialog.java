/*
 * Builds a non-cancelable dialog with an indeterminate spinner, a title shown only when one is
 * given, and a message line under the spinner shown only when one is given. The caller shows and
 * dismisses it.
 */
package com.alvenix.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：一个转圈的进度条，不可取消，由调用者 dismiss。
 */
public class LoadDialog {

	/**
	 * @param title 标题，为空时不显示
	 * @param msg   提示文字，为空时只显示转圈
	 */
	public static Dialog createLoadingNoTextDialog(Context context, String title, String msg) {
		Dialog dialog = new Dialog(context);
		if (TextUtils.isEmpty(title)) {
			// Window features must be requested before setContentView, which is why the title
			// choice comes first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 20 dp converted to pixels: a density of 2.0 gives 40 px on each side.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		if (!TextUtils.isEmpty(msg)) {
			TextView msgTextView = new TextView(context);
			msgTextView.setText(msg);
			msgTextView.setGravity(Gravity.CENTER);
			layout.addView(msgTextView);
		}

		dialog.setContentView(layout);
		// Neither Back nor a touch outside closes it, so a dismiss from the caller is the only way
		// out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
