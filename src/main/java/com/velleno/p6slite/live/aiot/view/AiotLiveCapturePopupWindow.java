/*
 * Shows a temporary popup with a captured image that closes itself three seconds after it is
 * built, or after the last setImage call. The source is either a Bitmap or a String, each loaded
 * into the same ImageView through Glide. Both constructors set isRecord before init, which reads
 * it to reveal the img_bf view only for the String variant. The main-looper handler performs the
 * timed dismissal, and dismiss clears its queue.
 */
package com.velleno.p6slite.live.aiot.view;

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

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;

public class AiotLiveCapturePopupWindow extends PopupWindow {

    ImageView imageView;
    TextView tvView;

    Context mContext;

    private boolean isRecord = false;

    public AiotLiveCapturePopupWindow(Context context, Bitmap bitmap) {
        super(context);
        this.mContext = context;
        isRecord = false;
        init();
        loadImgWithCatch(bitmap);
        initListener();
    }

    public AiotLiveCapturePopupWindow(Context context, String bitmap) {
        super(context);
        this.mContext = context;
        isRecord = true;
        init();
        loadImgWithCatch(bitmap);
        initListener();
    }

    private void loadImgWithCatch(Bitmap bitmap){
        // Load errors are swallowed; the Bitmap variant falls back to the zhanwei drawable.
        try {
            Glide.with(mContext).load(bitmap)
                    .error(R.drawable.zhanwei).into(imageView);
        }catch (Exception e){}
    }

    private void loadImgWithCatch(String bitmap){
        try {
            Glide.with(mContext).load(bitmap).into(imageView);
        }catch (Exception e){}
    }

    private void initListener(){
        tvView.setOnClickListener(v -> {
            if (onViewClickListener !=null){
                onViewClickListener.onClick();
            }
        });
        // Starts the auto-close countdown. handler is already set here because field initializers
        // run before the constructor body.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    private void init(){
        // The width is the screen width in pixels minus 100 px, on a fully transparent background.
        setWidth(mContext.getResources().getDisplayMetrics().widthPixels - 100);
        View view = LayoutInflater.from(mContext).inflate(R.layout.aiot_live_popup_capture, null);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        setOutsideTouchable(false);
        imageView = view.findViewById(R.id.riv_img);
        tvView = view.findViewById(R.id.tv_view);
        setAnimationStyle(R.style.pop_time_style);

        if (isRecord) {
            view.findViewById(R.id.img_bf).setVisibility(View.VISIBLE);
        }
    }

    public void setImage(Bitmap bitmap){
        imageView.setImageBitmap(bitmap);

        // Clears the pending close before re-arming, so a new image restarts the full 3000 ms
        // instead of queuing a second close.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void dismiss() {
        // Drops any queued close, so the handler cannot dismiss again after a manual dismissal.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    // Closes the popup automatically after the delay
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };

    private OnViewClickListener onViewClickListener;

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public interface OnViewClickListener{
        void onClick();
    }
}
