/*
 * Draws the stretch of line between the two thumb handles at a fixed y, using the given color and
 * a stroke width converted from dp to pixels.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

public class RangeTrackPainter {

    private final float strokeWidth;
    private final float lineY;
    private final Paint paint;

    public RangeTrackPainter(final Context context,float lineY,float strokeWidth,int color){
        this.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth,context.getResources().getDisplayMetrics());
        this.paint = new Paint();
        this.paint.setColor(color);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setAntiAlias(true);
        this.lineY = lineY;
    }
    void drawTrack(Canvas canvas,ThumbHandle leftHandle,ThumbHandle rightHandle){
        // Runs from the left handle's x to the right handle's x; drawLine accepts the ends in
        // either order.
        canvas.drawLine(leftHandle.getX(), lineY, rightHandle.getX(), lineY, paint);
    }
}
