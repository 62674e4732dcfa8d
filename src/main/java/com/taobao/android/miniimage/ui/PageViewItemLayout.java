/*
 * Shows one page of the image preview: bind stores the picture data and its position, and load
 * later fetches the image through the image proxy. load reads mPicInfo, so bind must be called
 * before it. A vertical drag on an unzoomed image starts a slide, and the slide handler turns the
 * drag distance into a shrinking scale that it reports to a TranslationListener together with the
 * slide start and end. Long-press handling is passed straight to the inner PreviewImageView.
 */
package com.taobao.android.miniimage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.taobao.android.miniimage.R;

import java.util.HashMap;

public class PageViewItemLayout extends SlideFrameLayout {
    private static final String TAG = "PageViewItemLayout";
    private View mView;
    private Context mContext;

    private PreviewImageView mImageView;
    private JSONObject mPicInfo;
    private ProgressBar mProgressBar;
    private int mPosition = 0;
    private View.OnClickListener mItemClickListener;
    private String mItemId;
    /**
     * bind replaces this map with the caller's instance.
     */
    private HashMap<Integer, String> mExtras = new HashMap<>();
    private String mDesc;
    private TranslationListener mTranslationListener;
    private SlideFrameLayout.SlideHandler mSlideHandler;
    /**
     * The platform's scaled touch slop, used as the minimum vertical distance before a slide may
     * start.
     */
    private float mTouchSlop;
    private int mCount;

    public PageViewItemLayout(Context context) {
        super(context);
        init(context);
    }

    public PageViewItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageViewItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public int getCount() {
        return mCount;
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        mItemClickListener = onClickListener;
    }

    public void setOnItemLongClickListener(PreviewImageView.ItemLongClickListener itemLongClickListener) {
        // Forwards to the inner image view, so touch events reach the listener from that view, not
        // from this layout.
        mImageView.setOnPhotoViewLongClickLisenter(itemLongClickListener);
    }

    public void bind(String itemId, JSONObject picInfo, int position, int count, String desc, HashMap<Integer, String> extras) {
        mItemId = itemId;
        mPicInfo = picInfo;
        mPosition = position;
        mDesc = desc;
        mExtras = extras;
        mCount = count;
    }

    public View getView() {
        return mView;
    }

    private void init(Context context) {
        mContext = context;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
        mView = LayoutInflater.from(context).inflate(R.layout.windmill_basic_preview_image_layout, this);
        mImageView = (PreviewImageView) mView.findViewById(R.id.rate_image_preview);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.rate_loading_progress);
        setScaleEnabled(true);
        setUpSlideEnabled(true);
        mSlideHandler = new SlideFrameLayout.SlideHandler() {
            @Override
            public boolean shouldStartSlide(float distanceX, float distanceY) {
                // A slide starts only for a mostly vertical drag beyond the touch slop on an
                // unzoomed image. Example: with a slop of 16, dx 5 and dy 30 starts a slide, and
                // dx 40 and dy 30 does not.
                boolean allowSlide = Math.abs(distanceY) > mTouchSlop && Math.abs(distanceY) > Math.abs(distanceX)
                        && !mImageView.isZoomed();
                if (allowSlide && mTranslationListener != null) {
                    mTranslationListener.onSlideStart();
                }
                return allowSlide;
            }

            @Override
            public void onSlideCancel(float x, float y, int pressSlop) {

            }

            @Override
            public void onSlideEnd(float x, float y, int pressSlop) {
                if (mTranslationListener != null) {
                    mTranslationListener.onSlideEnd();
                }
            }

            @Override
            public void onSliding(float progress) {
                // Progress is mapped over 400 units and negative progress is ignored. The scale is
                // 1 - p but never below 0.1. Example: 200 gives 0.5, and 380 gives 0.05, which is
                // raised to 0.1.
                float p = progress / 400;
                if (p < 0) {
                    return;
                }
                if (mTranslationListener != null) {
                    if ((float) 1 - p < 0.1f) {
                        mTranslationListener.onScaleChanged(0.1f, progress);
                    } else {
                        mTranslationListener.onScaleChanged((float) 1 - p, progress);
                    }
                }
            }
        };
        setSlideHandler(mSlideHandler);
    }

    public void setTranslationListener(TranslationListener listener) {
        mTranslationListener = listener;
    }

    public void load() {
        loadImage2();
    }

    private void loadImage2() {
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(v);
                }
            }
        });

        JSONObject pic = mPicInfo.getJSONObject("pic");
        String imageUrl = "";
        if (pic != null) {
            imageUrl = pic.getString("picUrl");
        }
        if(TextUtils.isEmpty(imageUrl)){
            imageUrl = mPicInfo.getString("picUrl");
        }
        if(!imageUrl.startsWith("http")){
            imageUrl = "file://"+imageUrl;
        }
        // The progress bar is shown before the request and hidden in the callback, whatever
        // drawable comes back.
        if(mProgressBar != null){
            mProgressBar.setVisibility(VISIBLE);
        }
        RVProxy.get(IImageProxy.class).loadImage(imageUrl, null, new IImageProxy.ImageListener() {
            @Override
            public void onImageFinish(Drawable drawable) {
                if(mProgressBar != null){
                    mProgressBar.setVisibility(GONE);
                }

                if(mImageView != null){
                    if(drawable instanceof  BitmapDrawable){
                        Bitmap source = ((BitmapDrawable)drawable).getBitmap();
                        // The image view receives a copy drawn onto a new bitmap of the same size
                        // and config, not the proxy's own bitmap object.
                        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                        new Canvas(bitmap).drawBitmap(source, 0,0,null);
                        mImageView.setImageBitmap(bitmap);
                    }else{
                        // Drawables that are not bitmaps are shown as the view background, using
                        // setBackground from API 16 and the older setter below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mImageView.setBackground(drawable);
                        } else {
                            mImageView.setBackgroundDrawable(drawable);
                        }
                    }

                }
            }
        });
        // The accessibility label uses the one-based page number. Example: position 0 gives 1.
        mImageView.setContentDescription(String.format("第%d张图片", mPosition + 1));
    }

    @Override
    public void onScaleChanged(float scale, float progress) {
        super.onScaleChanged(scale, progress);

    }

    /**
     * Receives slide feedback from this page: a scale from 0.1 to 1 with the raw progress, plus
     * the start and end of a slide.
     */
    public interface TranslationListener {

        void onScaleChanged(float scale, float progress);

        void onSlideStart();

        void onSlideEnd();

    }
}
