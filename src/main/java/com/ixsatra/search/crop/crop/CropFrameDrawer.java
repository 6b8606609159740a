/*
 * Draws the crop frame onto a canvas: a dimming mask with a rounded hole cut at the crop
 * rectangle, and four rounded corner brackets. The constructor converts fixed dp sizes to pixels
 * once and builds the paints and compositing mode. Both draw methods take the crop edges as left,
 * top, right, bottom in the canvas's current coordinates, and set colour, mode or stroke width on
 * the shared paints on each call.
 */
package com.ixsatra.search.crop.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixsatra.search.crop.crop.util.PaintFactory;
import com.ixsatra.search.utils.ScreenUtils;

/**
 * 裁切框外观绘制器：负责遮罩和四角样式。
 */
public class CropFrameDrawer {

    private Paint borderPaint;
    private Paint highlightPaint;
    private Paint dimPaint;
    private Paint cornerPaint;
    /**
     * With SRC_OUT, a drawn shape replaces what lies under it, scaled by one minus the existing
     * alpha, so the dim fill inside the shape is removed.
     */
    private PorterDuffXfermode clearXfermode;

    private int dimColor;
    private int shadowColor;
    /**
     * Pixel radius shared by the hole's rounded corners and the bracket arcs; drawCornerBrackets
     * does not divide it by scale.
     */
    private int cornerRadius;
    private float strokeWidth;
    private float cornerLength;
    private float padding;

    public CropFrameDrawer(Context context) {
        cornerRadius = ScreenUtils.dp2px(context, 4.0f);
        int borderW = ScreenUtils.dp2px(context, 0.7f);
        borderPaint = PaintFactory.createBorderPaint(context, borderW);
        highlightPaint = PaintFactory.createFillPaint(Color.parseColor("#11FFFFFF"));
        dimPaint = PaintFactory.createMaskPaint();
        strokeWidth = ScreenUtils.dp2px(context, 2.5f);
        cornerPaint = PaintFactory.createCornerPaint(strokeWidth);
        padding = ScreenUtils.dp2px(context, 1.0f);
        cornerLength = ScreenUtils.dp2px(context, 12.0f);
        dimColor = Color.parseColor("#4D000000");
        shadowColor = Color.parseColor("#14000000");
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    }

    /**
     * 绘制遮罩并在中心挖出圆角裁切框。
     *
     * @param drawCanvas 目标画布。
     * @param imgRect 图片显示区域（用于确定图层边界）。
     * @param l 裁切框左边界。
     * @param t 裁切框上边界。
     * @param r 裁切框右边界。
     * @param b 裁切框下边界。
     * @param fullCanvas true=按整个画布绘制遮罩，false=仅按图片区域。
     */
    public void drawMaskWithHole(Canvas drawCanvas, Rect imgRect,
                                 float l, float t, float r, float b, boolean fullCanvas) {
        int layerW, layerH;
        if (fullCanvas) {
            layerW = drawCanvas.getWidth();
            layerH = drawCanvas.getHeight();
        } else {
            layerW = imgRect.width();
            layerH = imgRect.height();
        }
        // The offscreen layer makes the SRC_OUT draw composite only against the dim fill drawn
        // here, not against the image already on the canvas. The layer starts at 0,0 and is sized
        // by the whole canvas or by the image rectangle.
        int saveCount = drawCanvas.saveLayer(0, 0, layerW, layerH, null, Canvas.ALL_SAVE_FLAG);
        dimPaint.setColor(dimColor);
        drawCanvas.drawRect(imgRect, dimPaint);
        // From here the paint erases: inside the rounded crop rectangle the dim fill becomes the
        // faint shadow colour, so the image shows through.
        dimPaint.setXfermode(clearXfermode);
        dimPaint.setColor(shadowColor);
        drawCanvas.drawRoundRect(l, t, r, b, cornerRadius, cornerRadius, dimPaint);
        drawCanvas.restoreToCount(saveCount);
    }

    /**
     * 绘制裁切框四角括号样式：强调四角，不绘制满框边。
     *
     * @param drawCanvas 目标画布。
     * @param l 裁切框左边界。
     * @param t 裁切框上边界。
     * @param r 裁切框右边界。
     * @param b 裁切框下边界。
     * @param scale 当前图片缩放比例，用于恒定屏幕粗细。
     */
    public void drawCornerBrackets(Canvas drawCanvas, float l, float t, float r, float b, float scale) {
        // Sizes are screen pixels; dividing by scale keeps them constant on screen under canvas
        // scaling. For example, a 6 px stroke at scale 2 becomes 3 canvas units.
        float cl = cornerLength / scale;
        float sw = strokeWidth / scale;
        float p = padding / scale;
        cornerPaint.setStrokeWidth(sw);

        // 左上
        RectF arcRect = new RectF(l + p, t + p, l + cornerRadius * 2 + p, t + cornerRadius * 2 + p);
        // Each corner is an arc in a box two radii wide, inset by p from the crop edges, plus two
        // legs that start at the arc's ends and run about cl along the edges. Here the arc sweeps
        // from 180 degrees (left) to the top.
        drawCanvas.drawArc(arcRect, 180, 90, false, cornerPaint);
        // With cornerRadius 8 and cl 24, this leg runs from 8 to 32 units below the box top.
        drawCanvas.drawLine(arcRect.left, arcRect.top + cornerRadius, arcRect.left, arcRect.bottom - cornerRadius + cl, cornerPaint);
        drawCanvas.drawLine(arcRect.left + cornerRadius, arcRect.top, l + cl + cornerRadius, arcRect.top, cornerPaint);

        // 右上
        arcRect.set(r - cornerRadius * 2 - p, t + p, r - p, t + cornerRadius * 2 + p);
        // Starts at -90, the top, and sweeps to the right side.
        drawCanvas.drawArc(arcRect, -90, 90, false, cornerPaint);
        drawCanvas.drawLine(arcRect.right, arcRect.top + cornerRadius, arcRect.right, arcRect.bottom + cl - cornerRadius, cornerPaint);
        drawCanvas.drawLine(arcRect.right - cornerRadius, arcRect.top, arcRect.right - cornerRadius - cl, arcRect.top, cornerPaint);

        // 左下
        arcRect.set(l + p, b - cornerRadius * 2 - p, l + cornerRadius * 2 + p, b - p);
        // -270 equals 90, the bottom, so the arc runs from the bottom round to the left side.
        drawCanvas.drawArc(arcRect, -270, 90, false, cornerPaint);
        drawCanvas.drawLine(arcRect.left, arcRect.bottom - cornerRadius, arcRect.left, arcRect.top - cl + cornerRadius, cornerPaint);
        drawCanvas.drawLine(arcRect.right - cornerRadius, arcRect.bottom, arcRect.right - cornerRadius + cl, arcRect.bottom, cornerPaint);

        // 右下
        arcRect.set(r - cornerRadius * 2 - p, b - cornerRadius * 2 - p, r - p, b - p);
        // Sweeps from 0, the right side, down to the bottom.
        drawCanvas.drawArc(arcRect, 0, 90, false, cornerPaint);
        drawCanvas.drawLine(arcRect.right, arcRect.bottom - cornerRadius, arcRect.right, arcRect.top + cornerRadius - cl, cornerPaint);
        drawCanvas.drawLine(arcRect.right - cornerRadius, arcRect.bottom, arcRect.left + cornerRadius - cl, arcRect.bottom, cornerPaint);
    }
}
