/*
 * A ripple view group. Once it has a nonzero measured size, it creates one button image and six
 * ripple images, each the content area divided by mScale, and stacks them on the same centered
 * rectangle. Each ripple has its own endlessly repeating scale-up and fade-out animation. A
 * Handler that holds the view only weakly starts them 800 ms apart, so the rings appear staggered.
 * initData runs once, from onMeasure or onLayout, and starts the animations only if no ripple has
 * started yet.
 */
package com.velleno.p6slite.linkwill.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.velleno.p6slite.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 波纹扩散控件
 */

public class LinkRippleDiffuse extends ViewGroup {
    private int mBtnImgRes;

    private static final int ANIMATION_EACH_OFFSET = 800; // 动画扩散枝节间隔为 800 毫秒
    private static final int RIPPLE_VIEW_COUNT = 6; // 波纹有六根枝节
    private static final float DEFAULT_SCALE = 2.0f;// 默认扩散比例

    private ImageView mBtnImg;

    private int mBtnViewWidth;
    private int mBtnViewHeight;

    private float mScale = DEFAULT_SCALE;

    private int mRippleRes;
    /**
     * Set once the children exist, so repeated measure and layout passes never add them again.
     */
    private boolean mInitDataSucceed = false;
    /**
     * Set when the first ripple starts and cleared by cancelWaveAnimation; initData checks it
     * before starting the animations.
     */
    private boolean isShowAnimas = false;

    private List<ImageView> mWaves = new ArrayList<>();
    private List<AnimationSet> mAnimas = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so handleMsg
     * runs on that thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    public LinkRippleDiffuse(Context context) {
        this(context, null);
    }

    public LinkRippleDiffuse(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkRippleDiffuse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Without attrs the scale stays 2 and both image resources stay 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinkRippleDiffuse);
            mScale = a.getFloat(1, DEFAULT_SCALE);
            mBtnImgRes = a.getResourceId(0, 0);
            mRippleRes = a.getResourceId(2, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!mInitDataSucceed) {
            initData();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    private void initData() {
        if (getMeasuredHeight() <= 0 || getMeasuredWidth() <= 0) { // measure 没有走完 不初始化
            return;
        }
        mInitDataSucceed = true;

        int contentH = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int contentW = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // A 300x300 content area with scale 2 gives 150x150 children, so a ripple scaled by mScale
        // grows back to the full content size.
        mBtnViewHeight = (int) (contentH / mScale);
        mBtnViewWidth = (int) (contentW / mScale);

        // 0. 添加第一个 view 作为 给 定位按钮预留位置
        mBtnImg = new ImageView(getContext());
        mBtnImg.setImageResource(mBtnImgRes);
        // The button is added first, and the ripples are then inserted at index 0, so every ripple
        // is drawn under the button.
        addView(mBtnImg, getWaveLayoutParams());

        // 1. 生成波纹
        for (int i = 0; i < RIPPLE_VIEW_COUNT; ++i) {

            ImageView wave = createWave();

            mWaves.add(wave);
            // Each ripple gets its own AnimationSet so that the start times stay independent.
            mAnimas.add(getNewAnimationSet());

            addView(wave, 0, getWaveLayoutParams());// Waves 在底部
        }
        if (!isShowAnimas) {
            // 2. 开启动画
            showWaveAnimation();
        }
    }

    private ImageView createWave() {
        ImageView ret = new ImageView(getContext());
        ret.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ret.setImageResource(mRippleRes);
        return ret;
    }

    private LayoutParams getWaveLayoutParams() {
        return new LayoutParams(mBtnViewWidth, mBtnViewHeight);
    }

    private AnimationSet getNewAnimationSet() {
        AnimationSet animationSet = new AnimationSet(true);
        long duration = 3200L;

        ScaleAnimation scaleAnim;
        // Scales from 1 to mScale around the view's own center, so the ring grows from button size
        // toward the content size.
        scaleAnim = new ScaleAnimation(1f, mScale, 1f, mScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(duration);
        scaleAnim.setRepeatCount(Animation.INFINITE);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
        // The alpha animation has no duration of its own; setDuration on the set below gives both
        // children the 3200 ms cycle.
        alphaAnim.setRepeatCount(Animation.INFINITE);

        animationSet.setDuration(duration);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);

        return animationSet;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { // 布局所有子view
        if (mInitDataSucceed) {
            // The children are centered: (300 - 150) / 2 = 75 on each axis.
            int left = (getMeasuredWidth() - mBtnViewWidth) / 2;
            int tops = (getMeasuredHeight() - mBtnViewHeight) / 2;

            for (int i = 0; i < RIPPLE_VIEW_COUNT; ++i) {
                View waveView = mWaves.get(i);
                waveView.layout(left, tops, left + mBtnViewWidth, tops + mBtnViewHeight);
            }

            mBtnImg.layout(left, tops, left + mBtnViewWidth, tops + mBtnViewHeight);
        } else {
            // If layout runs before a usable measure, initialization is retried here; addView then
            // requests another layout pass that positions the new children.
            initData();
        }
    }

    public void showWaveAnimation() { // 让每一个波纹间隔 800 毫秒
        for (int i = 0; i < RIPPLE_VIEW_COUNT; ++i) {
            Message message = new Message();
            message.obj = i;
            // The delays are 0, 800, up to 4000 ms, and msg.obj carries the ripple index.
            mHandler.sendMessageDelayed(message, i * ANIMATION_EACH_OFFSET);
        }
    }

    public void cancelWaveAnimation() {
        for (int i = 0; i < RIPPLE_VIEW_COUNT; ++i) {
            if (i < mWaves.size()) {
                // The size check covers calls made before initData has created the ripples.
                mWaves.get(i).clearAnimation();
            }
        }
        isShowAnimas = false;
    }

    private static class MyHandler extends Handler {
        WeakReference<LinkRippleDiffuse> reference;

        private MyHandler(LinkRippleDiffuse that) {
            this.reference = new WeakReference<>(that);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The weak reference lets the view be collected while delayed messages are pending;
            // messages that arrive after that are dropped.
            LinkRippleDiffuse view = reference.get();
            if (view != null) {
                view.handleMsg(msg);
            }
        }
    }

    private void handleMsg(Message msg) {
        // The index from the message selects both the ripple and its matching AnimationSet.
        this.mWaves.get((int) msg.obj).startAnimation(this.mAnimas.get((int) msg.obj));
        isShowAnimas = true;
    }

    public void setScale(float ratio) {
        // The value is only stored; ripples that already exist keep the size and animation built
        // from the old scale.
        this.mScale = ratio;
    }

}
