/*
 * Shows a captured image in a popup that closes itself after 3 seconds. Both constructors inflate
 * the layout, load the image through Glide and then start the timer, in that order. A main-thread
 * Handler carries the countdown. setImage restarts the countdown, and dismiss clears it. Taps on
 * the text view go to an optional OnViewClickListener.
 */
package com.velleno.p6slite.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;

public class DualLiveCapturePopupWindow extends PopupWindow {

    ImageView imageView;
    TextView tvView;
    Context mContext;
    private OnViewClickListener onViewClickListener;

    /**
     * Both constructors run init, then the image load, then initListener; init must come first
     * because it assigns imageView and tvView, which the other two steps use.
     */
    public DualLiveCapturePopupWindow(Context context, Bitmap bitmap) {
        super(context);
        this.mContext = context;
        init();
        loadImgWithCatch(bitmap);
        initListener();
    }
    public DualLiveCapturePopupWindow(Context context, String bitmap) {
        super(context);
        this.mContext = context;
        init();
        loadImgWithCatch(bitmap);
        initListener();
    }

    /**
     * Any exception thrown by Glide is swallowed, so a failed load leaves imageView showing
     * whatever the layout gave it while the popup still works.
     */
    private void loadImgWithCatch(Bitmap bitmap) {
        try {
            Glide.with(mContext).load(bitmap).into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * The String overload passes the string to Glide as its load model, and it swallows exceptions
     * the same way.
     */
    private void loadImgWithCatch(String bitmap) {
        try {
            Glide.with(mContext).load(bitmap).into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * The countdown starts at construction, not when the popup is shown; a click before
     * setOnViewClickListener is called does nothing because the listener is still null.
     */
    private void initListener() {
        tvView.setOnClickListener(v -> {
            if (onViewClickListener != null) {
                onViewClickListener.onClick();
            }
        });
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Field initializers run after super(context) and before the constructor body, so this handler
     * already exists when initListener posts to it; it dismisses on any message and ignores
     * msg.what.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };
    private void init(){
        //导入布局
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // The width is the screen width minus 100 px, so a 1080 px wide screen gives a 980 px
        // popup.
        setWidth(width - 100);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dual_live_popup_capture,null);
        //载入view
        setContentView(view);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(false);

        imageView = view.findViewById(R.id.riv_img);
        tvView = view.findViewById(R.id.tv_view);

        setAnimationStyle(R.style.pop_time_style);
    }

    /**
     * Pending messages are removed before reposting, so only one dismiss is ever queued; a call
     * 2.5 s after construction pushes dismissal to 5.5 s.
     */
    public void setImage(Bitmap b) {
        imageView.setImageBitmap(b);
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Clearing the handler first stops a still-queued message from calling dismiss again after an
     * explicit close.
     */
    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    /**
     * Receives taps on tvView, with no arguments.
     */
    public interface OnViewClickListener {
        void onClick();
    }
}
