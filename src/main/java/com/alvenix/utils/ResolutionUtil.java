/*
 * Gets the window manager service from the given context, fills a DisplayMetrics from its default
 * display, and returns only the width in pixels.
 */
package com.alvenix.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 获取屏幕像素
 */
public class ResolutionUtil {
	/**
	 * 返回屏幕宽度像素
	 */
	public static int getScreen(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		return dm.widthPixels;
	}

}
