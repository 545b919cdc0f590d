/*
 * Shows a hue and saturation gradient with a round pointer, and reports the pointed color with the
 * current lightness applied. When the content size changes, onMeasure hands the gradient build to
 * a background executor, and the result is posted back to the UI thread, which stores the bitmap
 * and moves the pointer to the pixel closest to the selected color. Touches read the pixel under
 * the finger, notify the listener when it differs, and move the pointer. On release the pointer
 * animates back inside the content area. setColor repeats the pixel search on the executor, and
 * setLightness only redraws.
 */
package org.cymebex.twisterspinner.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.cymebex.twisterspinner.AppExecutors;
import org.cymebex.twisterspinner.animation.RectFEvaluatorCompat;
import org.cymebex.twisterspinner.ext.ColorIntExt;
import org.cymebex.twisterspinner.ext.NumberExt;

public class PaletteView extends View {

    /**
     * Hue stops from left to right. In createBitmap the last stop blends back into the first, so
     * the top row wraps around the hue circle.
     */
    private static final int[] SEGMENTS = {
            0xFFFF0000,
            0xFFFFFF00,
            0xFF00FF00,
            0xFF00FFFF,
            0xFF0000FF,
            0xFFFF00FF
    };
    /**
     * Sizes in dp, converted to pixels in the constructor through dp().
     */
    private static final int POINTER_SIZE = 24;
    private static final int POINTER_BORDER_SIZE = 2;

    /**
     * Null until the first gradient arrives. Until then onDraw shows the placeholder and touches
     * select nothing.
     */
    private Bitmap bitmap = null;
    private final Paint paint = new Paint();
    private final Paint pointerPaint = new Paint();
    private final ExecutorService executor = AppExecutors.getImagesExecutor();
    private final GenerateGradientRunnable gradientRunnable = new GenerateGradientRunnable();
    private final InvalidatePointerRunnable pointerRunnable = new InvalidatePointerRunnable();
    /**
     * The hue and saturation pixel as read from the bitmap; getColor adds the lightness on top of
     * it.
     */
    private int selectedColor = SEGMENTS[0];
    private float lightness = 0.5f;
    private final RectF pointerRect = new RectF();
    /**
     * Scratch rectangle: updatePointerPosition keeps the previous pointer bounds in it, and
     * constrainPointerAnimated uses it as the animation target.
     */
    private final RectF tempRectF = new RectF();
    private OnColorChangedListener onColorChangedListener = null;
    private final int pointerSize;
    private final ValueAnimator pointerAnimator = new ValueAnimator();
    private final RectFEvaluatorCompat rectEvaluator = new RectFEvaluatorCompat(pointerRect);

    public PaletteView(Context context) {
        this(context, null);
    }

    public PaletteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaletteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PaletteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setDither(true);

        pointerPaint.setAntiAlias(true);
        pointerPaint.setStyle(Paint.Style.FILL);
        // The width only shows in the white outline pass of onDrawPointer.
        pointerPaint.setStrokeWidth(dp(POINTER_BORDER_SIZE));
        pointerPaint.setColor(this.selectedColor);

        pointerSize = dp(POINTER_SIZE);

        pointerAnimator.setInterpolator(new AccelerateInterpolator());
        pointerAnimator.setDuration(200);
        // Each frame only redraws, and onDrawPointer paints whatever pointerRect holds.
        pointerAnimator.addUpdateListener(animator -> invalidate());
    }

    /**
     * Rounds up, so a density of 1.33 turns 24 into 31.92 and then 32.
     */
    private int dp(int value) {
        return (int) Math.ceil(getContext().getResources().getDisplayMetrics().density * value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // The gradient is rebuilt only when the content size changes. Outside the editor preview
        // it is built off the UI thread, and the placeholder shows until it arrives.
        // An empty content area has no gradient to build.
        if (width > 0 && height > 0 && (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            if (isInEditMode()) {
                bitmap = createBitmap(width, height);
            } else {
                gradientRunnable.setSize(width, height).executeOn(executor);
            }

            // RectF starts as all zeros and is empty, so the pointer starts at the top-left
            // content corner. Later rebuilds keep its position.
            if (pointerRect.isEmpty()) {
                pointerRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + pointerSize, getPaddingTop() + pointerSize);
            }
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (bitmap == null) {
            onDrawPlaceholder(canvas);
            return;
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();

        // The bitmap is built at the content size, so it is drawn unscaled from the padding
        // corner.
        canvas.drawBitmap(bitmap, left, top, paint);
        onDrawPointer(canvas);
    }

    private void onDrawPlaceholder(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        paint.setColor(Color.LTGRAY);
        // Fills the whole content area while the gradient is still being built.
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(Color.BLACK);
    }

    private void onDrawPointer(Canvas canvas) {
        // Two passes over the same oval. The style is set back to FILL because the previous call
        // left it as STROKE.
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(getColor());
        canvas.drawOval(pointerRect, pointerPaint);

        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setColor(Color.WHITE);
        canvas.drawOval(pointerRect, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int eventAction = event.getAction();

        int left = getPaddingLeft();
        int top = getPaddingTop();

        if (bitmap != null) {
            // The cast truncates, and clamping picks an edge pixel when the finger leaves the
            // area. With a width of 600, 640 becomes 599 and -5 becomes 0.
            int elementX = (int) x - left;
            int elementY = (int) y - top;
            elementX = NumberExt.coerceIn(elementX, 0, bitmap.getWidth() - 1);
            elementY = NumberExt.coerceIn(elementY, 0, bitmap.getHeight() - 1);

            int newSelectedColor = bitmap.getPixel(elementX, elementY);
            // The listener fires only when the picked pixel changes, not on every move, and it
            // receives the color with lightness applied.
            if (selectedColor != newSelectedColor) {
                selectedColor = newSelectedColor;
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(getColor());
                }
            }

            updatePointerPosition(x, y);
        }

        ViewParent parent = getParent();
        // DOWN and MOVE are consumed and stop a parent such as a scrolling container from taking
        // the drag. UP and CANCEL release that hold and pull the pointer back inside.
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                constrainPointerAnimated();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Centers the pointer on the point clamped to the content area, so up to half the pointer can
     * stick out. With content 0..600 and a 66 px pointer, x = 620 gives a left edge of 567 and
     * bounds of 567..633.
     */
    private void updatePointerPosition(float x, float y) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        float halfSize = pointerSize * 0.5f;
        x = NumberExt.coerceIn(x, left, right) - halfSize;
        y = NumberExt.coerceIn(y, top, bottom) - halfSize;

        // A running release animation would keep moving the pointer, and tempRectF is its end value.
        pointerAnimator.cancel();
        tempRectF.set(pointerRect);
        pointerRect.set(x, y, x + pointerSize, y + pointerSize);
        // Redraws only when the bounds actually moved.
        if (!pointerRect.equals(tempRectF)) {
            invalidate();
        }
    }

    /**
     * Clamps the top-left corner so the whole pointer fits. Continuing the example, right -
     * pointerSize is 534, so the left edge animates from 567 to 534 over 200 ms.
     */
    private void constrainPointerAnimated() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        float pX = NumberExt.coerceIn(pointerRect.left, left, right - pointerSize);
        float pY = NumberExt.coerceIn(pointerRect.top, top, bottom - pointerSize);

        if (pointerRect.left != pX || pointerRect.top != pY) {
            pointerAnimator.cancel();
            tempRectF.set(pointerRect);
            // offsetTo moves the corner but keeps the size, so the target keeps the pointer
            // dimensions.
            tempRectF.offsetTo(pX, pY);

            pointerAnimator.setObjectValues(pointerRect, tempRectF);
            pointerAnimator.setEvaluator(rectEvaluator);
            pointerAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frame callbacks from invalidating a view that is no longer attached.
        pointerAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("unused")
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    @SuppressWarnings("unused")
    public void setColor(@ColorInt int color) {
        // The listener is not called here. Without a bitmap no search runs, and the gradient build
        // later places the pointer using selectedColor.
        float colorLightness = ColorIntExt.getLightness(color);
        if (selectedColor != color || this.lightness != colorLightness) {
            selectedColor = color;
            lightness = colorLightness;
            if (bitmap != null) {
                pointerRunnable.executeOn(executor);
            }
        }
    }

    @SuppressWarnings("unused")
    public void setLightness(float newLightness) {
        // Changes only the pointer fill and getColor. The pointer does not move and the listener
        // is not called.
        if (lightness != newLightness) {
            lightness = newLightness;
            invalidate();
        }
    }

    @SuppressWarnings("unused")
    @ColorInt
    public int getColor() {
        return ColorIntExt.setLightness(selectedColor, lightness);
    }

    private void setPointerBitmapPosition(Point position) {
        // Converts bitmap coordinates to view coordinates by adding padding, then centers the
        // pointer there and animates it inside the bounds.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        updatePointerPosition(position.x + left, position.y + top);
        constrainPointerAnimated();
        invalidate();
    }

    /**
     * Two-step nearest match by ColorIntExt.distance: first the top row, which createBitmap fills
     * at full saturation, picks the hue column; then that column picks the row. On ties the first
     * index wins because the comparison is strict.
     */
    private static Point getPointerPosition(Bitmap bitmap, @ColorInt int color) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int hueColor = ColorIntExt.getHueColor(color);
        int selectedHueX = 0;
        double minHueDeltaE = Double.MAX_VALUE;

        for (int x = 0; x < width - 1; ++x) {
            int hue = bitmap.getPixel(x, 0);
            double delta = Math.abs(ColorIntExt.distance(hueColor, hue));
            if (delta < minHueDeltaE) {
                minHueDeltaE = delta;
                selectedHueX = x;
            }
        }

        int selectedSaturationY = 0;
        // The lightness is forced to 0.5 before comparing down the column, so the row is chosen by
        // saturation against gradient pixels.
        color = ColorIntExt.setLightness(color, 0.5f);
        double minSaturationDeltaE = Double.MAX_VALUE;

        for (int y = 0; y < height - 1; ++y) {
            int saturationColor = bitmap.getPixel(selectedHueX, y);
            double delta = Math.abs(ColorIntExt.distance(color, saturationColor));
            if (delta < minSaturationDeltaE) {
                minSaturationDeltaE = delta;
                selectedSaturationY = y;
            }
        }

        return new Point(selectedHueX, selectedSaturationY);
    }

    /**
     * At most one generation runs at a time. A call made while one is running only updates w and h,
     * and a new run starts once that one ends with a bitmap of another size.
     */
    private final class GenerateGradientRunnable implements Runnable {
        /**
         * Set on the calling thread and cleared in the posted block on the UI thread.
         */
        private boolean isRunning = false;
        private int w = 0;
        private int h = 0;

        public GenerateGradientRunnable setSize(int w, int h) {
            this.w = w;
            this.h = h;
            return this;
        }

        public void executeOn(Executor executor) {
            if (!isRunning) {
                isRunning = true;
                executor.execute(this);
            }
        }

        @Override
        public void run() {
            final Bitmap gradient = createBitmap(this.w, this.h);
            // Uses selectedColor as it is when the run reaches this line, so a setColor made
            // before then is included.
            final Point position = getPointerPosition(gradient, selectedColor);

            // The bitmap field and the pointer change only on the UI thread.
            post(() -> {
                bitmap = gradient;
                setPointerBitmapPosition(position);
                invalidate();
                isRunning = false;
                if (gradient.getWidth() != w || gradient.getHeight() != h) {
                    executeOn(executor);
                }
            });
        }
    }

    /**
     * Has no running guard, so each setColor queues a search and each one posts its own pointer
     * move.
     */
    private final class InvalidatePointerRunnable implements Runnable {
        public void executeOn(Executor executor) {
            executor.execute(this);
        }

        @Override
        public void run() {
            // Read once into a local, so the whole search uses one bitmap even if a new gradient
            // replaces the field meanwhile.
            Bitmap bitmap = PaletteView.this.bitmap;
            if (bitmap == null) {
                return;
            }

            final Point position = getPointerPosition(bitmap, selectedColor);
            post(() -> setPointerBitmapPosition(position));
        }
    }

    /**
     * Receives the result of getColor, with lightness applied.
     */
    interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * With a width of 600, each of the six segments is 100 columns wide, and column 150 is halfway
     * from yellow to green. The last segment also takes the columns that the division leaves over.
     */
    private static Bitmap createBitmap(int width, int height) {
        int[] pixels = new int[width * height];
        // When the width is below six, segmentSize is 0 and only the last segment draws, blending
        // magenta to red across every column.
        int segmentSize = width / SEGMENTS.length;

        for (int sx = 0; sx < SEGMENTS.length; ++sx) {
            int end = sx + 1 < SEGMENTS.length ? segmentSize * (sx + 1) : width;
            for (int bx = segmentSize * sx, i = 0; bx < end; ++bx, ++i) {
                // The blend fraction runs from 0 toward 1 within the segment but never reaches 1;
                // the next segment then starts exactly at its own stop color.
                int color = ColorUtils.blendARGB(SEGMENTS[sx], SEGMENTS[(sx + 1) % SEGMENTS.length], (float) i / (end - segmentSize * sx));
                for (int y = 0; y < height; ++y) {
                    // Saturation falls from 1.0 in the top row and never reaches 0. With a height
                    // of 400, row 200 gets 0.5 and row 399 gets 0.0025.
                    pixels[bx + y * width] = ColorIntExt.setSaturation(color, 1.0f - (float) y / height);
                }
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
