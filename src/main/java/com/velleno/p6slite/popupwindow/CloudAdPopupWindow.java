/*
 * Small floating ad image for cloud storage that appears on the right side, a quarter of the way
 * down the screen, and hides itself on a timer. It reports clicks and exposure through the
 * playback event helpers. The constructor looks up the device by id and builds the window once.
 * Show then schedules three main-thread steps: place the window, slide it out to the right, then
 * dismiss it. The window is neither focusable nor closed by an outside touch, so it stays up until
 * the timer, the close icon, dismiss or onDestroy removes it.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welteren.gcd10000.global.FList;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.umeng.qtconfig.PlaybackEventUtil;
import com.velleno.p6slite.utils.LanguageUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class CloudAdPopupWindow {

    protected Context mContext;
    protected PopupWindow mPopupWindow;
    protected View mParentView;

    private View rootView;
    private ImageView ivJump, ivClose;
    protected CloudAdPopListener listener;
    private DeviceInfo dev;

    public CloudAdPopupWindow(Context context, View anchor, String did) {
        mContext = context;
        mParentView = anchor;
        // May be null when the id is not found, and exposure tracking is then skipped.
        dev = FList.getInstance().getDevice(did);
        setContentView();
    }

    private void setContentView() {
        rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.popup_back_cloud_ad, null);
        mPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        ivJump = rootView.findViewById(R.id.pop_cloud_ad_iv);
        ivClose = rootView.findViewById(R.id.pop_cloud_ad_close);
        // Only simplified Chinese swaps in a localized image; other languages keep the layout's
        // default.
        if (LanguageUtils.isSimpleChinese(mContext)) {
            ivJump.setBackgroundResource(R.drawable.back_cloud_ad_cn);
        }
        ivJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackEventUtil.playbackCsHoverClickEvent("云存优势");
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        initQtEvent();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Registers the jump image for exposure tracking, with a callback that also logs a custom
     * event each time an exposure is reported.
     */
    private void initQtEvent() {
        if (dev != null) {
            QTExposureConfig.Builder builder = new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                @Override
                public void onExposure(View v) {
                    PlaybackEventUtil.customReplayCardHoverExpEvent(dev);
                }
            });
            PlaybackEventUtil.replayCardHoverExpEvent(ivJump, dev, builder.build());
        }
    }

    /**
     * With delay true the window shows at 1000 ms, the slide starts at 4000 ms and lasts 500 ms,
     * and it is dismissed at 4500 ms. Without delay, each step happens 1000 ms earlier.
     */
    public void show(boolean delay) {
        int showDelay = 0;
        if (delay) {
            showDelay = 1000;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses LEFT gravity with an x of the full screen width and a y of a quarter of the
                // screen height. The window's default clipping keeps it within the screen, so it
                // rests against the right edge.
                mPopupWindow.showAtLocation(mParentView, Gravity.LEFT, ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext) / 4);
            }
        }, showDelay);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The later steps check isShowing, so they do nothing if the user has already
                // closed the image.
                if (mPopupWindow.isShowing()) {
                    setAnim(rootView);
                }
            }
        }, 3000 + showDelay);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        }, 3500 + showDelay);
    }

    public void dismiss(){
        if(isShowing()){
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void setListener(CloudAdPopListener listener) {
        this.listener = listener;
    }

    public interface CloudAdPopListener {
        void onClick();
    }

    public void onDestroy() {
        mPopupWindow.dismiss();
    }

    private void setAnim(View myView) {
        // Moves the view right by its own width, and fillAfter holds it there until the dismiss
        // 500 ms later.
        TranslateAnimation tran = new TranslateAnimation(0f, myView.getWidth(), 0, 0);
        tran.setDuration(500);
        tran.setRepeatCount(0);
        tran.setFillAfter(true);
        myView.startAnimation(tran);
    }
}
