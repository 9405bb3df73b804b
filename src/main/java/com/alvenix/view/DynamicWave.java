/*
 * Draws a filled, semi-transparent wave whose water line rises from the bottom as setProgress goes
 * from 0 to 1. Each onDraw rebuilds one path from the current progress and a horizontal offset.
 * While the level is strictly between empty and full, it then moves the offset and schedules the
 * next frame, so the wave keeps moving until progress reaches 0 or 1.
 */
package com.alvenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度的水波纹：水面高度按 setProgress(0~1) 的比例从底部升起，波纹不断向右移动。
 */
public class DynamicWave extends View {

	private static final int WAVE_COLOR = 0x880aa5e1;

	private Paint wavePaint;
	private Path wavePath = new Path();

	private float progress = 0;
	// 波纹的水平偏移，每次绘制前移动一点
	private float offset = 0;

	public DynamicWave(Context context) {
		this(context, null);
	}

	public DynamicWave(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wavePaint.setStyle(Paint.Style.FILL);
		wavePaint.setColor(WAVE_COLOR);
	}

	public void setProgress(float progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > 1) {
			progress = 1;
		}
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		canvas.drawColor(Color.TRANSPARENT);

		// The level is measured from the top: with height 300 and progress 0.25, the line sits at
		// y = 225, a quarter of the height up.
		float waterLevel = height * (1 - progress);
		// A wave height of height/30 (10 px for 300) is used only while the view is partly filled;
		// at 0 or 1 the surface is flat, which also ends the animation below.
		float amplitude = progress > 0 && progress < 1 ? height / 30f : 0;
		float waveLength = width;

		wavePath.reset();
		wavePath.moveTo(0, height);
		for (int x = 0; x <= width; x += 4) {
			// One full sine period spans the view width, and adding offset slides the same curve
			// sideways.
			double angle = 2 * Math.PI * (x + offset) / waveLength;
			wavePath.lineTo(x, (float) (waterLevel + amplitude * Math.sin(angle)));
		}
		wavePath.lineTo(width, height);
		wavePath.close();
		canvas.drawPath(wavePath, wavePaint);

		if (amplitude > 0) {
			// Moving width/60 per frame gives one full period every 60 frames; resetting at one
			// period is invisible because the sine repeats, and it keeps offset bounded.
			offset += width / 60f;
			if (offset >= waveLength) {
				offset = 0;
			}
			// Redraws about every 30 ms; after the loop stops at 0 or 1, the invalidate in
			// setProgress starts it again.
			postInvalidateDelayed(30);
		}
	}
}
