/*
 * Shows a swipeable full-screen preview of a JSON list of images, with a header that shows the
 * page count, and lets the user save the touched image or all images to the device. setImages
 * feeds the list to the pager adapter; page callbacks then update the header indicator and keep
 * the pager off the trailing loading or last view. A touch on an image opens a bottom-sheet save
 * menu. Saving goes through MediaSaver on API 29 and above, and otherwise through an AsyncTask
 * that writes PNG files into the public Pictures folder. The mImages list is shared by the
 * adapter, the indicator and the save-all path.
 */
package com.taobao.android.miniimage.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.taobao.android.miniimage.R;
import com.taobao.android.miniimage.adapter.PreviewPagerAdapter;
import com.taobao.android.miniimage.media.MediaSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BasicPreviewPagerViewContainer extends RelativeLayout {

    private ViewPager mViewPager;
    private PreviewPagerAdapter mAdapter;
    private Context mContext;
    /**
     * Null when injectScroller could not replace the pager's scroller, so every use must check for
     * null.
     */
    private FixedSpeedScroller mScroller;
    /**
     * True until the first onPageScrolled callback, which uses it to set the scroll duration once.
     */
    private boolean mFirstPageScroll = true;
    private int mCurrentPosition = 0; // current position
    /**
     * Pixel threshold for the gesture checks: 150 for jumping to the last view, 225 for the larger
     * jump test, and 150 / 15 = 10 by integer division for cancelling the save menu.
     */
    private static final int SWIPE_DISTANCE = 150;

    /**
     * Kept so that saveImages can refuse to start a second write while one is still running.
     */
    private SaveImageTask mSaveTask;
    private View mHeaderView;

    public BasicPreviewPagerViewContainer(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public BasicPreviewPagerViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public BasicPreviewPagerViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasicPreviewPagerViewContainer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initView(){
        // Inflating with this as root attaches the layout to the container directly.
        LayoutInflater.from(mContext).inflate(R.layout.windmill_basic_preview_pager_layout,this);

        mViewPager = (ViewPager) findViewById(R.id.rate_pic_pager_inner);
        mViewPager.setPageMargin(DisplayUtils.dpToPx(mContext,15));

        injectScroller();

        // mImages is still null here; setImages supplies the real list later through setItems.
        mAdapter = new PreviewPagerAdapter(mContext, mImages);
        mAdapter.setOnItemLongClickListener(mImageTouchListener);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
    }

    public void setTranslationListener(PageViewItemLayout.TranslationListener listener) {
        if (mAdapter != null) {
            mAdapter.setTranslationListener(listener);
        }
    }

    /**
     * True while the adapter has a loading view at its end; the paging callbacks use this to steer
     * away from that view.
     */
    public boolean isEndReached() {
        return mAdapter.hasLoadingView();
    }

    /**
     * Example: with 6 views, only position 4 is near the end, one before the last view.
     */
    public boolean isNearEnd(int position) {
        return position == mAdapter.getViewCount() - 2;
    }

    /**
     * Where the current touch started, kept so that later MOVE events can measure drag distance
     * against it.
     */
    private PointF mTouchDownPoint = new PointF();
    private Dialog mSaveDialog;

    private PreviewImageView.ItemLongClickListener mImageTouchListener = new PreviewImageView.ItemLongClickListener() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            // The mask strips the pointer index, so ACTION_POINTER_DOWN still matches when a
            // second finger lands.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:

                    break;
                case MotionEvent.ACTION_DOWN:
                    mTouchDownPoint.set(event.getX(), event.getY());
                    // The save menu opens at once on touch-down; the cases below close it again if
                    // the touch turns into a pinch or a drag.
                    showSaveDialog(view);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:

                    dismissSaveDialog();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float xOffset = event.getX() - mTouchDownPoint.x;
                    float yOffset = event.getY() - mTouchDownPoint.y;
                    // A move of more than 10 px on either axis (150 / 15) counts as a drag and
                    // closes the menu. Example: a 12 px horizontal drift closes it, a 9 px one
                    // keeps it open.
                    if (Math.abs(xOffset) > SWIPE_DISTANCE / 15 || Math.abs(yOffset) > SWIPE_DISTANCE / 15) {

                        dismissSaveDialog();
                    }
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The first scroll callback switches the scroller to 500 ms when injectScroller
            // succeeded; if mScroller is null, this step is skipped.
            if (mFirstPageScroll && mScroller != null) {
                mScroller.setDuration(500);
            }
            mFirstPageScroll = false;

            // Only past the second-to-last view with a loading view present: once the drag offset
            // passes 150 px the pager jumps to the last view, and the 225 px test leads to the
            // same jump.
            if (isEndReached() && isNearEnd(position) && positionOffsetPixels > SWIPE_DISTANCE * 1.5) {
                mViewPager.setCurrentItem(mAdapter.getViewCount() - 1);
            } else if (isEndReached() && isNearEnd(position) && positionOffsetPixels > SWIPE_DISTANCE) {
                mViewPager.setCurrentItem(mAdapter.getViewCount() - 1);
            } else if (isEndReached() && isNearEnd(position) && positionOffsetPixels > SWIPE_DISTANCE / 2) {
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position >= mLastPosition
                    && mAdapter.getCount() - position <= 2) {

            }

            // The final view is not an image page, so landing on it bounces the pager back one
            // page and skips the indicator update. Example: 5 views and position 4 leads to
            // setCurrentItem(3).
            if ((mAdapter.hasLoadingView() || mAdapter.hasLastView()) && position >= mAdapter.getViewCount() - 1 ) {
                mViewPager.setCurrentItem(position - 1);
            } else {
                // The count comes from the image list, not the adapter, so the extra trailing view
                // is never counted.
                updateIndicator(position, mImages.size());
                mLastPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void refreshHeaderView(){
        // getHeaderView inflates a new header each time, so this replaces the old header with a
        // fresh one.
        this.setHeaderView(this.getHeaderView());
    }

    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;

        if(mHeaderView != null){
            // The tag marks the current header so that a later call can find and remove it before
            // adding a new one, which keeps only one header in the container.
            View view = findViewWithTag("HEADERVIEW_TAG");
            if(view != null){
                this.removeView(view);
            }

            mHeaderView.setTag("HEADERVIEW_TAG");

            // Passing 0,0 yields params with match-parent width and wrap-content height, pinned to
            // the top.
            if(getHeaderLayoutParams(0,0) != null){
                this.addView(mHeaderView,getHeaderLayoutParams(0,0));
            }else {
                this.addView(mHeaderView);
            }
        }
    }

    private JSONArray mImages;

    public void setImages(int initPos, JSONArray images) {
        mImages = images;
        mCurrentPosition = initPos;
        mAdapter.setItems(images);
        // A start position of 0 or one past the list end resets to page 0. setCurrentItem(0) on a
        // pager already at 0 sends no page-selected callback, so the callback is posted by hand to
        // fill the indicator. Example: initPos 5 with 3 images shows page 1 of 3.
        if (mCurrentPosition == 0 || mCurrentPosition >= images.size()) {
            mCurrentPosition = 0;
            mViewPager.post(new Runnable() {

                @Override
                public void run() {
                    if(mPageChangeListener != null){
                        mPageChangeListener.onPageSelected(mCurrentPosition);
                    }
                }
            });
        } else {
            mViewPager.setCurrentItem(mCurrentPosition);
        }
    }

    private View getHeaderView(){
        View view = View.inflate(mContext,R.layout.windmill_header_view,null);

        // The back button closes the hosting activity only when the context is an Activity;
        // otherwise the tap does nothing.
        view.findViewById(R.id.rate_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mContext instanceof Activity){
                    ((Activity)mContext).finish();
                }
            }
        });

        return view;
    }

    public void updateIndicator(int currentPosition, int count){
        // Positions past the image list, such as the trailing view, leave the indicator as it was.
        if(mImages != null && currentPosition < mImages.size()){
            View view = findViewWithTag("HEADERVIEW_TAG_Render");
            if(view != null){
                this.removeView(view);
            }

            if(mHeaderView != null && mHeaderView.findViewById(R.id.rate_indicator_textView) instanceof TextView){
                ((TextView)mHeaderView.findViewById(R.id.rate_indicator_textView)).setMinWidth(DisplayUtils.dpToPx(mContext,120));
                mHeaderView.findViewById(R.id.rate_indicator_textView).setVisibility(View.VISIBLE);
                ((TextView)mHeaderView.findViewById(R.id.rate_indicator_textView)).setText(String.format(getResources().getString(R.string.windmill_save_image_rate_indicator),
                currentPosition+1,count));
            }
        }
    }

    public ViewGroup.LayoutParams getHeaderLayoutParams(int width, int height) {
        return createLayoutParams(RelativeLayout.ALIGN_PARENT_TOP, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    public ViewGroup.LayoutParams createLayoutParams(int verb, int width, int height) {
        LayoutParams lp = null;
        // Both sizes must be non-zero to be used; if either is 0, the params fall back to
        // match-parent by wrap-content.
        if(width != 0 && height != 0){
            lp = new LayoutParams(width, height);
        }else {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        lp.addRule(verb);

        // On API 27 and above the params get a top margin equal to the status bar height, which
        // pushes the header below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            lp.topMargin = DisplayUtils.getStatusBarHeight(getContext());
        }
        return lp;
    }

    /**
     * Updated only when a real image page is selected, not when the pager bounces off the final
     * view.
     */
    private int mLastPosition = 0;

    /**
     * Replaces the ViewPager's private scroller so the paging duration can be changed.
     */
    public void injectScroller() {
        try {
            // Reflection on the support ViewPager's private field; on any of the caught failures
            // the exception is printed and mScroller stays null.
            Field fieldScroller = ViewPager.class.getDeclaredField("mScroller");
            fieldScroller.setAccessible(true);
            mScroller = new FixedSpeedScroller(mViewPager.getContext());
            fieldScroller.set(mViewPager, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void release() {
    }

    private void showSaveDialog(final View view) {
        // A new dialog is built on each touch-down and stored in mSaveDialog so that the dismiss
        // helper can close it.
        mSaveDialog = new BottomSheetDialog(mContext, R.style.WindmillImagesavedialog);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mMenuView = (LinearLayout) inflater.inflate(R.layout.windmill_image_save_dialog, null);
        View mBtnSave = mMenuView.findViewById(R.id.trv_save_image);
        View mBtnCancel = mMenuView.findViewById(R.id.trv_menu_close);
        View saveImageAll = mMenuView.findViewById(R.id.trv_save_image_all);

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null bitmap becomes a null list, which saveToStorage reports with the "failed
                // to get" toast.
                Bitmap bitmap = getViewBitmap(view);
                saveToStorage(bitmap != null ? Arrays.asList(bitmap) : null);
                dismissSaveDialog();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSaveDialog();
            }
        });

        saveImageAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IImageProxy imageProxy = RVProxy.get(IImageProxy.class);
                // The list and counter are shared by all load callbacks, so these concurrent types
                // let the callbacks update them without extra locking.
                final CopyOnWriteArrayList<Bitmap> bitmaps = new CopyOnWriteArrayList<>();
                final AtomicInteger integer = new AtomicInteger();
                if(mImages != null){
                    final int count = mImages.size();
                        for(int i =0 ; i < count; i++){
                            imageProxy.loadImage(getPicUrl(mImages.getJSONObject(i)), null, new IImageProxy.ImageListener() {
                                @Override
                                public void onImageFinish(Drawable drawable) {
                                    // The callback that raises the counter to count decides the
                                    // outcome: it saves only if every load produced a
                                    // BitmapDrawable, and shows the failure toast otherwise.
                                    // Example: 3 images with one non-bitmap result gives 2
                                    // bitmaps, so nothing is saved.
                                    if (integer.incrementAndGet() == count) {
                                        if(drawable instanceof BitmapDrawable) {
                                            bitmaps.add(((BitmapDrawable) drawable).getBitmap());
                                        }
                                        if(bitmaps.size() == count){
                                            saveToStorage(bitmaps);
                                        } else {
                                            Toast.makeText(mContext.getApplicationContext(),
                                            mContext.getResources().getString(R.string.windmill_save_image_fail_get), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (drawable instanceof BitmapDrawable) {
                                            bitmaps.add(((BitmapDrawable) drawable).getBitmap());
                                        }
                                    }
                                }
                            });
                        }

                }

                // The menu closes right after the loads are requested; it does not wait for them
                // to finish.
                dismissSaveDialog();
            }
        });

        mSaveDialog.setCanceledOnTouchOutside(true);
        mSaveDialog.setContentView(mMenuView);
        mSaveDialog.show();
    }

    private void dismissSaveDialog() {
        // The reference is cleared only when a dialog was actually showing.
        if (mSaveDialog != null && mSaveDialog.isShowing()) {
            mSaveDialog.dismiss();
            mSaveDialog = null;
        }
    }

    private String getPicUrl(JSONObject item){
        String imageUrl = "";
        JSONObject pic = item.getJSONObject("pic");
        if(pic != null){
            imageUrl = pic.getString("picUrl");
        }

        if(TextUtils.isEmpty(imageUrl)){
            imageUrl = item.getString("picUrl");
        }

        if(!imageUrl.startsWith("http")){
            imageUrl = "file://"+imageUrl;
        }

        return imageUrl;
    }

    private void saveToStorage(final List<Bitmap> bitmap){
        try {
            if (bitmap == null) {
                Toast.makeText(mContext.getApplicationContext(),
                mContext.getResources().getString(R.string.windmill_save_image_fail_get), Toast.LENGTH_SHORT).show();
                return;
            }

            // From API 29 (or the Q preview codename), saving is handed to MediaSaver without the
            // storage permission check and the Pictures folder setup below.
            if (TextUtils.equals("Q", Build.VERSION.CODENAME) || Build.VERSION.SDK_INT >= 29) {
                MediaSaver.saveBitmaps(mContext, bitmap);

                Toast.makeText(
                mContext.getApplicationContext(),
                mContext.getResources().getString(R.string.windmill_save_image_success),
                Toast.LENGTH_SHORT).show();

                return;
            }

            // On older releases, writing to the public Pictures folder requires
            // WRITE_EXTERNAL_STORAGE.
            if (!hasStoragePermission()) {
                Toast.makeText(
                mContext.getApplicationContext(),
                mContext.getResources().getString(R.string.windmill_save_image_fail), Toast.LENGTH_SHORT)
                .show();

                return;
            }

            File dirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The folder must exist or be created before the background write starts.
            if (dirs.exists() || dirs.mkdirs()) {
                saveImages(bitmap);
            } else {
                Toast.makeText(
                mContext.getApplicationContext(),
                mContext.getResources().getString(R.string.windmill_save_image_fail), Toast.LENGTH_SHORT)
                .show();
            }
        } catch (Exception e) {
            // Any failure in these steps is logged as a warning instead of propagating to the
            // click handler.
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    public void saveImages(List<Bitmap> bitmap) {
        // A request made while an earlier task is still RUNNING is dropped, not queued.
        if (mSaveTask == null || AsyncTask.Status.RUNNING != mSaveTask.getStatus()) {
            mSaveTask = new SaveImageTask();
            mSaveTask.execute(bitmap);
        }
    }

    /**
     * Writes each bitmap as a PNG in the background and reports one result code on the main
     * thread.
     */
    private class SaveImageTask extends AsyncTask<Object, Void, Integer> {

        private static final int RESULT_SUCCESS = 0;

        private static final int RESULT_MISSING = 1;

        private static final int RESULT_FULL = 2;

        /**
         * Filled on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground finishes.
         */
        private List<Uri> mSavedUris = new ArrayList<>();

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Object... params) {
            List<Bitmap> bitmaps = (List<Bitmap>) params[0];
            // Starts at -1, so an empty list returns -1, which showResult ignores silently. The
            // value is the last outcome set.
            int result = -1;
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null) {
                    // Writing stops after the first failure, because RESULT_MISSING (1) and
                    // RESULT_FULL (2) are both above 0. Example: [null, bmp] returns 1 and writes
                    // nothing, and [bmp, null] writes one file and also returns 1.
                    if (result <= 0) {
                        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString();
                        // The name comes from the hash of the bitmap's toString, so two different
                        // bitmap objects usually get different names.
                        String path = root + "/" + bitmap.toString().hashCode() + ".png";
                        Uri uri = Uri.fromFile(new File(path));
                        // The URI is recorded before the write, so a failed file is still in the
                        // list.
                        mSavedUris.add(uri);
                        FileOutputStream fos = null;
                        ParcelFileDescriptor parcelFileDescriptor = null;
                        try {
                            parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, "w");
                            fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            result = RESULT_SUCCESS;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any write error is reported as RESULT_FULL, whatever its cause.
                            result = RESULT_FULL;
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.flush();
                                    fos.close();
                                }
                                if (parcelFileDescriptor != null) {
                                    parcelFileDescriptor.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    result = RESULT_MISSING;
                }
            }
            return result;
        }

        protected void showResult(Integer result) {
            switch (result) {
                case RESULT_SUCCESS:
                    Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.windmill_save_image_success),
                    Toast.LENGTH_SHORT).show();
                    // Each saved file is broadcast for media scanning only when the permission is
                    // held, so it appears in gallery apps.
                    if (hasStoragePermission()) {
                        for (Uri savedUri : mSavedUris) {
                            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScannerIntent.setData(savedUri);
                            mContext.sendBroadcast(mediaScannerIntent);
                        }
                    }
                    break;
                case RESULT_MISSING:
                    Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.windmill_save_image_fail_get),
                    Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_FULL:
                    Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.windmill_image_fail_full),
                    Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }
    }

    private boolean hasStoragePermission() {
        // Below KitKat the permission is assumed granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    private Bitmap getViewBitmap(View v) {
        if (v instanceof ImageView) {
            // Uses the image drawable first and falls back to the view background. Only a
            // BitmapDrawable yields a bitmap; any other case returns null.
            Drawable bg = ((ImageView) v).getDrawable();
            if (bg == null) {
                bg = v.getBackground();
            }

            if (bg == null) {
                return null;
            }
            Bitmap bitmap = null;
            if (bg instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) bg).getBitmap();
            }

            return bitmap;
        }
        return null;
    }

}
