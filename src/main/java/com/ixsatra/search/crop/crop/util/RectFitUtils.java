/*
 * Computes the rectangle, in the outer area's coordinates, where an image of a given size is drawn
 * inside a padded area. The image is never enlarged; it is shrunk to fit while keeping its aspect
 * ratio, and centred. Both public methods subtract the padding on each side, fit into the reduced
 * area with computeFitRect, then shift the result by the padding so it sits inside the full area.
 */
package com.ixsatra.search.crop.crop.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class RectFitUtils {
    /**
     * Reads the view's current width and height directly, so call it only after the view has been
     * laid out.
     */
    public static Rect fitBitmapToView(Bitmap bitmap, View view, int padding) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int boundRectWidth = view.getWidth() - padding * 2;
        int boundRectHeight = view.getHeight() - padding * 2;

        Rect rect = computeFitRect(bitmapWidth, bitmapHeight, boundRectWidth, boundRectHeight);

        rect.left += padding;
        rect.right += padding;
        rect.top += padding;
        rect.bottom += padding;

        return rect;
    }

    /**
     * Does the same work as fitBitmapToView from plain sizes, so it needs neither a bitmap nor a
     * laid-out view.
     */
    public static Rect computeInsetRect(int innerWidth, int innerHeight, int outerWidth, int outerHeight, int inset) {

        Rect rect = computeFitRect(innerWidth, innerHeight, outerWidth - inset * 2, outerHeight - inset * 2);

        rect.left += inset;
        rect.right += inset;
        rect.top += inset;
        rect.bottom += inset;

        return rect;
    }

    /**
     * Scales the bitmap size down to fit the view, keeping its aspect ratio, and centers it.
     */
    private static Rect computeFitRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        // Infinity marks an axis that already fits, so a finite scale on the other axis always
        // wins the comparison below.
        double widthScale = Double.POSITIVE_INFINITY, heightScale = widthScale;
        if (viewWidth < bitmapWidth)
            widthScale = (double) viewWidth / bitmapWidth;
        if (viewHeight < bitmapHeight)
            heightScale = (double) viewHeight / bitmapHeight;

        double fitWidth;
        double fitHeight;
        if (widthScale == Double.POSITIVE_INFINITY && heightScale == Double.POSITIVE_INFINITY) {
            fitWidth = bitmapWidth;
            fitHeight = bitmapHeight;
        } else if (widthScale <= heightScale) {
            fitWidth = viewWidth;
            fitHeight = (fitWidth * bitmapHeight) / bitmapWidth;
        } else {
            fitHeight = viewHeight;
            fitWidth = (fitHeight * bitmapWidth) / bitmapHeight;
        }

        int drawableLeft, drawableTop;
        // The exact double comparison holds because fitWidth was assigned viewWidth directly
        // above. In the 800x400 fit, top = (800 - 400) / 2 = 200.
        if (fitWidth == viewWidth) { //change in height
            drawableLeft = 0;
            drawableTop = (int) Math.round((viewHeight - fitHeight) / 2d);
        } else if (fitHeight == viewHeight) { //change in width
            drawableLeft = (int) Math.round((viewWidth - fitWidth) / 2d);
            drawableTop = 0;
        } else { // center the image
            drawableLeft = (int) Math.round((viewWidth - fitWidth) / 2d);
            drawableTop = (int) Math.round((viewHeight - fitHeight) / 2d);
        }

        // Offsets are rounded but sizes are rounded up, so a fitted height of 333.33 becomes 334
        // pixels.
        return new Rect(drawableLeft, drawableTop, drawableLeft + (int) Math.ceil(fitWidth),
                drawableTop + (int) Math.ceil(fitHeight));
    }
}
