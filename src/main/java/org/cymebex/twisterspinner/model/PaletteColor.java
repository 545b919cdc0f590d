/*
 * Holds a named ARGB color and derives two values from it once in the constructor. One is a shade
 * 25% darker; the other is relative luminance, used to judge whether the color is dark. equals and
 * hashCode use only value and name.
 */
package org.cymebex.twisterspinner.model;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

public class PaletteColor {
    @ColorInt
    public final int value;
    @NonNull
    public final String name;
    @ColorInt
    private final int darkerValue;
    private final double luminance;

    public PaletteColor(@ColorInt int value, @NonNull String name) {
        this.value = value;
        this.name = name;
        // Blends a quarter of the way to black per channel; white 0xFFFFFFFF gives 255·0.75 = 191,
        // so 0xFFBFBFBF, with alpha kept.
        this.darkerValue = ColorUtils.blendARGB(value, Color.BLACK, 0.25f);
        this.luminance = ColorUtils.calculateLuminance(value);
    }

    @ColorInt
    public int darker() {
        return darkerValue;
    }

    public boolean isDark() {
        // Luminance ranges from 0 to 1; black (0) counts as dark and white (1) does not.
        return luminance < 0.5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaletteColor that = (PaletteColor) o;

        if (value != that.value) return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = value;
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PaletteColor{" +
                "name='" + name + '\'' +
                ", value=#" + Integer.toHexString(value) +
                ", darkerValue=#" + Integer.toHexString(darkerValue) +
                ", luminance=" + luminance +
                '}';
    }
}
