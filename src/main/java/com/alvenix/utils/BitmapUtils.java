/*
 * Android bitmap helpers. The three decodeSampled methods share a two-pass scheme: read only the
 * image bounds, pick a power-of-two sample size with calculateInSampleSize, then decode for real.
 * scaleImage reduces a bitmap's long side, and readPictureDegree turns EXIF orientation into
 * degrees. The two createBitmap variants draw the source and an optional overlay through
 * drawWithWatermark into a new ARGB_8888 bitmap, then add text near the bottom-right corner.
 * Inputs are never modified; each transform returns a new bitmap, except when nothing needs to
 * change.
 */
package com.alvenix.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextUtils;

/**
 * 图片工具类：按尺寸采样解码、缩放、读取旋转角度、添加水印
 */
public class BitmapUtils {

	/**
	 * 计算采样率，使解码后的宽高不小于要求的宽高
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Sampling starts only when a side exceeds the request. If the bounds pass failed, the out
		// sizes are -1, so the size stays 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Doubles while both halved sides still reach the request. For 4000x3000 with a
			// request of 800x600, the sizes go 1 → 2 → 4 and stop, because 1500/4 = 375 < 600. The
			// decode is 1000x750, never smaller than requested.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 按要求的宽高采样解码图片文件，失败返回null
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass fills outWidth and outHeight without allocating pixels.
		// inJustDecodeBounds must be reset before the second pass, or that pass also returns no
		// bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按原尺寸解码图片文件，读完即关闭文件；文件打不开时抛出FileNotFoundException
	 */
	public static Bitmap decodeFullFile(String path) throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(path);
		try {
			// Decodes at full size with no sampling. A failure while closing is only printed and
			// does not replace the returned bitmap.
			return BitmapFactory.decodeStream(fis);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按要求的宽高采样解码图片资源，失败返回null
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 按要求的宽高采样解码输入流（流只能读一次，先读入内存），失败返回null
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream is, int reqWidth, int reqHeight) {
		byte[] data;
		try {
			// The whole stream is buffered because the bounds pass would consume it and the second
			// decode needs the same bytes. The caller's stream is not closed here, and a read
			// error returns null.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			data = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 等比缩放，使长边不超过size；本来就不超过时原样返回
	 */
	public static Bitmap scaleImage(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		// A size of 0 or below also returns the original. Otherwise, for 4000x3000 and size 1000,
		// the scale is 0.25, giving 1000x750. The source bitmap is not recycled.
		if (max <= size || size <= 0) {
			return bitmap;
		}
		float scale = (float) size / max;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 读取图片EXIF中的旋转角度（0/90/180/270）
	 */
	public static int readPictureDegree(String path) {
		// Returns 0 when the tag is missing, for flipped or transposed orientations, and when the
		// file cannot be read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 添加水印：右下角红色文字，最后一行为时间，有地址时地址在时间上一行
	 * @param src 原图
	 * @param watermark 水印图片，不为空时画在左上角
	 * @param time 时间
	 * @param address 地址，为空时不画
	 * @param textSize 文字大小(px)
	 * @param marginBottom 文字到底边的距离(px)
	 * @param marginRight 文字到右边的距离(px)
	 */
	public static Bitmap createBitmap(Bitmap src, Bitmap watermark, String time, String address,
			int textSize, int marginBottom, int marginRight) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// A fresh mutable copy of the same size is drawn on, so src itself is never changed.
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = drawWithWatermark(src, watermark, newb);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setTextSize(textSize);
		// With right alignment, x is the right edge of the text and y is its baseline. For w =
		// 1080 and marginRight = 20, the text ends at 1060.
		paint.setTextAlign(Paint.Align.RIGHT);
		float x = w - marginRight;
		float y = h - marginBottom;
		if (!TextUtils.isEmpty(time)) {
			canvas.drawText(time, x, y, paint);
			// The address baseline moves up by 1.2 × textSize, e.g. 36 px for size 30. If time is
			// empty, the address takes the bottom line instead.
			y -= textSize * 1.2f;
		}
		if (!TextUtils.isEmpty(address)) {
			canvas.drawText(address, x, y, paint);
		}
		return newb;
	}

	/**
	 * 添加水印（用于全黑背景的图片）：右下角白色时间文字
	 * @param src 原图
	 * @param watermark 水印图片，不为空时画在左上角
	 * @param time 时间
	 * @param textSize 文字大小(px)
	 */
	public static Bitmap createBitmap_1(Bitmap src, Bitmap watermark, String time, int textSize) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = drawWithWatermark(src, watermark, newb);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.RIGHT);
		if (!TextUtils.isEmpty(time)) {
			// The text size doubles as the margin from the right and bottom edges, e.g. 40 px for
			// size 40.
			canvas.drawText(time, w - textSize, h - textSize, paint);
		}
		return newb;
	}

	/** 把原图和水印图片(不为空时，在左上角)画到newb上 */
	private static Canvas drawWithWatermark(Bitmap src, Bitmap watermark, Bitmap newb) {
		Canvas canvas = new Canvas(newb);
		// src is drawn first so the overlay sits on top. The overlay is drawn at its own size from
		// the top-left corner, not scaled.
		canvas.drawBitmap(src, 0, 0, null);
		if (watermark != null) {
			canvas.drawBitmap(watermark, 0, 0, null);
		}
		return canvas;
	}
}
