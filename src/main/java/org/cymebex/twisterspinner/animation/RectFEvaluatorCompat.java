package org.cymebex.twisterspinner.animation;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

/**
 * Evaluator for animating a RectF that writes every result into a single RectF instead of
 * allocating one per frame.
 */
public class RectFEvaluatorCompat implements TypeEvaluator<RectF>
{
    /**
     * Rectangle that is modified and returned by {@link #evaluate(float, RectF, RectF) evaluate}.
     */
    private final RectF mRect;

    /**
     * Constructs an RectFEvaluator that modifies and returns an internal RectF
     * object in {@link #evaluate(float, RectF, RectF) evaluate} method as the values for the
     * resulting animation.
     */
    public RectFEvaluatorCompat() {
        this(new RectF());
    }

    /**
     * Constructs an RectFEvaluator that modifies and returns the <code>reuseRect</code>
     * object from {@link #evaluate(float, RectF, RectF) evaluate} as the values for the
     * resulting animation.
     * @param reuseRect A RectF object for {@link #evaluate(float, RectF, RectF) evaluate} to modify directly.
     */
    public RectFEvaluatorCompat(RectF reuseRect) {
        // The RectF is stored as given, not copied, so the caller's rectangle changes on every
        // evaluate call.
        mRect = reuseRect;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Each edge is interpolated linearly and the result is stored in the same
     * reused RectF object, which is returned on every call.</p>
     */
    @Override
    public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
        // Each edge is start + (end - start) * fraction, e.g. left 0 to 100 at fraction 0.25 gives
        // 25; a fraction outside 0..1 overshoots the end values.
        float left = startValue.left + (endValue.left - startValue.left) * fraction;
        float top = startValue.top + (endValue.top - startValue.top) * fraction;
        float right = startValue.right + (endValue.right - startValue.right) * fraction;
        float bottom = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction;

        // Callers that keep the returned rect see it change on the next call, because it is always
        // the same object.
        mRect.set(left, top, right, bottom);
        return mRect;
    }
}
