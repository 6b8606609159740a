package com.ixsatra.search.crop.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.crop.crop.port.CropStateListener;
import com.ixsatra.search.crop.crop.util.CropMathUtils;
import com.ixsatra.search.crop.crop.util.RectFitUtils;
import com.ixsatra.search.utils.ImageUtils;
import com.ixsatra.search.utils.ScreenUtils;

/**
 * Shows a bitmap fitted into the content area (the view less a margin on each side) with a crop
 * frame over it. The frame is dragged as a whole or by its edges and corners, and the framed part
 * is cut out of the bitmap in the bitmap's own pixels. The frame is kept as fractions of the
 * image, so it follows the image through layout changes and rotation.
 */
public class CropImageView extends View {
    /**
     * Guideline modes: never, while the frame is touched, always.
     */
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;

    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_LEFT = 1;
    private static final int HANDLE_TOP = 2;
    private static final int HANDLE_RIGHT = 4;
    private static final int HANDLE_BOTTOM = 8;
    private static final int HANDLE_MOVE = 16;

    private Bitmap bitmap;
    /** Where the bitmap is drawn, in view pixels. */
    private final Rect imageRect = new Rect();
    /** The frame as fractions (0..1) of the image. */
    private final RectF crop = new RectF(0, 0, 1, 1);
    /** The frame as it was set, to tell whether the user changed it. */
    private final RectF startCrop = new RectF(0, 0, 1, 1);

    private final CropFrameDrawer frameDrawer;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int contentPadding;
    private final int touchRadius;
    private final int minCropSize;

    private CropStateListener stateListener;
    private int guidelines = GUIDELINES_ON_TOUCH;
    private int activeHandle = HANDLE_NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frameDrawer = new CropFrameDrawer(context);
        contentPadding = ScreenUtils.dp2px(context, 20.0f);
        touchRadius = ScreenUtils.dp2px(context, 24.0f);
        minCropSize = ScreenUtils.dp2px(context, 48.0f);
        guidePaint.setColor(0x99FFFFFF);
        guidePaint.setStrokeWidth(ScreenUtils.dp2px(context, 0.7f));
        guidePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnTouchCallback(CropStateListener listener) {
        this.stateListener = listener;
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /**
     * Shows the bitmap with the frame around all of it. The view keeps the bitmap and may recycle
     * it when it is rotated.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        crop.set(0, 0, 1, 1);
        startCrop.set(crop);
        updateImageRect();
        invalidate();
    }

    /**
     * Places the frame inset from the image's edges by the given fractions of its width (left,
     * right) and height (top, bottom). This is the frame's start.
     */
    public void setCropPadding(RectF padding) {
        crop.set(padding.left, padding.top, 1 - padding.right, 1 - padding.bottom);
        keepCropValid();
        startCrop.set(crop);
        invalidate();
    }

    public int getContentWidth() {
        return Math.max(0, getWidth() - contentPadding * 2);
    }

    public int getContentHeight() {
        return Math.max(0, getHeight() - contentPadding * 2);
    }

    /**
     * The smallest side, in view pixels, the frame can be dragged to.
     */
    public int getMinCropSize() {
        return minCropSize;
    }

    /**
     * Turns the image clockwise by degrees (negative: counter-clockwise); the frame turns with it.
     */
    public void rotateImage(int degrees) {
        if (ImageUtils.isBitmapEmpty(bitmap) || degrees % 90 != 0) {
            return;
        }
        Bitmap rotated = ImageUtils.rotateBitmap(bitmap, degrees, true);
        if (rotated == null) {
            KLog.error("CropImageView rotateImage failed: " + degrees);
            return;
        }
        bitmap = rotated;
        int quarterTurns = ((degrees / 90) % 4 + 4) % 4;
        for (int i = 0; i < quarterTurns; i++) {
            turnClockwise(crop);
            turnClockwise(startCrop);
        }
        updateImageRect();
        keepCropValid();
        invalidate();
        notifyState();
    }

    /**
     * A fraction rect of an image turned 90° clockwise: what was at the left is now at the top.
     */
    private static void turnClockwise(RectF r) {
        r.set(1 - r.bottom, r.left, 1 - r.top, r.right);
    }

    /**
     * The framed part of the image as a new bitmap, in the image's pixels; null without an image.
     */
    public Bitmap getCroppedImage() {
        if (ImageUtils.isBitmapEmpty(bitmap)) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int left = clamp(Math.round(crop.left * bw), 0, bw - 1);
        int top = clamp(Math.round(crop.top * bh), 0, bh - 1);
        int right = clamp(Math.round(crop.right * bw), left + 1, bw);
        int bottom = clamp(Math.round(crop.bottom * bh), top + 1, bh);
        Bitmap cut = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        if (cut == bitmap) {
            // The whole of an immutable bitmap comes back as itself; the caller may recycle it.
            cut = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return cut;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
        keepCropValid();
    }

    private void updateImageRect() {
        if (ImageUtils.isBitmapEmpty(bitmap) || getWidth() <= 0 || getHeight() <= 0) {
            imageRect.setEmpty();
            return;
        }
        imageRect.set(RectFitUtils.fitBitmapToView(bitmap, this, contentPadding));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ImageUtils.isBitmapEmpty(bitmap) || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        float l = toViewX(crop.left);
        float t = toViewY(crop.top);
        float r = toViewX(crop.right);
        float b = toViewY(crop.bottom);
        frameDrawer.drawMaskWithHole(canvas, imageRect, l, t, r, b, true);
        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && activeHandle != HANDLE_NONE)) {
            float w3 = (r - l) / 3f;
            float h3 = (b - t) / 3f;
            canvas.drawLine(l + w3, t, l + w3, b, guidePaint);
            canvas.drawLine(l + w3 * 2, t, l + w3 * 2, b, guidePaint);
            canvas.drawLine(l, t + h3, r, t + h3, guidePaint);
            canvas.drawLine(l, t + h3 * 2, r, t + h3 * 2, guidePaint);
        }
        frameDrawer.drawCornerBrackets(canvas, l, t, r, b, 1f);
    }

    private float toViewX(float fraction) {
        return imageRect.left + fraction * imageRect.width();
    }

    private float toViewY(float fraction) {
        return imageRect.top + fraction * imageRect.height();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageRect.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeHandle = findHandle(event.getX(), event.getY());
                if (activeHandle == HANDLE_NONE) {
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle == HANDLE_NONE) {
                    return false;
                }
                dragBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeHandle == HANDLE_NONE) {
                    return false;
                }
                activeHandle = HANDLE_NONE;
                invalidate();
                notifyState();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return activeHandle != HANDLE_NONE;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The edges within touch reach of the point (two of them at a corner), the whole frame when
     * the point is inside it, or none.
     */
    private int findHandle(float x, float y) {
        float l = toViewX(crop.left);
        float t = toViewY(crop.top);
        float r = toViewX(crop.right);
        float b = toViewY(crop.bottom);
        boolean inX = x > l - touchRadius && x < r + touchRadius;
        boolean inY = y > t - touchRadius && y < b + touchRadius;
        if (!inX || !inY) {
            return HANDLE_NONE;
        }
        int handle = HANDLE_NONE;
        if (Math.abs(x - l) <= touchRadius) {
            handle |= HANDLE_LEFT;
        } else if (Math.abs(x - r) <= touchRadius) {
            handle |= HANDLE_RIGHT;
        }
        if (Math.abs(y - t) <= touchRadius) {
            handle |= HANDLE_TOP;
        } else if (Math.abs(y - b) <= touchRadius) {
            handle |= HANDLE_BOTTOM;
        }
        if (handle == HANDLE_NONE && x > l && x < r && y > t && y < b) {
            handle = HANDLE_MOVE;
        }
        return handle;
    }

    /**
     * Moves the active edges (or the whole frame) by a distance in view pixels, keeping the frame
     * inside the image and no smaller than the minimum.
     */
    private void dragBy(float dx, float dy) {
        float fx = CropMathUtils.progressOf(0, dx, imageRect.width());
        float fy = CropMathUtils.progressOf(0, dy, imageRect.height());
        if (activeHandle == HANDLE_MOVE) {
            fx = clamp(fx, -crop.left, 1 - crop.right);
            fy = clamp(fy, -crop.top, 1 - crop.bottom);
            crop.offset(fx, fy);
            return;
        }
        float minW = minFractionX();
        float minH = minFractionY();
        if ((activeHandle & HANDLE_LEFT) != 0) {
            crop.left = clamp(crop.left + fx, 0, crop.right - minW);
        }
        if ((activeHandle & HANDLE_RIGHT) != 0) {
            crop.right = clamp(crop.right + fx, crop.left + minW, 1);
        }
        if ((activeHandle & HANDLE_TOP) != 0) {
            crop.top = clamp(crop.top + fy, 0, crop.bottom - minH);
        }
        if ((activeHandle & HANDLE_BOTTOM) != 0) {
            crop.bottom = clamp(crop.bottom + fy, crop.top + minH, 1);
        }
    }

    private float minFractionX() {
        return imageRect.width() > 0 ? Math.min(1f, minCropSize / (float) imageRect.width()) : 0;
    }

    private float minFractionY() {
        return imageRect.height() > 0 ? Math.min(1f, minCropSize / (float) imageRect.height()) : 0;
    }

    /**
     * Keeps the frame inside the image and, where the image is shown large enough, at least the
     * minimum size, growing it about its centre.
     */
    private void keepCropValid() {
        crop.sort();
        crop.set(clamp(crop.left, 0, 1), clamp(crop.top, 0, 1), clamp(crop.right, 0, 1), clamp(crop.bottom, 0, 1));
        float minW = minFractionX();
        if (crop.width() < minW) {
            float left = clamp(crop.centerX() - minW / 2, 0, 1 - minW);
            crop.left = left;
            crop.right = left + minW;
        }
        float minH = minFractionY();
        if (crop.height() < minH) {
            float top = clamp(crop.centerY() - minH / 2, 0, 1 - minH);
            crop.top = top;
            crop.bottom = top + minH;
        }
    }

    private void notifyState() {
        if (stateListener != null) {
            stateListener.onStateChanged(!crop.equals(startCrop));
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
