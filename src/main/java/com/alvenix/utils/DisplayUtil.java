/*
 * Converts dp to px using the display density, adding 0.5 before truncating to round, e.g. 10 dp
 * at density 2.75 gives 28.
 */
package com.alvenix.utils;

import android.content.Context;

/**
 * 尺寸转换工具类
 */
public class DisplayUtil {

	/**
	 * dp转px（四舍五入）
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
