package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.embed.video.R;

/**
 * A slider with two thumbs used to select a range of tick indexes,
 * from 0 to tickCount - 1.
 */
public class RangeBar extends View {
  private static final String logTag = "RangeBar";

  // Default initialization values;
  private static final int DEFAULT_TICK_COUNT = 3;
  private static final float DEFAULT_TICK_HEIGHT_DP = 24f;
  private static final float DEFAULT_BAR_WEIGHT = 2f;
  private static final int DEFAULT_BAR_COLOR = 0xffcccccc;
  private static final float DEFAULT_CONNECTING_LINE_WEIGHT = 4f;

  private static final int DEFAULT_THUMB_IMAGE_NORMAL =
          R.mipmap.handle_left;
  private static final int DEFAULT_THUMB_IMAGE_PRESSED =
          R.mipmap.handle_left;
  private static final int DEFAULT_CONNECTING_LINE_COLOR = 0xff33b5e5;
  private static final float DEFAULT_THUMB_RADIUS = -1f;
  private static final int DEFAULT_THUMB_COLOR_NORMAL = 0xFFFFFFFF;
  private static final int DEFAULT_THUMB_COLOR_PRESSED = 0xFFFFFFFF;

  // Member variables that hold the designer set or default configuration.
  private int tickCount = DEFAULT_TICK_COUNT;
  private float tickHeight = DEFAULT_TICK_HEIGHT_DP;
  private float barWeight = DEFAULT_BAR_WEIGHT;
  private int barColor = DEFAULT_BAR_COLOR;
  private float connectingLineWeight = DEFAULT_CONNECTING_LINE_WEIGHT;
  private int connectingLineColor = DEFAULT_CONNECTING_LINE_COLOR;
  private int thumbImageNormal = DEFAULT_THUMB_IMAGE_NORMAL;
  private int thumbImagePressed = DEFAULT_THUMB_IMAGE_PRESSED;
  private float thumbRadius = DEFAULT_THUMB_RADIUS;
  private int thumbColorNormal = DEFAULT_THUMB_COLOR_NORMAL;
  private int thumbColorPressed = DEFAULT_THUMB_COLOR_PRESSED;

  // Whether setTickCount() resets the thumb indexes; cleared once a thumb
  // is pressed or the indexes are set explicitly.
  private boolean initialIndexPending = true;

  // Default values for width and height.
  private int defaultWidth = 500;
  private int defaultHeight = 100;


  // Left and right marker (thumb) objects.
  private ThumbHandle leftThumb;
  private ThumbHandle rightThumb;

  private RangeTickPainter tickLayout;
  private RangeTrackPainter connectingLine;

  private int leftIndex = 0;
  /**
   * The right thumb starts eight ticks after the left one. readAttributes with a valid count and
   * setTickCount replace this with tickCount - 1.
   */
  private int rightIndex = leftIndex + 8;
  /**
   * This is the largest allowed gap between the thumbs, in ticks. It stays 0 until setMaxDuration
   * is called, and a drag that leaves a larger gap is pulled back.
   */
  private int maxDuration;
  // Paints for the frame and the dimmed areas outside the thumbs.

  private Paint barPaint;
  /**
   * This paint is translucent black (alpha 100 of 255). It is laid over the parts of the bar
   * outside the selected range.
   */
  private Paint inactivePaint;

  // Listener for any range bar changes.
  private OnRangeBarChangeListener rangeChangeListener;


  /**
   * Any elements that implement
   * OnRangeBarChangeListener can listen to the range being changed.
   */
  public interface OnRangeBarChangeListener {
    void onRangeBarChanged(
            RangeBar rangeBar, int leftIndex, int rightIndex);
  }

  public RangeBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public RangeBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  public RangeBar(Context context) {
    super(context);
    readAttributes(context, null);
  }

  /**
   * Every configuration value and both indexes are saved under fixed keys. onRestoreInstanceState
   * reads the same keys, so a key renamed in one must be renamed in the other.
   */
  @Override
  public Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();

    bundle.putParcelable("instanceState", super
            .onSaveInstanceState());
    bundle.putInt("TICK_COUNT", this.tickCount);
    bundle.putFloat("TICK_HEIGHT_DP", this.tickHeight);
    bundle.putFloat("BAR_WEIGHT", this.barWeight);
    bundle.putInt("BAR_COLOR", this.barColor);
    bundle.putFloat("CONNECTING_LINE_WEIGHT",
            this.connectingLineWeight);
    bundle.putInt("CONNECTING_LINE_COLOR", this.connectingLineColor);
    bundle.putInt("THUMB_IMAGE_NORMAL",
            this.thumbImageNormal);
    bundle.putInt("THUMB_IMAGE_PRESSED",
            this.thumbImagePressed);
    bundle.putFloat("THUMB_RADIUS_DP", this.thumbRadius);
    bundle.putInt("THUMB_COLOR_NORMAL",
            this.thumbColorNormal);
    bundle.putInt("THUMB_COLOR_PRESSED",
            this.thumbColorPressed);
    bundle.putInt("LEFT_INDEX", this.leftIndex);
    bundle.putInt("RIGHT_INDEX", this.rightIndex);
    bundle.putBoolean("FIRST_SET_TICK_COUNT",
            this.initialIndexPending);

    return bundle;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      this.tickCount = bundle.getInt("TICK_COUNT");
      this.tickHeight = bundle.getFloat("TICK_HEIGHT_DP");
      this.barWeight = bundle.getFloat("BAR_WEIGHT");
      this.barColor = bundle.getInt("BAR_COLOR");
      this.connectingLineWeight = bundle.getFloat("CONNECTING_LINE_WEIGHT");
      this.connectingLineColor = bundle.getInt("CONNECTING_LINE_COLOR");
      this.thumbImageNormal =
              bundle.getInt("THUMB_IMAGE_NORMAL");
      this.thumbImagePressed =
              bundle.getInt("THUMB_IMAGE_PRESSED");
      this.thumbRadius = bundle.getFloat("THUMB_RADIUS_DP");
      this.thumbColorNormal =
              bundle.getInt("THUMB_COLOR_NORMAL");
      this.thumbColorPressed =
              bundle.getInt("THUMB_COLOR_PRESSED");
      this.leftIndex = bundle.getInt("LEFT_INDEX");
      this.rightIndex = bundle.getInt("RIGHT_INDEX");
      this.initialIndexPending = bundle
              .getBoolean("FIRST_SET_TICK_COUNT");

      // setRangeIndexes throws if the restored indexes do not fit the restored tickCount. It also
      // clears initialIndexPending, whatever value was just restored, and notifies the listener.
      setRangeIndexes(leftIndex, rightIndex);

      super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
      return;
    }

    super.onRestoreInstanceState(state);
  }

  // Custom onMeasure method for RangeBar Object.
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Retrieve mode and measurements from measure specs.
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int width, height;

    // Width takes all the offered space for both EXACTLY and AT_MOST. So wrap_content inside a
    // bounded parent still fills the parent's width.
    switch (widthMode) {
      case MeasureSpec.EXACTLY:
        // If width is set to fill parent or exact value
      case MeasureSpec.AT_MOST:
        width = widthSize;
        break;
      case MeasureSpec.UNSPECIFIED:
      default:
        // If width is wrap content
        width = defaultWidth;
    }

    switch (heightMode) {
      case MeasureSpec.EXACTLY:
        // If height is fill parent or exact value
        height = heightSize;
        break;
      // Height for wrap_content is capped at defaultHeight, e.g. min(100, 300) = 100.
      case MeasureSpec.AT_MOST:
        // If height is wrap content
        height = Math.min(defaultHeight, heightSize);
        break;
      case MeasureSpec.UNSPECIFIED:
      default:
        // If height is not specified
        height = defaultHeight;
    }

    // Required call to set measured dimensions for the View.
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    Context context = getContext();
    // Thumbs and ticks are rebuilt here because their vertical center and the bar length depend on
    // the new size.
    float yPos = (float) h / 2;
    leftThumb = new ThumbHandle(
            context, yPos, thumbColorNormal,
            thumbColorPressed, thumbRadius, thumbImageNormal,
            thumbImagePressed);
    rightThumb = new ThumbHandle(
            context, yPos, thumbColorNormal,
            thumbColorPressed, thumbRadius, thumbImageNormal,
            thumbImagePressed);
    // The bar is inset on both sides by the thumb's initial center x, so a thumb at either end
    // stays inside the view. E.g. w = 500 with a margin of 20 gives a bar 460 px long.
    float marginLeft = leftThumb.getInitialCenterX();
    float barLength = (float) w - 2 * marginLeft;
    tickLayout = new RangeTickPainter(context, marginLeft, yPos,
            barLength, tickCount, tickHeight, barWeight,
            barColor);

    // An index maps to marginLeft + index / (tickCount - 1) * barLength. tickCount - 1 is the
    // number of gaps and must be at least 1. E.g. index 2 of 11 ticks on a 460 px bar with margin
    // 20 lands at 20 + 0.2 * 460 = 112.
    leftThumb.setX(
            marginLeft + (((float) leftIndex / (tickCount - 1)) * barLength));
    // The right thumb is placed from leftIndex + maxDuration, not from rightIndex. The snapped
    // result then becomes rightIndex below.
    rightThumb.setX(
            marginLeft + (((float) (leftIndex + maxDuration) / (tickCount - 1)) * barLength));
    // Both positions are snapped back to tick indexes. The listener fires only if either index
    // changed.
    int newLeftThumbIndex = tickLayout.xToTickIndex(leftThumb);
    int newRightThumbIndex = tickLayout.xToTickIndex(rightThumb);

    if (newLeftThumbIndex != leftIndex || newRightThumbIndex != rightIndex) {
      leftIndex = newLeftThumbIndex;
      rightIndex = newRightThumbIndex;

      if (rangeChangeListener != null) {
        rangeChangeListener.onRangeBarChanged(this, leftIndex, rightIndex);
      }
    }

    connectingLine = new RangeTrackPainter(context, yPos, connectingLineWeight,
            connectingLineColor);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // barPaint is a 20 px white stroke, so this draws a frame. Half of the stroke falls outside
    // the view bounds.
    canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), barPaint);

    //灰度的view
    canvas.drawRect(0, 0, leftThumb.getX() - leftThumb.getInitialCenterX(),
            getMeasuredHeight(), inactivePaint);

    // Each dimmed area stops one margin beyond its thumb's x, at the thumb's outer edge, so the
    // thumb images are not dimmed.
    canvas.drawRect(rightThumb.getX() + rightThumb.getInitialCenterX(), 0, getMeasuredWidth(),
            getMeasuredHeight(), inactivePaint);


    // Thumbs are drawn last so they sit on top of the dimmed areas.
    leftThumb.draw(canvas);
    rightThumb.draw(canvas);
  }

  /**
   * Checks if the user's finger is within the range of the thumbs.
   */
  private boolean hitsThumb(MotionEvent event) {
    float eventX = event.getX();

    // With c = initialCenterX, a thumb's touch zone runs from x - c to x + 2c, both ends
    // exclusive. E.g. x = 100 and c = 20 give 80 to 140.
    float thumbTouchSizeLeft = leftThumb.getX() +
            2 * leftThumb.getInitialCenterX();

    if (thumbTouchSizeLeft > eventX && eventX > leftThumb.getX() -
            leftThumb.getInitialCenterX()) {
      return true;
    }

    float thumbTouchSizeRight = rightThumb.getX() +
            2 * rightThumb.getInitialCenterX();

    if (thumbTouchSizeRight > eventX && eventX > rightThumb.getX() -
            rightThumb.getInitialCenterX()) {
      return true;
    }

    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }

    // Returning false on ACTION_DOWN outside the thumbs means this view gets no further events of
    // that gesture.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (!hitsThumb(event)) {
          return false;
        }

        onThumbPress(event.getX(), event.getY());
        return true;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:

        // Let the parent intercept touch events again.
        ViewParent parent = getParent();
        parent.requestDisallowInterceptTouchEvent(false);

        onThumbRelease();
        return true;

      case MotionEvent.ACTION_MOVE:
        onThumbDrag(event.getX());


        // Keep the parent from intercepting touch events while dragging.
        ViewParent parent1 = getParent();
        parent1.requestDisallowInterceptTouchEvent(true);

        return true;

      default:
        return false;
    }
  }

  /**
   * Registers given listener for callbacks on range bar changing.
   */
  public void setOnRangeBarChangeListener(
          OnRangeBarChangeListener l) {
    rangeChangeListener = l;
  }

  // Support methods for public API
  /**
   * Set the number of tick-marks/the number of possible ranges that can
   * be selected.
   *
   * @param count the number of tick-marks. Must be greater than 1.
   */
  public void setTickCount(int count) {
    // Counts below 2 are rejected because the index-to-x math divides by tickCount - 1.
    if (!isValidTickCount(count)) {
      RVLogger.e(logTag, "tickCount less than 2; invalid tickCount.");
      throw new IllegalArgumentException(
              "tickCount less than 2; invalid tickCount.");
    }


    tickCount = count;

    // Until a thumb has been pressed or indexes set explicitly, every new count selects the full
    // range 0 to tickCount - 1.
    if (initialIndexPending) {
      leftIndex = 0;
      rightIndex = tickCount - 1;

      if (rangeChangeListener != null) {
        rangeChangeListener
                .onRangeBarChanged(this, leftIndex, rightIndex);
      }
    }

    // If mTickCount is decreased such that rightThumbIndex
    // or leftThumbIndex
    // are now out of bounds, adjust thumbs to fit inside the
    // range.
    if (isIndexOutOfBounds(leftIndex, rightIndex)) {
      leftIndex = 0;
      rightIndex = tickCount - 1;

      if (rangeChangeListener != null) {
        rangeChangeListener
                .onRangeBarChanged(this, leftIndex, rightIndex);
      }
    }

    // Ticks are rebuilt before thumbs, and both read the margin from the current leftThumb.
    rebuildTickLayout();
    rebuildThumbs();
  }

  /**
   * Sets the height of each tick-mark.
   */
  public void setTickHeight(float height) {
    tickHeight = height;
    rebuildTickLayout();
  }

  /**
   * Set the weight of the bar line and the tick lines, in pixels.
   */
  public void setBarWeight(float weight) {
    barWeight = weight;
    rebuildTickLayout();
  }

  /**
   * Sets the color of the bar line and the tick lines.
   */
  public void setBarColor(int color) {
    barColor = color;
    rebuildTickLayout();
  }

  /**
   * Sets the weight of the connecting line between the two thumbs.
   */
  public void setConnectingLineWeight(float weight) {
    connectingLineWeight = weight;
    rebuildConnectingLine();
  }

  /**
   * Sets the color of the connecting line between the two thumbs.
   */
  public void setConnectingLineColor(int color) {
    connectingLineColor = color;
    rebuildConnectingLine();
  }

  /**
   * Sets radius of both thumb circles that appear at the end of the
   * range bar.
   *
   * @param radius in pixels
   */
  public void setThumbRadius(float radius) {
    thumbRadius = radius;
    rebuildThumbs();
  }

  /**
   * Sets resource id for the normal state thumb image for slider
   */
  public void setThumbImageNormal(int idThumbImageNormal) {
    thumbImageNormal = idThumbImageNormal;
    rebuildThumbs();
  }

  /**
   * Sets resource id for the pressed state thumb image for slider
   */
  public void setThumbImagePressed(int idThumbImagePressed) {
    thumbImagePressed = idThumbImagePressed;
    rebuildThumbs();
  }

  /**
   * Sets thumb circle color of the rangebar when it is not being
   * dragged.
   */
  public void setThumbColorNormal(int color) {
    thumbColorNormal = color;
    rebuildThumbs();
  }

  /**
   * Sets thumb circle color of the rangebar when it is being dragged.
   */
  public void setThumbColorPressed(int color) {
    thumbColorPressed = color;
    rebuildThumbs();
  }

  /**
   * Sets the two indexes for the rangebar. If either is out of bounds,
   * an IllegalArgumentException is thrown.
   *
   * @param leftThumbIndex  new index of leftThumb.
   * @param rightThumbIndex new index of rightThumb.
   */
  public void setRangeIndexes(int leftThumbIndex, int rightThumbIndex) {
    // Only the bounds 0 to tickCount - 1 are checked. A left index above the right index passes.
    if (isIndexOutOfBounds(leftThumbIndex, rightThumbIndex)) {
      RVLogger.e(logTag, "A thumb index is out of bounds. Check that it" +
              " is between 0 and mTickCount - 1");
      throw new IllegalArgumentException("A thumb index is out of bounds" +
              ". Check that it is between 0 and mTickCount - 1");
    }

    // An explicit choice stops later setTickCount calls from resetting the range.
    if (initialIndexPending) {
      initialIndexPending = false;
    }

    leftIndex = leftThumbIndex;
    rightIndex = rightThumbIndex;
    rebuildThumbs();

    if (rangeChangeListener != null) {
      rangeChangeListener
              .onRangeBarChanged(this, leftIndex, rightIndex);
    }

    invalidate();
    requestLayout();
  }

  public int getLeftIndex() {
    return leftIndex;
  }

  public int getRightIndex() {
    return rightIndex;
  }

  // Private Methods

  /**
   * Gets initial attributes passed to the RangeBar. Default values are
   * defined here if attributes are omitted.
   */
  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray array = context.obtainStyledAttributes(attrs,
            R.styleable.RangeBar, 0, 0);

    try {
      // Gets tick count value and determines if it is a valid input.
      Integer newTickCount = array.getInteger(
              R.styleable.RangeBar_tickCount, 3);

      // An invalid XML count is logged and ignored, keeping the current tickCount and indexes.
      if (isValidTickCount(newTickCount)) {
        tickCount = newTickCount;
        leftIndex = 0;
        rightIndex = tickCount - 1;

        if (rangeChangeListener != null) {
          rangeChangeListener.onRangeBarChanged(this, leftIndex, rightIndex);
        }
      } else {
        RVLogger.e(logTag, "tickCount less than 2; invalid tickCount. " +
                "XML input ignored.");
      }

      // Get values for bar, pin, and line.
      tickHeight = array.getDimension(R.styleable.RangeBar_tickHeight,
              DEFAULT_TICK_HEIGHT_DP);
      barWeight = array.getDimension(R.styleable.RangeBar_barWeight,
              DEFAULT_BAR_WEIGHT);
      barColor = array.getColor(R.styleable.RangeBar_editBarColor, DEFAULT_BAR_COLOR);

      connectingLineWeight = array.getDimension(
              R.styleable.RangeBar_connectingLineWeight, DEFAULT_CONNECTING_LINE_WEIGHT);
      connectingLineColor = array.getColor(
              R.styleable.RangeBar_connectingLineColor, DEFAULT_CONNECTING_LINE_COLOR);


      thumbRadius = array.getDimension(R.styleable.RangeBar_thumbRadius,
              -1f);

      thumbImageNormal = array.getResourceId(
              R.styleable.RangeBar_thumbImageNormal,
              DEFAULT_THUMB_IMAGE_NORMAL);
      thumbImagePressed = array.getResourceId(
              R.styleable.RangeBar_thumbImagePressed,
              DEFAULT_THUMB_IMAGE_PRESSED);

      thumbColorNormal = array.getColor(
              R.styleable.RangeBar_thumbColorNormal,
              DEFAULT_THUMB_COLOR_NORMAL);
      thumbColorPressed = array.getColor(
              R.styleable.RangeBar_thumbColorPressed,
              DEFAULT_THUMB_COLOR_PRESSED);
    } finally {
      // The TypedArray is recycled even if a lookup throws.
      array.recycle();
    }


    barPaint = new Paint();
    barPaint.setAntiAlias(true);
    barPaint.setStrokeJoin(Paint.Join.MITER);
    barPaint.setStrokeWidth(20);
    barPaint.setARGB(255, 255, 255, 255);

    barPaint.setStrokeCap(Paint.Cap.SQUARE);
    barPaint.setStyle(Paint.Style.STROKE);

    inactivePaint = new Paint();

    inactivePaint.setARGB(100, 0, 0, 0);
    inactivePaint.setStrokeCap(Paint.Cap.SQUARE);
    inactivePaint.setStyle(Paint.Style.FILL_AND_STROKE);
  }

  public int getmTickCount() {
    return tickCount;
  }

  /**
   * Unlike setTickCount, this stores the count without validation, index reset or rebuild. Callers
   * must keep it at least 2 and trigger a redraw themselves.
   */
  public void setmTickCount(int mTickCount) {
    this.tickCount = mTickCount;
  }

  private void rebuildTickLayout() {
    tickLayout = new RangeTickPainter(getContext(),
            getMarginLeft(), getYPos(), getBarLength(), tickCount,
            tickHeight, barWeight, barColor);
    invalidate();
  }

  private void rebuildConnectingLine() {
    connectingLine = new RangeTrackPainter(getContext(), getYPos(),
            connectingLineWeight, connectingLineColor);
    invalidate();
  }

  private void rebuildThumbs() {
    Context context = getContext();
    float yPos = getYPos();
    leftThumb = new ThumbHandle(
            context, yPos, thumbColorNormal,
            thumbColorPressed, thumbRadius, thumbImageNormal,
            thumbImagePressed);
    rightThumb = new ThumbHandle(
            context, yPos, thumbColorNormal,
            thumbColorPressed, thumbRadius, thumbImageNormal,
            thumbImagePressed);
    // The margin is read after the new thumbs exist, so a changed radius or image also moves both
    // bar ends.
    float marginLeft = getMarginLeft();
    float barLength = getBarLength();
    leftThumb.setX(
            marginLeft + (((float) leftIndex / (tickCount - 1)) * barLength));
    rightThumb.setX(
            marginLeft + (((float) rightIndex / (tickCount - 1)) * barLength));
    invalidate();
  }

  /**
   * @return Margin from end of bar to beginning of bar.
   */
  private float getMarginLeft() {
    // Before the first size change no thumb exists, and the margin is 0.
    return leftThumb != null ? leftThumb.getInitialCenterX() : 0;
  }

  private float getYPos() {
    return getHeight() / 2f;
  }

  private float getBarLength() {
    return getWidth() - 2 * getMarginLeft();

  }

  /**
   * Tests if either index is out of TickCount bounds.
   */
  private boolean isIndexOutOfBounds(int leftThumbIndex, int
          rightThumbIndex) {
    return leftThumbIndex < 0 || leftThumbIndex >= tickCount
            || rightThumbIndex < 0 || rightThumbIndex >= tickCount;
  }


  /**
   * Determines if given tick count is valid. Tick count has to be
   * greater than 1. Used in both
   * XML parsing and the public method. If invalid, XML input will be
   * ignored and public method call
   * will throw exception.
   */
  private boolean isValidTickCount(int tickCount) {
    return tickCount > 1;
  }

  /**
   * Responds to a user pressing the screen down.
   */
  private void onThumbPress(float x, float y) {
    // When both thumbs contain the point, the left one is taken.
    if (!leftThumb.isHighlighted() && leftThumb.contains(x, y)) {
      selectThumb(leftThumb);
    } else if (!leftThumb.isHighlighted() && rightThumb.contains(x, y)) {
      selectThumb(rightThumb);
    }
  }

  /**
   * Responds to a user releasing the screen.
   */
  private void onThumbRelease() {
    if (leftThumb.isHighlighted()) {
      releaseThumb(leftThumb);
    } else if (rightThumb.isHighlighted()) {
      releaseThumb(rightThumb);
    }
  }

  /**
   * Responds to a user dragging along the screen.
   */
  private void onThumbDrag(float x) {
    if (leftThumb.isHighlighted()) {
      moveThumb(leftThumb, x, true);
    } else if (rightThumb.isHighlighted()) {
      moveThumb(rightThumb, x, false);
    }

    // Once dragged past each other the two thumb objects swap, so leftThumb always refers to the
    // one further left.
    if (leftThumb.getX() > rightThumb.getX()) {
      ThumbHandle tempThumb = leftThumb;
      leftThumb = rightThumb;
      rightThumb = tempThumb;
    }

    // Keep the selected range within maxDuration ticks.
    int newLeftIndex = tickLayout.xToTickIndex(leftThumb);
    int newRightIndex = tickLayout.xToTickIndex(rightThumb);

    // When a drag makes the gap exceed maxDuration ticks, the moved thumb is pulled back to
    // maxDuration ticks from the other. The method then returns without updating the indexes or
    // notifying the listener.
    if (leftThumb.isHighlighted()) {
      if (newRightIndex - newLeftIndex > maxDuration) {
        // E.g. a right thumb at x = 400, maxDuration 5 and tickSpacing 30 put the left thumb at
        // 250.
        leftThumb.setX(rightThumb.getX() - maxDuration * tickLayout.tickSpacing);
        invalidate();
        return;
      }
    } else if (rightThumb.isHighlighted()) {
      if (newRightIndex - newLeftIndex > maxDuration) {
        // This position counts ticks from the bar start: newLeftIndex 2, maxDuration 5 and
        // tickSpacing 30 give the margin plus 210.
        rightThumb.setX(getMarginLeft() + (newLeftIndex + maxDuration) * tickLayout.tickSpacing);
        invalidate();
        return;
      }
    }

    // Indexes change, and the listener fires, only while the gap stays within maxDuration.
    if (newLeftIndex != leftIndex || newRightIndex != rightIndex) {
      leftIndex = newLeftIndex;
      rightIndex = newRightIndex;

      if (rangeChangeListener != null) {
        rangeChangeListener
                .onRangeBarChanged(this, leftIndex, rightIndex);
      }
    }
  }

  /**
   * Sets pin value to selected if it is being pressed.
   */
  private void selectThumb(ThumbHandle thumb) {
    if (initialIndexPending) {
      initialIndexPending = false;
    }

    thumb.press();
    invalidate();
  }

  /**
   * Sets pin value to not selected if it is being pressed.
   */
  private void releaseThumb(ThumbHandle thumb) {
    // Snap thumb to nearest x value.
    thumb.setX(tickLayout.getThumbX(thumb));
    // Snapping happens before release so the thumb rests exactly on a tick.
    thumb.release();
    invalidate();
  }

  /**
   * Moves the location of the given thumb.
   *
   * @param thumb  The thumb to move.
   * @param x      The x-coordinate of the end of a drag.
   * @param isLeft boolean for whether the left marker is used.
   */
  private void moveThumb(ThumbHandle thumb, float x, boolean isLeft) {

    // A move is refused when x is off the bar, or when the target position x is within
    // getMeasuredWidth() / tickCount px of the other thumb. That gap uses integer division: 500 /
    // 3 = 166.
    if (isLeft) {
      // Drags outside the bar or too close to the other thumb are ignored.
      if (x < tickLayout.getStartX()) {
        // Do nothing
      } else if (x > tickLayout.getEndX()) {
        // Do nothing
      } else if (x + getMeasuredWidth() / tickCount >= rightThumb.getX()) {
        // Do nothing
      } else {
        thumb.setX(x);
        invalidate();
      }
    } else {

      if (x < tickLayout.getStartX()) {
        // Do nothing
      } else if (x > tickLayout.getEndX()) {
        // Do nothing
      } else if (x - getMeasuredWidth() / tickCount <= leftThumb.getX()) {
        // Do Nothing
      } else {
        thumb.setX(x);
        invalidate();
      }
    }

  }

  public void updateRightThumb() {
    System.out.println("---------------------->>>>>>>>> 调用了updateRightThumb");
    // This places the right thumb eight ticks after leftIndex, counted from the bar's start, and
    // tells the listener. E.g. a 460 px bar with 11 ticks has 46 px per tick, so leftIndex 2 gives
    // x = margin + 460.
    float currentTickWidth = getBarLength() / (getmTickCount() - 1);
    rightThumb.setX(getMarginLeft() + (leftIndex + 8) * currentTickWidth);
    rightIndex = leftIndex + 8;
    if (rangeChangeListener != null) {
      rangeChangeListener.onRangeBarChanged(this, leftIndex, rightIndex);
    }
    invalidate();
  }


  /**
   * 设置选取的时间的最大值，如果左右的handler移动时，需要判断是否超过了最大dutation。如果超过了最大限制，则让左右handler至多和距离另一边的handler距离为最大限制。
   */
  public void setMaxDuration(int maxDuration) {
    System.out.println("---------------------->>>>>>>>> setMaxDuration: " + maxDuration);
    // The value is only stored. Current thumbs are not checked against it until the next drag or
    // size change.
    this.maxDuration = maxDuration;
  }

}
