/*
 * A draggable range-bar handle that paints either a bitmap or a filled circle centred on its
 * current x and fixed y. It also reports whether a touch falls inside a square hit area around
 * that point. The constructor picks the mode: radius, normalColor and pressedColor all set to -1
 * select bitmap mode. Otherwise it draws circles, and any of those values left at -1 takes its
 * default. press and release flip the pressed flag, which draw reads to choose the pressed bitmap
 * or paint, and setX moves the handle.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;

public class ThumbHandle {
    /**
     * In dp; becomes the circle radius when the radius argument is -1.
     */
    private static final float DEFAULT_STROKE_WIDTH = 14;

    /**
     * In dp; the smallest half-side the touch area can have.
     */
    private static final float DEFAULT_RADIUS = 24;

    /**
     * ARGB with a full alpha byte, so the colour is opaque.
     */
    private static final int DEFAULT_COLOR = 0xff33B5E5;

    private static final int DEFAULT_PRESSED_COLOR = 0xff33B5E5;

    /**
     * Half the side of the square hit area, in pixels.
     */
    private final float touchRadius;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;

    private final float centerX;
    private final float centerY;
    private final float pressedCenterX;
    private final float pressedCenterY;

    private boolean pressed = false;

    private final float y;
    private float x;

    private Paint normalPaint;
    private Paint pressedPaint;

    private float radius;

    private boolean bitmapMode;
    private int normalColor;
    private int pressedColor;

    public static float getDefaultRadius() {
        return DEFAULT_RADIUS;
    }

    public static float getDefaultStrokeWidth() {
        return DEFAULT_STROKE_WIDTH;
    }

    public static int getDefaultColor() {
        return DEFAULT_COLOR;
    }

    public static int getDefaultPressedColor() {
        return DEFAULT_PRESSED_COLOR;
    }

    public float getTouchRadius() {
        return touchRadius;
    }

    public Bitmap getNormalBitmap() {
        return normalBitmap;
    }

    public Bitmap getPressedBitmap() {
        return pressedBitmap;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getPressedCenterX() {
        return pressedCenterX;
    }

    public float getPressedCenterY() {
        return pressedCenterY;
    }

    public boolean isPressed() {
        return pressed;
    }

    public float getY() {
        return y;
    }

    public float getCurrentX() {
        return x;
    }

    public Paint getNormalPaint() {
        return normalPaint;
    }

    public Paint getPressedPaint() {
        return pressedPaint;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isBitmapMode() {
        return bitmapMode;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    /**
     * Scales each axis on its own with filtering on; a 200×100 bitmap asked for 100×100 is scaled
     * by 0.5 and 1.0.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    public ThumbHandle(Context context, float y, int normalColor, int pressedColor, float radius,
                       int bitmapId, int pressedBitmapId) {
        Resources res = context.getResources();
        Bitmap normalOrigin = BitmapFactory.decodeResource(res, bitmapId);
        // Scaled to half its width at full height; for example, a 40×60 image becomes 20×60.
        this.normalBitmap = scaleBitmap(normalOrigin, normalOrigin.getWidth()/2,normalOrigin.getHeight());
        this.pressedBitmap = scaleBitmap(normalOrigin, normalOrigin.getWidth()/2,normalOrigin.getHeight());

        if (radius == -1 && normalColor == -1 && pressedColor == -1) {
            bitmapMode = true;
        } else {
            bitmapMode = false;
            if (radius == -1) {
                // A circle-mode handle with no radius gets DEFAULT_STROKE_WIDTH, 14 dp, converted
                // to pixels.
                this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        DEFAULT_STROKE_WIDTH, res.getDisplayMetrics());
            } else {
                this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        radius, res.getDisplayMetrics());
            }
            if (normalColor == -1) {
                this.normalColor = DEFAULT_COLOR;
            } else {
                this.normalColor = normalColor;
            }
            if (pressedColor == -1) {
                this.pressedColor = DEFAULT_PRESSED_COLOR;
            } else {
                this.pressedColor = pressedColor;
            }
            normalPaint = new Paint();
            normalPaint.setColor(this.normalColor);
            normalPaint.setAntiAlias(true);
            pressedPaint = new Paint();
            pressedPaint.setColor(this.pressedColor);
            pressedPaint.setAntiAlias(true);
        }
        // The centres are taken from the bitmaps in both modes; they give the drawing offsets and
        // the starting x.
        centerX = normalBitmap.getWidth() / 2f;
        centerY = normalBitmap.getHeight() / 2f;
        pressedCenterX = pressedBitmap.getWidth() / 2f;
        pressedCenterY = pressedBitmap.getHeight() / 2f;
        // Uses the radius argument, not the field: -1 gives 24 dp, and a radius of 30.7 is
        // truncated to 30 dp before conversion.
        touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (int) Math.max(DEFAULT_RADIUS, radius), res.getDisplayMetrics());
        // Starting at half the bitmap width puts the handle's left edge at 0.
        x = centerX;
        this.y = y;
    }

    public float getInitialCenterX() {
        return centerX;
    }

    public float getInitialCenterY() {
        return centerY;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public boolean isHighlighted() {
        return pressed;
    }

    public void press() {
        pressed = true;
    }

    public void release() {
        pressed = false;
    }

    public boolean contains(float x, float y) {
        // A square test, not a circle test: with x 100 and touchRadius 48, a touch at x 140 is
        // inside if its y is within 48 of the handle's y.
        if (Math.abs(this.x - x) <= touchRadius && Math.abs(this.y - y) <= touchRadius) {
            return true;
        }
        return false;
    }


    public void draw(Canvas canvas) {
        if (bitmapMode) {
            // Bitmaps are offset by their half sizes so their centre lands on (x, y), the same
            // point the circle is centred on.
            Bitmap bitmap = pressed ? pressedBitmap : normalBitmap;
            if (pressed) {
                float top = y - pressedCenterY;
                canvas.drawBitmap(bitmap, this.x - pressedCenterX, top, null);
            } else {
                float top = y - centerY;
                canvas.drawBitmap(bitmap, this.x - centerX, top, null);
            }
        } else {
            if (pressed) {
                canvas.drawCircle(this.x, y, radius, pressedPaint);
            } else {
                canvas.drawCircle(this.x, y, radius, normalPaint);
            }
        }
    }
}
