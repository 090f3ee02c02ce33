/*
 * Named row combining a SeekBar and a text label. Callers set the range and position and update
 * the label themselves, because nothing here links the bar to the text.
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

public class SeekBarView extends BaseComponent {
    private SeekBar sbProgress;
    private TextView tvProgress;
    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs){
        super.initAttrs(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.seek_bar_view);
        mName=a.getString(3);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_seek_bar_view;
    }

    @Override
    protected void initView(View rootView) {
        sbProgress=rootView.findViewById(R.id.seek_bar_view_seek_bar);
        tvProgress=rootView.findViewById(R.id.seek_bar_view_text);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
        sbProgress.setOnSeekBarChangeListener(listener);
    }

    public void setProgress(int progress){
        sbProgress.setProgress(progress);
    }

    /**
     * The int is shown as its decimal text, for example 45 becomes "45". Passing an int straight
     * to setText would instead be read as a string resource id.
     */
    public void setText(int progress){
        tvProgress.setText(progress+"");
    }

    public void setMax(int max){
        sbProgress.setMax(max);
    }

    public void setMin(int min){
        // setMin exists only from API 26. On older devices the call is ignored and the minimum
        // stays 0.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            sbProgress.setMin(min);
        }
    }
}
