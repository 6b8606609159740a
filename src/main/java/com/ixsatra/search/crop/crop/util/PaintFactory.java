package com.ixsatra.search.crop.crop.util;

import android.content.Context;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.ixsatra.search.R;

/**
 * The paints CropFrameDrawer draws the crop frame with.
 */
public class PaintFactory {

    /**
     * Stroke in the theme colour for the frame's edge.
     */
    public static Paint createBorderPaint(Context context, int width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.theme_color));
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public static Paint createFillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Fill for the dimmed mask; the drawer sets its colour and transfer mode.
     */
    public static Paint createMaskPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * White round-capped stroke for the corner brackets.
     */
    public static Paint createCornerPaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }
}
