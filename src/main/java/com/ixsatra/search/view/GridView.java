/*
 * A view that draws white 1-pixel grid lines across its full size. The width is split into
 * columnCount + 1 equal columns and the height into rowCount + 1 equal rows. A line is drawn at
 * the left or top edge and at every inner boundary, but none at the right or bottom edge. Each
 * setter stores its value and invalidates the view so the grid is redrawn.
 */
package com.ixsatra.search.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GridView extends View {
    private Paint gridPaint;
    private int gridSpacing;
    private int rowCount;
    private int columnCount;

    public GridView(Context context) {
        super(context);
        initDefaults();
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    private void initDefaults() {
        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);

        // 设置默认的网格间距等属性
        gridSpacing = 50;
        rowCount = 2;
        columnCount = 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 获取View的绘制区域
        RectF frameToDraw = new RectF(0, 0, getWidth(), getHeight());

        // 计算每个方格的宽度和高度
        float columnWidth = frameToDraw.width() / (columnCount + 1);
        // Example: a width of 300 with columnCount 2 gives columnWidth 100. Vertical lines are
        // drawn at x = 0, 100 and 200, and none at 300.
        float rowHeight = frameToDraw.height() / (rowCount + 1);

        // 绘制垂直网格线
        for (int i = 0; i <= columnCount; i++) {
            float x = frameToDraw.left + i * columnWidth;
            canvas.drawLine(x, frameToDraw.top, x, frameToDraw.bottom, gridPaint);
        }

        // 绘制水平网格线
        for (int i = 0; i <= rowCount; i++) {
            // Horizontal lines are placed the same way: rowCount + 1 lines spaced one rowHeight
            // apart, starting at the top edge.
            float y = frameToDraw.top + i * rowHeight;
            canvas.drawLine(frameToDraw.left, y, frameToDraw.right, y, gridPaint);
        }
    }

    public void setColumnCount(int count) {
        columnCount = count;
        invalidate(); // 重新绘制View
    }

    public void setGridSpacing(int spacing) {
        gridSpacing = spacing;
        invalidate(); // 重新绘制View
    }

    public void setRowCount(int count) {
        rowCount = count;
        invalidate(); // 重新绘制View
    }
}
