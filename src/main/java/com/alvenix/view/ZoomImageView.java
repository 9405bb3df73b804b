/*
 * Shows an image through its own Matrix. A drawable or size change fits the image centred in the
 * view, a pinch scales it about the fingers between the fitted scale and four times that, and a
 * single finger pans it. After each scale or pan, checkBounds shifts the matrix so a smaller image
 * stays centred and a larger one leaves no gap at an edge, and only then is the matrix applied
 * with setImageMatrix.
 */
package com.alvenix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片：图片先居中适应控件大小，双指缩放(1~4 倍)，放大后单指拖动。
 */
public class ZoomImageView extends ImageView {

	/**
	 * This is an upper limit as a multiple of baseScale, not an absolute scale.
	 */
	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector scaleGestureDetector;
	private Matrix matrix = new Matrix();
	// 适应控件时的缩放比例
	private float baseScale = 1f;

	private float lastX, lastY;
	private boolean isDragging = false;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		// Clamps the pinch factor so the resulting scale stays within baseScale and baseScale
		// times MAX_SCALE. With baseScale 0.5 the cap is 2.0, so at a current scale of 1.8 a
		// factor of 1.2 (giving 2.16) becomes 2.0/1.8, about 1.11.
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float current = getCurrentScale();
				if (current * factor > baseScale * MAX_SCALE) {
					factor = baseScale * MAX_SCALE / current;
				} else if (current * factor < baseScale) {
					factor = baseScale / current;
				}
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkBounds();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Refitting resets the matrix, so any zoom or pan is lost when the image or the view size
		// changes.
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, including those that also drive panning, so a pinch is
		// tracked from the first finger down.
		scaleGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			isDragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger ends panning until the next first touch, so lifting one finger after
			// a pinch does not start a drag.
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDragging && event.getPointerCount() == 1 && !scaleGestureDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				checkBounds();
				setImageMatrix(matrix);
			}
			// The last point is updated on every move, even when not panning, so the next pan step
			// starts from where the finger actually is.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		default:
			break;
		}
		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}

	private void fitCenter() {
		// 父类构造时(布局里的 src)会先调用 setImageDrawable，这时 matrix 还未初始化
		if (matrix == null) {
			return;
		}
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Drawables without an intrinsic size report 0 or less, and no fit can be computed for
		// them.
		if (drawable == null || width == 0 || height == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// The smaller ratio fits the whole image: a 2000x1000 image in a 1080x1920 view gets 0.54,
		// is drawn at 1080x540, and is shifted down by (1920-540)/2 = 690.
		baseScale = Math.min((float) width / dw, (float) height / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((width - dw * baseScale) / 2, (height - dh * baseScale) / 2);
		setImageMatrix(matrix);
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only uniform scales and translations are ever applied to the matrix, so MSCALE_X alone
		// gives the current scale.
		return values[Matrix.MSCALE_X];
	}

	// 图片比控件小时居中，比控件大时不留空白
	private void checkBounds() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// Maps the image bounds through the matrix to find where the image currently lands. In a
		// 1000-wide view, an 800-wide image at left 150 gets dx = (1000-800)/2-150 = -50, and a
		// 1200-wide image at left 30 gets dx = -30. The shift is only added to the matrix; callers
		// apply it with setImageMatrix.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		int width = getWidth();
		int height = getHeight();
		float dx = 0, dy = 0;
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}
}
