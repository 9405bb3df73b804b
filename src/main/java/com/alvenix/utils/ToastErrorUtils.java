/*
 * Shows a short toast chosen by an HttpException's code, with the code appended: 500 gets the
 * internal server error text, 0 gets the timeout text, and every other code gets the general
 * server error text.
 */
package com.alvenix.utils;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.alvenix.iscore.R;

public class ToastErrorUtils {

	public static void Show(final Context context, final HttpException e, String errorMessage) {
		if (e.getExceptionCode() == 500) {
			Toast.makeText(context, context.getString(R.string.internal_server_error) + e.getExceptionCode(), Toast.LENGTH_SHORT).show();
		} else if (e.getExceptionCode() == 0) {
			Toast.makeText(context, context.getString(R.string.time_out_error) + e.getExceptionCode(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, context.getString(R.string.server_error) + e.getExceptionCode(), Toast.LENGTH_SHORT).show();
		}
	}

}
