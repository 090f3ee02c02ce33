/*
 * Title bar built from an inflated layout with left, centre and right areas; callers set their
 * texts, icons and visibility through the setters. Clicks on the left and right areas go to the
 * optional listeners stored by setLeftClickListener and setRightClickListener, and are dropped
 * while none is set. For devices with more than one channel, initChannelPopupWindow turns the
 * right text into a channel selector. Tapping it opens a popup, and choosing a channel updates the
 * text, closes the popup and passes the choice on.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.ChannelListAdapter;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.popupwindow.ChannelsPopupWindow;
import com.velleno.p6slite.utils.UIUtils;

public class CommonTitle extends RelativeLayout {

    protected Context mContext;
    protected ImageView ivLeft, ivRight, ivRight2;
    protected TextView tvTitle, tvRight, tvLeft;
    protected View btnRight, btnLeft;
    private ViewGroup layout;

    protected OnLeftClickListener mLeftClickListener;
    protected OnRightClickListener mRightClickListener;
    private ChannelsPopupWindow mChannelsPopupWindow;

    public interface OnLeftClickListener {
        void onLeftClicked();
    }


    public interface OnRightClickListener {
        void onRightClicked();
    }

    public CommonTitle(Context context) {
        this(context, null);
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        // Inflating with attachToRoot true adds the layout as children of this view, so the
        // lookups below find views inside this bar.
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_common_title_bar, this, true);

        layout = (ViewGroup) view.findViewById(R.id.common_title_layout);
        btnLeft = view.findViewById(R.id.common_title_left_layout);
        ivLeft = (ImageView) view.findViewById(R.id.common_title_left_image);
        tvTitle = (TextView) view.findViewById(R.id.common_title_content);
        btnRight = view.findViewById(R.id.common_title_right_layout);

        ivRight = (ImageView) view.findViewById(R.id.common_title_right_image);
        ivRight2 = (ImageView) view.findViewById(R.id.common_title_right_image2);
        tvRight = (TextView) view.findViewById(R.id.common_title_right_text);
        tvLeft = (TextView) view.findViewById(R.id.common_title_left_text);

        initView();
    }

    private void initView() {
        // Listeners are read at click time, so they can be set or replaced after construction.
        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onLeftClicked();
                }
            }
        });

        btnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRightClickListener != null) {
                    mRightClickListener.onRightClicked();
                }
            }
        });
    }

    public void setBackground(int resId) {
        layout.setBackgroundResource(resId);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The size goes to setTextSize, so it is in sp; the bold face is applied to the paint
     * directly.
     */
    public void setTitle(String title, int color, int size) {
        tvTitle.setText(title);
        tvTitle.setTextColor(color);
        tvTitle.setTextSize(size);
        tvTitle.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setTitleMargin(int px) {
        // The cast assumes the title's parent in the inflated layout is a RelativeLayout.
        LayoutParams params = (LayoutParams) tvTitle.getLayoutParams();
        params.leftMargin = px;
        params.rightMargin = px;
        tvTitle.setLayoutParams(params);
    }


    public void setLeftImage(int resId) {
        ivLeft.setImageResource(resId);
    }

    public void showLeft(boolean show) {
        UIUtils.setVisibility(btnLeft, show);
    }

    public void showRight(boolean show) {
        UIUtils.setVisibility(btnRight, show);
    }


    /**
     * Shows the first right icon in place of the right text.
     */
    public void setRightImage(int resId) {
        ivRight.setVisibility(VISIBLE);
        tvRight.setVisibility(GONE);
        ivRight.setImageResource(resId);
    }
    /**
     * Shows the second right icon and hides both the first icon and the right text.
     */
    public void setRightImage2(int resId) {
        ivRight2.setVisibility(VISIBLE);
        ivRight.setVisibility(GONE);
        tvRight.setVisibility(GONE);
        ivRight2.setImageResource(resId);
    }

    public void resetRightMargin() {
        // Only the first right icon's right margin is reset to zero; the same RelativeLayout
        // assumption as setTitleMargin applies.
        LayoutParams params = (LayoutParams) ivRight.getLayoutParams();
        params.rightMargin = 0;
        ivRight.setLayoutParams(params);
    }

    /**
     * Shows the right text and hides the first right icon; the second icon's visibility is left as
     * it is.
     */
    public void setRightText(String text) {
        ivRight.setVisibility(GONE);
        tvRight.setVisibility(VISIBLE);
        tvRight.setText(text);
    }

    public void setRightText(String text, int color) {
        ivRight.setVisibility(GONE);
        tvRight.setVisibility(VISIBLE);
        tvRight.setText(text);
        tvRight.setTextColor(color);
        tvRight.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setLeftText(String text) {
        tvLeft.setVisibility(VISIBLE);
        tvLeft.setText(text);
    }

    public void setLeftText(String text, int color) {
        setLeftText(text);
        tvLeft.setTextColor(color);
    }

    public void initChannelPopupWindow(String did, final ChannelListAdapter.OnChannelClickListener listener) {
        DeviceInfo diDeviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Nothing is created unless the device is found and reports more than one channel.
        if (diDeviceInfo != null && diDeviceInfo.getChannelSize() > 1) {
            // The popup is anchored to tvRight, which also shows the current choice.
            mChannelsPopupWindow = new ChannelsPopupWindow(mContext, tvRight);
            mChannelsPopupWindow.setChannelList(diDeviceInfo.channelSize);
            mChannelsPopupWindow.setOnChannelClickListener(new ChannelListAdapter.OnChannelClickListener() {
                @Override
                public void onChannelClick(int position, String channelName) {
                    // A choice first updates the right text and dismisses the popup, then forwards
                    // position and name to the caller's listener if one was given.
                    tvRight.setText(channelName);
                    mChannelsPopupWindow.dismissPopupWindow();
                    if (listener != null) {
                        listener.onChannelClick(position, channelName);
                    }
                }
            });
            // Starts with channel 1 shown, built from the channel_CH string plus "1". The caller's
            // listener is not called for this default.
            setRightText(mContext.getString(R.string.channel_CH) + "1");//设置默认选中为“通道1”
            tvRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tvRight gets its own click listener, separate from the right-area listener
                    // on btnRight.
                    mChannelsPopupWindow.show();
                }
            });
        }
    }

    public void showChannelPopupWindow() {
        // Does nothing until initChannelPopupWindow has created the popup.
        if (mChannelsPopupWindow != null) {
            mChannelsPopupWindow.show();
        }
    }

    public void setLeftClickListener(OnLeftClickListener listener) {
        mLeftClickListener = listener;
    }

    public void setRightClickListener(OnRightClickListener listener) {
        mRightClickListener = listener;
    }

    /**
     * 获得右侧布局按钮
     */
    public View getRightTV(){
        // Returns the whole right clickable area (btnRight), not tvRight.
        return btnRight;
    }

    /**
     * 获取标题
     */
    public TextView getTitleView() {
        return tvTitle;
    }
}
