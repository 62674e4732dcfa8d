/*
 * Shows a vertical loading indicator made of a ring image and optional text over a background
 * shape. The constructor creates the progress drawable, inflates the layout, loads colours and
 * sizes from resources, then pushes them onto the child views through updateViews. Window attach
 * and detach, together with visibility changes, start and stop the drawable's animation.
 * verifyDrawable lets the drawable's redraw requests reach this view.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alibctriver.R;

public class TBCircularProgress extends LinearLayout {

    /**
     * ProgressDrawable
     */
    private CircularProgressDrawable progressDrawable;
    /**
     * ProgressImageView
     */
    private ImageView      progressImageView;
    /**
     * ProgressTextView
     */
    private TextView       progressTextView;
    /**
     * Background drawn behind the ring and text, loaded from resources only when it is still
     * unset.
     */
    private Drawable       backgroundDrawable;
    /**
     * alpha
     */
    private float          alpha = 1f;
    /**
     * ringColor
     */
    private int            ringColor;
    /**
     * ringWidth
     */
    private int            ringWidth;
    /**
     * ringSize
     */
    private int            ringSize;
    /**
     * progressTextSize
     */
    private int            progressTextSize;
    /**
     * progressTextColor
     */
    private int            progressTextColor;
    /**
     * progressText
     */
    private String         progressText;

    /**
     * @param context context
     * @param attrs see {@link LinearLayout#LinearLayout(Context, AttributeSet)}.
     * @param defStyle see {@link LinearLayout#LinearLayout(Context, AttributeSet, int)}.
     */
    public TBCircularProgress(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        // The callback ties the drawable's invalidations to this view; verifyDrawable must accept
        // it for those redraws to happen.
        progressDrawable = new CircularProgressDrawable(Color.WHITE, 16f);
        progressDrawable.setCallback(this);

        // Inflating first is required, because the two findViewById calls look up children of the
        // inflated layout.
        inflate(context, R.layout.triver_circular_progress, this);
        progressImageView = (ImageView) findViewById(R.id.wml_circularProgress);
        progressTextView = (TextView) findViewById(R.id.triver_progressText);
        setOrientation(LinearLayout.VERTICAL);
        // Resources must be loaded before updateViews, which reads every field set here.
        loadResources(context, attrs, defStyle);
        updateViews();
    }

    /**
     * @param context context
     * @param attrs see {@link LinearLayout#LinearLayout(Context, AttributeSet)}.
     */
    public TBCircularProgress(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * @param context context
     */
    public TBCircularProgress(Context context){
        this(context, null);
    }

    /**
     * loadResources
     *
     * @param context context
     * @param attrs see {@link LinearLayout#LinearLayout(Context, AttributeSet)}.
     * @param defStyle see {@link LinearLayout#LinearLayout(Context, AttributeSet, int)}.
     */
    private void loadResources(Context context, AttributeSet attrs, int defStyle) {
    
        ringColor = ContextCompat.getColor(getContext(), R.color.triver_ringColor);

        // Dimensions come back as pixels and the cast truncates, so 24.7px becomes 24.
        ringWidth = (int) getContext().getResources().getDimension(R.dimen.triver_ringWidth);
        ringSize = (int) getContext().getResources().getDimension(R.dimen.triver_ringSize);

        progressTextSize = (int) getContext().getResources().getDimension(R.dimen.triver_progressTextSize);
        progressTextColor = ContextCompat.getColor(getContext(), R.color.triver_progressTextColor);

        alpha = 1f;
        
        // The null check means the background is loaded only once, even if this method runs again.
        if(null == backgroundDrawable){
            backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.triver_shape_waitview);
        }
    }

    private void updateViews(){
        progressDrawable.setRingColor(ringColor);
        progressDrawable.setRingWidth(ringWidth);
        // The ring image's layout params are resized in place to a square of ringSize on each
        // side.
        progressImageView.getLayoutParams().width = ringSize;
        progressImageView.getLayoutParams().height = ringSize;
        progressImageView.setImageDrawable(progressDrawable);

        // A null text leaves whatever the text view already shows.
        if(progressText != null){
            progressTextView.setText(progressText);
        }

        // Pixel units are used because progressTextSize was already converted to pixels from its
        // dimension resource.
        progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize);
        progressTextView.setTextColor(progressTextColor);

        setBackgroundDrawable(backgroundDrawable);
        setAlpha(alpha);
    }

    /**
     * onSizeChanged
     *
     * @param progressSize progress size
     * @param height progress height
     * @param oldWidth old width
     * @param oldHeight old height
     */
    @Override
    public void onSizeChanged(int progressSize, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(progressSize, height, oldWidth, oldHeight);
        // The drawable's bounds follow the view's new size; the first argument is the new width.
        progressDrawable.setBounds(0, 0, progressSize, height);
    }

    /**
     * onAttachedToWindow
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (progressDrawable != null) {
            // Animation runs only while attached, and detaching stops it.
            progressDrawable.start();
        }
    }

    /**
     * onDetachedFromWindow
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (null != progressDrawable) {
            progressDrawable.stop();
        }
    }

    /**
     * onVisibilityChanged
     *
     * @param changedView changedView
     * @param visibility changedView visibility
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (progressDrawable != null) {
            // Only VISIBLE starts the animation; both GONE and INVISIBLE stop it.
            if (visibility != GONE && visibility != INVISIBLE) {
                progressDrawable.start();
            } else {
                progressDrawable.stop();
            }
        }
    }

    /**
     * verifyDrawable
     *
     * @param who Drawable
     * @return true or false
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the progress drawable lets its invalidateDrawable calls redraw this view.
        return who == progressDrawable || super.verifyDrawable(who);
    }
    
    /**
     * set progress text
     *
     * @param progressText progress text
     */
    public void setProgressText(String progressText){
        // Storing the text and rerunning updateViews reapplies every visual property, not just the
        // text.
        this.progressText = progressText;
        
        updateViews();
    }
}
