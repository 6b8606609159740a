/*
 * Static float helpers that map values between linear ranges: ratios, progress fractions, and
 * forward and inverse affine transforms of a value about an origin.
 */
package com.ixsatra.search.crop.crop.util;

import android.graphics.Rect;

public class CropMathUtils {
    /**
     * Width divided by height, so a 400x200 rect gives 2.0; a zero-height rect gives Infinity or
     * NaN.
     */
    public static float aspectRatio(Rect rect) {
        return rect.width() / (float) rect.height();
    }

    public static float progressOf(float start, float value, float length) {
        // A length of zero gives Infinity or NaN; no argument is checked.
        return (value - start) / length;
    }

    public static float scaleRatio(float start, float otherStart, float end, float otherEnd) {
        // Equal otherEnd and otherStart divide by zero and give Infinity or NaN.
        return (end - start) / (otherEnd - otherStart);
    }

    public static float scaleDelta(float start, float end, float scale) {
        return scale * (end - start);
    }

    /**
     * Inverts interpolate when origin and base swap roles: interpolate(10, 0, 5, 2) = 20, and
     * valueAt(10, 0, 20, 2) = 5. A zero scale divides by zero.
     */
    public static float valueAt(float origin, float base, float value, float scale) {
        return (value - origin) / scale + base;
    }

    public static float reverseValue(float origin, float base, float value, float scale) {
        return base - scale * (value - origin);
    }

    public static float interpolate(float base, float origin, float value, float scale) {
        return base + scale * (value - origin);
    }

    /**
     * The parameter order is origin, value, base, unlike reverseValue. It inverts reverseValue:
     * reverseValue(0, 10, 3, 2) = 4, and inverseProgress(10, 4, 0, 2) = 3.
     */
    public static float inverseProgress(float origin, float value, float base, float scale) {
        return base - (value - origin) / scale;
    }
}
