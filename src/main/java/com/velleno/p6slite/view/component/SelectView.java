/*
 * Two-option selector row. The first two XML entries label two buttons, a tap marks that button
 * selected and then notifies the listener, and setSelection changes the marking without notifying.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

public class SelectView extends BaseComponent {
    private CharSequence[] mEntries;
    private boolean hasDivideLine;
    private TextView firstBtn;
    private TextView secondBtn;
    private OnItemSelectedListener mOnItemSelectedListener;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.select_view);
        mName=a.getString(2);
        mEntries=a.getTextArray(1);
        // The divider stays hidden unless this attribute is true.
        hasDivideLine = a.getBoolean(0, false);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_select_view;
    }

    @Override
    protected void initView(View rootView) {
        firstBtn = rootView.findViewById(R.id.first_btn);
        secondBtn = rootView.findViewById(R.id.second_btn);
        // With fewer than two entries, the buttons keep their layout text and get no click
        // handlers. Entries beyond the second are ignored.
        if (mEntries != null && mEntries.length >= 2) {
            firstBtn.setText(mEntries[0]);
            secondBtn.setText(mEntries[1]);
            firstBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated before the callback, so a listener that reads the
                    // button state sees the new choice.
                    setSelection(0);
                    if( mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(0);
                    }
                }
            });

            secondBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(1);
                    if( mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(1);
                    }
                }
            });
        }

        View divideLine = rootView.findViewById(R.id.divide_line);
        UIUtils.setVisibility(divideLine, hasDivideLine);
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener){
        this.mOnItemSelectedListener = itemSelectedListener;
    }

    /**
     * The selected state goes through View.setSelected, which selector drawables in the layout can
     * style. Any index other than 0 or 1 leaves both buttons as they were.
     */
    public void setSelection(int index){
        if( index == 0){
            firstBtn.setSelected(true);
            secondBtn.setSelected(false);
        }else if ( index == 1){
            firstBtn.setSelected(false);
            secondBtn.setSelected(true);
        }
    }

    public interface OnItemSelectedListener{
        void onItemSelected(int position);
    }
}
