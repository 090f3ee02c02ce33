/*
 * A vertical zoom slider overlay for a video view: a round thumb in the bottom-right corner that
 * expands into a track when tapped, lets the user drag to pick a zoom multiple, and collapses on
 * its own after ten seconds. Nothing is built until setDeviceInfo runs initView, which reads the
 * device's scale settings (or an override from setNvrZoomConfig) to choose between a fixed 1x to
 * 10x range, a list of integer multiples, or stepped decimal multiples. Touches on the thumb feed
 * a GestureDetector: single taps toggle the track and drags move the thumb and recompute the
 * multiple. Delayed Handler messages clear the large drag label and report the chosen multiple one
 * second after the last drag, and collapse the track after ten seconds.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.kotlin.utils.TriocularSpUtil;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class ZoomView extends RelativeLayout {

    /**
     * Number of dots drawn on the track; reset to 10 before each build and replaced by the raw
     * scale list's entry count when that list has more than two entries.
     */
    private int num = 10;
    /**
     * Track height in dp; its pixel value also bounds the thumb's travel, and the tip width uses
     * it.
     */
    protected int height = 180;
    /**
     * Distance in dp the thumb can travel, equal to the 180dp track minus the 36dp thumb, so
     * topMargin 0 is the maximum and 144dp is the minimum.
     */
    private int moveHeight = 144;
    private DeviceInfo mDeviceInfo;
    RelativeLayout zoomView;
    RelativeLayout relativeLayout;
    TextView textView;
    public TextView textViewZoom;
    public RelativeLayout parentLayout;
    private TextView textView1;
    private TextView tips;

    private GestureDetector mGestureDetector;
    private int mScreenHeight;
    /**
     * mSmallTop is the thumb's current top margin in pixels while dragging; mSmallHeight is the
     * thumb's height in pixels.
     */
    private int mSmallTop, mSmallHeight;
    protected Context context;
    public int top; //Y轴的间距
    private OnsetDigitalMultiple listener;

    private OnHideShow hideShowlistener;
    private OnZoomClickListener mZoomClickListener;
    /**
     * Once setNvrZoomConfig has run, the three override fields below take precedence over the
     * device info in the scale getters.
     */
    private boolean hasZoomConfigOverride = false;
    private boolean zoomScaleListOverride = false;
    private String scaleListOverride = "";
    private String scaleStepOverride = "";
    private boolean tipsVisibilityEnabled = true;

    /**
     * runnable1 clears the large drag label and reports the chosen multiple; runnable2 collapses
     * the track. Both go through sendMsg so the work runs in handleMessage.
     */
    Runnable runnable1 = () -> sendMsg("1");
    Runnable runnable2 = () -> sendMsg("2");

    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message payload is the string passed to sendMsg, so only "1" and "2" do anything
            // here.
            switch (msg.obj.toString()) {
                case "1":
                    if (null != textViewZoom) {
                        textViewZoom.setText("");
                    }
                    // An empty digitalMultiple means no drag has chosen a value yet, so the
                    // listener is not called.
                    if (null != listener && !TextUtils.isEmpty(digitalMultiple)) {
                        listener.onsetDigitalMultiple(digitalMultiple);
                    }
                    break;
                case "2":
                    setGone();
                    break;
            }
        }
    };

    /**
     * In fixed mode this is the multiple itself; in integer-list mode it is the list value after a
     * drag; in step mode it is a 1-based index into zooms.
     */
    int zoom = 1;
    Double zoomDouble = 1.0;
    String digitalMultiple = "";
    /**
     * zooms holds the selectable multiples as strings, in order from smallest to largest; zoomMap
     * maps each string to its index in that list.
     */
    private ArrayList<String> zooms = new ArrayList<String>();
    private HashMap<String, Integer> zoomMap = new HashMap<>();


    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute index 0 gives the Y offset stored in top, defaulting to 12 (used as dp). The view
     * tree is not created here, because initView needs the device info.
     */
    public ZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.zoom_view);
        top = typedArray.getInt(0, 12);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        initGestureDetector();
    }

    /**
     * Builds the whole view tree; it reads mDeviceInfo, so it needs setDeviceInfo first and throws
     * if the device info is null. It can be run again after removeAllViews, as refreshNvrZoomView
     * does.
     */
    private void initView() {
        // 144dp puts the thumb at the bottom of its travel, matching the 1x position.
        mSmallTop = (int) BannerUtils.dp2px(144);    //默认显示在底部
        if (isZoomScaleList()) {
            try {
                String scaleList = getScaleList();
                // A list without a comma is left unparsed here, so zooms stays empty and the fixed
                // 1x to 10x range applies unless a scale step rebuilds it.
                if (!TextUtils.isEmpty(scaleList) && scaleList.contains(",")) {
                    String[] _zooms = scaleList.split(",");
                    Collections.addAll(zooms, _zooms);
                    for (int i = 0; i < zooms.size(); i++) {
                        zoomMap.put(zooms.get(i), i);
                    }
                }
            } catch (Exception e) {
                Log.e("ZoomView", "parse scale list failed");
            }
        }
        // With two or fewer entries the dot count stays at 10.
        if (zooms.size() > 2) {
            num = zooms.size();
        }

        initParentLayout();

        //缩放按钮
        zoomView = new RelativeLayout(context);
        zoomView.setId(R.id.zoom_rl);
        RelativeLayout.LayoutParams zoomLayoutParams = new RelativeLayout.LayoutParams((int) BannerUtils.dp2px(36), (int) BannerUtils.dp2px(36));
        zoomLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        zoomLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        zoomView.setLayoutParams(zoomLayoutParams);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams((int) BannerUtils.dp2px(36), (int) BannerUtils.dp2px(36)));
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.link_play_back_seekbar_ring_shape));
        zoomView.addView(imageView);

        textView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        String initZoom = hasScaleStep() ? "1.0x" : "1x";
        textView.setText(initZoom);
        textView.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        textView.setTextSize(12);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(layoutParams);
        zoomView.addView(textView);


        //放大条
        relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackground(getResources().getDrawable(R.drawable.live_zoom_bg));
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) BannerUtils.dp2px(36), (int) BannerUtils.dp2px(height));
        relativeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        relativeLayout.setLayoutParams(relativeLayoutParams);

        //seekbar的线
        LinearLayout viewLayout = new LinearLayout(context);
        viewLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams viewlayoutParams = new RelativeLayout.LayoutParams((int) BannerUtils.dp2px(36), (int) BannerUtils.dp2px(164));
        viewlayoutParams.addRule(CENTER_VERTICAL);
        viewLayout.setLayoutParams(viewlayoutParams);

        //顶部最大倍率
        textView1 = new TextView(context);
        textView1.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textView1Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Integer arithmetic in the track's dp units: 180/10/2 = 9, or 180/7/2 = 12 for a
        // seven-entry list, so the label sits about half a dot cell from the top.
        textView1Params.topMargin = height / num / 2;
        textView1.setTextSize(12);
        textView1.setTextColor(getResources().getColor(R.color.white));
        textView1.setLayoutParams(textView1Params);

        // The num dot cells share the 164dp column equally by weight; hiding the first and last
        // keeps them in the layout, so the spacing is unchanged while the end labels take their
        // place.
        for (int i = 0; i < num; i++) {
            RelativeLayout relativeLayout1 = new RelativeLayout(context);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayoutParams.weight = 1;
            relativeLayout1.setLayoutParams(linearLayoutParams);

            ImageView view = new ImageView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) BannerUtils.dp2px(4), (int) BannerUtils.dp2px(4));
            lp.addRule(CENTER_IN_PARENT);
            view.setLayoutParams(lp);
            view.setBackground(getResources().getDrawable(R.drawable.link_play_back_seekbar_ring_shape));
            relativeLayout1.addView(view);

            if (i == 0 || i == num - 1) {//首尾两个点隐藏
                relativeLayout1.setVisibility(View.INVISIBLE);
            }
            viewLayout.addView(relativeLayout1);
        }

        //最底下最小倍率
        TextView textView2 = new TextView(context);
        textView2.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textView2Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView2Params.addRule(ALIGN_PARENT_BOTTOM);
        textView2Params.bottomMargin = height / num / 2;
        textView2.setTextSize(12);
        // The minimum label always comes from the first raw list entry, formatted to one decimal
        // in step mode, e.g. "1" becomes "1.0x"; with no list it shows the initial 1x text.
        if (zooms.size() > 0) {
            String minZoom = zooms.get(0);
            String text;
            if (hasScaleStep()) {
                DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                text = df.format(Double.parseDouble(zooms.get(0)));
            } else {
                text = minZoom;
            }
            textView2.setText(text + "x");
        } else {
            textView2.setText(initZoom);
        }
        // Runs after num and the labels are set, so the dot count reflects the raw list while
        // zooms may now hold the stepped values that dragging selects.
        rebuildScaleStepValues();
        textView2.setTextColor(getResources().getColor(R.color.white));
        textView2.setLayoutParams(textView2Params);
        // The tip's bottom margin is 90 when the device's live screen is LiveOrBackActivity and 5
        // otherwise.
        int tipDistance = CommonUtils.getLiveClass(mDeviceInfo.getDid()) == LiveOrBackActivity.class ? 90 : 5;

        //提示
        tips = new TextView(context);
        tips.setText(R.string.tips_zoom_view);
        tips.setBackgroundResource(R.drawable.pop_zoom);
        tips.setMinHeight((int) BannerUtils.dp2px(36));
        RelativeLayout.LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams((int) BannerUtils.dp2px(height), LayoutParams.WRAP_CONTENT);
        tipLayoutParams.addRule(START_OF, R.id.zoom_rl);
        tipLayoutParams.addRule(ALIGN_BOTTOM, R.id.zoom_rl);
        tipLayoutParams.setMargins(20, 0, 20, tipDistance);
        tips.setLayoutParams(tipLayoutParams);
        tips.setGravity(Gravity.CENTER);
        tips.setTextColor(Color.parseColor("#303030"));
        tips.setTextSize(14);
        parentLayout.addView(tips);

        // The tip shows only when the caller allows it and the stored flag says it has not yet
        // been dismissed.
        if (tipsVisibilityEnabled && TriocularSpUtil.INSTANCE.getTips()) {
            tips.setVisibility(VISIBLE);
        } else {
            tips.setVisibility(GONE);
        }
        // Any touch on the thumb dismisses the tip for good by clearing the stored flag; returning
        // true claims the whole gesture so the detector receives the following moves and the up.
        zoomView.setOnTouchListener((v, event) -> {
            mGestureDetector.onTouchEvent(event);
            TriocularSpUtil.INSTANCE.setNoTips();
            tips.setVisibility(GONE);
            return true;
        });

        //滑动缩放的文字
        textViewZoom = new TextView(context);
        RelativeLayout.LayoutParams textViewZoomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewZoomLayoutParams.topMargin = (int) BannerUtils.dp2px(94);
        textViewZoomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL); //显示在放大条上方;
        textViewZoom.setGravity(Gravity.CENTER);
        textViewZoom.setLayoutParams(textViewZoomLayoutParams);
        textViewZoom.setTextColor(getResources().getColor(R.color.white));
        textViewZoom.setTextSize(32);

        //添加缩放
        relativeLayout.addView(viewLayout);
        relativeLayout.addView(textView1);
        relativeLayout.addView(textView2);

        parentLayout.addView(relativeLayout);
        parentLayout.addView(zoomView);

        //设置界面
        addView(parentLayout);
        addView(textViewZoom);

        //初始化隐藏
        relativeLayout.setVisibility(View.GONE);

        // The drag range in moveZoomView is 0 to mScreenHeight - mSmallHeight, i.e. 180dp - 36dp =
        // the 144dp travel.
        mScreenHeight = (int) BannerUtils.dp2px(height);
        mSmallHeight = zoomLayoutParams.height;//36dp对应px


        // A press anywhere on this view while the track is open collapses it and consumes the
        // press; otherwise the event is not consumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (relativeLayout.getVisibility() == View.VISIBLE) {
                            myHandler.removeCallbacks(runnable2);
                            setGone();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        // 拦截点击，避免穿透到外层的触摸处理
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * The outer box is the track height tall, offset top dp from the top and 16dp from the right;
     * portrait repeats these values.
     */
    protected void initParentLayout() {
        //外层根布局
        parentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) BannerUtils.dp2px(height));
        parentLayoutParams.setMargins(0, (int) BannerUtils.dp2px(top), (int) BannerUtils.dp2px(16), 0);
        parentLayout.setLayoutParams(parentLayoutParams);
    }

    /**
     * Collapses only when the track is showing, so repeated calls notify start once. The thumb
     * gets fresh bottom-right params, but mSmallTop keeps its last dragged value.
     */
    private void setGone() {
        if (relativeLayout != null && zoomView != null && relativeLayout.getVisibility() != View.GONE) {
            relativeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams zoomLayoutParams = new RelativeLayout.LayoutParams((int) BannerUtils.dp2px(36), (int) BannerUtils.dp2px(36));
            zoomLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            zoomLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            zoomView.setLayoutParams(zoomLayoutParams);
            if (hideShowlistener != null) {
                hideShowlistener.start();
            }
        }
    }


    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            // Toggles the track. On opening, the thumb is placed from the current zoom: with the
            // defaults, zoom 1 gives 144dp (bottom), zoom 10 gives 144 - 144/9*9 = 0 (top), and
            // zoom 5 gives 144 - 16*4 = 80dp.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (relativeLayout.getVisibility() == View.GONE) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams zoomLayoutParams = (RelativeLayout.LayoutParams) zoomView.getLayoutParams();
                    zoomLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    zoomLayoutParams.removeRule(ALIGN_PARENT_BOTTOM);
                    int scale = zoom - 1;
                    float scaleLen = 9;
                    if (isZoomScaleList() && zooms.size() > 0) {
                        try {
                            // In integer-list mode zoom holds a list value, mapped back to its
                            // index; if that value is not a key, unboxing the null throws and the
                            // catch keeps scale = zoom - 1 and scaleLen = 9.
                            scale = hasScaleStep() ? zoom - 1 : zoomMap.get(String.valueOf(zoom));
                            scaleLen = zooms.size() - 1;
                        } catch (Exception e1) {

                        }
                    }
                    zoomLayoutParams.topMargin = (int) (BannerUtils.dp2px(moveHeight) - BannerUtils.dp2px(moveHeight) / scaleLen * scale);
                    zoomView.setLayoutParams(zoomLayoutParams);
                    // Opening starts the ten-second auto-collapse timer; mSmallTop is not changed
                    // here, so the next drag continues from its last value.
                    myHandler.postDelayed(runnable2, 10000);
                    if (hideShowlistener != null) {
                        hideShowlistener.stop();
                    }
                } else {
                    myHandler.removeCallbacks(runnable2);
                    setGone();
                }
                // Called on every confirmed single tap, whether the tap opened or closed the
                // track.
                if (mZoomClickListener != null) {
                    mZoomClickListener.onClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (relativeLayout.getVisibility() == View.VISIBLE) {
                    moveZoomView(e1, e2);
                }
                return true;
            }
        });
    }

    /**
     * Posts a message carrying the given key to myHandler, which acts on "1" and "2".
     */
    public void sendMsg(String text) {
        Message message = new Message();
        message.obj = text;
        myHandler.sendMessage(message);
    }


    /**
     * Moves the thumb by the drag and turns its position into a multiple. Example with the
     * defaults (10 steps, 14.4dp each): top 72dp gives floor(72/14.4) + 1 = 6; top 0 gives 11,
     * clamped to 10.
     */
    private void moveZoomView(MotionEvent e1, MotionEvent e2) {
        if (null != zoomView && null != textView && null != textViewZoom) {
            // In step mode an empty zooms means the step or range failed to parse, so the track
            // collapses.
            if (hasScaleStep() && zooms.isEmpty()) {
                setGone();
                return;
            }
            // Both timers restart on every drag step, so the label clears one second and the track
            // hides ten seconds after the last movement.
            myHandler.removeCallbacks(runnable1);
            myHandler.removeCallbacks(runnable2);
            // e1 is the gesture's down event, so each scroll callback adds the whole offset since
            // the finger went down, not the change since the last callback.
            mSmallTop = (int) (mSmallTop + (e2.getY() - e1.getY()));
            // 零界点判断
            mSmallTop = Math.max(mSmallTop, 0);
            mSmallTop = Math.min(mSmallTop, mScreenHeight - mSmallHeight);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zoomView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.removeRule(ALIGN_PARENT_BOTTOM);
            layoutParams.topMargin = mSmallTop;
            // Without a usable list the track has 10 steps.
            int scaleLen = isZoomScaleList() && zooms.size() > 0 ? zooms.size() : 10;
            if (BannerUtils.dp2px(moveHeight) - mSmallTop <= 0) {
                zoom = 1;
            } else {
                zoom = (int) ((BannerUtils.dp2px(moveHeight) - mSmallTop) / (BannerUtils.dp2px(moveHeight) / scaleLen)) + 1;
            }
            if (zoom <= 0) {
                zoom = 1;
            } else if (zoom > scaleLen) {
                zoom = scaleLen;
            }
            // In integer-list mode the 1-based position becomes the list's value, e.g. position 2
            // of "1,2,4,8" gives 2, position 3 gives 4. Decimal strings fail to parse, so in step
            // mode zoom stays the position.
            if (isZoomScaleList() && zooms.size() > 0) {
                try {
                    zoom = Integer.parseInt(zooms.get(zoom - 1));
                } catch (Exception e) {
                }
            }
            if (hasScaleStep()) {
                int zoomIndex = zoom - 1;
                // In step mode, a position outside zooms (possible when the list flag is off and
                // 10 steps are used) collapses the track instead of picking a value.
                if (zoomIndex < 0 || zoomIndex >= zooms.size()) {
                    setGone();
                    return;
                }
                digitalMultiple = zooms.get(zoomIndex);
            } else {
                digitalMultiple = "" + zoom;
            }
            textView.setText(digitalMultiple + "x");
            textViewZoom.setText(digitalMultiple + "x");
            zoomView.setLayoutParams(layoutParams);
            myHandler.postDelayed(runnable1, 1000);
            myHandler.postDelayed(runnable2, 10000);
        }
    }

    /**
     * Applies a multiple chosen elsewhere: updates the thumb text and zoom, then collapses. The
     * thumb is not moved and the large label is untouched.
     */
    public void setDigitalMultiple(String digitalMultiple) {
        if (!TextUtils.isEmpty(digitalMultiple) && null != textView) {
            if (hasScaleStep()) {
                try {
                    // Normalises to one decimal so it matches the stepped strings, e.g. "2"
                    // becomes "2.0"; if no entry matches, zoom keeps its old value but the text
                    // still updates. A parse failure is swallowed and the text is shown as given.
                    DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    digitalMultiple = df.format(Double.parseDouble(digitalMultiple));
                    for (int i = 0; i < zooms.size(); i++) {
                        if (digitalMultiple.equals(zooms.get(i))) {
                            zoom = i + 1;
                        }
                    }
                } catch (Exception e) {

                }
            } else {
                try {
                    // In the other modes a non-integer value is ignored completely.
                    zoom = Integer.parseInt(digitalMultiple);
                } catch (NumberFormatException e) {
                    return;
                }
            }
            textView.setText(digitalMultiple + "x");
            myHandler.removeCallbacks(runnable2);
            setGone();
        }

    }

    /**
     * Must be called before any method that touches the built views; it builds them and sets the
     * maximum label from the last list entry, or 10x.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        initView();
        if (isZoomScaleList() && zooms.size() > 0) {
            textView1.setText(zooms.get(zooms.size() - 1) + "x");
        } else {
            textView1.setText("10x");
        }
    }

    /**
     * Nulls become empty strings so that comparing with the stored override is stable; an
     * identical repeat call is ignored, so the view is not rebuilt.
     */
    public void setNvrZoomConfig(String scaleStep, boolean zoomScaleList, String scaleList) {
        if (scaleStep == null) {
            scaleStep = "";
        }
        if (scaleList == null) {
            scaleList = "";
        }
        if (hasZoomConfigOverride
                && zoomScaleListOverride == zoomScaleList
                && TextUtils.equals(scaleStepOverride, scaleStep)
                && TextUtils.equals(scaleListOverride, scaleList)) {
            return;
        }
        hasZoomConfigOverride = true;
        scaleStepOverride = scaleStep;
        zoomScaleListOverride = zoomScaleList;
        scaleListOverride = scaleList;
        refreshNvrZoomView();
    }

    /**
     * Rebuilds from scratch under the new settings; without device info nothing happens, and the
     * override is used once setDeviceInfo builds the view.
     */
    private void refreshNvrZoomView() {
        if (mDeviceInfo == null) {
            return;
        }
        // Pending timers are cancelled first so they do not act on views that are about to be
        // discarded.
        myHandler.removeCallbacks(runnable1);
        myHandler.removeCallbacks(runnable2);
        removeAllViews();
        zooms.clear();
        zoomMap.clear();
        // Resetting num lets initView work out the dot count again from the new list.
        num = 10;
        initView();
        if (textView1 != null) {
            if (isZoomScaleList() && zooms.size() > 0) {
                textView1.setText(zooms.get(zooms.size() - 1) + "x");
            } else {
                textView1.setText("10x");
            }
        }
    }

    /**
     * Step mode is on whenever a scale step string is set, whether or not the list flag is set.
     */
    private boolean hasScaleStep() {
        return !TextUtils.isEmpty(getScaleStep());
    }

    private boolean isZoomScaleList() {
        if (hasZoomConfigOverride) {
            return zoomScaleListOverride;
        }
        return mDeviceInfo != null && mDeviceInfo.ZoomScaleList;
    }

    private String getScaleList() {
        if (hasZoomConfigOverride) {
            return scaleListOverride;
        }
        return mDeviceInfo == null ? "" : mDeviceInfo.ScaleList;
    }

    private String getScaleStep() {
        if (hasZoomConfigOverride) {
            return scaleStepOverride;
        }
        return mDeviceInfo == null ? "" : mDeviceInfo.ScaleStep;
    }

    /**
     * In step mode, replaces zooms with values from the list's first entry to its last in
     * scale-step increments; otherwise it only indexes the existing entries. zoomMap is not
     * cleared here, so earlier keys stay alongside the new ones.
     */
    private void rebuildScaleStepValues() {
        String scaleList = getScaleList();
        if (!hasScaleStep() || TextUtils.isEmpty(scaleList)) {
            for (int i = 0; i < zooms.size(); i++) {
                zoomMap.put(zooms.get(i), i);
            }
            return;
        }
        try {
            String[] scaleRange = scaleList.split(",");
            double minZoom = Double.parseDouble(scaleRange[0].trim());
            double maxZoom = Double.parseDouble(scaleRange[scaleRange.length - 1].trim());
            double scaleStep = Double.parseDouble(getScaleStep().trim());
            // A zero or negative step, or a reversed range, leaves zooms empty, which moveZoomView
            // treats as a reason to collapse.
            if (scaleStep <= 0 || minZoom > maxZoom) {
                zooms.clear();
                return;
            }
            ArrayList<String> values = new ArrayList<>();
            DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            double current = minZoom;
            // Example: list "1,4" with step "0.5" gives 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0.
            // Rounding each value through the one-decimal format keeps repeated additions from
            // drifting, the step/1000 margin keeps the last value, and the loop stops at 200
            // entries.
            while (current <= maxZoom + scaleStep / 1000 && values.size() < 200) {
                values.add(df.format(current));
                current = Double.parseDouble(df.format(current + scaleStep));
            }
            zooms.clear();
            zooms.addAll(values);
        } catch (Exception e) {
            zooms.clear();
        }
        for (int i = 0; i < zooms.size(); i++) {
            zoomMap.put(zooms.get(i), i);
        }
    }

    public void setListener(OnsetDigitalMultiple onsetDigitalMultiple) {
        listener = onsetDigitalMultiple;
    }

    public void setListener(OnHideShow onHideShow) {
        hideShowlistener = onHideShow;
    }

    public void setOnZoomClickListener(OnZoomClickListener listener) {
        mZoomClickListener = listener;
    }

    /**
     * Can be called before or after the view is built; before the build the value is only stored
     * and applied when initView creates the tip.
     */
    public void setTipsVisibilityEnabled(boolean enabled) {
        tipsVisibilityEnabled = enabled;
        if (tips != null) {
            tips.setVisibility(enabled && TriocularSpUtil.INSTANCE.getTips() ? VISIBLE : GONE);
        }
    }

    /**
     * Moves the slider box to the bottom of the parent with 37dp right and 16dp bottom margins,
     * and centres the large drag label; it needs the views built by setDeviceInfo.
     */
    public void landscape() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) BannerUtils.dp2px(height));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, (int) BannerUtils.dp2px(37), (int) BannerUtils.dp2px(16));
        parentLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams textViewZoomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewZoomLayoutParams.topMargin = 0;
        textViewZoomLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewZoomLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewZoom.setLayoutParams(textViewZoomLayoutParams);

    }

    /**
     * Restores the top-anchored layout built in initParentLayout and the label's 94dp offset.
     */
    public void portrait() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) BannerUtils.dp2px(height));
        layoutParams.removeRule(ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, (int) BannerUtils.dp2px(top), (int) BannerUtils.dp2px(16), 0);
        parentLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams textViewZoomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewZoomLayoutParams.topMargin = (int) BannerUtils.dp2px(94);
        textViewZoomLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        textViewZoomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL); //显示在放大条上方;
        textViewZoom.setLayoutParams(textViewZoomLayoutParams);
    }

    /**
     * True only while the track is expanded; false before the views are built.
     */
    public boolean isShow(){
        return null != relativeLayout && relativeLayout.getVisibility() == VISIBLE;
    }

    /**
     * start is called when the track collapses and stop when a tap opens it.
     */
    public interface OnHideShow {
        void start();

        void stop();
    }

    /**
     * Receives the multiple chosen by dragging, such as "4" or "2.5", one second after the last
     * drag step.
     */
    public interface OnsetDigitalMultiple {
        void onsetDigitalMultiple(String digitalMultiple);
    }

    public interface OnZoomClickListener{
        void onClick();
    }
}
