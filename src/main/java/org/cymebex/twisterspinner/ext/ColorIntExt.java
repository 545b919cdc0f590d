/*
 * Adjusts a color by converting the ARGB int to HSL, changing one component and converting back,
 * and also measures the distance between two colors in RGB. All HSL methods share one per-thread
 * float[3] scratch array, which colorToHSL overwrites before each read, so no values carry between
 * calls.
 */
package org.cymebex.twisterspinner.ext;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public class ColorIntExt {

    private static final ThreadLocal<float[]> TEMP_ARRAY = new ThreadLocal<>();

    public static int setSaturation(final int color, final float saturation) {
        final float[] hsl = getTempFloat3Array();
        ColorUtils.colorToHSL(color, hsl);
        hsl[1] = saturation;
        return ColorUtils.HSLToColor(hsl);
    }

    public static int setLightness(final int color, final float l) {
        final float[] hsl = getTempFloat3Array();
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = l;
        return ColorUtils.HSLToColor(hsl);
    }

    public static float getLightness(final int color) {
        final float[] hsl = getTempFloat3Array();
        ColorUtils.colorToHSL(color, hsl);
        return hsl[2];
    }

    /**
     * Forces full saturation and mid lightness, which keeps only the hue of the input color.
     */
    public static int getHueColor(final int color) {
        final float[] hsl = getTempFloat3Array();
        ColorUtils.colorToHSL(color, hsl);
        hsl[1] = 1;
        hsl[2] = 0.5F;
        return ColorUtils.HSLToColor(hsl);
    }

    /**
     * Euclidean distance over red, green and blue that ignores alpha; black to white gives sqrt(3
     * × 255²) ≈ 441.67.
     */
    public static double distance(final int color1, final int color2) {
        final int r1 = Color.red(color1);
        final int g1 = Color.green(color1);
        final int b1 = Color.blue(color1);

        final int r2 = Color.red(color2);
        final int g2 = Color.green(color2);
        final int b2 = Color.blue(color2);

        return Math.sqrt(
                Math.pow(r2 - r1, 2) +
                        Math.pow(g2 - g1, 2) +
                        Math.pow(b2 - b1, 2)
        );
    }

    /**
     * Creates the scratch array lazily, once per thread, so the conversions do not allocate on
     * every call.
     */
    private static float[] getTempFloat3Array() {
        float[] array = TEMP_ARRAY.get();
        if (array == null) {
            array = new float[3];
            TEMP_ARRAY.set(array);
        }
        return array;
    }
}
