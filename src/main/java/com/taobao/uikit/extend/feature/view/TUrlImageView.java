/*
 * Draws an image view clipped to a circle centred on its short side, or to a rounded square when a
 * smaller corner radius is set. After each layout, updateMask rebuilds the clip shapes for the
 * measured size. draw then opens an offscreen layer and lets the image draw. It erases everything
 * outside the shape with a clearing paint, paints an optional shadow drawable fitted to the view,
 * and closes the layer. Setting the radius or the shadow rebuilds the shapes and invalidates the
 * view, and image loading is handed to an image proxy.
 */
package com.taobao.uikit.extend.feature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.taobao.uikit.wrapper.BaseViewWrapper;

public class TUrlImageView extends AppCompatImageView {
    /**
     * When false, draw uses an offscreen layer and a clearing paint; when true, the mask paths are
     * painted white over the image with no layer.
     */
    private boolean noClip = false;
    private RectF layerRect;
    private Path topPath;
    private Path leftPath;
    private Path rightPath;
    private Path circlePath;
    private Path bottomPath;

    private Paint paint;
    private Rect savedBounds;
    private Rect contentRect;

    private Drawable shadowDrawable;
    private float cornerRadius = 0;
    private int borderWidth;
    private int baseWidth;

    private void initPaths() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        if (!noClip) {
            // CLEAR turns each mask draw into transparency, and saveLayer's offscreen layer keeps
            // that erasing to this view's own pixels.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        layerRect = new RectF();
        contentRect = new Rect();
        circlePath = new Path();
        savedBounds = new Rect();

        topPath = new Path();
        bottomPath = new Path();
        leftPath = new Path();
        rightPath = new Path();
    }

    public TUrlImageView(Context context) {
        super(context);
        initPaths();
    }

    public TUrlImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaths();
    }

    public TUrlImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaths();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        preLayout(changed, left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
        postLayout(changed, left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // The layer must open before the image draws, and drawMask closes it, so the clear paint
        // erases only what this view drew.
        saveLayer(canvas);
        super.draw(canvas);
        drawMask(canvas);
    }

    public void saveLayer(Canvas canvas) {
        if (!noClip) {
            canvas.saveLayerAlpha(layerRect, 0xFF, Canvas.ALL_SAVE_FLAG);
        }
    }

    public void drawMask(Canvas canvas) {
        canvas.drawPath(circlePath, paint);
        canvas.drawPath(topPath, paint);
        canvas.drawPath(bottomPath, paint);
        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);

        // The shadow is drawn after the clearing so it is not erased itself.
        drawShadow(canvas, contentRect);

        // This must match the condition in saveLayer so each saved layer is restored exactly once.
        if (!noClip) {
            canvas.restore();
        }
    }

    public void preLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    public void postLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilds the masks after the superclass has laid out, so they use the new measured size.
        updateMask();
    }

    /**
     * Rebuilds the circle (or rounded square) and the four edge rectangles from the measured size,
     * border width and corner radius.
     */
    private void updateMask() {
        float width = (float) getMeasuredWidth();
        float height = (float) getMeasuredHeight();
        float radius;
        float offset = 0;

        //获取短边
        if (width > height) {
            radius = height / 2;
        } else {
            radius = width / 2;
        }

        //加边框
        offset += borderWidth;
        //加圆角，若有圆角，则圆角为制定数值
        float corner = radius;
        // A corner radius only applies between 0 and half the short side; otherwise corner stays
        // at that half, which gives a full circle. For example, a 200x100 view with cornerRadius
        // 20 gets corner 20, while cornerRadius 80 leaves corner at 50.
        if ((cornerRadius > 0) && (cornerRadius < radius)) {
            corner = cornerRadius;
        }


        // Also sets borderWidth from the shadow drawable's fitted width when a shadow is set.
        calcImageBounds(contentRect);

        layerRect.set(0, 0, width, height);

        circlePath.reset();
        topPath.reset();
        bottomPath.reset();
        leftPath.reset();
        rightPath.reset();

        // A square with the corner radius; without a smaller corner radius it is the circle.
        circlePath.addRoundRect(new RectF(width / 2 - radius + borderWidth, height / 2 - radius + borderWidth,
                width / 2 + radius - borderWidth, height / 2 + radius - borderWidth),
                corner - borderWidth, corner - borderWidth, Path.Direction.CCW);
        // Inverse winding fills everything outside that shape, so drawing it clears the corners.
        circlePath.setFillType(Path.FillType.INVERSE_WINDING);

        // The four rectangles fill the bands outside the centred square. In the landscape branch,
        // topPath and bottomPath are the left and right strips, and leftPath and rightPath are the
        // top and bottom bands. For 200x100 with offset 0, the square spans x 50 to 150, so the
        // strips cover 0 to 50 and 150 to 200, and the bands have zero height.
        if (height > width) {
            topPath.addRect(0, 0, width, (height - width) / 2 + offset, Path.Direction.CW);
            bottomPath.addRect(0, (height + width) / 2 - offset, width, height, Path.Direction.CW);
            leftPath.addRect(0, (height - width) / 2 + offset, offset, (height + width) / 2 - offset, Path.Direction.CW);
            rightPath.addRect(width - offset, (height - width) / 2 + offset, width, (height + width) / 2 - offset, Path.Direction.CW);

        } else {
            topPath.addRect(0, 0, (width - height) / 2 + offset, height, Path.Direction.CW);
            bottomPath.addRect((height + width) / 2 - offset, 0, width, height, Path.Direction.CW);
            leftPath.addRect((width - height) / 2 + offset, 0, (height + width) / 2 - offset, offset, Path.Direction.CW);
            rightPath.addRect((width - height) / 2 + offset, height - offset, (height + width) / 2 - offset, height, Path.Direction.CW);

        }
    }

    private void calcImageBounds(Rect contentRect) {
        if (null != shadowDrawable) {
            // r is the shadow's aspect ratio, and the shadow is fitted inside the view and
            // centred. For a 200x100 view and a 100x100 shadow, r is 1 and 100 fits within 200, so
            // contentRect becomes 50,0,150,100 and borderWidth becomes baseWidth.
            float r = (float) shadowDrawable.getIntrinsicWidth() / (float) shadowDrawable.getIntrinsicHeight();
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            int imgL = 0;
            int imgR = w;
            int imgT = 0;
            int imgB = h;
            if ((int) (r * h) <= w) {
                int imgW = (int) (r * h);
                imgL = (w - imgW) / 2;
                imgR = imgL + imgW;
            } else {
                int imgH = (int) (w / r);
                imgT = (h - imgH) / 2;
                imgB = imgT + imgH;
            }
            borderWidth = (imgR - imgL) * baseWidth / shadowDrawable.getIntrinsicWidth();
            contentRect.set(imgL, imgT, imgR, imgB);
        } else {
            // Without a shadow the content rect is empty and borderWidth keeps its last value.
            contentRect.set(0, 0, 0, 0);
        }
    }

    private void drawShadow(Canvas canvas, Rect contentRect) {
        if (null != shadowDrawable) {
            // The drawable's own bounds are saved and put back, so drawing here leaves them
            // unchanged.
            savedBounds.set(shadowDrawable.getBounds());
            shadowDrawable.setBounds(contentRect);
            shadowDrawable.draw(canvas);
            shadowDrawable.setBounds(savedBounds);
        }
    }

    public void setShadowDrawable(Drawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
        updateMask();
        this.invalidateView();
    }

    private void invalidateView() {
        invalidate();
    }

    public void setRadius(float radius) {
        // An unchanged value skips the rebuild and redraw.
        if (radius == cornerRadius) {
            return;
        }
        cornerRadius = radius;
        updateMask();
        invalidateView();
    }

    public void setImageUrl(String url) {
        // Loading is delegated to the image proxy obtained from RVProxy, with this view as the
        // target and null as the third argument.
        RVProxy.get(IImageProxy.class).setImageUrl(this, url, null);
    }

    public boolean supportsWrapper(BaseViewWrapper<? super ImageView> baseViewWrapper) {
        return true;
    }
}
