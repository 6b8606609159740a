package com.ixsatra.search.crop.crop.util;

import android.graphics.Rect;

public class CropMathUtils {
    public static float aspectRatio(Rect rect) {
        // The float cast avoids integer division; a zero-height rect gives Infinity or NaN rather
        // than throwing.
        return rect.width() / (float) rect.height();
    }

    public static float progressOf(float v, float v2, float v3) {
        // A v3 of zero gives Infinity or NaN; no argument is checked.
        return (v2 - v) / v3;
    }

    public static float scaleRatio(float v, float v2, float v3, float v4) {
        // Equal v4 and v2 divide by zero and give Infinity or NaN.
        return (v3 - v) / (v4 - v2);
    }

    public static float scaleDelta(float v, float v2, float v3) {
        return v3 * (v2 - v);
    }

    public static float valueAt(float v, float v2, float v3, float v4) {
        return (v3 - v) / v4 + v2;
    }

    public static float reverseValue(float v, float v2, float v3, float v4) {
        return v2 - v4 * (v3 - v);
    }

    public static float interpolate(float v, float v2, float v3, float v4) {
        return v + v4 * (v3 - v2);
    }

    public static float inverseProgress(float v, float v2, float v3, float v4) {
        return v3 - (v2 - v) / v4;
    }
}
