/*
 * Draws a reticle bitmap with four thin lines running from its edges to the view's borders, and
 * lets the user drag it. A press jumps the reticle under the finger and switches to the second
 * bitmap and the blue line colour. Drags then shift the reticle by the finger's movement. Release
 * reports the reticle centre as fractions of the view size, then recentres it. The four bound
 * fields are shared state: initLocal and onTouchEvent write them, and onDraw reads them.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;

public class MuzzleView extends View {
    /**
     * Drawn while idle; its width and height also set the reticle bounds and the drag limits.
     */
    private Bitmap muzzle ;
    private Bitmap muzzleTouch  ;
    private float muzzleLeft ,muzzleRight,muzzleTop ,muzzleBottom ;
    /**
     * Last finger position seen, already clamped to the view; each move is turned into a delta
     * from it.
     */
    float oldx ,oldy ;
    /**
     * True from press until release; it selects the touched bitmap and gates ACTION_MOVE handling.
     */
    boolean isMoveEnable =false;
    private Paint paint ;
    public MuzzleView(Context context) {
        super(context);
        init() ;
    }

    public MuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init() ;
    }

    public MuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init() ;
    }

    private void init() {
        paint = new Paint();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(BannerUtils.dp2px(1));
        paint.setAntiAlias(true);
        // Both bitmaps are decoded once per view; only muzzle's size is used for geometry, so the
        // touched bitmap is drawn at the same origin.
        muzzle =BitmapFactory.decodeResource(getResources(), R.mipmap.dual_live_muzzle) ;
        muzzleTouch =BitmapFactory.decodeResource(getResources(), R.mipmap.dual_live_muzzle_blue) ;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Every layout pass recentres the reticle, including a pass that happens during a drag.
        initLocal() ;
    }

    private void initLocal() {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int swidth = muzzle.getWidth() ;
        int sheight = muzzle.getHeight() ;
        // Centres the bitmap in the measured area, e.g. a 1080×600 view and a 100×100 bitmap give
        // left 490 and top 250.
        muzzleLeft = width/2f -swidth/2f;
        muzzleRight =width/2f +sheight/2f ;
        muzzleTop =height/2f -sheight/2f ;
        muzzleBottom =height/2f +sheight/2f ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(isMoveEnable?muzzleTouch:muzzle, muzzleLeft, muzzleTop, paint);
        // Lines sit at the reticle's centre row and column and stop at its bounds, so they frame
        // it rather than cross it.
        canvas.drawLine(0, (muzzleTop +muzzleBottom)/2f , muzzleLeft, (muzzleTop +muzzleBottom)/2f,paint);
        canvas.drawLine(muzzleRight, (muzzleTop +muzzleBottom)/2f , getWidth(), (muzzleTop +muzzleBottom)/2f,paint);
        canvas.drawLine((muzzleLeft +muzzleRight)/2f, 0 , (muzzleLeft +muzzleRight)/2f, muzzleTop,paint);
        canvas.drawLine((muzzleLeft +muzzleRight)/2f, muzzleBottom , (muzzleLeft +muzzleRight)/2f, getHeight(),paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (onMuzzleViewMoveListener != null) {
                    onMuzzleViewMoveListener.onViewDown();
                }
                oldx = event.getX();
                oldy = event.getY();
                isMoveEnable = true ;
                paint.setColor(Color.parseColor("#5f8ade"));
                // On press the reticle is centred on the touch point at once, not moved by a
                // delta.
                muzzleLeft = oldx - muzzle.getWidth()/2f;
                muzzleRight = oldx + muzzle.getWidth()/2f;

                muzzleTop = oldy - muzzle.getHeight()/2f ;
                muzzleBottom = oldy+muzzle.getHeight()/2f ;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoveEnable)break;
                float x = event.getX();
                float y = event.getY();

                // The finger is clamped first, so dragging past the border builds up no extra
                // delta to undo when the finger comes back.
                if (x<0){
                    x = 0 ;
                }

                if (y<0){
                    y = 0 ;
                }
                if (x>getWidth()){
                    x = getWidth() ;
                }
                if (y>getHeight()){
                    y = getHeight() ;
                }

                // dx is old minus new, so subtracting it moves the bounds with the finger: a
                // finger going from 300 to 320 gives dx -20 and adds 20.
                float dx= oldx -x ;
                float dy= oldy -y ;
                float l = muzzleLeft -dx ;
                float t = muzzleTop -dy ;
                float r = muzzleRight -dx ;
                float b = muzzleBottom -dy ;
                // The limits keep the centre inside the view: with a 1080-wide view and a 100-wide
                // bitmap, left stays within -50..1030, so the centre stays in 0..1080.
                if (l<-muzzle.getWidth()/2f){
                    muzzleLeft = -muzzle.getWidth()/2f ;
                    muzzleRight = muzzle.getWidth()/2f ;
                }else if (r> getWidth()+muzzle.getWidth()/2f){
                    muzzleLeft = getWidth()-muzzle.getWidth()/2f ;
                    muzzleRight = getWidth()+muzzle.getWidth()/2f ;
                }else {
                    muzzleLeft = l ;
                    muzzleRight = r ;
                }
                if (t<-muzzle.getHeight()/2f){
                    muzzleTop = -muzzle.getHeight()/2f ;
                    muzzleBottom = muzzle.getHeight()/2f ;
                }else if (b> getHeight()+muzzle.getHeight()/2f){
                    muzzleTop = getHeight()-muzzle.getHeight()/2f ;
                    muzzleBottom = getHeight()+muzzle.getHeight()/2f ;
                }else {
                    muzzleTop = t ;
                    muzzleBottom = b ;
                }
                invalidate();
                oldx = x ;
                oldy = y ;
                break;
            case MotionEvent.ACTION_UP:
                if (onMuzzleViewMoveListener != null) {
                    // Centre divided by size gives a fraction, e.g. a centre of 540 in a width of
                    // 1080 reports 0.5.
                    float viewX = (muzzleLeft + muzzleRight) / 2;
                    float viewY = (muzzleTop + muzzleBottom) / 2;
                    // onViewMove is sent only here, once per gesture, just before onViewUp.
                    onMuzzleViewMoveListener.onViewMove(viewX / getWidth(), viewY / getHeight());
                    onMuzzleViewMoveListener.onViewUp();
                }
                paint.setColor(Color.WHITE);
                isMoveEnable =false ;
                oldx = 0 ;
                oldy = 0 ;
                // The drop position is not kept; after reporting, the reticle returns to the
                // centre.
                initLocal() ;
                invalidate();
                break;
        }
        // Returning true on ACTION_DOWN is what makes the framework deliver the later move and up
        // events to this view.
        return true ;
    }
    private boolean isTouchBitmap(float x ,float y){
        // Strict comparisons leave points lying exactly on the edges outside.
        return (muzzleLeft<x&&x<muzzleRight)&&(muzzleTop<y&&y<muzzleBottom);
    }
    public interface OnMuzzleViewMoveListener {
        void onViewDown();

        void onViewMove(float x, float y);

        void onViewUp();
    }

    private OnMuzzleViewMoveListener onMuzzleViewMoveListener;

    public void setOnMuzzleViewMoveListener(OnMuzzleViewMoveListener onMuzzleViewMoveListener) {
        this.onMuzzleViewMoveListener = onMuzzleViewMoveListener;
    }
}
