/*
 * Wraps a Spinner in a BaseComponent and fills it from an entries text array given in XML
 * attributes, or later from setEntries, with the label taken from the same styleable. initView
 * depends on mEntries and mName having been read in initAttrs. The public setters act on
 * spSpinner, so they only work once initView has found it.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velleno.p6slite.R;

public class SpinnerView extends BaseComponent{

    private Spinner spSpinner;
    private CharSequence[] mEntries;

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        super.initAttrs(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.spinner_view);
        // Attributes are read by position in the spinner_view styleable array, so reordering that
        // declaration changes which value lands here.
        mName =ta.getString(1);
        mEntries =ta.getTextArray(0);
    }

    @Override
    protected int getLayout() {
        return R.layout.component_spinner_view;
    }

    @Override
    protected void initView(View rootView) {
        spSpinner = rootView.findViewById(R.id.spinner_view_spinner);
        // With no entries attribute, the spinner has no adapter until setEntries is called.
        if (mEntries != null) {
            ArrayAdapter<CharSequence> ad = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, mEntries);
            spSpinner.setAdapter(ad);
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener){
        spSpinner.setOnItemSelectedListener(listener);
    }

    public void setSelection(int position){
        spSpinner.setSelection(position);
    }

    public void setEntries(CharSequence[] entries) {
        ArrayAdapter<CharSequence> ad = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, entries);
        spSpinner.setAdapter(ad);
    }
}
