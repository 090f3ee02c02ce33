/*
 * Detects horizontal flings on a RecyclerView and reports them to a listener. On ACTION_DOWN it
 * records the start point, and on ACTION_UP it compares that point with the release point. A
 * recognised swipe with a listener set consumes the event; all other events go to the normal
 * RecyclerView handling.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class SideslipRecyclerView extends RecyclerView {
  public SideslipRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setListener(OnSideslipListener listener) {
    this.listener = listener;
  }

  /**
   * Minimum horizontal travel, in pixels, for a release to count as a swipe.
   */
  protected static final float FLIP_DISTANCE = 50.0f;
  private float startX;
  private float startY;
  private OnSideslipListener listener = null;

  public SideslipRecyclerView(Context context) {
    this(context, null);
  }
  public SideslipRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * 重写onTouchEvent，并在此方法中拦截touch事件，使得滑动事件和item的点击事件共存。
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float ex = event.getX();
    float ey = event.getY();
    switch (event.getAction()) {
      /**
       * 手指按下屏幕时，e.getX()代表手指点到部分离当前RecyclerView自身的最左边的距离
       * 同理，e.getY()代表手指按下部分离当前RecyclerView自身的最上边的距离
       */
      case MotionEvent.ACTION_DOWN:
        startX = event.getX();
        startY = event.getY();
        break;
      case MotionEvent.ACTION_UP:
        /**
         * 当手指放开屏幕时，e.getX()并不等于startX，因为此时的坐标是最后离开屏幕时的坐标
         */
        if (ex - startX > FLIP_DISTANCE && Math.abs(ex - startX) > Math.abs(ey - startY)) {
          if (listener != null) {
            listener.onSlipLeft();
            return true;
          }
        }
        // A leftward drag of more than 50 px that is mainly horizontal calls onSlipRight.
        if (startX - ex > FLIP_DISTANCE && Math.abs(ex - startX) > Math.abs(ey - startY)) {
          if (listener != null) {
            listener.onSlipRight();
            return true;
          }
        }
        break;
    }

    // Reached for non-swipes, and also for swipes when no listener is set, so scrolling and item
    // clicks still work.
    return super.onTouchEvent(event);
  }

  /**
   * 侧滑监听器
   */
  public interface OnSideslipListener {
    void onSlipLeft();//左滑
    void onSlipRight();//右滑
  }
}
