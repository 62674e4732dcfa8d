/*
 * Draws evenly spaced vertical ticks along a horizontal line and snaps a thumb handle's x position
 * to the nearest tick. The constructor turns the dp stroke width into the tick height and stores
 * the tick count as a number of intervals (thumbs minus one). Spacing is the line length divided
 * by that count. setTickCount recomputes both values from the fixed line ends. xToTickIndex rounds
 * a handle's x to a tick index, and getThumbX turns that index back into an x coordinate.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

public class RangeTickPainter {
    private final float startX;

    private final float endX;

    private int tickCount;

    public float tickSpacing;

    private final Paint paint;

    private final float centerY;

    private final float strokeHalf;

    private final float top;

    private final float bottom;

    public RangeTickPainter(Context context, float lineLeft, float lineY,
                            float lineLength, int thumbCount, float strokeWidth,
                            float normalRadius, int tickColor) {
        this.startX = lineLeft;
        this.endX = lineLeft + lineLength;
        this.centerY = lineY;
        this.tickCount = thumbCount-1;
        this.tickSpacing = lineLength / this.tickCount;
        this.strokeHalf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, context.getResources().getDisplayMetrics());
        // Each tick extends half of the converted stroke width above and below the line's centre.
        this.top = centerY - strokeHalf / 2;

        this.bottom = centerY + strokeHalf / 2;
        this.paint = new Paint();
        this.paint.setColor(tickColor);
        // normalRadius sets the tick line thickness, not a circle size.
        this.paint.setStrokeWidth(normalRadius);
        this.paint.setAntiAlias(true);
    }

    void draw(Canvas canvas){
        drawTicks(canvas);
    }

    float getStartX() {
        return startX;
    }

    float getEndX() {
        return endX;
    }

    /**
     * Example: startX 10, spacing 20, handle at 39 gives (39 - 10 + 10) / 20 = 1.95, which becomes
     * tick 1 and x 30.
     */
    float getThumbX(ThumbHandle thumbHandle) {
        int position = xToTickIndex(thumbHandle);
        return position * tickSpacing + startX;
    }

    /**
     * The int cast truncates toward zero, so adding half a spacing rounds to the nearest tick.
     */
    int xToTickIndex(ThumbHandle thumbHandle) {
        // startX 是“线段的左端x”
        // tickSpacing是“相邻刻度间距”
        // 加半个刻度间距，避免误差
        return (int) ((thumbHandle.getX() - startX + tickSpacing / 2) / tickSpacing);
    }

    void setTickCount(int tickCount) {
        // The ends stay fixed, so only the spacing changes when the count changes.
        float lineLength = endX - startX;
        this.tickCount = tickCount - 1;
        this.tickSpacing = lineLength / this.tickCount;
    }

    private void drawTicks(Canvas canvas){
        for (int i = 0; i < tickCount; i++) {
            // 刻度x = 线段左端 + i * 刻度间距
            float curTickX = i * tickSpacing + startX;
            canvas.drawLine(curTickX, top, curTickX, bottom, paint);
        }
        // The last tick is drawn at endX itself rather than at tickCount * spacing, so it sits
        // exactly on the line end despite float rounding.
        canvas.drawLine(endX, top, endX, bottom, paint);


    }


}
