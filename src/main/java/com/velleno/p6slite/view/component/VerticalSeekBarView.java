/*
 * Shows a named SeekBar with its current value as text and an optional range label, configured
 * from the seek_bar_view styleable. initView installs an internal change listener. It mirrors
 * every progress change into tvProgress and reports the final value to an OnSeekListener only when
 * a drag ends. The range and min/max setup depend on values read in initAttrs.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class VerticalSeekBarView extends BaseComponent {

    private int mProgressMax;
    private int mProgressMin;
    private boolean hasDivideLine;
    private TextView tvName,tvRange;
    private TextView tvProgress;
    private SeekBar sbProgress;

    private View rootLayout;
    private OnSeekListener mListener;

    public VerticalSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.seek_bar_view);
        mName =ta.getString(3);
        // A max of 0, the default, means no range is configured: the range label is hidden and
        // neither limit is set here.
        mProgressMax =ta.getInt(1,0);
        mProgressMin =ta.getInt(2,0);
        hasDivideLine = ta.getBoolean(0,true);
        setBackground = ta.getBoolean(4, false);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_vertical_seek_bar_view;
    }

    @Override
    protected void initView(View rootView) {
        rootLayout = rootView.findViewById(R.id.vertical_seek_bar_layout);
        tvRange =  rootView.findViewById(R.id.param_value);
        sbProgress = rootView.findViewById(R.id.seek_bar_view_seek_bar);
        tvName = rootView.findViewById(R.id.param_name);
        if (setBackground) {
            rootLayout.setBackground(this.getResources().getDrawable(R.drawable.link_custom_dialog_bg));
        }
        // Example: min 10 and max 100 set those bounds and show the label (10~100). setMin exists
        // only from Android O, so on older systems only the max is applied.
        if (mProgressMax >0){
            UIUtils.setVisibility(tvRange,true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sbProgress.setMin(mProgressMin);
            }
            sbProgress.setMax(mProgressMax);
            tvRange.setText("("+mProgressMin+"~"+mProgressMax+")");
        }else {
            UIUtils.setVisibility(tvRange,false);
        }
        tvProgress = rootView.findViewById(R.id.seek_bar_view_text);
        UIUtils.setVisibility(rootView.findViewById(R.id.vertical_seek_bar_divide_line),hasDivideLine);
        // onProgressChanged fires for both user drags and setProgress calls. onStopTrackingTouch
        // fires once when the finger lifts, so OnSeekListener receives one value per drag.
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(""+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onSeek(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Replacing the internal listener stops the tvProgress updates and the OnSeekListener
     * callbacks that initView installed.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l){
        sbProgress.setOnSeekBarChangeListener(l);
    }

    public void setProgress(int progress){
        sbProgress.setProgress(progress);
    }

    public void setText(int progress){
        tvProgress.setText(""+progress);
    }

    @Override
    public void setName(String name){
        tvName.setText(name);
    }

    /**
     * Overwrites the range label, including the (min~max) text built in initView, without changing
     * its visibility.
     */
    public void setValue(String value){
        tvRange.setText(value);
    }
    public void setMax(int max){
        sbProgress.setMax(max);
    }
    public void setMin(int min){
        // Has no effect below Android O, where SeekBar has no minimum setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sbProgress.setMin(min);
        }
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mListener = listener;
    }

    public interface OnSeekListener {
        void onSeek(int progress);
    }
}
