/*
 * Makes RecyclerView smooth scrolls travel at a fixed 250 ms per inch.
 */
package org.cymebex.twisterspinner.views;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SlowSmoothScroller extends LinearSmoothScroller {

    public SlowSmoothScroller(Context context) {
        super(context);
    }

    private static final float MILLISECONDS_PER_INCH = 250;


    @Override
    protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
        // The time per pixel is milliseconds per inch divided by dots per inch. At 420 dpi that is
        // about 0.595 ms, so 1000 px takes about 595 ms.
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }
}
