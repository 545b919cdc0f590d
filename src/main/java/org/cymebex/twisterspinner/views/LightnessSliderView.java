/*
 * Draws a white-to-black gradient bar with a round pointer and lets the user drag to pick a
 * lightness, from 1 at the left edge down to 0 at the right. Lightness and pointer x are kept in
 * step through x = (1 - lightness) * width: measuring and resizing place the pointer from the
 * stored value, touches turn x into a lightness, and setLightness moves the pointer from code. The
 * pointer is filled with black at the chosen lightness.
 */
package org.cymebex.twisterspinner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.ColorInt;

import org.cymebex.twisterspinner.ext.ColorIntExt;
import org.cymebex.twisterspinner.ext.NumberExt;

public class LightnessSliderView extends View {

	/**
	 * A translucent black used for the bar outline and for the thin rings around the pointer.
	 */
	private static final int BORDER_COLOR = 0x1e000000;

	private static final int BORDER_SIZE = 1;

	private static final int POINTER_SIZE = 24;
	private static final int POINTER_BORDER_SIZE = 2;
	private static final int POINTER_STROKE_SIZE = 1;

	private static final int[] COLORS = {
			Color.WHITE,
			Color.BLACK
	};


	private final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS);

	private float cornerRadius = 0f;

	private final Paint pointerPaint = new Paint();

	private final RectF pointerRect = new RectF();

	private final int pointerSize;

	private final float pointerBorderSize;

	private final float pointerStrokeSize;

	private final RectF tempRectF = new RectF();

	@ColorInt
	private int pointerColor;

	private float selectedLightness = 0.5f;

	private OnLightnessChangedListener onLightnessChangedListener;

	public LightnessSliderView(Context context) {
		this(context, null);
	}


	public LightnessSliderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public LightnessSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}


	public LightnessSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);

		final int borderSize = dp(BORDER_SIZE);
		pointerSize = dp(POINTER_SIZE);
		pointerBorderSize = dp(POINTER_BORDER_SIZE);
		pointerStrokeSize = dp(POINTER_STROKE_SIZE);

		gradientDrawable.setStroke(borderSize, BORDER_COLOR);

		pointerColor = ColorIntExt.setLightness(Color.BLACK, selectedLightness);

		pointerPaint.setAntiAlias(true);
		pointerPaint.setStyle(Paint.Style.FILL);
		pointerPaint.setStrokeWidth(pointerBorderSize);
		pointerPaint.setColor(pointerColor);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Half the height rounds the bar's ends into a pill shape.
		setCornerRadius(getMeasuredHeight() * 0.5f);
		setBounds();
		// An empty rect means the pointer has not been placed yet, so only the first measure
		// positions it from the stored lightness.
		if (pointerRect.isEmpty()) {
			updatePointerPosition((1f - selectedLightness) * getMeasuredWidth());
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// oldw is 0 on the first layout, which onMeasure handles. Later width changes move the
		// pointer to keep the same lightness: for example, 0.25 on a 400 px view sits at x 300.
		if (oldw != 0 && w != oldw) {
			updatePointerPosition((1f - selectedLightness) * w);
		}
	}


	private void setCornerRadius(final float cornerRadius) {
		if (cornerRadius != this.cornerRadius) {
			this.cornerRadius = cornerRadius;
			gradientDrawable.setCornerRadius(cornerRadius);
		}
	}


	private void setBounds() {
		final int left = getPaddingLeft();
		final int top = getPaddingTop();
		final int right = getMeasuredWidth() - getPaddingRight();
		final int bottom = getMeasuredHeight() - getPaddingBottom();
		gradientDrawable.setBounds(left, top, right, bottom);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		gradientDrawable.draw(canvas);
		onDrawPointer(canvas);
	}


	private void onDrawPointer(Canvas canvas) {
		// Four passes in this order: a thin outline just outside the pointer, the fill, a thin
		// outline just inside, and last a white ring drawn over the fill's edge.
		tempRectF.set(pointerRect);
		tempRectF.inset(-pointerStrokeSize, -pointerStrokeSize);
		pointerPaint.setColor(BORDER_COLOR);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(pointerStrokeSize);
		canvas.drawOval(tempRectF, pointerPaint);

		pointerPaint.setStyle(Paint.Style.FILL);
		pointerPaint.setColor(pointerColor);
		canvas.drawOval(pointerRect, pointerPaint);

		tempRectF.set(pointerRect);
		tempRectF.inset(pointerStrokeSize, pointerStrokeSize);
		pointerPaint.setColor(BORDER_COLOR);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(pointerStrokeSize);
		canvas.drawOval(tempRectF, pointerPaint);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setColor(Color.WHITE);
		pointerPaint.setStrokeWidth(pointerBorderSize);
		canvas.drawOval(pointerRect, pointerPaint);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final int action = event.getAction();

		final int left = getPaddingLeft();
		final int right = getMeasuredWidth() - getPaddingRight();
		// x is clamped to the padded track. With no padding and a 200 px width, a touch at x 50
		// gives px 50 and lightness 1 - 50 / 200 = 0.75. Touches past either end give 1 or 0.
		final int px = NumberExt.coerceIn((int) x - left, 0, right - left);
		final float lightness = 1f - px / (float) (right - left);
		if (selectedLightness != lightness) {
			if (onLightnessChangedListener != null) {
				onLightnessChangedListener.onLightnessChanged(lightness);
			}
		}
		selectedLightness = lightness;
		pointerColor = ColorIntExt.setLightness(Color.BLACK, selectedLightness);
		updatePointerPosition(x);

		final ViewParent parent = getParent();
		switch (action) {
			// Returning true on DOWN is what brings the following MOVE events. The parent is asked
			// not to intercept, so a scrolling container does not take the drag.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// There is no return here, so UP and CANCEL fall through to the default branch.
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
			default:
				return super.onTouchEvent(event);
		}
	}


	private void updatePointerPosition(float x) {
		final int left = getPaddingLeft();
		final int right = getMeasuredWidth() - getPaddingRight();
		// Clamps x to the track and shifts it by half the pointer size so the circle sits centred
		// on it, also centred vertically.
		final float cx = NumberExt.coerceIn(x, left, right) - pointerSize * 0.5f;
		final float cy = (getMeasuredHeight() - pointerSize) / 2f;

		tempRectF.set(pointerRect);
		pointerRect.set(cx, cy, cx + pointerSize, cy + pointerSize);
		if (!pointerRect.equals(tempRectF)) {
			invalidate();
		}
	}


	public void setOnLightnessChangedListener(OnLightnessChangedListener listener) {
		onLightnessChangedListener = listener;
	}


	/**
	 * Does not call the listener. Before the first measure the width is 0, so only the color
	 * changes here and onMeasure places the pointer later.
	 */
	public void setLightness(float lightness) {
		if (selectedLightness != lightness) {
			selectedLightness = lightness;
			pointerColor = ColorIntExt.setLightness(Color.BLACK, selectedLightness);
			final int width = getMeasuredWidth();
			if (width > 0) {
				updatePointerPosition((1f - lightness) * width);
			}
			invalidate();
		}
	}


	private int dp(int value) {
		// Rounds up: at a density of 2.75, a 1 dp border becomes 3 px and the 24 dp pointer
		// becomes 66 px.
		return (int) (Math.ceil(getContext().getResources().getDisplayMetrics().density * value));
	}


	interface OnLightnessChangedListener {

		void onLightnessChanged(float lightness);
	}
}
