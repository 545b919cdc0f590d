/*
 * Numeric helpers that clamp ints and floats into a range and format a color as a six-digit
 * uppercase hex RGB string, built in a per-thread StringBuilder.
 */
package org.cymebex.twisterspinner.ext;

public class NumberExt {

    private static final ThreadLocal<StringBuilder> TEMP_STRING_BUILDER = new ThreadLocal<>();

    public static int coerceIn(final int value, final int min, final int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float coerceIn(final float value, final float min, final float max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Alpha is masked off and the hex is left-padded to six digits, so 0xFF00FF00 gives "FF00",
     * which is padded to "#00FF00". The returned builder is reused by the next call on the same
     * thread, so copy it before calling again.
     */
    public static CharSequence toHexRgbString(final int color) {
        final StringBuilder stringBuilder = getTempStringBuilder();
        stringBuilder.setLength(0);
        stringBuilder.append('#');
        final String hexValue = Integer.toHexString(color & 0xffFFff).toUpperCase();
        for (int i = 0; i < 6 - hexValue.length(); i++) {
            stringBuilder.append('0');
        }
        stringBuilder.append(hexValue);
        return stringBuilder;
    }

    private static StringBuilder getTempStringBuilder() {
        StringBuilder stringBuilder = TEMP_STRING_BUILDER.get();
        if (stringBuilder == null) {
            stringBuilder = new StringBuilder();
            TEMP_STRING_BUILDER.set(stringBuilder);
        }
        return stringBuilder;
    }
}
