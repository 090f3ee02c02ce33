/*
 * Draws a circular progress indicator. onMeasure fixes the size, center, radius and a
 * sweep-gradient shader. onDraw paints an optional ring of short tick arcs, then a full background
 * arc with the progress arc over it, then a centered label. Progress is kept as a raw value
 * against mMax plus a whole-number percent; setProgress recomputes the percent, requests a redraw
 * and notifies the optional listener, and the showAnimation overloads drive setProgress from a
 * ValueAnimator. The label shows the percent while mLabelText is empty and the label string
 * otherwise.
 */
package com.velleno.p6slite.linkwill.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.velleno.p6slite.R;

/**
 * @功能描述：环形进度条
 */

public class LinkCircleProgressView extends View {
    private float mStrokeWidth;// 画笔宽度
    private int mStartAngle = 270;// 起始角度
    private int mSweepAngle = 360;// 圆弧扫过角度
    private float mRadius;// 圆弧半径
    private float mCircleCenterX;// 中心圆X坐标
    private float mCircleCenterY;// 中心圆Y坐标
    /**
     * Subtracted once from the measured radius and again for the background ring when ticks are
     * shown, so it sets both the outer margin and the gap between the ticks and the ring.
     */
    private float mCirclePadding;// 中心填充半径

    private float mLabelTextSize;// 中间文字的字体大小
    private Paint mPaint;// 绘制背景画笔
    private TextPaint mTextPaint;// 文字画笔

    /**
     * Rebuilt around the current center in every onMeasure from mShaderColors, or replaced through
     * setShader; it is used for progress only while isShader is true.
     */
    private Shader mShader;
    private int mNormalColor = 0xffc8c8c8;// 普通状态的颜色
    private int mProgressColor = 0xff4feaac;// 进度状态的颜色
    /**
     * Stays true until a progress color attribute or setProgressColor(int) picks a solid color;
     * setShader sets it back to true.
     */
    private boolean isShader = true;
    /**
     * The first and last entries are the same color, so the gradient is continuous where the sweep
     * wraps around; the int is copied from mProgressColor's initial value, so later color changes
     * do not alter this array.
     */
    private int[] mShaderColors = new int[]{mProgressColor, 0xffa8dd51, 0xffe8d30f, 0xffa8dd51, mProgressColor};// 渲染的颜色数组，按照角度变化

    private float mTickSplitAngle = 5f;// tick之间的间隔角度
    private float mBlockAngle = 1f;// 每个tick角度
    private int mTotalTickCount;// 绘制的tick总数

    private int mMax = 100;// 进度最大值
    private int mProgress = 0;// 初始进度
    private int mProgressPercent;// 显示的进度

    private int mDuration = 500;// 执行动画时间

    private String mLabelText;// 显示的文字
    private int mLabelTextColor = 0xff333333;// 进度条中间文字颜色

    private boolean isShowLabel = true;// 是否显示中间文字
    private boolean isShowPercentText = true;// 是否显示百分比文字
    private boolean isShowTick = true;// 是否显示进度条顶端元素
    private boolean isTurn = false;// 顺时针旋转、逆时针旋转

    public LinkCircleProgressView(Context context) {
        this(context, null);
    }

    public LinkCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // Defaults are assigned before the loop so any attribute absent from the XML keeps its
        // hard-coded value.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);

        DisplayMetrics dm = getDisplayMetrics();

        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        mLabelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, dm);
        mCirclePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);

        // Only attributes actually present in the XML are visited, and each index below sets just
        // the field assigned in its branch.
        int n = a.getIndexCount();

        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == 13) {
                mStrokeWidth = a.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));

            } else if (attr == 7) {
                mNormalColor = a.getColor(attr, 0xffc8c8c8);

            } else if (attr == 9) {
                mProgressColor = a.getColor(attr, 0xff4feaac);
                // An explicit progress color switches drawArc from the gradient to this solid
                // color.
                isShader = false;

            } else if (attr == 12) {
                mStartAngle = a.getInt(attr, 270);

            } else if (attr == 14) {
                mSweepAngle = a.getInt(attr, 360);

            } else if (attr == 6) {
                mMax = a.getInt(attr, 100);

            } else if (attr == 8) {
                mProgress = a.getInt(attr, 0);

            } else if (attr == 2) {
                mDuration = a.getInt(attr, 500);

            } else if (attr == 3) {
                mLabelText = a.getString(attr);

            } else if (attr == 5) {
                mLabelTextSize = a.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, dm));

            } else if (attr == 4) {
                mLabelTextColor = a.getColor(attr, 0xff333333);

            } else if (attr == 10) {
                isShowLabel = a.getBoolean(attr, true);

            } else if (attr == 11) {
                isShowTick = a.getBoolean(attr, true);

            } else if (attr == 1) {
                mCirclePadding = a.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm));

            } else if (attr == 15) {
                mTickSplitAngle = a.getInt(attr, 5);

            } else if (attr == 0) {
                mBlockAngle = a.getInt(attr, 1);

            } else if (attr == 16) {
                isTurn = a.getBoolean(attr, false);
            }
        }
        // The percent is shown exactly when no label text was given; setLabelText keeps this flag
        // in step afterwards.
        isShowPercentText = TextUtils.isEmpty(mLabelText);
        a.recycle();

        // Truncated to a whole percent: progress 37 of max 80 gives 3700 / 80 = 46.25, stored as
        // 46.
        mProgressPercent = (int) ((mProgress * 100f) / mMax);

        mPaint = new Paint();
        mTextPaint = new TextPaint();

        // Each tick takes one block plus one gap, so with the defaults 360 / (5 + 1) = 60 ticks
        // fit the sweep.
        mTotalTickCount = (int) (mSweepAngle / (mTickSplitAngle + mBlockAngle));
    }

    /**
     * 屏幕参数
     */
    private DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever size super.onMeasure records is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        DisplayMetrics dm = getDisplayMetrics();
        // A 200dp fallback that is used whenever the parent does not impose an exact size.
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, dm);
        int width = measureHandler(widthMeasureSpec, defaultSize);
        int height = measureHandler(heightMeasureSpec, defaultSize);

        // 进度条中心点坐标
        mCircleCenterX = (width + getPaddingLeft() - getPaddingRight()) / 2f;
        // The center moves by half the padding difference: width 600 with left padding 40 and
        // right padding 0 puts it at 320.
        mCircleCenterY = (height + getPaddingTop() - getPaddingBottom()) / 2f;

        // 进度条半径
        float padding = Math.max(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        // Only the width and the larger padding sum are used, leaving half a stroke at the edge
        // and then the circle padding: width 600px, no padding, 36px stroke and 30px padding give
        // (600 - 36) / 2 - 30 = 252.
        mRadius = ((width - padding - mStrokeWidth) / 2) - mCirclePadding;

        // 设置渐变
        mShader = new SweepGradient(mCircleCenterX, mCircleCenterY, mShaderColors, null);
        // The gradient built just above replaces any shader given earlier through setShader or
        // setProgressColor(int...), so those take effect only until the next measure.
        setMeasuredDimension(width, height);
    }

    /**
     * 控件宽高测量
     */
    private int measureHandler(int measureSpec, int defaultSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result;

        // EXACTLY takes the given size, AT_MOST caps the default at it, and UNSPECIFIED uses the
        // default; an AT_MOST of 500px with a 600px default yields 500.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, size);
        } else {
            result = defaultSize;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制进度条
        drawArc(canvas);
        // 绘制文字，如果是isShowLabel字段为true才显示文字，如果设置了labelText为空，则会显示百分比文字
        drawText(canvas);
    }

    /**
     * @Description 绘制进度条
     */
    private void drawArc(Canvas canvas) {
        // The shared paint is reset each frame because the tick and arc passes leave its shader,
        // color and cap changed.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        if (isShowTick) {
            // Ticks sit on mRadius, while the background ring below is drawn further in.
            float radius = mRadius;
            float diameter = radius * 2f;
            float left = mCircleCenterX - radius;
            float top = mCircleCenterY - radius;
            float right = left + diameter;
            float bottom = top + diameter;

            RectF tickRoundRect = new RectF(left, top, right, bottom); // tick的绘制矩形
            // 按进度百分比算出需要着色的tick数
            int progressTick = (int) (((float) mProgressPercent / 100) * mTotalTickCount);

            // progressTick is the truncated share of all ticks, so 50% of 60 ticks colors 30.
            if (isTurn) { // 逆时针
                // 1-绘制底层所有tick
                for (int i = 0; i < mTotalTickCount; i++) {
                    // Clearing the shader keeps the gray base from being tinted by a gradient.
                    mPaint.setShader(null);
                    mPaint.setColor(mNormalColor);
                    float startAngle = mStartAngle + (i * (mTickSplitAngle + mBlockAngle));
                    canvas.drawArc(tickRoundRect, startAngle, mBlockAngle, false, mPaint);
                }

                // 2-绘制颜色tick
                for (int i = progressTick; i < progressTick + progressTick; i++) {
                    // Colored ticks are drawn over the gray ones at the same angles, starting at
                    // index progressTick and running progressTick times.
                    if (isShader && mShader != null) {
                        mPaint.setShader(mShader);
                    } else {
                        mPaint.setColor(mProgressColor);
                    }
                    float startAngle = mStartAngle + (i * (mTickSplitAngle + mBlockAngle));
                    canvas.drawArc(tickRoundRect, startAngle, mBlockAngle, false, mPaint);
                }

            } else {
                // Each tick starts at mStartAngle plus i block-and-gap steps, so tick 3 starts at
                // 270 + 3 * 6 = 288 degrees; indices below progressTick get the gradient or the
                // solid progress color.
                for (int i = 0; i < mTotalTickCount; i++) {
                    if (i < progressTick) {
                        if (isShader) {
                            if (mShader != null) {
                                mPaint.setShader(mShader);
                            } else {
                                mPaint.setColor(mProgressColor);
                            }
                        } else {
                            mPaint.setColor(mProgressColor);
                        }
                    } else {
                        // The shader must be cleared here, because while a shader is set it
                        // overrides the color's RGB, and this tick would otherwise keep the
                        // gradient from an earlier tick.
                        mPaint.setShader(null);
                        mPaint.setColor(mNormalColor);
                    }
                    float startAngle = mStartAngle + (i * (mTickSplitAngle + mBlockAngle));

                    canvas.drawArc(tickRoundRect, startAngle, mBlockAngle, false, mPaint);
                }
            }
        }

        // 绘制打底圆弧
        mPaint.setShader(null);
        // Round caps apply only to the two continuous arcs; the ticks above keep the butt cap that
        // reset restores.
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 绘制打底圆弧的线帽为圆弧
        mPaint.setColor(mNormalColor);

        float radius;

        // 如果显示tick,需要处理显示圆的半径，防止tick与圆交错
        if (isShowTick) {
            // Inset by a further circle padding and a full stroke width so the ring clears the
            // ticks: 252 - 30 - 36 = 186.
            radius = (mRadius - mCirclePadding) - mStrokeWidth;
        } else {
            radius = mRadius;
        }
        float diameter = radius * 2f;
        float left = mCircleCenterX - radius;
        float top = mCircleCenterY - radius;
        float right = left + diameter;
        float bottom = top + diameter;
        RectF oval = new RectF(left, top, right, bottom);
        // The full sweep in the normal color forms the track under the progress arc.
        canvas.drawArc(oval, mStartAngle, mSweepAngle, false, mPaint);

        // 绘制进度画笔
        if (isShader && mShader != null) {
            mPaint.setShader(mShader);
        } else {
            mPaint.setColor(mProgressColor);
        }

        // The arc length is mSweepAngle times progress / max, so 25% of 360 is 90 degrees; in the
        // isTurn case the arc starts that same length past mStartAngle.
        if (isTurn) { // 逆时针
            canvas.drawArc(oval, (mStartAngle + (mSweepAngle * getRatio())), (mSweepAngle * getRatio()), false, mPaint);

        } else {
            canvas.drawArc(oval, mStartAngle, (mSweepAngle * getRatio()), false, mPaint);
        }
    }

    /**
     * @Description 绘制文字
     */
    private void drawText(Canvas canvas) {
        // Text paint settings are re-applied each frame after a reset, so setter changes to size
        // or color show on the next draw.
        if (isShowLabel) {
            mTextPaint.reset();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setTextSize(mLabelTextSize);
            mTextPaint.setColor(mLabelTextColor);
            mTextPaint.setTextAlign(Paint.Align.CENTER);

            // 获取文字的高度，距离，偏移变换，再绘制
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // The baseline centers the font's full top-to-bottom box: height 600, top -80 and
            // bottom 20 give distance 100 and baseline 600 - 250 - 20 = 330, so the box spans 250
            // to 350.
            float distance = fm.bottom - fm.top;
            float baseline = getHeight() - (getHeight() - distance) / 2.0f - fm.bottom;

            // CENTER alignment at half the view width centers the text on the view itself, not on
            // mCircleCenterX, so uneven padding does not shift the text.
            if (isShowPercentText) {
                canvas.drawText(mProgressPercent + "%", getWidth() / 2, baseline, mTextPaint);
            } else {
                if (!TextUtils.isEmpty(mLabelText)) {
                    canvas.drawText(mLabelText, getWidth() / 2, baseline, mTextPaint);
                }
            }
        }
    }

    /**
     * @Description 附加显示进度的动画，在进度基础上累加
     */
    public void showAppendAnimation(int last) {
        // Animates from the current progress to last rather than from zero.
        showAnimation(mProgress, last, mDuration);
    }

    /**
     * @Description 显示进度的动画,默认间隔时长为500ms
     */
    public void showAnimation(int last) {
        showAnimation(last, mDuration);
    }

    /**
     * @Description 显示进度的动画
     */
    public void showAnimation(int last, int duration) {
        // These shorter overloads always start from zero.
        showAnimation(0, last, duration);
    }

    /**
     * @Description 显示进度的动画
     */
    public void showAnimation(int start, int last, int duration) {
        showAnimation(start, last, duration, null);
    }

    /**
     * @Description 显示进度的动画
     */
    public void showAnimation(int start, int last, int duration, Animator.AnimatorListener l) {
        // The stored duration becomes the default for later calls. The progress value jumps to
        // start without recomputing the percent; the first animator update does that.
        mDuration = duration;
        mProgress = start;

        final ValueAnimator animator = ValueAnimator.ofInt(start, last);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame goes through setProgress, so the percent, the redraw and the
                // listener all follow the animation.
                setProgress((Integer) animation.getAnimatedValue());
            }
        });

        if (l != null) {
            animator.removeAllUpdateListeners();
            animator.addListener(l);
        }
        animator.start();
    }

    /**
     * @Description 进度条当前百分比
     */
    private float getRatio() {
        // This is the raw ratio, not the truncated percent, so the arc can show 46.25% while the
        // label and ticks use 46.
        return ((float) mProgress) / ((float) mMax);
    }

    /**
     * @param max
     * @Description 设置最大值
     */
    public void setMax(int max) {
        this.mMax = max;
        // The arc uses the new max at once, but mProgressPercent and therefore the ticks and label
        // keep the old max until the next setProgress.
        invalidate();
    }

    /**
     * @param progress
     * @Description 设置进度值
     */
    public void setProgress(int progress) {
        mProgress = progress;
        // progress 37 with max 80 gives (int) 46.25 = 46.
        mProgressPercent = (int) ((mProgress * 100f) / mMax);
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();

        if (mOnChangeListener != null) {
            // The listener gets the raw progress and max, widened to float.
            mOnChangeListener.onProgressChanged(mProgress, mMax);
        }
    }

    /**
     * @param normalColor
     * @Description 添加进度条的背景颜色
     */
    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        invalidate();
    }

    /**
     * @param shader
     * @Description 设置自定义着色器
     */
    public void setShader(Shader shader) {
        isShader = true;
        mShader = shader;
        invalidate();
    }

    public void setProgressColor(int... colors) {
        // Uses the center from the last onMeasure, which is 0,0 before the first measure.
        setShader(new SweepGradient(mCircleCenterX, mCircleCenterY, colors, null));
    }

    public void setProgressColor(int progressColor) {
        isShader = false;
        mProgressColor = progressColor;
        invalidate();
    }

    public void setProgressColorResource(int res) {
        setProgressColor(getResources().getColor(res));
    }

    public void setShowTick(boolean isShowTick) {
        this.isShowTick = isShowTick;
        invalidate();
    }

    public void setTurn(boolean turn) {
        isTurn = turn;
        invalidate();
    }

    public int getStartAngle() {
        return mStartAngle;
    }

    public int getSweepAngle() {
        return mSweepAngle;
    }

    public float getCircleCenterX() {
        return mCircleCenterX;
    }

    public float getCircleCenterY() {
        return mCircleCenterY;
    }

    public float getRadius() {
        return mRadius;
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    public String getLabelText() {
        return mLabelText;
    }

    public void setLabelText(String labelText) {
        this.mLabelText = labelText;
        // Keeps drawText's choice between percent and label in step with the new text.
        isShowPercentText = TextUtils.isEmpty(labelText);
        invalidate();
    }

    public int getProgressPercent() {
        return mProgressPercent;
    }

    public String getText() {
        // Mirrors drawText's choice of text but returns it even when isShowLabel is false.
        if (isShowPercentText) {
            return mProgressPercent + "%";
        } else {
            return mLabelText;
        }
    }

    public int getLabelTextColor() {
        return mLabelTextColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.mLabelTextColor = labelTextColor;
        invalidate();
    }

    public void setLabelTextColorResource(int res) {
        setLabelTextColor(getResources().getColor(res));
    }

    public void setLabelTextSize(float size) {
        // A plain number is taken as sp.
        setLabelTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Set the default text size to a given unit and value. See {@link
     * TypedValue} for the possible dimension units.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public void setLabelTextSize(int unit, float size) {
        size = TypedValue.applyDimension(unit, size, getDisplayMetrics());
        // The size is compared after conversion to pixels, so only a real change triggers a
        // redraw.
        if (this.mLabelTextSize != size) {
            this.mLabelTextSize = size;
            invalidate();
        }
    }

    /**
     * 进度监听
     */
    private OnChangeListener mOnChangeListener;

    public void setOnChangeListener(OnChangeListener listener) {
        this.mOnChangeListener = listener;
    }

    public interface OnChangeListener {
        void onProgressChanged(float progress, float max);
    }
}
