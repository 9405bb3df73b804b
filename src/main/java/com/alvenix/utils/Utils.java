/*
 * Stateless static helpers: number and text format checks with regular expressions, a
 * display-length count that weights CJK characters double, bit-mask operations on an int, random
 * UUID strings, and a reduced-memory bitmap read from a file. Null strings give false or 0 rather
 * than throwing.
 */
package com.alvenix.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 通用工具类：数字判断、显示长度、掩码位运算等
 */
public class Utils {

	/**
	 * 是否为整数（可被Integer.parseInt解析）
	 */
	public static boolean isInt(String str) {
		if (str == null) {
			return false;
		}
		try {
			// Accepts an optional sign. Rejects spaces, decimals and anything outside int range,
			// e.g. "2147483648".
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 是否为小数，如 1.5、-0.25、.5
	 */
	public static boolean isDouble(String str) {
		if (str == null) {
			return false;
		}
		// A dot is required and exponents are not accepted: "5" is false, while "5." and ".5" are
		// true.
		return Pattern.matches("[-+]?(\\d+\\.\\d*|\\.\\d+)", str);
	}

	/**
	 * 显示长度：一个汉字算1，其他字符算0.5，结果向上取整
	 */
	public static double getLength(String str) {
		double length = 0;
		if (str == null) {
			return 0;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Characters from U+4E00 to U+9FA5 count 1, and everything else 0.5. "ab中" gives 2,
			// and "abc" gives 1.5, rounded up to 2.
			if (c >= '\u4e00' && c <= '\u9fa5') {
				length += 1;
			} else {
				length += 0.5;
			}
		}
		return Math.ceil(length);
	}

	/**
	 * 设置掩码位：把value的第bit位(从0开始)置1
	 */
	public static int setMask(int value, int bit) {
		// Java shifts by bit mod 32, so bit 32 acts like bit 0. setMask(4, 0) gives 5.
		return value | (1 << bit);
	}

	/**
	 * 清除掩码：所有位清0
	 */
	public static int clearMask(int value) {
		// The input is ignored; the result is always 0.
		return 0;
	}

	/**
	 * 检查掩码位：value的第bit位(从0开始)是否为1
	 */
	public static boolean checkMask(int value, int bit) {
		// checkMask(5, 2) is true, because 5 is binary 101.
		return (value & (1 << bit)) != 0;
	}

	/**
	 * 随机UUID
	 */
	public static String randomUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 以RGB_565读取图片文件，减少内存占用
	 */
	public static Bitmap readBitMap(Context context, String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. The image is still decoded
		// at full size, and a missing file returns null.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			return BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 邮箱格式检查
	 */
	public static boolean checkEmail(String email) {
		if (email == null) {
			return false;
		}
		return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
	}

	/**
	 * 是否只包含字母和数字
	 */
	public static boolean isABCOrNumber(String str) {
		if (str == null) {
			return false;
		}
		// Only ASCII letters and digits count, and an empty string is false.
		return Pattern.matches("^[A-Za-z0-9]+$", str);
	}
}
